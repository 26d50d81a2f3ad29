// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A data set drawn as bars.
 */
public interface IBarDataSet extends IDataSet<BarEntry>
{
}
