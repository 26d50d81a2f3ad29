// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * The chart's content area (the rectangle the data is drawn in) and the touch matrix applied on top
 * of the value-to-pixel mapping.
 */
public class ViewPortHandler
{
    protected final Matrix mMatrixTouch = new Matrix();
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;

    public void setChartDimens(float width, float height)
    {
        mChartWidth = width;
        mChartHeight = height;
    }

    /**
     * Sets the content area from the distances to the chart's edges, in pixels.
     */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom)
    {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect()
    {
        return mContentRect;
    }

    public float offsetRight()
    {
        return mChartWidth - mContentRect.right;
    }

    public float offsetBottom()
    {
        return mChartHeight - mContentRect.bottom;
    }

    public Matrix getMatrixTouch()
    {
        return mMatrixTouch;
    }

    /**
     * Takes over the given touch matrix, e.g. to make one chart follow another's zoom and pan.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate)
    {
        // Takes the matrix unclamped; MPAndroidChart first limits its scale and translation and
        // copies the result back.
        mMatrixTouch.set(newMatrix);
        if (invalidate)
            chart.invalidate();
        return newMatrix;
    }
}
