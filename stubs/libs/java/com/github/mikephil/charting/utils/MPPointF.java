// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.utils;

/**
 * A point with float coordinates, used for marker offsets.
 */
public class MPPointF
{
    public float x;
    public float y;

    public MPPointF(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y)
    {
        return new MPPointF(x, y);
    }
}
