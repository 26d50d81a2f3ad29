/*
 * Demo screen that draws an MPAndroidChart PieChart as a progress ring: a blue slice shows
 * progress and a transparent slice holds the rest, with the legend, description and value labels
 * hidden. Every button routes through onClick. The buttons toggle the hole or the center text, run
 * axis animations, save a picture, or start a counter. Each counter tick moves two units from the
 * transparent slice to the blue one and rebuilds the chart through setData.
 */
package com.landario.jimmy._test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.landario.jimmy.R;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;

public class _TestPieChartActivity extends Activity implements OnChartValueSelectedListener, View.OnClickListener {
    private Button btn_show_percentage;
    private Button btn_show_type;
    private Button btn_anim_x;
    private Button btn_anim_y;
    private Button btn_anim_xy;
    private Button btn_save_pic;
    private Button btn_show_center_text;
    private Button btn_anim_rotating;

    private PieChart mPieChart;

    /**
     * Current sizes of the blue and transparent slices. They start at 0 and 100, and each tick
     * moves 2 between them, so their sum stays 100.
     */
    private int m_nProgressVal = 0;
    private int m_nBackgroungVal = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pie_chart_test);
        initView();
    }

    private void initView() {
        btn_show_percentage = findViewById(R.id.btn_show_percentage);
        btn_show_percentage.setOnClickListener(this);
        btn_show_type = findViewById(R.id.btn_show_type);
        btn_show_type.setOnClickListener(this);
        btn_anim_x = findViewById(R.id.btn_anim_x);
        btn_anim_x.setOnClickListener(this);
        btn_anim_y = findViewById(R.id.btn_anim_y);
        btn_anim_y.setOnClickListener(this);
        btn_anim_xy = findViewById(R.id.btn_anim_xy);
        btn_anim_xy.setOnClickListener(this);
        btn_save_pic = findViewById(R.id.btn_save_pic);
        btn_save_pic.setOnClickListener(this);
        btn_show_center_text = findViewById(R.id.btn_show_center_text);
        btn_show_center_text.setOnClickListener(this);
        btn_anim_rotating = findViewById(R.id.btn_anim_rotating);
        btn_anim_rotating.setOnClickListener(this);

        mPieChart = (PieChart) findViewById(R.id.mPieChart);
        // Slices are drawn as percentages of their total, so setData(20, 80) shows a 20% blue arc;
        // with the 0/100 start the ring begins empty.
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setExtraOffsets(5, 5, 5, 5);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setRotationEnabled(true);
        mPieChart.setHighlightPerTapEnabled(true);
        mPieChart.setDrawHoleEnabled(true);
        // Hole, background and transparent circle are all made transparent, so only the blue slice
        // shows against whatever lies behind the chart.
        mPieChart.setHoleColor(Color.TRANSPARENT);
        mPieChart.setBackgroundColor(Color.TRANSPARENT);
        mPieChart.setTransparentCircleColor(Color.TRANSPARENT);
        mPieChart.setTransparentCircleAlpha(0);

        // Both radii are percentages of the chart radius. The transparent circle at 61 sits just
        // outside the hole at 58, and with alpha 0 it adds no visible band.
        mPieChart.setHoleRadius(58f);
        mPieChart.setTransparentCircleRadius(61f);
        mPieChart.animateY(1400, Easing.EasingOption.EaseInBounce);

        Legend l = mPieChart.getLegend();
        l.setEnabled(false);

        // Initial state: no progress and a full transparent remainder.
        setData(0, 100);
    }

    /**
     * Rebuilds the whole data set on every call instead of editing entries, then clears highlights
     * and redraws. percentage becomes the first (blue) slice and fly the second (transparent)
     * slice, matched by index to the two colors.
     */
    private void setData(int percentage, int fly) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(percentage, ""));
        entries.add(new PieEntry(fly, ""));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(Lst.of(getColor(R.color.jimmyBlue), Color.TRANSPARENT).toList());

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        // Transparent value text keeps the formatted percent labels from showing on the ring.
        data.setValueTextColor(Color.TRANSPARENT);
        mPieChart.setData(data);

        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_percentage: {
                TimeCounter timeCounter = new TimeCounter();
                // Each tick first raises m_nProgressVal by 2, then lowers m_nBackgroungVal by 2,
                // and passes both updated values; from the start, the tenth tick calls setData(20,
                // 80).
                timeCounter.setOnCountingListener(50000, new TimeCounter.OnCountingListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        setData(m_nProgressVal += 2, m_nBackgroungVal -= 2);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            }
            case R.id.btn_show_type:
                // Flips between a ring with a hole and a full pie; invalidate is needed for the
                // change to be drawn.
                if (mPieChart.isDrawHoleEnabled()) {
                    mPieChart.setDrawHoleEnabled(false);
                } else {
                    mPieChart.setDrawHoleEnabled(true);
                }
                mPieChart.invalidate();
                break;

            case R.id.btn_anim_x:
                mPieChart.animateX(1400);
                break;

            case R.id.btn_anim_y:
                mPieChart.animateY(1400);
                break;

            case R.id.btn_anim_xy:
                mPieChart.animateXY(1400, 1400);
                break;

            case R.id.btn_save_pic:
                // The current-time suffix gives each saved image a distinct title.
                mPieChart.saveToPath("title" + System.currentTimeMillis(), "");
                break;

            case R.id.btn_show_center_text:
                // Toggles center text drawing the same way as the hole toggle, redrawing
                // afterwards.
                if (mPieChart.isDrawCenterTextEnabled()) {
                    mPieChart.setDrawCenterText(false);
                } else {
                    mPieChart.setDrawCenterText(true);
                }
                mPieChart.invalidate();
                break;

            case R.id.btn_anim_rotating:
                break;

        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }

}
