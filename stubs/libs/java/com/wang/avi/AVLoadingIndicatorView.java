// Stand-in for AVLoadingIndicatorView (com.wang.avi): a small working replacement written for this project (the real package is not served by the registry).
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A busy indicator: three white dots in a row that pulse one after the other while the view is shown.
 */
public class AVLoadingIndicatorView extends View
{
    private static final int  DOT_COUNT = 3;
    private static final long PERIOD_MS = 750;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Always white: this stub ignores the indicatorColor and indicatorName attributes the real
        // view reads from attrs.
        m_paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / DOT_COUNT;
        float radius = Math.min(cell, height) / 2 * 0.8f;
        float phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;

        for (int i = 0; i < DOT_COUNT; i++)
        {
            // Each dot lags the one before it by a third of the period.
            double angle = 2 * Math.PI * (phase - i / (float) DOT_COUNT);
            float scale = 0.6f + 0.4f * (float) ((Math.cos(angle) + 1) / 2);
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), getPaddingTop() + height / 2, radius * scale, m_paint);
        }
        // Drawing stops by itself once the view is hidden; setVisibility(VISIBLE) redraws and restarts it.
        postInvalidateOnAnimation();
    }
}
