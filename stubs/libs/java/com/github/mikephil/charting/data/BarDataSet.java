// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * A data set drawn as bars.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet
{
    public BarDataSet(List<BarEntry> values, String label)
    {
        super(values, label);
    }
}
