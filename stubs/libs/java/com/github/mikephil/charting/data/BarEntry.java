// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

/**
 * One bar: its x position and height.
 */
public class BarEntry extends Entry
{
    public BarEntry(float x, float y)
    {
        super(x, y);
    }
}
