// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set drawn as a line, optionally filled below and with a circle on each entry.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet
{
    /**
     * How consecutive entries are joined.
     */
    public enum Mode
    {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    private Mode mMode = Mode.LINEAR;
    private float mCubicIntensity = 0.2f;
    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private Drawable mFillDrawable;
    private boolean mDrawCircles = true;
    private float mCircleRadius = Utils.convertDpToPixel(8f);
    private List<Integer> mCircleColors = new ArrayList<>();
    private boolean mDrawCircleHole = true;

    public LineDataSet(List<Entry> values, String label)
    {
        super(values, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    public void setMode(Mode mode)
    {
        mMode = mode;
    }

    @Override
    public Mode getMode()
    {
        return mMode;
    }

    /**
     * Sets how round the CUBIC_BEZIER curve is, kept between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity)
    {
        mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    @Override
    public float getCubicIntensity()
    {
        return mCubicIntensity;
    }

    /**
     * Sets the line width in dp, kept between 0 and 10; 0 draws a hairline.
     */
    public void setLineWidth(float width)
    {
        mLineWidth = Utils.convertDpToPixel(Math.max(0f, Math.min(10f, width)));
    }

    @Override
    public float getLineWidth()
    {
        return mLineWidth;
    }

    public void setDrawFilled(boolean filled)
    {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled()
    {
        return mDrawFilled;
    }

    /**
     * Fills with a plain colour, replacing any fill drawable.
     */
    public void setFillColor(int color)
    {
        mFillColor = color;
        mFillDrawable = null;
    }

    @Override
    public int getFillColor()
    {
        return mFillColor;
    }

    /**
     * Sets the alpha (0 to 255) of the fill colour.
     */
    public void setFillAlpha(int alpha)
    {
        mFillAlpha = alpha;
    }

    @Override
    public int getFillAlpha()
    {
        return mFillAlpha;
    }

    public void setFillDrawable(Drawable drawable)
    {
        mFillDrawable = drawable;
    }

    @Override
    public Drawable getFillDrawable()
    {
        return mFillDrawable;
    }

    public void setDrawCircles(boolean enabled)
    {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled()
    {
        return mDrawCircles;
    }

    /**
     * Sets the circle radius in dp; radii below 1 are ignored.
     */
    public void setCircleRadius(float radius)
    {
        if (radius >= 1f)
            mCircleRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    public float getCircleRadius()
    {
        return mCircleRadius;
    }

    public void setCircleColor(int color)
    {
        mCircleColors.clear();
        mCircleColors.add(color);
    }

    @Override
    public int getCircleColor(int index)
    {
        return mCircleColors.get(index % mCircleColors.size());
    }

    public void setDrawCircleHole(boolean enabled)
    {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled()
    {
        return mDrawCircleHole;
    }
}
