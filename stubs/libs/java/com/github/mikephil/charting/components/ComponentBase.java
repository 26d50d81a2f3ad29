// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

/**
 * Settings shared by the axes, the legend and the description: on/off, offsets and text style.
 */
public abstract class ComponentBase
{
    protected boolean mEnabled = true;
    protected float mXOffset = Utils.convertDpToPixel(5f);
    protected float mYOffset = Utils.convertDpToPixel(5f);
    protected float mTextSize = Utils.convertDpToPixel(10f);
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    /**
     * Sets the text size in dp, kept between 6 and 24.
     */
    public void setTextSize(float size)
    {
        mTextSize = Utils.convertDpToPixel(Math.max(6f, Math.min(24f, size)));
    }

    public float getTextSize()
    {
        return mTextSize;
    }

    public void setTextColor(int color)
    {
        mTextColor = color;
    }

    public int getTextColor()
    {
        return mTextColor;
    }

    public float getXOffset()
    {
        return mXOffset;
    }

    public float getYOffset()
    {
        return mYOffset;
    }
}
