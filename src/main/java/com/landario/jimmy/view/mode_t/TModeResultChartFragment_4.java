/*
 * Draws the post-training result chart from the ModelJRecord held by the parent activity. The
 * record's volume samples become a filled cubic curve, and its training data becomes a white
 * flow-rate line. Both are plotted over an x-axis running from 0 to 30 seconds in single mode and
 * from 0 to 60 seconds in any other mode. The chart is built once in onCreateView, and the OK
 * button moves the parent to the finished page and clears its rate and volume data.
 */
package com.landario.jimmy.view.mode_t;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.landario.jimmy.R;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TModeResultChartFragment_4 extends BaseFragment implements View.OnClickListener
{

    /* ◆ Variable
   ================================================== */

    private LineChart m_lcResultChart;
    private Button m_btnOK;

    /* ◆ Override
    ================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /* Init view. */
        View view = inflater.inflate(R.layout.fragment_tmode_result_chart, container, false);

        /* Var init. */
        m_lcResultChart = view.findViewById(R.id.fragment_tmode_result_chart_lc);
        m_btnOK = view.findViewById(R.id.fragment_tmode_result_ok_btn);

        /* Event init. */
        m_btnOK.setOnClickListener(this);

        /* Set result chart data. */
        setResultChartData();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fragment_tmode_result_ok_btn:
                // The chart was already built in onCreateView, so clearing the parent's rate and
                // volume data after switching does not change what was drawn.
                getParentActivity().switchStateView(TModeActivity.TModeState.FINISHED_PAGE);
                getParentActivity().clearRateVol();
                break;
        }
    }

    /* ◆ Getter
     * ================================================== */

    private TModeActivity getParentActivity()
    {
        return TModeActivity.getInstance();
    }

    private void setResultChartData()
    {
        RecordData rcData;
        // Both data sets come from the same ModelJRecord on the parent, so that record has to be
        // filled before this view is created.
        rcData = getParentActivity().getModelJRecord().getRecordData();

        TrainingData trDatas;
        trDatas = getParentActivity().getModelJRecord().getTrainingData();

        m_lcResultChart.getDescription().setEnabled(false);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        m_lcResultChart.setTouchEnabled(true);

        XAxis xAxis = m_lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // Labels are truncated to whole seconds, so 12.7 is shown as "12s".
                return String.valueOf((int) value).concat("s");
            }
        });

        xAxis.setSpaceMax(5f);
        // Single mode gets a 30-second axis, and every other mode, random included, gets 60
        // seconds, which matches the length passed to toFlowRateLine below.
        xAxis.setAxisMaximum((isSingleMode()) ? 30 : 60);
        xAxis.setAxisMinimum(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        xAxis.setLabelCount(5);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


        /*
            >>>>> getAxisLeft  : shown, labels transparent.
            >>>>> getAxisRight : disabled.
         */
        YAxis leftAxis = m_lcResultChart.getAxisLeft();
        leftAxis.setEnabled(true);
        // The left axis starts at 1 and its labels are transparent, so it sets the vertical scale
        // without showing numbers.
        leftAxis.setAxisMinimum(1);
        leftAxis.setTextColor(Color.TRANSPARENT);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        m_lcResultChart.getAxisRight().setEnabled(false);

        /* Hide legend. */
        m_lcResultChart.getLegend().setEnabled(false);

        m_lcResultChart.animateXY(1000, 1000);

        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        /* Volume set. */
        List<Entry> volEntries = new ArrayList<>();

        // Walks the samples from last to first and uses x = index + 1, so the first sample sits at
        // x = 1. Sorting after each add leaves the list in ascending x order, so three samples are
        // added as x 3, 2, 1 and end up as 1, 2, 3.
        for (int i = rcData.values().size() - 1; i >= 0; i--)
        {
            int x = i + 1;

            // Each element of rcData.values() must be a Pair whose v() is a Double, or the casts
            // throw ClassCastException.
            volEntries.add(new Entry(x, new Double((Double) ((Pair) rcData.values().get(i)).v()).floatValue()));

            /* Sort by x-value. */
            Collections.sort(volEntries, new EntryXComparator());
        }


        LineDataSet volSet = new LineDataSet(volEntries, "");
        volSet.setValueTextColor(Color.TRANSPARENT);
        volSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        volSet.setCubicIntensity(0.2f);


        volSet.setDrawCircles(false);
        volSet.setDrawFilled(true);
        // A line width of zero leaves only the blue fill visible for the volume curve.
        volSet.setLineWidth(0f);

        volSet.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        volSet.setFillColor(getResources().getColor(R.color.jimmyBlue));
        volSet.setFillAlpha(5000);


        /* Flow rate set. */
        Lst<Integer> frData = trDatas.toFlowRateLine((isSingleMode()) ? 30 : 60);
        // frData holds one integer per point of the 30- or 60-point flow-rate line, and each point
        // becomes an entry at x = index + 1, matching the volume set.
        List<Entry> frEntries = new ArrayList<>();

        for (int i = 0; i < frData.toList().size(); i++)
        {
            int x = i + 1;
            frEntries.add(new Entry(x, frData.get(i)));

            /* Sort by x-value. */
            Collections.sort(frEntries, new EntryXComparator());
        }

        LineDataSet frSet = new LineDataSet(frEntries, "");
        frSet.setValueTextColor(Color.TRANSPARENT);
        frSet.setMode(LineDataSet.Mode.LINEAR);
        frSet.setCubicIntensity(0.2f);


        frSet.setDrawCircles(false);
        frSet.setDrawFilled(false);
        frSet.setLineWidth(1f);

        frSet.setColor(Color.WHITE);
        frSet.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        frSet.setFillColor(getResources().getColor(R.color.jimmyBlue));
        frSet.setFillAlpha(0);


        // create a data object with the data sets
        LineData data = new LineData(volSet, frSet);

        // set data
        m_lcResultChart.setData(data);
        // Forces a redraw so the new data appears together with the 1-second animation set
        // earlier.
        m_lcResultChart.invalidate();
    }

    private boolean isSingleMode()
    {
        return getParentActivity().getMode() == TModeActivity.Mode.SINGLE;
    }

    private boolean isRandomMode()
    {
        return getParentActivity().getMode() == TModeActivity.Mode.RANDOM;
    }

}
