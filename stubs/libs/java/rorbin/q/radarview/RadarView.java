// Stand-in for RadarView (rorbin.q.radarview.RadarView): a small working replacement written for this project (the real package is not served by the registry).
package rorbin.q.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A radar (spider) chart: five polygon layers with spokes, and one filled polygon per data set.
 * Axes start at the top and go clockwise; the outer layer is the largest value of all data sets.
 */
public class RadarView extends View
{
    private static final int LAYER_COUNT = 5;
    private static final int DATA_COLOR  = 0xFF6C8EBF;

    private final Paint           m_layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint           m_dataPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RadarData> m_data       = new ArrayList<>();

    public RadarView(Context context)
    {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        m_layerPaint.setStyle(Paint.Style.STROKE);
        m_layerPaint.setColor(Color.GRAY);
        m_layerPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        m_dataPaint.setColor(DATA_COLOR);
        m_dataPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLayerLineColor(int color)
    {
        m_layerPaint.setColor(color);
        invalidate();
    }

    /**
     * The stand-in chart never rotates by touch, so there is nothing to switch.
     */
    public void setRotationEnable(boolean enable)
    {
    }

    public void addData(RadarData data)
    {
        m_data.add(data);
        invalidate();
    }

    /**
     * No vertex texts or labels are drawn, unlike the real chart; only layers, spokes and data
     * polygons.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        int axes = 0;
        float max = 0;
        for (RadarData data : m_data)
        {
            axes = Math.max(axes, data.m_values.size());
            for (Float value : data.m_values)
            {
                max = Math.max(max, value);
            }
        }
        if (axes < 3)
        {
            return;
        }
        if (max <= 0)
        {
            max = 1;
        }

        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - m_dataPaint.getStrokeWidth();

        for (int layer = 1; layer <= LAYER_COUNT; layer++)
        {
            float r = radius * layer / LAYER_COUNT;
            Path path = new Path();
            for (int i = 0; i < axes; i++)
            {
                float x = cx + r * cos(i, axes), y = cy + r * sin(i, axes);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            canvas.drawPath(path, m_layerPaint);
        }
        for (int i = 0; i < axes; i++)
        {
            canvas.drawLine(cx, cy, cx + radius * cos(i, axes), cy + radius * sin(i, axes), m_layerPaint);
        }

        for (RadarData data : m_data)
        {
            Path path = new Path();
            for (int i = 0; i < axes; i++)
            {
                float r = i < data.m_values.size() ? radius * Math.max(0, data.m_values.get(i)) / max : 0;
                float x = cx + r * cos(i, axes), y = cy + r * sin(i, axes);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            m_dataPaint.setStyle(Paint.Style.FILL);
            m_dataPaint.setAlpha(0x66);
            canvas.drawPath(path, m_dataPaint);
            m_dataPaint.setStyle(Paint.Style.STROKE);
            m_dataPaint.setAlpha(0xFF);
            canvas.drawPath(path, m_dataPaint);
        }
    }

    private static float cos(int axis, int axes)
    {
        return (float) Math.cos(angle(axis, axes));
    }

    private static float sin(int axis, int axes)
    {
        return (float) Math.sin(angle(axis, axes));
    }

    private static double angle(int axis, int axes)
    {
        return -Math.PI / 2 + 2 * Math.PI * axis / axes;
    }
}
