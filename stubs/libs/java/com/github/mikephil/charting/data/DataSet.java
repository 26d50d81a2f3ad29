// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with its colours and value-text settings. The list passed in is kept,
 * not copied, so entries the caller adds later are drawn too.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T>
{
    protected List<T> mValues;
    private String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mDrawValues = true;
    private IValueFormatter mValueFormatter;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 17f;
    private boolean mHighlightEnabled = true;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    protected float mYMax;
    protected float mYMin;
    protected float mXMax;
    protected float mXMin;

    public DataSet(List<T> values, String label)
    {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    public void setValues(List<T> values)
    {
        mValues = values;
        calcMinMax();
    }

    public void clear()
    {
        mValues.clear();
        calcMinMax();
    }

    @Override
    public void calcMinMax()
    {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues)
        {
            mYMax = Math.max(mYMax, e.getY());
            mYMin = Math.min(mYMin, e.getY());
            mXMax = Math.max(mXMax, e.getX());
            mXMin = Math.min(mXMin, e.getX());
        }
    }

    @Override
    public int getEntryCount()
    {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index)
    {
        return mValues.get(index);
    }

    @Override
    public float getYMin()
    {
        return mYMin;
    }

    @Override
    public float getYMax()
    {
        return mYMax;
    }

    @Override
    public float getXMin()
    {
        return mXMin;
    }

    @Override
    public float getXMax()
    {
        return mXMax;
    }

    @Override
    public String getLabel()
    {
        return mLabel;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency)
    {
        mAxisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency()
    {
        return mAxisDependency;
    }

    public void setColor(int color)
    {
        mColors.clear();
        mColors.add(color);
    }

    /**
     * Sets one colour with the given alpha (0 to 255).
     */
    public void setColor(int color, int alpha)
    {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setColors(List<Integer> colors)
    {
        mColors = colors;
    }

    @Override
    public List<Integer> getColors()
    {
        return mColors;
    }

    @Override
    public int getColor()
    {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index)
    {
        return mColors.get(index % mColors.size());
    }

    @Override
    public boolean isDrawValuesEnabled()
    {
        return mDrawValues;
    }

    @Override
    public void setDrawValues(boolean enabled)
    {
        mDrawValues = enabled;
    }

    @Override
    public IValueFormatter getValueFormatter()
    {
        // When no formatter was set this stub returns null, unlike MPAndroidChart, whose data sets
        // then hand out the library's default value formatter, so callers here must be ready for
        // null.
        return mValueFormatter;
    }

    @Override
    public void setValueFormatter(IValueFormatter formatter)
    {
        // A null formatter is stored here and clears any earlier one, unlike MPAndroidChart, which
        // ignores a null argument and keeps the formatter already set.
        mValueFormatter = formatter;
    }

    @Override
    public int getValueTextColor()
    {
        return mValueTextColor;
    }

    @Override
    public void setValueTextColor(int color)
    {
        mValueTextColor = color;
    }

    @Override
    public float getValueTextSize()
    {
        return mValueTextSize;
    }

    /**
     * Sets the value text size in dp.
     */
    @Override
    public void setValueTextSize(float size)
    {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    public void setHighlightEnabled(boolean enabled)
    {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled()
    {
        return mHighlightEnabled;
    }

    public void setHighLightColor(int color)
    {
        mHighLightColor = color;
    }

    @Override
    public int getHighLightColor()
    {
        return mHighLightColor;
    }
}
