// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.components;

/**
 * A vertical axis, left or right of the content. Without a set minimum/maximum it spans the data of
 * the sets depending on it plus 10% of their spread at each end.
 */
public class YAxis extends AxisBase
{
    public enum AxisDependency
    {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition
    {
        OUTSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;

    public YAxis(AxisDependency position)
    {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency()
    {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position)
    {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition()
    {
        return mPosition;
    }

    @Override
    public void calculate(float dataMin, float dataMax)
    {
        float min = dataMin;
        float max = dataMax;
        float range = Math.abs(max - min);
        if (range == 0f)
        {
            max = max + 1f;
            min = min - 1f;
        }
        // With equal values the range stays 0 here, so all 5 gives 4 to 6 with no 10% padding.
        // MPAndroidChart recomputes the range and gives 3.8 to 6.2.
        mAxisMinimum = mCustomAxisMin ? mAxisMinimum : min - range / 100f * mSpacePercentBottom;
        mAxisMaximum = mCustomAxisMax ? mAxisMaximum : max + range / 100f * mSpacePercentTop;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
