// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.listener;

/**
 * Holds the kinds of gesture reported to an OnChartGestureListener.
 */
public abstract class ChartTouchListener
{
    public enum ChartGesture
    {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
