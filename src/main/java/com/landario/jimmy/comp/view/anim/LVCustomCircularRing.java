package com.landario.jimmy.comp.view.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular ring: a full circle in the view colour with a quarter-circle bar in the bar colour on
 * top, starting at twelve o'clock. The ring is centred and fits the smaller side of the view
 * inside its padding.
 */
public class LVCustomCircularRing extends View
{
    /**
     * Android angles start at three o'clock and run clockwise, so -90 is twelve o'clock.
     */
    private static final float BAR_START_ANGLE = -90f;
    private static final float BAR_SWEEP_ANGLE = 90f;
    private static final float DEFAULT_BAR_WIDTH_DP = 4f;

    /**
     * One paint for both shapes; width and colour are set again on every draw.
     */
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();

    private int m_viewColor = Color.argb(100, 255, 255, 255);
    private int m_barColor = Color.WHITE;
    private float m_barWidth;

    public LVCustomCircularRing(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 4 dp in pixels, e.g. 12 px at density 3.
        m_barWidth = DEFAULT_BAR_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        m_paint.setStyle(Paint.Style.STROKE);
    }

    public void setBarColor(int color)
    {
        m_barColor = color;
        invalidate();
    }

    public void setViewColor(int color)
    {
        m_viewColor = color;
        invalidate();
    }

    /**
     * Stroke width of the ring and the bar, in pixels.
     */
    public void setBarWidth(int width)
    {
        m_barWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke lies outside the path, so the bar width is taken off the diameter to
        // keep the stroke inside the padding. Example: 100 px content and a 4 px bar give radius
        // 48, outer edge at 50.
        float radius = (Math.min(contentWidth, contentHeight) - m_barWidth) / 2f;
        // A view too small for the stroke draws nothing.
        if (radius <= 0)
        {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        m_rect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        m_paint.setStrokeWidth(m_barWidth);

        // The full circle goes first so the bar is painted over it.
        m_paint.setColor(m_viewColor);
        canvas.drawCircle(cx, cy, radius, m_paint);

        m_paint.setColor(m_barColor);
        canvas.drawArc(m_rect, BAR_START_ANGLE, BAR_SWEEP_ANGLE, false, m_paint);
    }
}
