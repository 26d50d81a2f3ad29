// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis label position into the text drawn for it.
 */
public interface IAxisValueFormatter
{
    String getFormattedValue(float value, AxisBase axis);
}
