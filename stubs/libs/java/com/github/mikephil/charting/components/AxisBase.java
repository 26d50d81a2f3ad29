// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * An axis: its range (set by the code or taken from the data), the label positions in that range,
 * and how its line, grid lines and labels look.
 */
public abstract class AxisBase extends ComponentBase
{
    protected IAxisValueFormatter mAxisValueFormatter;
    protected int mGridColor = Color.GRAY;
    protected float mGridLineWidth = 1f;
    protected int mAxisLineColor = Color.GRAY;
    protected float mAxisLineWidth = 1f;
    protected int mLabelCount = 6;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected boolean mForceLabels = false;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mSpaceMax = 0f;
    private DecimalFormat mDefaultFormat;

    /**
     * Label positions, mEntryCount of them.
     */
    public float[] mEntries = new float[]{};
    public int mEntryCount;
    public int mDecimals;
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    public float mAxisRange = 0f;

    public void setAxisMaximum(float max)
    {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setAxisMinimum(float min)
    {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public float getAxisMaximum()
    {
        return mAxisMaximum;
    }

    public float getAxisMinimum()
    {
        return mAxisMinimum;
    }

    /**
     * Sets the wished number of labels (2 to 25); the labels fall on round values.
     */
    public void setLabelCount(int count)
    {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    /**
     * With force, exactly count labels spread evenly from the minimum to the maximum.
     */
    public void setLabelCount(int count, boolean force)
    {
        setLabelCount(count);
        mForceLabels = force;
    }

    /**
     * Sets the smallest step between labels.
     */
    public void setGranularity(float granularity)
    {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    /**
     * Space added above the data maximum when the maximum is not set.
     */
    public void setSpaceMax(float space)
    {
        mSpaceMax = space;
    }

    public void setDrawGridLines(boolean enabled)
    {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled()
    {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled)
    {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled()
    {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled)
    {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled()
    {
        return mDrawLabels;
    }

    public void setAxisLineColor(int color)
    {
        mAxisLineColor = color;
    }

    public int getAxisLineColor()
    {
        return mAxisLineColor;
    }

    /**
     * Sets the axis line width in dp.
     */
    public void setAxisLineWidth(float width)
    {
        mAxisLineWidth = Utils.convertDpToPixel(width);
    }

    public float getAxisLineWidth()
    {
        return mAxisLineWidth;
    }

    public int getGridColor()
    {
        return mGridColor;
    }

    public float getGridLineWidth()
    {
        return mGridLineWidth;
    }

    public void setValueFormatter(IAxisValueFormatter formatter)
    {
        mAxisValueFormatter = formatter;
    }

    /**
     * Sets the range from the data's minimum and maximum, except the ends the code has set.
     */
    public void calculate(float dataMin, float dataMax)
    {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
        if (Math.abs(max - min) == 0f)
        {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /**
     * Computes the label positions for the current range. Forced labels split the range evenly;
     * otherwise the step is rounded to one significant digit (at least the granularity, and at
     * most 5 times a power of ten) and the labels fall on its multiples.
     */
    public void computeEntries()
    {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        double range = Math.abs(max - min);
        if (mLabelCount == 0 || range <= 0 || Double.isInfinite(range))
        {
            mEntries = new float[]{};
            mEntryCount = 0;
            return;
        }
        double interval = Utils.roundToNextSignificant(range / mLabelCount);
        if (mGranularityEnabled && interval < mGranularity)
            interval = mGranularity;
        double magnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / magnitude) > 5)
            interval = Math.floor(10 * magnitude);

        if (mForceLabels)
        {
            interval = range / (mLabelCount - 1);
            mEntryCount = mLabelCount;
            mEntries = new float[mEntryCount];
            for (int i = 0; i < mEntryCount; i++)
                mEntries[i] = i == mEntryCount - 1 ? max : (float) (min + i * interval);
        }
        else
        {
            double first = interval == 0 ? 0 : Math.ceil(min / interval) * interval;
            double last = interval == 0 ? 0 : Math.nextUp(Math.floor(max / interval) * interval);
            int n = 0;
            if (interval != 0)
                for (double f = first; f <= last; f += interval)
                    n++;
            mEntryCount = n;
            mEntries = new float[n];
            double f = first;
            for (int i = 0; i < n; i++, f += interval)
                mEntries[i] = f == 0.0 ? 0f : (float) f;
        }
        mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    /**
     * Text of the label at the index, through the formatter set by the code or as a plain number.
     */
    public String getFormattedLabel(int index)
    {
        // An index outside the labels throws here; MPAndroidChart returns an empty string.
        if (mAxisValueFormatter != null)
            return mAxisValueFormatter.getFormattedValue(mEntries[index], this);
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < mDecimals; i++)
            pattern.append(i == 0 ? ".0" : "0");
        if (mDefaultFormat == null || !mDefaultFormat.toPattern().equals(pattern.toString()))
            mDefaultFormat = new DecimalFormat(pattern.toString());
        return mDefaultFormat.format(mEntries[index]);
    }

    public String getLongestLabel()
    {
        String longest = "";
        for (int i = 0; i < mEntryCount; i++)
        {
            String text = getFormattedLabel(i);
            if (text != null && text.length() > longest.length())
                longest = text;
        }
        return longest;
    }
}
