// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of all charts: holds the data, the legend, the description and the highlighted values, and
 * draws the "no data" text, the legend and the description. Subclasses lay out the content area
 * and draw the data.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View
{
    protected T mData;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected OnChartGestureListener mGestureListener;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    protected IValueFormatter mDefaultValueFormatter;
    protected float mExtraLeftOffset = 0f;
    protected float mExtraTopOffset = 0f;
    protected float mExtraRightOffset = 0f;
    protected float mExtraBottomOffset = 0f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNoDataText = "No chart data available.";

    public Chart(Context context)
    {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Sets the data and computes the axis ranges from it at once.
     */
    public void setData(T data)
    {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData()
    {
        return mData;
    }

    /**
     * Recomputes the ranges after the data changed.
     */
    public void notifyDataSetChanged()
    {
        if (mData == null)
            return;
        mData.notifyDataChanged();
        calcMinMax();
        setupDefaultFormatter();
    }

    /**
     * Computes what depends on the data's ranges (e.g. the axes).
     */
    protected abstract void calcMinMax();

    /**
     * Sets the content area of mViewPortHandler for the current size.
     */
    protected abstract void calculateOffsets();

    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mData == null || mData.getEntryCount() == 0)
        {
            if (!TextUtils.isEmpty(mNoDataText))
            {
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        // The entry lists are kept by reference and may have grown since setData.
        notifyDataSetChanged();
        // The refresh above runs on every draw in this stub. MPAndroidChart does not do this, so
        // there the caller must call notifyDataSetChanged after changing entries.
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        calculateOffsets();
        drawChart(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /**
     * Values get as many decimals as their spread needs, e.g. 0 for values from 0 to 500.
     */
    private void setupDefaultFormatter()
    {
        float reference = mData.getEntryCount() < 2
                ? Math.max(Math.abs(mData.getYMin()), Math.abs(mData.getYMax()))
                : Math.abs(mData.getYMax() - mData.getYMin());
        int digits = Utils.getDecimals(reference);
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < digits; i++)
            pattern.append(i == 0 ? ".0" : "0");
        final DecimalFormat format = new DecimalFormat(pattern.toString());
        mDefaultValueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> format.format(value);
    }

    /**
     * Height of the legend band at the bottom, 0 if the legend is off.
     */
    protected float getRequiredLegendHeight()
    {
        if (!mLegend.isEnabled())
            return 0f;
        mTextPaint.setTextSize(mLegend.getTextSize());
        return Utils.calcTextHeight(mTextPaint, "ABC") + mLegend.getYOffset() * 2f;
    }

    /**
     * The legend's labels and colours: one per data set.
     */
    protected void collectLegendEntries(List<String> labels, List<Integer> colors)
    {
        for (IDataSet<? extends Entry> set : mData.getDataSets())
        {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    /**
     * Draws a square of each colour followed by its label, in one row along the bottom.
     */
    protected void drawLegend(Canvas canvas)
    {
        if (!mLegend.isEnabled())
            return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegendEntries(labels, colors);
        mTextPaint.setTextSize(mLegend.getTextSize());
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        float formSize = Utils.convertDpToPixel(8f);
        float centerY = getHeight() - mLegend.getYOffset() - Utils.calcTextHeight(mTextPaint, "ABC") / 2f;
        float x = mViewPortHandler.getContentRect().left + mLegend.getXOffset();
        for (int i = 0; i < labels.size(); i++)
        {
            mPaint.setColor(colors.get(i));
            canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, mPaint);
            x += formSize + Utils.convertDpToPixel(3f);
            String label = labels.get(i);
            if (label == null)
                label = "";
            canvas.drawText(label, x, getHeight() - mLegend.getYOffset(), mTextPaint);
            x += mTextPaint.measureText(label) + Utils.convertDpToPixel(6f);
        }
    }

    protected void drawDescription(Canvas canvas)
    {
        if (mDescription == null || !mDescription.isEnabled() || TextUtils.isEmpty(mDescription.getText()))
            return;
        mTextPaint.setTextSize(mDescription.getTextSize());
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(),
                getWidth() - mViewPortHandler.offsetRight() - mDescription.getXOffset(),
                getHeight() - mViewPortHandler.offsetBottom() - mDescription.getYOffset(), mTextPaint);
    }

    public void setTouchEnabled(boolean enabled)
    {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled)
    {
        mHighlightPerTapEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef)
    {
        // Stored as given. MPAndroidChart instead keeps the coefficient between 0 and just below
        // 1.
        mDragDecelerationFrictionCoef = coef;
    }

    public void setNoDataText(String text)
    {
        mNoDataText = text;
    }

    public Description getDescription()
    {
        return mDescription;
    }

    /**
     * Sets the description; null draws none.
     */
    public void setDescription(Description description)
    {
        mDescription = description;
    }

    public Legend getLegend()
    {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler()
    {
        return mViewPortHandler;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener)
    {
        mGestureListener = listener;
    }

    /**
     * Sets the marker drawn at the highlighted value.
     */
    public void setMarker(IMarker marker)
    {
        mMarker = marker;
    }

    /**
     * Highlights one value; null clears the highlight.
     */
    public void highlightValue(Highlight highlight)
    {
        // The highlight is kept even if no entry in the data matches it. MPAndroidChart clears the
        // highlight in that case.
        mIndicesToHighlight = highlight == null ? null : new Highlight[]{highlight};
        invalidate();
    }

    /**
     * Highlights the given values; null clears the highlight.
     */
    public void highlightValues(Highlight[] highlights)
    {
        mIndicesToHighlight = highlights;
        invalidate();
    }

    /**
     * Extra space around the content, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom)
    {
        mExtraLeftOffset = Utils.convertDpToPixel(left);
        mExtraTopOffset = Utils.convertDpToPixel(top);
        mExtraRightOffset = Utils.convertDpToPixel(right);
        mExtraBottomOffset = Utils.convertDpToPixel(bottom);
    }

    /**
     * Extra space below the content, in dp.
     */
    public void setExtraBottomOffset(float offset)
    {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
    }

    // The animations are not played: the chart is redrawn in its final state.

    public void animateX(int durationMillis)
    {
        invalidate();
    }

    public void animateY(int durationMillis)
    {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing)
    {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY)
    {
        invalidate();
    }

    /**
     * Writes the chart as a PNG to <external storage><pathOnSD>/<title>.png; returns false if the
     * file cannot be written.
     */
    public boolean saveToPath(String title, String pathOnSD)
    {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() == null)
            canvas.drawColor(Color.WHITE);
        draw(canvas);
        try
        {
            OutputStream stream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + pathOnSD + "/" + title + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
            stream.close();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }
}
