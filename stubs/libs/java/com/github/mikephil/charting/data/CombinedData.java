// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Bar and line data drawn together by a CombinedChart. Its data sets are the bar sets followed by
 * the line sets.
 */
public class CombinedData extends ChartData<IDataSet<? extends Entry>>
{
    private LineData mLineData;
    private BarData mBarData;

    public CombinedData()
    {
        super();
    }

    public void setData(LineData data)
    {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data)
    {
        mBarData = data;
        notifyDataChanged();
    }

    public LineData getLineData()
    {
        return mLineData;
    }

    public BarData getBarData()
    {
        return mBarData;
    }

    @Override
    protected void calcMinMax()
    {
        mDataSets.clear();
        if (mBarData != null)
            mDataSets.addAll(mBarData.getDataSets());
        if (mLineData != null)
            mDataSets.addAll(mLineData.getDataSets());
        super.calcMinMax();
    }
}
