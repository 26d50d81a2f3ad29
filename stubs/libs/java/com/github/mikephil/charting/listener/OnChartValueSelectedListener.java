// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Callbacks for values being selected or deselected on a chart.
 */
public interface OnChartValueSelectedListener
{
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
