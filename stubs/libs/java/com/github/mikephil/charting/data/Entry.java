// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

/**
 * One point of a data set.
 */
public class Entry
{
    private float mX;
    private float mY;

    public Entry(float x, float y)
    {
        mX = x;
        mY = y;
    }

    public float getX()
    {
        return mX;
    }

    public float getY()
    {
        return mY;
    }
}
