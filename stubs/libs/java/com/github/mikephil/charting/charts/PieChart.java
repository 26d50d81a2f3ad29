// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * A pie (or, with the hole, a ring) of slices starting at the top and going clockwise, each in the
 * set's colour for its index, with the values and entry labels on the slices.
 */
public class PieChart extends Chart<PieData>
{
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mDrawEntryLabels = true;
    private boolean mUsePercentValues = false;
    private boolean mRotateEnabled = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 105;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;

    public PieChart(Context context)
    {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Values are shown as percent of the whole pie.
     */
    public void setUsePercentValues(boolean enabled)
    {
        mUsePercentValues = enabled;
    }

    /**
     * Nothing reads this field, unlike MPAndroidChart, where enabling it lets the user turn the
     * pie by dragging.
     */
    public void setRotationEnabled(boolean enabled)
    {
        mRotateEnabled = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled)
    {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled()
    {
        return mDrawHole;
    }

    /**
     * Colour of the hole; a transparent hole lets the background show through.
     */
    public void setHoleColor(int color)
    {
        mHoleColor = color;
    }

    /**
     * Hole radius in percent of the pie radius.
     */
    public void setHoleRadius(float percent)
    {
        mHoleRadiusPercent = percent;
    }

    /**
     * Radius, in percent of the pie radius, of the see-through ring drawn around the hole.
     */
    public void setTransparentCircleRadius(float percent)
    {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color)
    {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha)
    {
        mTransparentCircleAlpha = alpha;
    }

    /**
     * Switches the centre text; the app sets none, so nothing is drawn there either way.
     */
    public void setDrawCenterText(boolean enabled)
    {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled()
    {
        return mDrawCenterText;
    }

    public void setDrawEntryLabels(boolean enabled)
    {
        mDrawEntryLabels = enabled;
    }

    @Override
    protected void calcMinMax()
    {
    }

    @Override
    protected void calculateOffsets()
    {
        mViewPortHandler.restrainViewPort(mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset + getRequiredLegendHeight());
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors)
    {
        IPieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++)
        {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas)
    {
        RectF content = mViewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF inner = new RectF(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float[] sweeps = new float[set.getEntryCount()];
        float angle = 270f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < sweeps.length; i++)
        {
            sweeps[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            if (sweeps[i] > 0f)
            {
                mPaint.setColor(set.getColor(i));
                canvas.drawPath(slicePath(cx, cy, radius, holeRadius, outer, inner, angle, sweeps[i]), mPaint);
            }
            angle += sweeps[i];
        }
        if (mDrawHole)
        {
            float ringRadius = radius * mTransparentCircleRadiusPercent / 100f;
            if (ringRadius > holeRadius && mTransparentCircleAlpha > 0)
            {
                Path ring = new Path();
                ring.addCircle(cx, cy, ringRadius, Path.Direction.CW);
                ring.addCircle(cx, cy, holeRadius, Path.Direction.CCW);
                mPaint.setColor(mTransparentCircleColor);
                // The colour's own alpha is scaled by the set alpha, so colour alpha 128 with 105
                // gives 52. MPAndroidChart drops the colour's alpha and uses 105.
                mPaint.setAlpha(Color.alpha(mTransparentCircleColor) * mTransparentCircleAlpha / 255);
                canvas.drawPath(ring, mPaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, holeRadius, mPaint);
        }
        drawValues(canvas, set, sweeps, sum, cx, cy, mDrawHole ? (radius + holeRadius) / 2f : radius * 0.64f);
    }

    /**
     * A slice as a wedge, or as a part of the ring when there is a hole.
     */
    private Path slicePath(float cx, float cy, float radius, float holeRadius, RectF outer, RectF inner, float angle, float sweep)
    {
        Path path = new Path();
        if (sweep >= 360f)
        {
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            if (holeRadius > 0f)
                path.addCircle(cx, cy, holeRadius, Path.Direction.CCW);
            return path;
        }
        path.arcTo(outer, angle, sweep, true);
        if (holeRadius > 0f)
            path.arcTo(inner, angle + sweep, -sweep);
        else
            path.lineTo(cx, cy);
        path.close();
        return path;
    }

    /**
     * The formatted value (as percent with setUsePercentValues) and the entry label, centred in
     * the middle of each slice.
     */
    private void drawValues(Canvas canvas, IPieDataSet set, float[] sweeps, float sum, float cx, float cy, float labelRadius)
    {
        IValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : mDefaultValueFormatter;
        float angle = 270f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sweeps.length; i++)
        {
            PieEntry e = set.getEntryForIndex(i);
            double middle = Math.toRadians(angle + sweeps[i] / 2f);
            float x = cx + labelRadius * (float) Math.cos(middle);
            float y = cy + labelRadius * (float) Math.sin(middle);
            angle += sweeps[i];
            if (set.isDrawValuesEnabled())
            {
                float value = mUsePercentValues ? (sum == 0f ? 0f : e.getY() / sum * 100f) : e.getY();
                mTextPaint.setTextSize(set.getValueTextSize());
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(formatter.getFormattedValue(value, e, 0, mViewPortHandler), x, y, mTextPaint);
                y += mTextPaint.getFontSpacing();
            }
            if (mDrawEntryLabels && !TextUtils.isEmpty(e.getLabel()))
            {
                mTextPaint.setTextSize(Utils.convertDpToPixel(13f));
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
            }
        }
    }
}
