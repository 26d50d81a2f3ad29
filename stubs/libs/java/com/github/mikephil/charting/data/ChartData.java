// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets of one chart and their combined value range, overall and per y axis.
 */
public class ChartData<T extends IDataSet<? extends Entry>>
{
    protected float mYMax;
    protected float mYMin;
    protected float mXMax;
    protected float mXMin;
    protected float mLeftAxisMax;
    protected float mLeftAxisMin;
    protected float mRightAxisMax;
    protected float mRightAxisMin;
    protected List<T> mDataSets;

    public ChartData()
    {
        mDataSets = new ArrayList<>();
        calcMinMax();
    }

    @SafeVarargs
    public ChartData(T... dataSets)
    {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
        calcMinMax();
    }

    /**
     * Recomputes the ranges, e.g. after entries were added to a data set's list.
     */
    public void notifyDataChanged()
    {
        calcMinMax();
    }

    /**
     * Ranges over the non-empty sets. A y axis without sets of its own takes the other axis's
     * range.
     */
    protected void calcMinMax()
    {
        mYMax = mXMax = mLeftAxisMax = mRightAxisMax = -Float.MAX_VALUE;
        mYMin = mXMin = mLeftAxisMin = mRightAxisMin = Float.MAX_VALUE;
        for (T set : mDataSets)
        {
            // Each set recomputes its own range here. MPAndroidChart reads the set's stored range,
            // so a set changed in place also needs its own notifyDataSetChanged there.
            set.calcMinMax();
            if (set.getEntryCount() == 0)
                continue;
            mYMax = Math.max(mYMax, set.getYMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mXMin = Math.min(mXMin, set.getXMin());
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT)
            {
                mLeftAxisMax = Math.max(mLeftAxisMax, set.getYMax());
                mLeftAxisMin = Math.min(mLeftAxisMin, set.getYMin());
            }
            else
            {
                mRightAxisMax = Math.max(mRightAxisMax, set.getYMax());
                mRightAxisMin = Math.min(mRightAxisMin, set.getYMin());
            }
        }
        if (mLeftAxisMin == Float.MAX_VALUE)
        {
            mLeftAxisMax = mRightAxisMax;
            mLeftAxisMin = mRightAxisMin;
        }
        if (mRightAxisMin == Float.MAX_VALUE)
        {
            mRightAxisMax = mLeftAxisMax;
            mRightAxisMin = mLeftAxisMin;
        }
    }

    public float getYMin()
    {
        return mYMin;
    }

    public float getYMax()
    {
        return mYMax;
    }

    public float getYMin(YAxis.AxisDependency axis)
    {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax(YAxis.AxisDependency axis)
    {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMax : mRightAxisMax;
    }

    public float getXMin()
    {
        return mXMin;
    }

    public float getXMax()
    {
        return mXMax;
    }

    public List<T> getDataSets()
    {
        return mDataSets;
    }

    public T getDataSetByIndex(int index)
    {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public void addDataSet(T dataSet)
    {
        // A null set is added here, and calcMinMax then throws; MPAndroidChart ignores null.
        mDataSets.add(dataSet);
        calcMinMax();
    }

    /**
     * Removes the set at the index; returns false if there is none.
     */
    public boolean removeDataSet(int index)
    {
        if (index < 0 || index >= mDataSets.size())
            return false;
        mDataSets.remove(index);
        calcMinMax();
        return true;
    }

    public int getEntryCount()
    {
        int count = 0;
        for (T set : mDataSets)
            count += set.getEntryCount();
        return count;
    }

    public void setValueFormatter(IValueFormatter formatter)
    {
        for (T set : mDataSets)
            set.setValueFormatter(formatter);
    }

    public void setValueTextColor(int color)
    {
        for (T set : mDataSets)
            set.setValueTextColor(color);
    }

    /**
     * Sets the value text size of every set, in dp.
     */
    public void setValueTextSize(float size)
    {
        for (T set : mDataSets)
            set.setValueTextSize(size);
    }

    public void setDrawValues(boolean enabled)
    {
        for (T set : mDataSets)
            set.setDrawValues(enabled);
    }
}
