// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Base of the charts with an x axis and two y axes. Values map linearly onto the content area
 * (then through the touch matrix); around it go the axis lines, grid lines and labels. Draws line
 * data sets; touching the chart highlights the nearest value and shows the marker there.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T>
{
    /**
     * Draws line data sets with their axes, grid, fill, circles, values, highlights and markers in
     * one pass. There is no animation phase and no renderer objects, and the only gesture is
     * highlighting by touch, whereas the library also handles drag and pinch-zoom gestures.
     */
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDragEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected int mGridBackgroundColor = Color.rgb(240, 240, 240);
    /**
     * Values are drawn as text only while the data has fewer entries than this.
     */
    protected int mMaxVisibleCount = 100;
    private boolean mCustomViewPortEnabled = false;
    private final float[] mCustomOffsets = new float[4];

    public BarLineChartBase(Context context)
    {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public XAxis getXAxis()
    {
        return mXAxis;
    }

    public YAxis getAxisLeft()
    {
        return mAxisLeft;
    }

    public YAxis getAxisRight()
    {
        return mAxisRight;
    }

    /**
     * This flag and the drag flag below are only stored, because this stub has no pinch or drag
     * gestures. In the library they let the user zoom with two fingers and pan the chart.
     */
    public void setPinchZoom(boolean enabled)
    {
        mPinchZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled)
    {
        mDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled)
    {
        mDrawGridBackground = enabled;
    }

    /**
     * Fixes the content area's distances to the view's edges, in pixels, instead of fitting them
     * to the labels.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom)
    {
        mCustomViewPortEnabled = true;
        mCustomOffsets[0] = left;
        mCustomOffsets[1] = top;
        mCustomOffsets[2] = right;
        mCustomOffsets[3] = bottom;
        invalidate();
    }

    /**
     * Resets any zoom and pan.
     */
    public void fitScreen()
    {
        mViewPortHandler.getMatrixTouch().reset();
        invalidate();
    }

    /**
     * Centres the view on the value. The stand-in has no zoom gestures, so the whole range is
     * always in view and, as with the library when not zoomed in, nothing moves; it only redraws.
     */
    public void centerViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration)
    {
        invalidate();
    }

    @Override
    protected void calcMinMax()
    {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
        mXAxis.computeEntries();
        mAxisLeft.computeEntries();
        mAxisRight.computeEntries();
    }

    /**
     * Leaves room for the y labels at the sides, the x labels and the legend, plus the extra
     * offsets, and at least 15 dp on each side.
     */
    @Override
    protected void calculateOffsets()
    {
        if (mCustomViewPortEnabled)
        {
            mViewPortHandler.restrainViewPort(mCustomOffsets[0], mCustomOffsets[1], mCustomOffsets[2], mCustomOffsets[3]);
            return;
        }
        float left = mExtraLeftOffset + requiredWidth(mAxisLeft);
        float right = mExtraRightOffset + requiredWidth(mAxisRight);
        float top = mExtraTopOffset;
        float bottom = mExtraBottomOffset + getRequiredLegendHeight();
        mTextPaint.setTextSize(mXAxis.getTextSize());
        mXAxis.mLabelWidth = Utils.calcTextWidth(mTextPaint, mXAxis.getLongestLabel());
        mXAxis.mLabelHeight = Utils.calcTextHeight(mTextPaint, "Q");
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled())
        {
            float height = mXAxis.mLabelHeight + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
                bottom += height;
            else
                top += height;
        }
        float min = Utils.convertDpToPixel(15f);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top), Math.max(min, right), Math.max(min, bottom));
    }

    private float requiredWidth(YAxis axis)
    {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled())
            return 0f;
        mTextPaint.setTextSize(axis.getTextSize());
        return Utils.calcTextWidth(mTextPaint, axis.getLongestLabel()) + axis.getXOffset() * 2f;
    }

    /**
     * Maps value pairs (x, y, x, y, ...) to pixels in place.
     */
    protected void valuesToPixels(float[] pts, YAxis.AxisDependency dependency)
    {
        YAxis yAxis = dependency == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        RectF content = mViewPortHandler.getContentRect();
        float xRange = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        float yRange = yAxis.mAxisMaximum - yAxis.mAxisMinimum;
        for (int i = 0; i < pts.length; i += 2)
        {
            pts[i] = (pts[i] - mXAxis.mAxisMinimum) / (xRange == 0f ? 1f : xRange) * content.width();
            pts[i + 1] = content.height() - (pts[i + 1] - yAxis.mAxisMinimum) / (yRange == 0f ? 1f : yRange) * content.height();
        }
        mViewPortHandler.getMatrixTouch().mapPoints(pts);
        for (int i = 0; i < pts.length; i += 2)
        {
            pts[i] += content.left;
            pts[i + 1] += content.top;
        }
    }

    private boolean isInBounds(float x, float y)
    {
        RectF content = mViewPortHandler.getContentRect();
        return x + 1 >= content.left && x - 1 <= content.right && y + 1 >= content.top && y - 1 <= content.bottom;
    }

    @Override
    protected void drawChart(Canvas canvas)
    {
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground)
        {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(content, mPaint);
        }
        drawAxisLines(canvas);
        int clip = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restoreToCount(clip);
        drawCircles(canvas);
        drawAxisLabels(canvas);
        drawValues(canvas);
        drawMarkers(canvas);
    }

    /**
     * Grid lines at the label positions, then the axis lines along the content's edges.
     */
    private void drawAxisLines(Canvas canvas)
    {
        RectF content = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.STROKE);
        if (mXAxis.isEnabled())
        {
            float[] pos = axisPixels(mXAxis, YAxis.AxisDependency.LEFT);
            if (mXAxis.isDrawGridLinesEnabled())
                for (int i = 0; i < pos.length; i += 2)
                    line(canvas, pos[i], content.top, pos[i], content.bottom, mXAxis.getGridColor(), mXAxis.getGridLineWidth());
            if (mXAxis.isDrawAxisLineEnabled())
            {
                float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
                line(canvas, content.left, y, content.right, y, mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth());
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight})
        {
            if (!axis.isEnabled())
                continue;
            float[] pos = axisPixels(axis, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled())
                for (int i = 1; i < pos.length; i += 2)
                    line(canvas, content.left, pos[i], content.right, pos[i], axis.getGridColor(), axis.getGridLineWidth());
            if (axis.isDrawAxisLineEnabled())
            {
                float x = axis == mAxisLeft ? content.left : content.right;
                line(canvas, x, content.top, x, content.bottom, axis.getAxisLineColor(), axis.getAxisLineWidth());
            }
        }
    }

    private void line(Canvas canvas, float x0, float y0, float x1, float y1, int color, float width)
    {
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        canvas.drawLine(x0, y0, x1, y1, mPaint);
    }

    /**
     * Pixel positions of an axis's labels: for the x axis at y = 0, for a y axis at x = 0.
     */
    private float[] axisPixels(AxisBase axis, YAxis.AxisDependency dependency)
    {
        float[] pts = new float[axis.mEntryCount * 2];
        for (int i = 0; i < axis.mEntryCount; i++)
            pts[axis == mXAxis ? i * 2 : i * 2 + 1] = axis.mEntries[i];
        valuesToPixels(pts, dependency);
        return pts;
    }

    /**
     * Labels through the axis formatters: x labels centred below (or above) the content, y labels
     * outside the content, vertically centred on their value.
     */
    private void drawAxisLabels(Canvas canvas)
    {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled())
        {
            setLabelPaint(mXAxis, Paint.Align.CENTER);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + mXAxis.getYOffset() - fm.ascent
                    : content.top - mXAxis.getYOffset() - fm.descent;
            float[] pos = axisPixels(mXAxis, YAxis.AxisDependency.LEFT);
            for (int i = 0; i < mXAxis.mEntryCount; i++)
                if (pos[i * 2] + 1 >= content.left && pos[i * 2] - 1 <= content.right)
                    canvas.drawText(mXAxis.getFormattedLabel(i), pos[i * 2], y, mTextPaint);
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight})
        {
            if (!axis.isEnabled() || !axis.isDrawLabelsEnabled())
                continue;
            boolean left = axis == mAxisLeft;
            setLabelPaint(axis, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - axis.getXOffset() : content.right + axis.getXOffset();
            float offset = Utils.calcTextHeight(mTextPaint, "A") / 2.5f + axis.getYOffset();
            float[] pos = axisPixels(axis, axis.getAxisDependency());
            for (int i = 0; i < axis.mEntryCount; i++)
                canvas.drawText(axis.getFormattedLabel(i), x, pos[i * 2 + 1] + offset, mTextPaint);
        }
    }

    private void setLabelPaint(AxisBase axis, Paint.Align align)
    {
        mTextPaint.setTextSize(axis.getTextSize());
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(align);
    }

    protected void drawData(Canvas canvas)
    {
        for (IDataSet<? extends Entry> set : mData.getDataSets())
            if (set instanceof ILineDataSet)
                drawLineDataSet(canvas, (ILineDataSet) set);
    }

    protected float[] entryPixels(IDataSet<? extends Entry> set)
    {
        int count = set.getEntryCount();
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++)
        {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        valuesToPixels(pts, set.getAxisDependency());
        return pts;
    }

    /**
     * Draws the set's line in its mode and, if enabled, the fill between the line and the bottom
     * of the axis range (or 0 or the top for data below zero).
     */
    protected void drawLineDataSet(Canvas canvas, ILineDataSet set)
    {
        int count = set.getEntryCount();
        if (count < 2)
            return;
        float[] pts = entryPixels(set);
        float intensity = set.getCubicIntensity();
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < count; i++)
        {
            float prevX = pts[i * 2 - 2];
            float prevY = pts[i * 2 - 1];
            float x = pts[i * 2];
            float y = pts[i * 2 + 1];
            switch (set.getMode())
            {
                case STEPPED:
                    path.lineTo(x, prevY);
                    path.lineTo(x, y);
                    break;
                case HORIZONTAL_BEZIER:
                    float midX = prevX + (x - prevX) / 2f;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                    break;
                case CUBIC_BEZIER:
                    int prevPrev = Math.max(i - 2, 0);
                    int next = Math.min(i + 1, count - 1);
                    path.cubicTo(prevX + (x - pts[prevPrev * 2]) * intensity, prevY + (y - pts[prevPrev * 2 + 1]) * intensity,
                            x - (pts[next * 2] - prevX) * intensity, y - (pts[next * 2 + 1] - prevY) * intensity, x, y);
                    break;
                default:
                    path.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled())
            drawFill(canvas, set, path, pts[0], pts[count * 2 - 2]);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth());
        if (set.getColors().size() > 1 && set.getMode() == LineDataSet.Mode.LINEAR)
        {
            for (int i = 1; i < count; i++)
            {
                mPaint.setColor(set.getColor(i - 1));
                canvas.drawLine(pts[i * 2 - 2], pts[i * 2 - 1], pts[i * 2], pts[i * 2 + 1], mPaint);
            }
        }
        else
        {
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
        }
    }

    private void drawFill(Canvas canvas, ILineDataSet set, Path linePath, float firstX, float lastX)
    {
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float fillMin = set.getYMin() >= 0 ? axis.mAxisMinimum : set.getYMax() > 0 ? 0f : axis.mAxisMaximum;
        float[] base = {0f, fillMin};
        valuesToPixels(base, set.getAxisDependency());
        Path fill = new Path(linePath);
        fill.lineTo(lastX, base[1]);
        fill.lineTo(firstX, base[1]);
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null)
        {
            RectF content = mViewPortHandler.getContentRect();
            int save = canvas.save();
            canvas.clipPath(fill);
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
        else
        {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor((set.getFillAlpha() << 24) | (set.getFillColor() & 0xffffff));
            canvas.drawPath(fill, mPaint);
        }
    }

    /**
     * Circles on the entries of the line sets that draw them, with a white hole of 4 dp.
     */
    private void drawCircles(Canvas canvas)
    {
        // The hole is fixed at 4 dp and white. The library lets each line data set choose its own
        // hole radius and hole colour, and these two values are only its defaults.
        float holeRadius = Utils.convertDpToPixel(4f);
        mPaint.setStyle(Paint.Style.FILL);
        for (IDataSet<? extends Entry> dataSet : mData.getDataSets())
        {
            if (!(dataSet instanceof ILineDataSet) || !((ILineDataSet) dataSet).isDrawCirclesEnabled())
                continue;
            ILineDataSet set = (ILineDataSet) dataSet;
            float[] pts = entryPixels(set);
            for (int i = 0; i < set.getEntryCount(); i++)
            {
                if (!isInBounds(pts[i * 2], pts[i * 2 + 1]))
                    continue;
                mPaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], set.getCircleRadius(), mPaint);
                if (set.isDrawCircleHoleEnabled() && holeRadius < set.getCircleRadius())
                {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], holeRadius, mPaint);
                }
            }
        }
    }

    /**
     * Each entry's formatted value, centred above it, while the data is small enough.
     */
    private void drawValues(Canvas canvas)
    {
        if (mData.getEntryCount() >= mMaxVisibleCount)
            return;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++)
        {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0)
                continue;
            float offset = Utils.convertDpToPixel(4.5f);
            if (set instanceof ILineDataSet)
            {
                ILineDataSet line = (ILineDataSet) set;
                offset = line.getCircleRadius() * (line.isDrawCirclesEnabled() ? 1.75f : 0.875f);
            }
            IValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : mDefaultValueFormatter;
            mTextPaint.setTextSize(set.getValueTextSize());
            mTextPaint.setColor(set.getValueTextColor());
            float[] pts = entryPixels(set);
            for (int i = 0; i < set.getEntryCount(); i++)
            {
                if (!isInBounds(pts[i * 2], pts[i * 2 + 1]))
                    continue;
                Entry e = set.getEntryForIndex(i);
                String text = formatter.getFormattedValue(e.getY(), e, s, mViewPortHandler);
                canvas.drawText(text, pts[i * 2], pts[i * 2 + 1] - offset, mTextPaint);
            }
        }
    }

    /**
     * Cross lines through each highlighted value, in its set's highlight colour.
     */
    private void drawHighlights(Canvas canvas)
    {
        if (mIndicesToHighlight == null)
            return;
        RectF content = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.STROKE);
        for (Highlight h : mIndicesToHighlight)
        {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled())
                continue;
            float[] p = {h.getX(), h.getY()};
            valuesToPixels(p, set.getAxisDependency());
            // The highlight line width is fixed at 0.5 dp. The library takes the width from the
            // data set's highlight line width setting, which defaults to 0.5 dp.
            line(canvas, p[0], content.top, p[0], content.bottom, set.getHighLightColor(), Utils.convertDpToPixel(0.5f));
            line(canvas, content.left, p[1], content.right, p[1], set.getHighLightColor(), Utils.convertDpToPixel(0.5f));
        }
    }

    private void drawMarkers(Canvas canvas)
    {
        if (mMarker == null || mIndicesToHighlight == null)
            return;
        for (Highlight h : mIndicesToHighlight)
        {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : nearestEntry(set, h.getX());
            if (e == null)
                continue;
            float[] p = {e.getX(), e.getY()};
            valuesToPixels(p, set.getAxisDependency());
            if (!isInBounds(p[0], p[1]))
                continue;
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, p[0], p[1]);
        }
    }

    private Entry nearestEntry(IDataSet<? extends Entry> set, float x)
    {
        Entry nearest = null;
        for (int i = 0; i < set.getEntryCount(); i++)
        {
            Entry e = set.getEntryForIndex(i);
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x))
                nearest = e;
        }
        return nearest;
    }

    /**
     * Pressing or dragging on the chart highlights the value nearest the finger: in each set the
     * entry closest in x, then the closest of those.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!mTouchEnabled || !mHighlightPerTapEnabled || mData == null)
            return super.onTouchEvent(event);
        int action = event.getActionMasked();
        // This stub highlights on every press and every move, and it consumes all other actions
        // without panning. The library highlights on a single tap, and while dragging it
        // highlights only when highlight per drag is enabled and dragging is off.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
            return true;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++)
        {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isHighlightEnabled())
                continue;
            float[] pts = entryPixels(set);
            int nearest = -1;
            for (int i = 0; i < set.getEntryCount(); i++)
                if (nearest < 0 || Math.abs(pts[i * 2] - event.getX()) < Math.abs(pts[nearest * 2] - event.getX()))
                    nearest = i;
            if (nearest < 0)
                continue;
            double distance = Math.hypot(pts[nearest * 2] - event.getX(), pts[nearest * 2 + 1] - event.getY());
            if (distance < bestDistance)
            {
                Entry e = set.getEntryForIndex(nearest);
                best = new Highlight(e.getX(), e.getY(), s);
                bestDistance = distance;
            }
        }
        highlightValue(best);
        return true;
    }
}
