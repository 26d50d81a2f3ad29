// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * The single data set of a PieChart.
 */
public class PieData extends ChartData<IPieDataSet>
{
    public PieData(IPieDataSet dataSet)
    {
        super(dataSet);
    }

    public IPieDataSet getDataSet()
    {
        return mDataSets.get(0);
    }

    /**
     * Sum of the slice sizes (absolute values), the whole of the pie.
     */
    public float getYValueSum()
    {
        float sum = 0f;
        IPieDataSet set = getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++)
            sum += Math.abs(set.getEntryForIndex(i).getY());
        return sum;
    }
}
