// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Shows a value with one decimal and a percent sign, e.g. 12.5 becomes "12.5 %".
 */
public class PercentFormatter implements IValueFormatter
{
    protected DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
    {
        return mFormat.format(value) + " %";
    }
}
