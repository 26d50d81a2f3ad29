// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.animation;

/**
 * Easing curves for the chart animations. The stand-in's animations redraw at once, so the option
 * is only accepted.
 */
public class Easing
{
    /**
     * Unlike the library, only one option.
     */
    public enum EasingOption
    {
        EaseInBounce
    }
}
