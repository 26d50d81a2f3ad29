// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Something drawn at a highlighted value.
 */
public interface IMarker
{
    /**
     * Offset of the marker's top left from the value's position.
     */
    MPPointF getOffset();

    /**
     * The offset to use at the given position, changed where needed to stay inside the chart.
     */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /**
     * Called before drawing, to show the entry's content.
     */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
