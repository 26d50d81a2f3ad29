// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns the value of an entry into the text drawn beside it.
 */
public interface IValueFormatter
{
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
