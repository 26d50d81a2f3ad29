// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

/**
 * Orders entries by ascending x, the order the charts draw them in.
 */
public class EntryXComparator implements Comparator<Entry>
{
    @Override
    public int compare(Entry entry1, Entry entry2)
    {
        return Float.compare(entry1.getX(), entry2.getX());
    }
}
