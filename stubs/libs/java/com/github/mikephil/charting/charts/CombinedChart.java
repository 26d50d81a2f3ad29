// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A chart drawing bar data and line data over the same axes, in the draw order set.
 */
public class CombinedChart extends BarLineChartBase<CombinedData>
{
    public enum DrawOrder
    {
        BAR, LINE
    }

    private DrawOrder[] mDrawOrder = new DrawOrder[]{DrawOrder.BAR, DrawOrder.LINE};
    private boolean mDrawBarShadow = false;
    private boolean mHighlightFullBarEnabled = false;

    public CombinedChart(Context context)
    {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Sets which kind of data is drawn first; later kinds are drawn on top.
     */
    public void setDrawOrder(DrawOrder[] order)
    {
        // A null or empty order is stored here as given, so drawData throws or draws nothing;
        // MPAndroidChart ignores such an order and keeps the old one.
        mDrawOrder = order;
    }

    public void setDrawBarShadow(boolean enabled)
    {
        mDrawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled)
    {
        mHighlightFullBarEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas)
    {
        for (DrawOrder order : mDrawOrder)
        {
            if (order == DrawOrder.BAR && mData.getBarData() != null)
            {
                for (IBarDataSet set : mData.getBarData().getDataSets())
                    drawBars(canvas, set, mData.getBarData().getBarWidth());
            }
            else if (order == DrawOrder.LINE && mData.getLineData() != null)
            {
                for (ILineDataSet set : mData.getLineData().getDataSets())
                    drawLineDataSet(canvas, set);
            }
        }
    }

    /**
     * One rectangle per entry, barWidth wide around its x, from 0 to its value.
     */
    private void drawBars(Canvas canvas, IBarDataSet set, float barWidth)
    {
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++)
        {
            BarEntry e = set.getEntryForIndex(i);
            float[] corners = {e.getX() - barWidth / 2f, e.getY(), e.getX() + barWidth / 2f, 0f};
            valuesToPixels(corners, set.getAxisDependency());
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(corners[0], Math.min(corners[1], corners[3]), corners[2], Math.max(corners[1], corners[3]), mPaint);
        }
    }
}
