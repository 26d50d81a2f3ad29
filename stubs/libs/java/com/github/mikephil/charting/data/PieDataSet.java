// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * A data set drawn as pie slices, one colour per slice.
 */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet
{
    public PieDataSet(List<PieEntry> values, String label)
    {
        super(values, label);
    }
}
