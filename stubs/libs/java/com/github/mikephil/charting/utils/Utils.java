// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Unit conversion, text measuring and rounding helpers shared by the axes and the charts.
 */
public abstract class Utils
{
    private static final Rect TEXT_BOUNDS = new Rect();

    public static float convertDpToPixel(float dp)
    {
        // Uses the system density with no init; MPAndroidChart returns dp unchanged until
        // Utils.init has run.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextWidth(Paint paint, String text)
    {
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text)
    {
        paint.getTextBounds(text, 0, text.length(), TEXT_BOUNDS);
        return TEXT_BOUNDS.height();
    }

    /**
     * Rounds to one significant digit: 0.0347 gives 0.03, 1234 gives 1000.
     */
    public static float roundToNextSignificant(double number)
    {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0)
            return 0;
        float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }

    /**
     * Decimal digits used for values of the given spread: 2 more than its first significant
     * digit needs, so 0.5 gives 3 and 100 gives 0.
     */
    public static int getDecimals(float number)
    {
        float i = roundToNextSignificant(number);
        if (i == 0 || Float.isInfinite(i))
            return 0;
        return Math.max(0, (int) Math.ceil(-Math.log10(i)) + 2);
    }
}
