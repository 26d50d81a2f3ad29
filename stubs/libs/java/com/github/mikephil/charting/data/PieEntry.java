// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

/**
 * One pie slice: its value (kept as y) and label.
 */
public class PieEntry extends Entry
{
    private String mLabel;

    public PieEntry(float value, String label)
    {
        super(0f, value);
        mLabel = label;
    }

    public String getLabel()
    {
        return mLabel;
    }
}
