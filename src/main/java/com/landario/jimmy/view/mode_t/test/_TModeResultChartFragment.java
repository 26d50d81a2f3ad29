/*
 * Draws a result chart from locally generated step data rather than from a saved record.
 * onCreateView fills a new WaterVolStep through setFakeData2 and passes it to
 * setResultChartDataTest. That method takes the axis length from TModeActivity's static instance
 * and puts a single filled volume curve on the chart. setResultChartData lays out the same
 * WaterVolStep differently: it uses a fixed 60 s axis and adds a red line holding the activity's
 * flow-rate value for each second. The OK button moves the activity to FINISHED_PAGE.
 */
package com.landario.jimmy.view.mode_t.test;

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
import com.landario.jimmy.comp.comp.WaterVolStep;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class _TModeResultChartFragment extends BaseFragment implements View.OnClickListener {

    private LineChart m_lcResultChart;
    private Button m_btnOK;


    private WaterVolStep m_stepsLine = new WaterVolStep();

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tmode_result_chart, container, false);
        m_lcResultChart = rootView.findViewById(R.id.fragment_tmode_result_chart_lc);
        m_btnOK = rootView.findViewById(R.id.fragment_tmode_result_ok_btn);
        m_btnOK.setOnClickListener(this);

        // A fresh WaterVolStep is built on every view creation, so the chart never carries points
        // over from an earlier view.
        WaterVolStep mWaterVolStep = new WaterVolStep();
        mWaterVolStep.setFakeData2();
        setResultChartDataTest(mWaterVolStep);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_tmode_result_ok_btn: {
                // OK ends this screen by moving the shared activity to FINISHED_PAGE.
                TModeActivity.getInstance().switchStateView(TModeActivity.TModeState.FINISHED_PAGE);
                break;
            }

        }
    }

    /**
     * Returns TModeActivity's static instance rather than the attached activity; both chart
     * methods also call TModeActivity.getInstance() directly.
     */
    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

    /**
     * Configures axes and styling before any data is set. It then builds the volume entries from
     * m_stepLine's per-second steps and the level entries from a separate list.
     */
    private void setResultChartDataTest(WaterVolStep m_stepLine) {
        m_lcResultChart.getDescription().setEnabled(false);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        m_lcResultChart.setTouchEnabled(true);

        XAxis mXAxis = m_lcResultChart.getXAxis();
        mXAxis.setEnabled(true);
        mXAxis.setDrawGridLines(false);
        mXAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels truncate to whole seconds, so 29.6 shows as "29s".
                return String.valueOf((int) value).concat("s");
            }
        });
        mXAxis.setSpaceMax(5f);
        // The x range runs from 0 to the activity's getTimeSec() value, so the data's own extent
        // does not set the axis length.
        mXAxis.setAxisMaximum(getParentActivity().getTimeSec());
        mXAxis.setAxisMinimum(0.f);
        mXAxis.setTextColor(Color.WHITE);
        mXAxis.setTextSize(12f);
        mXAxis.setLabelCount(5);
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis mYAxis = m_lcResultChart.getAxisLeft();
        mYAxis.setEnabled(true);
        // With the y minimum at 1 and no axis line, values under 1 are cut off and only the labels
        // mark the scale.
        mYAxis.setAxisMinimum(1f);
        mYAxis.setDrawAxisLine(false);
        mYAxis.setDrawGridLines(false);
        m_lcResultChart.getAxisRight().setEnabled(false);
        m_lcResultChart.getLegend().setEnabled(false);
        m_lcResultChart.animateXY(1000, 1000);

        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        List<Entry> mEntriesVolLines = new ArrayList<>();
        // The steps are iterated in the reverse of getStepsBySec's order, so the loop relies on
        // the sort below to restore ascending x.
        for (Pair<Double, Integer> line : m_stepLine.getStepsBySec().reverse().toList()) {
            // The Double key is truncated to an int x, so 2.9 s plots at x = 2. Two keys within
            // the same whole second give two entries at one x.
            mEntriesVolLines.add(new Entry(line.k().intValue(), line.v()));
            // Sorting by x after each add leaves the list ascending, which the line renderer
            // expects, whatever order the steps arrived in.
            Collections.sort(mEntriesVolLines, new EntryXComparator());
        }
        LineDataSet mLineDataSetVolLines = new LineDataSet(mEntriesVolLines, "");

        mLineDataSetVolLines.setValueTextColor(Color.TRANSPARENT);
        mLineDataSetVolLines.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mLineDataSetVolLines.setCubicIntensity(0.2F);
        mLineDataSetVolLines.setDrawCircles(false);
        mLineDataSetVolLines.setDrawFilled(true);
        mLineDataSetVolLines.setLineWidth(0);
        mLineDataSetVolLines.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetVolLines.setFillColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetVolLines.setFillAlpha(5000);

        // Integer division: 60 s over 7 pours gives 8. A pours count of 0 throws
        // ArithmeticException here, before any data is set on the chart.
        int x_per = TModeActivity.getInstance().getTimeSec() / TModeActivity.getInstance().getRandomPoursCount();

        // The level entries come from mTest, so their count is mTest's size after cloneAdd.
        Lst<Integer> mTest = Lst.of();
        mTest.cloneAdd(1, 30);

        List<Entry> mEntriesLevelLines = new ArrayList<>();
        for (int x = 0, sz = mTest.toList().size(); x < sz; x++) {
            // Index x plots at x + 1, so the first level point sits at 1 s.
            mEntriesLevelLines.add(new Entry(x + 1, mTest.get(x)));
            Collections.sort(mEntriesLevelLines, new EntryXComparator());
        }
        LineDataSet mLineDataSetLevelLines = new LineDataSet(mEntriesLevelLines, "");

        mLineDataSetLevelLines.setValueTextColor(Color.TRANSPARENT);
        mLineDataSetLevelLines.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSetLevelLines.setCubicIntensity(0.2F);
        mLineDataSetLevelLines.setDrawCircles(false);
        mLineDataSetLevelLines.setDrawFilled(false);
        mLineDataSetLevelLines.setLineWidth(3);
        mLineDataSetLevelLines.setColor(Color.WHITE);
        mLineDataSetLevelLines.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetLevelLines.setFillColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetLevelLines.setFillAlpha(0);

        // Only the volume line is shown
        LineData mLineDataLongestVelocity = new LineData(mLineDataSetVolLines);
        m_lcResultChart.setData(mLineDataLongestVelocity);
        m_lcResultChart.invalidate();

    }


    /**
     * Uses the same chart setup as setResultChartDataTest, but with a fixed 60 s axis and a hidden
     * left axis. It plots m_stepLine's integer steps together with a red reference line, and both
     * sets are shown.
     */
    private void setResultChartData(WaterVolStep m_stepLine) {
        m_lcResultChart.getDescription().setEnabled(false);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        m_lcResultChart.setTouchEnabled(true);

        XAxis mXAxis = m_lcResultChart.getXAxis();
        mXAxis.setEnabled(true);
        mXAxis.setDrawGridLines(false);
        mXAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int) value).concat("s");
            }
        });
        mXAxis.setSpaceMax(5f);
        // Fixed at 60 s regardless of getTimeSec(), which instead sets how far the red line below
        // runs.
        mXAxis.setAxisMaximum(60f);
        mXAxis.setAxisMinimum(0.f);
        mXAxis.setTextColor(Color.WHITE);
        mXAxis.setTextSize(12f);
        mXAxis.setLabelCount(5);
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis mYAxis = m_lcResultChart.getAxisLeft();
        // Hiding the left axis removes its labels; the curves are still scaled against it.
        mYAxis.setEnabled(false);
        mYAxis.setDrawGridLines(false);
        m_lcResultChart.getAxisRight().setEnabled(false);

        m_lcResultChart.getLegend().setEnabled(false);
        m_lcResultChart.animateXY(1000, 1000);

        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        List<Entry> mEntriesVolLines = new ArrayList<>();
        // getSteps gives integer keys that are used directly as x, unlike the truncated Double
        // keys of getStepsBySec.
        for (Pair<Integer, Integer> line : m_stepLine.getSteps().toList()) {
            mEntriesVolLines.add(new Entry(line.k(), line.v()));
            Collections.sort(mEntriesVolLines, new EntryXComparator());
        }
        LineDataSet mLineDataSetVolLines = new LineDataSet(mEntriesVolLines, "");

        mLineDataSetVolLines.setValueTextColor(Color.TRANSPARENT);
        mLineDataSetVolLines.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mLineDataSetVolLines.setCubicIntensity(0.2F);
        mLineDataSetVolLines.setDrawCircles(false);
        mLineDataSetVolLines.setDrawFilled(true);
        mLineDataSetVolLines.setLineWidth(0);
        mLineDataSetVolLines.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetVolLines.setFillColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetVolLines.setFillAlpha(5000);

        WaterVolStep mSetVelocityVol = new WaterVolStep();
        // Adds one step per second from 0 to getTimeSec() - 1, each at the activity's current
        // flow-rate value. With 60 s this gives x = 0 to 59, so this line starts at 0.
        for (int idx_step = 0; idx_step < TModeActivity.getInstance().getTimeSec(); idx_step++) {
            // The logged value and the stored step come from separate getFlowRateVol calls.
            int nTest = TModeActivity.getInstance().getFlowRateVol();
            LogUtil.d(_TModeResultChartFragment.class, "test i = " + idx_step + " test v = " + nTest);
            mSetVelocityVol.addStep(idx_step, TModeActivity.getInstance().getFlowRateVol());
        }

        List<Entry> mEntriesSetVelocityVolLines = new ArrayList<>();
        for (Pair<Integer, Integer> line : mSetVelocityVol.getSteps().toList()) {
            mEntriesSetVelocityVolLines.add(new Entry(line.k(), line.v()));
            Collections.sort(mEntriesSetVelocityVolLines, new EntryXComparator());
        }
        LineDataSet mLineDataSetSetVelocityVolLines = new LineDataSet(mEntriesSetVelocityVolLines, "");

        mLineDataSetSetVelocityVolLines.setValueTextColor(Color.TRANSPARENT);
        mLineDataSetSetVelocityVolLines.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSetSetVelocityVolLines.setCubicIntensity(0.2F);
        mLineDataSetSetVelocityVolLines.setDrawCircles(false);
        mLineDataSetSetVelocityVolLines.setDrawFilled(false);
        // This set is passed second to LineData below, so it is drawn over the fill; width 5 in
        // red keeps it visible.
        mLineDataSetSetVelocityVolLines.setLineWidth(5);
        mLineDataSetSetVelocityVolLines.setColor(Color.RED);
        mLineDataSetSetVelocityVolLines.setFillAlpha(0);

        LineData mLineDataRandomVelocity = new LineData(mLineDataSetVolLines, mLineDataSetSetVelocityVolLines);
        m_lcResultChart.setData(mLineDataRandomVelocity);
        m_lcResultChart.invalidate();
    }
}
