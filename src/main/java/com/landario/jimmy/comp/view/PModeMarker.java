package com.landario.jimmy.comp.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.landario.jimmy.R;
import com.library.android_common.util.DoubleUtil;

/**
 * The bubble over a touched point of the free-hand result chart: the point's value, rounded to
 * one decimal, centred above it.
 */
public class PModeMarker extends MarkerView
{
    private final TextView m_tvValue;

    public PModeMarker(Context context, int layoutResource)
    {
        super(context, layoutResource);
        m_tvValue = findViewById(R.id.comp_marker_tv);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        m_tvValue.setText(String.valueOf(DoubleUtil.of(Double.valueOf(e.getY())).reSizeDecimal(1)));
        // Called after setText so the marker is measured and laid out with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset()
    {
        // Offset in pixels from the point: a 60 x 30 bubble is drawn 30 px left and 30 px up.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
