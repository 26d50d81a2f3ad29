/*
 * Shows a finished record as a line chart. When the view is created it reads the record from
 * TModeActivity's static instance and, if one exists, plots the record's samples as a filled blue
 * curve with the target flow-rate line drawn in white over it. The x axis counts seconds: its
 * length is the sample count in recipe mode, otherwise a fixed 30 or 60 seconds. The target line
 * is built to that same count so both sets share the scale. The OK button switches the activity
 * back to the RULE_RECORD state.
 */
package com.landario.jimmy.view.mode_t.record;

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
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TModeRecordChartFragment_2 extends BaseFragment implements View.OnClickListener {

    private LineChart m_lcResultChart;
    private Button m_btnOK;

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tmode_record_chart_view, container, false);
        m_lcResultChart = rootView.findViewById(R.id.fragment_tmode_record_charts_lc);
        m_btnOK = rootView.findViewById(R.id.fragment_tmode_record_result_ok_btn);
        m_btnOK.setOnClickListener(this);

        // The record is read once, while the view is built; onResume does not reload it. With no
        // record, setResultChartData is skipped and the chart is left unconfigured with no data.
        final ModelJRecord mRecipeRecord = getParentActivity().getRecordDetailRecipe();

        if (null != mRecipeRecord) {
            setResultChartData(mRecipeRecord);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // OK leaves this screen by moving the shared activity to RULE_RECORD.
            case R.id.fragment_tmode_record_result_ok_btn: {
                TModeActivity.getInstance().switchStateView(TModeActivity.TModeState.RULE_RECORD);
                break;
            }

        }
    }

    /**
     * Returns TModeActivity's static instance, not the activity this fragment is attached to.
     */
    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

    /**
     * Sets up chart styling first, then builds two data sets and hands them to the chart in one
     * LineData; both sets put their first point at x = 1 so they line up on the seconds axis.
     */
    private void setResultChartData(ModelJRecord mRecipeRecord) {
        final RecordData cRecord = mRecipeRecord.getRecordData();
        final TrainingData m_TrainData = mRecipeRecord.getTrainingData();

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
                // Labels drop the fraction and add a seconds suffix, so 12.7 becomes "12s".
                return String.valueOf((int) value).concat("s");
            }
        });
        mXAxis.setSpaceMax(5f);
        if (mRecipeRecord.isRecipeMode()) {
            // Entries run from x = 1 to the sample count, so the maximum is the sample count and
            // the last point stays in view.
            mXAxis.setAxisMaximum((float) cRecord.values().size());
        } else {
            // Outside recipe mode the axis length is fixed: 30 s in single mode, 60 s otherwise.
            // The same choice sizes the target line below.
            mXAxis.setAxisMaximum((mRecipeRecord.isSingleMode()) ? 30f : 60f);
        }
        mXAxis.setAxisMinimum(0.f);
        mXAxis.setTextColor(Color.WHITE);
        mXAxis.setTextSize(12f);
        mXAxis.setLabelCount(5);
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis mYAxis = m_lcResultChart.getAxisLeft();
        mYAxis.setEnabled(true);
        // The y axis starts at 1, so samples below 1 fall outside the visible range.
        mYAxis.setAxisMinimum(1f);
        mYAxis.setTextColor(Color.WHITE);
        mYAxis.setTextSize(12f);
        mYAxis.setLabelCount(5);
        mYAxis.setDrawGridLines(false);
        m_lcResultChart.getAxisRight().setEnabled(false);
        m_lcResultChart.getLegend().setEnabled(false);
        m_lcResultChart.animateXY(1000, 1000);

        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        final List<Entry> mEntriesVolLine = new ArrayList<>();
        {
            int x;
            // Walks the samples from last to first, and x = idx + 1 puts sample 0 at 1 s. With
            // three samples, entries are added at x = 3, 2, 1.
            for (int idx = (cRecord.size() - 1); idx >= 0; idx--) {
                x = idx + 1;
                mEntriesVolLine.add(new Entry((float) x, new Double(cRecord.values().get(idx).v()).floatValue()));
                // LineChart needs entries in ascending x; re-sorting after each add turns the 3,
                // 2, 1 order into 1, 2, 3.
                Collections.sort(mEntriesVolLine, new EntryXComparator());
            }
        }

        LineDataSet mLineDataSetVolLines = new LineDataSet(mEntriesVolLine, "");
        mLineDataSetVolLines.setValueTextColor(Color.TRANSPARENT);
        mLineDataSetVolLines.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mLineDataSetVolLines.setCubicIntensity(0.2F);
        mLineDataSetVolLines.setDrawCircles(false);
        mLineDataSetVolLines.setDrawFilled(true);
        // Width 0 hides the stroke, so the blue fill under the curve is the only visible part;
        // alpha 100 out of 255 keeps it translucent.
        mLineDataSetVolLines.setLineWidth(0);
        mLineDataSetVolLines.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetVolLines.setFillColor(getResources().getColor(R.color.jimmyBlue));
        mLineDataSetVolLines.setFillAlpha(100);

        // Target flow rate line, one point per second
        final Lst<Integer> mListLevelLines;
        if (mRecipeRecord.isRecipeMode()) {
            // toFlowRateLine is asked for the same count the x axis spans: the sample count here,
            // or 30 or 60 below.
            mListLevelLines = m_TrainData.toFlowRateLine(cRecord.values().size());
        } else {
            mListLevelLines = m_TrainData.toFlowRateLine(mRecipeRecord.isSingleMode() ? 30 : 60);
        }

        List<Entry> mEntriesLevelLines = new ArrayList<>();
        {
            for (int x = 0, sz = mListLevelLines.size(); x < sz; x++) {
                // Index x is plotted at x + 1, so the target starts at 1 s, level with the first
                // sample.
                mEntriesLevelLines.add(new Entry(x + 1, mListLevelLines.get(x)));
                Collections.sort(mEntriesLevelLines, new EntryXComparator());
            }
        }

        LineDataSet mLineDataSetLevelLines = new LineDataSet(mEntriesLevelLines, "");
        mLineDataSetLevelLines.setValueTextColor(Color.TRANSPARENT);
        mLineDataSetLevelLines.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSetLevelLines.setCubicIntensity(0.2F);
        mLineDataSetLevelLines.setDrawCircles(false);
        mLineDataSetLevelLines.setDrawFilled(false);
        mLineDataSetLevelLines.setLineWidth(2f);
        mLineDataSetLevelLines.setColor(Color.WHITE);
        mLineDataSetLevelLines.setFillAlpha(255);

        LineData mLineDataLongestVelocity = new LineData();
        mLineDataLongestVelocity.addDataSet(mLineDataSetVolLines);
        // Added after the volume set, so the white target line is drawn on top of the blue fill.
        mLineDataLongestVelocity.addDataSet(mLineDataSetLevelLines);
        m_lcResultChart.setData(mLineDataLongestVelocity);
        m_lcResultChart.invalidate();
    }



}
