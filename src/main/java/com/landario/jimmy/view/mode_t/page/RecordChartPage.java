/*
 * Shows the result of one stored espresso record: text fields for its time, dose, output and
 * extraction time, a seek bar for the output weight with a target marker, and a line chart of the
 * recorded curve. The record is read from the shared TModeDataHodor holder through
 * getTargetRecordData, so the holder must already hold a target ranking record when the page is
 * built. The constructor inflates the views first and then fills the text and the chart. Seek bar
 * sizing waits for the first layout pass, because view widths are still zero before it.
 */
package com.landario.jimmy.view.mode_t.page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.landario.jimmy.view.mode_t.TModePageChanger;
import com.landario.jimmy.view.mode_t.data.TModeInfo;
import com.landario.jimmy.view.mode_t.holder.TModeDataHodor;
import com.library.android_common.component.date.YMDHMS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordChartPage extends BaseTModePage<TModeInfo> {

    private TModeActivity parentActivity;

    private TextView m_tvCreateTime, m_tvDose, m_tvOutpput, m_tvExtractionTime;
    private LineChart m_lcResultChart;
    private SeekBar m_sbWater;
    private TextView m_tvWaterValue;
    private ImageView m_ivTargetWater;

    /**
     * Cached copy of the target record; every call to getTargetRecordData overwrites it with the
     * holder's current value.
     */
    private ERecordData eRecordData;

    public RecordChartPage(Context context, TModeActivity activity) {
        super(context);

        parentActivity = activity;
        findView(getResources().getConfiguration().orientation);

        setRecordData();
        setResultChartData();
    }

    @Override
    public void onToolBarLeftButtonClicked() {
        TModePageChanger.previousPage(getContext());
    }

    @Override
    public void decorateToolBar(ImageView ivLeft, TextView tvTitle, TextView tvRight) {
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void findView(int orientation) {
        LayoutInflater.from(getContext()).inflate(R.layout.page_espresso_record_result, this, true);

        m_tvCreateTime = findViewById(R.id.espresso_record_item_create_time_tv);
        m_tvDose = findViewById(R.id.espresso_record_item_input_dose_tv);
        m_tvOutpput = findViewById(R.id.espresso_record_item_output_tv);
        m_tvExtractionTime = findViewById(R.id.espresso_record_item_extraction_time_tv);
        m_lcResultChart = findViewById(R.id.espresso_record_item_result_lc);
        m_sbWater = findViewById(R.id.espresso_record_item_water_sb);
        m_tvWaterValue = findViewById(R.id.espresso_record_item_water_sb_value_tv);
        m_ivTargetWater = findViewById(R.id.espresso_record_item_target_water_iv);

        m_sbWater.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is centred over the thumb. progress/max gives the fraction of the bar
                // width, which is offset by the bar's own X and half the label width. Progress
                // counts tenths, so a progress of 365 shows as 36.5.
                float percent = (float) progress / (float) seekBar.getMax();
                float thumX = percent * (float) seekBar.getWidth();

                m_tvWaterValue.setText(progress / 10.0f + "");

                float setX = thumX + seekBar.getX() - (m_tvWaterValue.getWidth() / 2.0f);

                m_tvWaterValue.setX(setX);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        m_sbWater.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the sizing runs only once; later layout passes would otherwise
                // reset max and progress and undo the user's drag.
                m_sbWater.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float outPut = (float) getTargetRecordData().getOutput();
                float multi = 10;
                float width = (float) m_sbWater.getWidth();

                // Progress counts tenths of the output weight, and the bar reaches 5 units past
                // it: an output of 36.0 gives max 410 and progress 360.
                m_sbWater.setMax((int) ((outPut + 5) * multi));
                m_sbWater.setProgress((int) (outPut * multi));

                float max = (float) m_sbWater.getMax();
                float percent = (float) m_sbWater.getProgress() / max;
                float thumX = percent * width;

                float setX = thumX + m_sbWater.getX() - m_tvWaterValue.getWidth() / 2.0f;
                m_tvWaterValue.setX(setX);

                // The marker sits at progress 365 (36.5 on the label scale) and is as wide as 10
                // progress units. With width 820 and max 410, each unit is 2 px, so imageWidth is
                // 20 and the marker's left edge is at the bar's X plus 730 minus 10.
                float targetPosition = 36.5f * (width / max);
                int imageWidth = (int) ((width / max) * multi);

                float markerX = m_sbWater.getX() + targetPosition * multi - imageWidth / 2.0f;
                m_ivTargetWater.setX(markerX);
                m_ivTargetWater.getLayoutParams().width = imageWidth;
                m_ivTargetWater.invalidate();
            }
        });
    }

    @Override
    public void updateView(TModeInfo data) {

    }

    @Override
    public void onClick(View view) {

    }

    private ERecordData getTargetRecordData() {
        // Returns the holder's current target record and also stores it in eRecordData.
        return eRecordData = TModeDataHodor.getInstance().getTModeInfo().getTargetRankingRecord();
    }

    private void setRecordData() {
        // Only the hour and minute of the ISO 8601 creation time are shown.
        m_tvCreateTime.setText(YMDHMS.parseByISO8601(getTargetRecordData().getCreatedAt()).hms().hm().toString());
        m_tvDose.setText(getTargetRecordData().getDose() + " g");
        m_tvOutpput.setText(getTargetRecordData().getOutput() + " g");
        m_tvExtractionTime.setText(getTargetRecordData().getETime() + " s");
    }

    private void setResultChartData() {
        // The list is read by index further down; the average section takes its last element, so
        // an empty list throws there.
        ArrayList<ERecordData.RecordData> recordDataList = getTargetRecordData().getRecordDataList();

        LineData lineData = new LineData();

        m_lcResultChart.getDescription().setEnabled(false);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        m_lcResultChart.setTouchEnabled(true);
        m_lcResultChart.getAxisRight().setEnabled(false);
        m_lcResultChart.getLegend().setEnabled(false);
        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        // set x axis
        XAxis xAxis = m_lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter((v, a) -> {
            return String.valueOf((int) v).concat("s");
        });
        xAxis.setSpaceMax(5f);
        xAxis.setAxisMaximum(35);
        xAxis.setAxisMinimum(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12);

        // Forcing exactly 7 labels over 0 to 35 spaces them 35/6 apart. The int cast in the
        // formatter above shows them as 0s, 5s, 11s, 17s, 23s, 29s and 35s.
        xAxis.setLabelCount(7, true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Set y axis
        YAxis yAxis = m_lcResultChart.getAxisLeft();
        // Hides the zero label and shows the unit text in place of the label equal to the integer
        // part of the axis maximum.
        yAxis.setValueFormatter((v, a) -> {
            if(v == 0) return "";
            if(v == (int) a.getAxisMaximum()) return "(g/s)";
            return String.valueOf((int) v);
        });
        yAxis.setEnabled(true);
        yAxis.setAxisMinimum(0);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setTextSize(12);

        yAxis.setLabelCount(1);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(false);

        List<Entry> entries = new ArrayList<>();
        List<Entry> smooth = new ArrayList<>();

        // yMax tracks the highest raw value and later sets the height of the shaded band. The
        // first three points stay raw. From the fourth on, each point is the mean of its own raw
        // value and the three preceding smoothed values, so earlier smoothing carries forward. Raw
        // values 4, 4, 4, 8 give a fourth point of 20/4 = 5, and the next sum starts at 4 + 4 + 5
        // = 13.
        float yMax = 0;
        int multi = 4;
        int count = multi - 1;
        float smoothSum = 0;
        for(int i = 0; i < recordDataList.size(); i++) {
            float x = new Double(recordDataList.get(i).getRecordDataTime()).floatValue();
            float y = new Double(recordDataList.get(i).getRecordDataWeight()).floatValue();
            entries.add(new Entry(x, y));

            if(yMax == 0 || y > yMax) {
                yMax = y;
            }

            if(i < count) {
                smooth.add(new Entry(x, y));
                smoothSum+=y;
            } else {
                float z = smoothSum + y;
                smooth.add(new Entry(x, z / multi));
                smoothSum = 0;

                // Sum the last three smoothed values for the next average
                for(int s = i - 2; s < smooth.size(); s++) {
                    float w = smooth.get(s).getY();
                    smoothSum+=w;
                }
            }

            // Keeps the smoothed points ordered by X, which the chart's data set expects.
            Collections.sort(smooth, new EntryXComparator());
        }
        int color = getResources().getColor(R.color.jimmyBlue, null);
        LineDataSet set1;
        // Only the smoothed series is drawn as the filled blue curve; the raw entries feed the
        // 30-sample average below.
        set1 = new LineDataSet(smooth, "");

        set1.setCircleRadius(0f);
        set1.setValueTextColor(0);
        set1.setCubicIntensity(3f);
        set1.setDrawCircles(false);
        set1.setDrawFilled(true);
        set1.setLineWidth(0);
        set1.setColor(color, 255);
        set1.setHighLightColor(color);
        set1.setFillDrawable(getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));
        set1.setFillAlpha(255);

        lineData.addDataSet(set1);


        List<Entry> espressoEntry = new ArrayList<>();
        List<Entry> greenSection = new ArrayList<>();

        // A flat white line at 1.3 spans every whole second from 0 to the X maximum of 35, and a
        // white filled band at height yMax covers seconds 25 to 30.
        for(int x = 0; x <= xAxis.mAxisMaximum; x++) {
            espressoEntry.add(new Entry(x, 1.3f));
            if(x >= 25 && x <= 30) {
                greenSection.add(new Entry(x, yMax));
            }
        }

        LineDataSet espressoLine = new LineDataSet(espressoEntry, "");

        espressoLine.setValueTextColor(0);
        espressoLine.setMode(LineDataSet.Mode.LINEAR);
        espressoLine.setDrawCircles(false);
        espressoLine.setDrawFilled(false);
        espressoLine.setLineWidth(1f);
        espressoLine.setColor(Color.WHITE, 255);

        lineData.addDataSet(espressoLine);

        LineDataSet greenLine = new LineDataSet(greenSection, "");
        greenLine.setValueTextColor(0);
        greenLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        greenLine.setDrawCircles(false);
        greenLine.setDrawFilled(true);
        greenLine.setLineWidth(1f);
        greenLine.setColor(Color.WHITE, 50);
        greenLine.setFillColor(Color.WHITE);
        greenLine.setFillAlpha(100);

        lineData.addDataSet(greenLine);

        // Smooth line
        List<Entry> avg = new ArrayList<>();

        int avgCount = 30;
        float windowSum = 0;
        float from = 0;
        float gap = 3;
        ERecordData.RecordData endRecord = recordDataList.get(recordDataList.size() - 1);
        // Average points later than 3 seconds before the last record's time are dropped, so the
        // average line ends early.
        double trimmedEndTime = endRecord.getRecordDataTime() - gap;

        // The first 29 samples only build the window sum, and each later sample completes a
        // 30-sample mean. After a point is added, the window is rebuilt from entry avg.size() up
        // to from. After the first point, from is 30, so it sums entries 1 to 29, ready for sample
        // 30.
        for(int i = 0; i < entries.size(); i++) {
            float x = entries.get(i).getX();
            float y = entries.get(i).getY();
            if(i < avgCount - 1) {
                windowSum += y;
            } else {
                float z = windowSum + y;
                if(x <= trimmedEndTime) {
                    avg.add(new Entry(x, z / avgCount));
                }
                // Calculate the avg from the 29 samples before the next one
                from = avg.size() + avgCount - 1;
                if(from < entries.size()) {
                    windowSum = 0;
                    for(int k = avg.size(); k < from; k++) {
                        float a = entries.get(k).getY();
                        windowSum+=a;
                    }
                } else {
                    windowSum = 0;
                }

            }

            Collections.sort(avg, new EntryXComparator());
        }

        LineDataSet avgLine = new LineDataSet(avg, "");

        avgLine.setValueTextColor(0);
        avgLine.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        avgLine.setCubicIntensity(0.2f);
        avgLine.setDrawCircles(false);
        avgLine.setDrawFilled(false);
        avgLine.setLineWidth(1f);
        avgLine.setColor(Color.WHITE, 255);

        lineData.addDataSet(avgLine);
        // The four data sets are drawn in the order added: smoothed curve, reference line, band,
        // then the average.
        m_lcResultChart.setData(lineData);
        m_lcResultChart.invalidate();
    }
}
