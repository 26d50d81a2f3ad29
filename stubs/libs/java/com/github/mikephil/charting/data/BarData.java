// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bar data sets and the width of their bars, in x-axis units.
 */
public class BarData extends ChartData<IBarDataSet>
{
    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets)
    {
        super(dataSets);
    }

    public void setBarWidth(float width)
    {
        mBarWidth = width;
    }

    public float getBarWidth()
    {
        return mBarWidth;
    }
}
