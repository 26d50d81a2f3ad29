/*
 * Shows the result of one free-hand brew record. It fills text fields with bean weight, total
 * time, actual and target water, and date, and draws two portrait charts: cumulative weight
 * against a flat target line, and measured flow rate against a stepped target built from the
 * recipe's programs. The record is the parent activity's target record, and the recipe is looked
 * up by that record's recipe id in onCreateView; the info fill, the chart builders and the export
 * step all skip their work when that lookup yields null. Tapping a chart switches to landscape and
 * rebuilds one larger touchable chart plus an overlay chart of milestone dots, whose viewport is
 * copied from the main chart on every scale or translate gesture.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.view.PModeMarker;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Every click target registered in onCreateView routes to the single onClick handler below, which
 * dispatches on the view id.
 */
public class PModeFreeHandResultFragment extends BLEJimmyFragment implements View.OnClickListener{

    private LineChart m_totalWeightResultChart;
    private LineChart m_flowRateResultChart;
    private LineChart landscapeResultChart, landscapeDotChart;
    private ImageView m_imgFinishBtn, ivLandscapeClose;
    private TextView m_tvExportRecipe, m_tvTotalTime, m_tvBeanWeight, m_tvWaterWeight, m_tvDate, m_tvWaterWeightTitle;
    private LinearLayout llChart1, llChart2,llWaterLand, llFlowRateLand;
    private LinearLayout portraitResult;
    private ConstraintLayout landStraitResult;
    /**
     * The default instance is replaced in onCreateView by the lookup result, which may be null;
     * each method that reads the recipe checks for null first.
     */
    private ModelPModeRecipe m_currRecipe = new ModelPModeRecipe();
    /**
     * Resolved when the fragment object is constructed, so the parent activity must already hold
     * the target record at that point. onCreateView reads the recipe id from the target record
     * again later, so both reads must see the same record.
     */
    private ModelPModeRecord m_currRecord = getParentActivity().getPModeInfo().getTargetPRecord();
    /**
     * Set from the recipe's water amount in initRecordInfo and used as the y of the flat reference
     * line in both weight charts; stays 0 when no recipe is found.
     */
    private float m_targetWeight = 0;
    /**
     * Selects which series updateLandscapeChart builds and which unit getDot appends to a dot
     * label.
     */
    public enum ChartMode {
        WATER_VAL,
        FLOW_RATE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_pmode_free_style_result_view, container, false);
        portraitResult = view.findViewById(R.id.fragment_pmode_free_hand_result_portrait_ll);
        landStraitResult = view.findViewById(R.id.fragment_pmode_free_style_result_landscape_ctl);
        llChart1 = view.findViewById(R.id.fragment_pmode_free_style_result_chart1_ll);
        llChart2 = view.findViewById(R.id.fragment_pmode_free_style_result_chart2_ll);
        llWaterLand = view.findViewById(R.id.fragment_pmode_free_style_result_water_volume_landscape_ll);
        llFlowRateLand = view.findViewById(R.id.fragment_pmode_free_style_result_flow_rate_landscape_ll);
        m_tvDate = view.findViewById(R.id.fragment_pmode_free_style_result_date);
        m_tvTotalTime = view.findViewById(R.id.fragment_pmode_free_style_page_total_time_tv);
        m_tvBeanWeight = view.findViewById(R.id.fragment_pmode_free_style_page_bean_weight_tv);
        m_tvWaterWeight = view.findViewById(R.id.fragment_pmode_free_style_page_water_vol_tv);
        m_tvWaterWeightTitle = view.findViewById(R.id.fragment_pmode_recipe_water_title_tv);
        m_tvExportRecipe = view.findViewById(R.id.fragment_pmode_record_list_export_recipe_tv);
        m_totalWeightResultChart = view.findViewById(R.id.fragment_pmode_free_style_result_water_volume_lc);
        m_flowRateResultChart = view.findViewById(R.id.fragment_pmode_free_style_result_flow_rate_lc);
        landscapeResultChart = view.findViewById(R.id.fragment_pmode_free_style_result_landscape_lc);
        landscapeDotChart = view.findViewById(R.id.fragment_pmode_free_style_result_landscape_dot_lc);
        m_imgFinishBtn = view.findViewById(R.id.fragment_pmode_free_style_result_finish_img);
        ivLandscapeClose = view.findViewById(R.id.fragment_pmode_free_style_result_landscape_close_iv);

        m_imgFinishBtn.setOnClickListener(this);
        ivLandscapeClose.setOnClickListener(this);
        llChart1.setOnClickListener(this);
        llChart2.setOnClickListener(this);
        m_tvExportRecipe.setOnClickListener(this);
        llWaterLand.setOnClickListener(this);
        llFlowRateLand.setOnClickListener(this);

        // The lookup may return null. initRecordInfo then leaves the text views as inflated, and
        // every chart builder that needs the recipe logs and returns, leaving those charts with
        // the empty no-data text.
        m_currRecipe = PModeManager.getRecipeById(getParentActivity().getPModeInfo().getTargetPRecord().getJrecipe_id());
        // The screen always opens in portrait; the landscape layout is shown only after a chart
        // tap.
        portraitResult.setVisibility(View.VISIBLE);
        landStraitResult.setVisibility(View.GONE);

        // initRecordInfo must run before initWeightResultChart, because it sets m_targetWeight,
        // which the reference line reads; in the other order the line would sit at 0.
        initRecordInfo();
        initWeightResultChart();
        initFlowRateResultChart();
        initLandscapeChart();
        initLandscapeDotChart();
        return view;
    }

    /**
     * Back goes to the free-hand record list, the same destination as the finish button.
     */
    @Override
    public void onClickBackBtn() {
        getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_RECORD_LIST);
    }

    private void initRecordInfo(){
        if (m_currRecipe != null) {
            m_targetWeight = (float) m_currRecipe.getRecipeWater();
            LogUtil.d(PModeFreeHandResultFragment.class, " [Water_Vol_Checker], water =  " + m_targetWeight);
            m_tvBeanWeight.setText(m_currRecipe.getBean_gram() + "g");
            m_tvTotalTime.setText(m_currRecord.getRecordData().totalTime() + "s");
            m_tvWaterWeightTitle.setText(getString(R.string.water_volume) + "(" + getString(R.string.actual_value) + "/" + getString(R.string.target_value) + ")");
            // Target water is bean grams times the recipe ratio, rounded to one decimal; for
            // example, 15 g of beans at ratio 16 gives 240.0, shown as "actual g/240.0g".
            double targetWaterVol = DoubleUtil.of(Double.valueOf(m_currRecipe.bean_gram * m_currRecipe.getRatio())).reSizeDecimal(1);
            m_tvWaterWeight.setText(m_currRecord.getRecordData().totalWaterVol() + "g/" + targetWaterVol + "g");
            // Combines the created time's year-month-day part in slash form with its hour-minute
            // part, separated by a space.
            m_tvDate.setText(m_currRecord.getCreated_time().ymd().toSlashString() + " " + m_currRecord.getCreated_time().hms().hm().toString());

        }
    }

    private void initWeightResultChart() {
        boolean isCurrRecipeNull = m_currRecipe == null;
        if (isCurrRecipeNull) {
            LogUtil.e(PModePourOverFragment.class, " initWeightResultChart(), Current Recipe is null = " + isCurrRecipeNull);
        } else {
            RecordData record = m_currRecord.getRecordData();
            LineData lineData = new LineData();
            XAxis xAxis = m_totalWeightResultChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(true);
            // The label height is written straight to the axis field rather than through a setter.
            xAxis.mLabelHeight = 20;

            xAxis.setTextSize(16);
            // Forcing the count places exactly four labels evenly from the axis minimum to the
            // axis maximum.
            xAxis.setLabelCount(4, true);
            xAxis.setAxisMinimum(0.0f);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Turns a seconds value into minutes and seconds. For example, 75.6 truncates to 75,
            // giving 1'15''; 42 gives 42''; anything below 1 truncates to 0 sec and shows "0".
            xAxis.setValueFormatter((value, axis) -> {
                if (value == 0){
                    return "0";
                } else {
                    String result;
                    int intVal = (int) value;
                    int min = intVal / 60;
                    int sec = intVal % 60;
                    if (min == 0){
                        if (sec == 0){
                            result = "0";
                        } else {
                            result = String.format(Locale.getDefault(), "%d''", sec);
                        }
                    } else {
                        result = String.format(Locale.getDefault(), "%d'%d''", min, sec);
                    }
                    return result;
                }
            });
            YAxis axisLeft = m_totalWeightResultChart.getAxisLeft();
            axisLeft.setTextColor(Color.WHITE);
            axisLeft.setTextSize(16);
            axisLeft.setAxisLineWidth(1.0f);
            axisLeft.setAxisMinimum(0.0f);
            axisLeft.setLabelCount(6, true);
            axisLeft.setDrawGridLines(true);
            // Hides the 0 label and replaces the top label with the unit. The comparison uses the
            // value rounded to a whole number, so with a maximum of 299.6 the top label becomes
            // "(g)", while with a maximum of 300.4 the rounded 300 is below it and prints as
            // "300".
            axisLeft.setValueFormatter((value, axis) -> {
                double num = DoubleUtil.of(Double.valueOf(value)).reSizeDecimal(0);
                if (num == 0){
                    return "";
                } else if (num >= axis.getAxisMaximum()){
                    return "(g)";
                } else {
                    return String.format(Locale.getDefault(), "%.0f", value);
                }
            });

            m_totalWeightResultChart.setDescription(null);
            m_totalWeightResultChart.setPinchZoom(false);
            m_totalWeightResultChart.setDrawGridBackground(false);
            // Touch is off in portrait, so taps reach the surrounding chart container's click
            // listener instead of the chart.
            m_totalWeightResultChart.setTouchEnabled(false);
            m_totalWeightResultChart.getAxisRight().setEnabled(false);
            m_totalWeightResultChart.getLegend().setEnabled(false);
            m_totalWeightResultChart.setNoDataText("");
            m_totalWeightResultChart.setExtraBottomOffset(5f);

            // Walks the samples from last to first and re-sorts after every add, so the set ends
            // in ascending x order whatever order the record holds; LineDataSet needs entries
            // sorted by x.
            List<Entry> entries_0 = new ArrayList<>();
            for (int i = record.size() - 1; i >= 0; i--) {
                // k() supplies x, which the axis formatter shows as seconds; v() supplies y,
                // labelled in grams.
                double x = record.get(i).k();
                double y = record.get(i).v();
                entries_0.add(new Entry((float) x, (float) y));
                Collections.sort(entries_0, new EntryXComparator());
            }

            // Weight is drawn as a blue fill under a zero-width line, with no circles and
            // transparent value text, so only the filled area shows.
            LineDataSet set0 = new LineDataSet(entries_0, "");
            set0.setCircleRadius(0f);
            set0.setValueTextColor(Color.TRANSPARENT);
            set0.setDrawFilled(true);
            set0.setDrawCircles(false);
            set0.setCubicIntensity(3f);
            set0.setLineWidth(0f);
            set0.setHighLightColor(getResources().getColor(R.color.jimmyBlue, null));
            set0.setFillDrawable(getParentActivity().getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));
            set0.setFillAlpha(255);

            // Adds one point per sample, all at m_targetWeight, giving a flat white line across
            // the recorded time span; an empty record gives no line.
            List<Entry> entries_1 = new ArrayList<>();
            for (int i = 0; i < record.size(); i++) {
                double x = record.get(i).k();
                double y = m_targetWeight;
                entries_1.add(new Entry((float) x, (float) y));
                Collections.sort(entries_1, new EntryXComparator());
            }
            LineDataSet set1 = new LineDataSet(entries_1, "");
            set1.setValueTextColor(Color.TRANSPARENT);
            set1.setMode(LineDataSet.Mode.LINEAR);
            set1.setCubicIntensity(1f);
            set1.setDrawCircles(false);
            set1.setDrawFilled(false);
            set1.setLineWidth(1.5f);
            set1.setColor(Color.WHITE);
            set1.setFillAlpha(255);

            // The measured series goes in first and the reference line second, so the white line
            // is drawn over the fill.
            lineData.addDataSet(set0);
            lineData.addDataSet(set1);

            m_totalWeightResultChart.setData(lineData);
            m_totalWeightResultChart.invalidate();
        }
    }

    private void initFlowRateResultChart() {
        boolean isCurrRecipeNull = m_currRecipe == null;
        if (isCurrRecipeNull) {
            LogUtil.e(PModeFreeHandResultFragment.class, " initFlowRateResultChart(), Current recipe is null !");
            return;
        }
        RecordData recordData = m_currRecord.getRecordData();
        // The recipe's programs are consumed in list order by the stepped target line below.
        ArrayList<ModelPModeRecipe.Program> programs = m_currRecipe.getPrograms();
        LineData lineData = new LineData();
        XAxis xAxis = m_flowRateResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // The axis and its formatters repeat the weight chart's setup, with the unit label "(g/s)"
        // replacing "(g)".
        xAxis.mLabelHeight = 20;

        xAxis.setTextSize(16);
        xAxis.setLabelCount(4, true);
        xAxis.setAxisMinimum(0.0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter((value, axis) -> {
            if (value == 0){
                return "0";
            } else {
                String result;
                int intVal = (int) value;
                int min = intVal / 60;
                int sec = intVal % 60;
                if (min == 0){
                    if (sec == 0){
                        result = "0";
                    } else {
                        result = String.format(Locale.getDefault(), "%d''", sec);
                    }
                } else {
                    result = String.format(Locale.getDefault(), "%d'%d''", min, sec);
                }
                return result;
            }
        });
        YAxis axisLeft = m_flowRateResultChart.getAxisLeft();
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setTextSize(16);
        axisLeft.setAxisLineWidth(1.0f);
        axisLeft.setAxisMinimum(0.0f);
        axisLeft.setLabelCount(6, true);
        axisLeft.setDrawGridLines(true);
        axisLeft.setValueFormatter((value, axis) -> {
            double num = DoubleUtil.of(Double.valueOf(value)).reSizeDecimal(0);
            if (num == 0){
                return "";
            } else if (num >= axis.getAxisMaximum()){
                return "(g/s)";
            } else {
                return String.format(Locale.getDefault(), "%.0f", value);
            }
        });

        m_flowRateResultChart.setDescription(null);
        m_flowRateResultChart.setPinchZoom(false);
        m_flowRateResultChart.setDrawGridBackground(false);
        m_flowRateResultChart.setTouchEnabled(false);
        m_flowRateResultChart.getAxisRight().setEnabled(false);
        m_flowRateResultChart.getLegend().setEnabled(false);
        m_flowRateResultChart.setNoDataText("");
        m_flowRateResultChart.setExtraBottomOffset(5f);

        // Measured flow for sample i is the slope to the sample nine positions earlier. For
        // example, (x=10.0, y=50) against (x=9.1, y=44) gives 6/0.9 ≈ 6.67 g/s. The first nine
        // samples plot as 0, and negative slopes are clamped to 0.
        List<Entry> entries_0 = new ArrayList<>();
        List<Entry> flowRateXAxis = new ArrayList<>();
        for (int i = 0; i < recordData.size(); i++) {
            double x = recordData.get(i).k();
            double y = recordData.get(i).v();
            float flowRate;
            flowRateXAxis.add(new Entry((float) x, (float) y));
            if (flowRateXAxis.size() <= 9) {
                entries_0.add(new Entry((float)x, 0));
            } else {
                // Index i-9 works because flowRateXAxis is never sorted and gains exactly one
                // entry per sample, so it mirrors the record order.
                float baseX = flowRateXAxis.get(i - 9).getX();
                float baseY = flowRateXAxis.get(i - 9).getY();
                float differenceX = (float) x - baseX;
                float differenceY = (float) y - baseY;
                flowRate = differenceY / differenceX;
                if (flowRate < 0) {
                    flowRate = 0;
                }
                entries_0.add(new Entry((float)x, flowRate));
            }
            // Re-sorting after each add keeps entries_0 in ascending x order for the chart.
            Collections.sort(entries_0, new EntryXComparator());
        }
        LineDataSet set0 = new LineDataSet(entries_0, "");
        set0.setCircleRadius(0f);
        set0.setValueTextColor(Color.TRANSPARENT);
        set0.setDrawFilled(true);
        set0.setDrawCircles(false);
        set0.setCubicIntensity(3f);
        set0.setLineWidth(0f);
        set0.setHighLightColor(getResources().getColor(R.color.jimmyBlue, null));
        set0.setFillDrawable(getParentActivity().getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));
        set0.setFillAlpha(255);

        // Builds the target flow as a stepped line by stepping through the programs against sample
        // time; programStartTime starts at 0, so the first program is timed from x = 0.
        List<Entry> entries_1 = new ArrayList<>();
        int programCounter = 0;
        double programStartTime = 0;
        for (int i = 0; i < recordData.size(); i++) {
            double x = recordData.get(i).k();
            float flowRate = 0;
            // Samples before 0.5 s get no entry at all, so the target line begins at the first
            // sample at or after 0.5 s.
            if (x < 0.5) {
                //------- do nothing -------
            } else {
                // Once every program has ended, flowRate stays 0, so the target line drops to 0
                // for the remaining samples.
                if (programCounter < programs.size()) {
                    ModelPModeRecipe.Program program = programs.get(programCounter);
                    // A pause program contributes 0 flow and ends at the first sample more than
                    // pauseTime seconds after its start.
                    if (program.getPauseTime() > 0) {
                        if (x - programStartTime > program.getPauseTime()) {
                            programCounter++;
                            // programStartTime moves only when another program follows; the next
                            // program is then timed from this sample.
                            if (programCounter < programs.size()) {
                                programStartTime = x;
                            }
                        }
                    } else {
                        // A pour program ends when the expected poured weight, elapsed seconds
                        // times its flow rate, reaches ratio times bean grams. For example, ratio
                        // 2 with 15 g of beans gives 30 g; at 5 g/s the program ends once 6 s have
                        // elapsed.
                        double targetWeight = program.getRatio() * m_currRecipe.getBean_gram();
                        double currWeight = (x - programStartTime) * program.getFlowRate();
                        flowRate = (float) program.getFlowRate();
                        if (currWeight >= targetWeight) {
                            programCounter++;
                            if (programCounter < programs.size()) {
                                programStartTime = x;
                            }
                        }
                    }
                }
                // The sample that ends a program still carries that program's rate; the next
                // program's rate appears from the following sample.
                entries_1.add(new Entry((float) x, flowRate));
            }
        }
        LineDataSet set1 = new LineDataSet(entries_1, "");
        set1.setValueTextColor(Color.TRANSPARENT);
        // STEPPED mode draws horizontal runs between points, so each program's constant rate shows
        // as a flat step.
        set1.setMode(LineDataSet.Mode.STEPPED);
        set1.setCubicIntensity(1f);
        set1.setDrawCircles(false);
        set1.setDrawFilled(false);
        set1.setLineWidth(1.5f);
        set1.setColor(Color.WHITE);
        set1.setFillAlpha(255);

        lineData.addDataSet(set0);
        lineData.addDataSet(set1);

        m_flowRateResultChart.setData(lineData);
        m_flowRateResultChart.invalidate();
    }

    private void initLandscapeChart() {
        landscapeResultChart.setDescription(null);
        landscapeResultChart.setPinchZoom(false);
        landscapeResultChart.setDrawGridBackground(false);
        // Unlike the portrait charts, touch is enabled here so the user can pan, zoom and
        // highlight.
        landscapeResultChart.setTouchEnabled(true);
        landscapeResultChart.getAxisRight().setEnabled(false);
        landscapeResultChart.getLegend().setEnabled(false);
        landscapeResultChart.setNoDataText("");
        landscapeResultChart.setExtraBottomOffset(5f);
        // Only scale and translate gestures act: each one copies this chart's viewport to the dot
        // overlay so the two stay aligned.
        landscapeResultChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                syncCharts();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                syncCharts();
            }
        });
        // Attaches a PModeMarker inflated from comp_marker as this chart's marker view for
        // highlighted values.
        PModeMarker pModeMarker = new PModeMarker(getContext(), R.layout.comp_marker);
        pModeMarker.setChartView(landscapeResultChart);
        landscapeResultChart.setMarker(pModeMarker);

        XAxis xAxis = landscapeResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.mLabelHeight = 20;

        xAxis.setTextSize(16);
        xAxis.setLabelCount(4, true);
        xAxis.setAxisMinimum(0.0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter((value, axis) -> {
            if (value == 0){
                return "0";
            } else {
                String result;
                int intVal = (int) value;
                int min = intVal / 60;
                int sec = intVal % 60;
                if (min == 0){
                    if (sec == 0){
                        result = "0";
                    } else {
                        result = String.format(Locale.getDefault(), "%d''", sec);
                    }
                } else {
                    result = String.format(Locale.getDefault(), "%d'%d''", min, sec);
                }
                return result;
            }
        });
        YAxis axisLeft = landscapeResultChart.getAxisLeft();
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setTextSize(16);
        axisLeft.setAxisLineWidth(1.0f);
        axisLeft.setAxisMinimum(0.0f);
        axisLeft.setLabelCount(6, true);
        axisLeft.setDrawGridLines(true);
        // No unit label is substituted at the top here, unlike the portrait charts; only 0 is
        // hidden.
        axisLeft.setValueFormatter((value, axis) -> {
            double num = DoubleUtil.of(Double.valueOf(value)).reSizeDecimal(0);
            if (num == 0){
                return "";
            } else {
                return String.format(Locale.getDefault(), "%.0f", value);
            }
        });
    }
    private void initLandscapeDotChart() {

        landscapeDotChart.setDescription(null);
        landscapeDotChart.setPinchZoom(false);
        landscapeDotChart.setDrawGridBackground(false);
        // Touch handling is replaced by the listener below, so the dot chart never pans or
        // highlights on its own.
        landscapeDotChart.setTouchEnabled(true);
        landscapeDotChart.getAxisRight().setEnabled(false);
        landscapeDotChart.getLegend().setEnabled(false);
        landscapeDotChart.setNoDataText("");
        landscapeDotChart.setExtraBottomOffset(5f);
        // Forwards each touch event to the main chart and consumes it; on finger lift a listener
        // is registered on the two-second counter to clear the main chart's highlight.
        landscapeDotChart.setOnTouchListener((v, event) -> {
            landscapeResultChart.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                countDownToStart(S.SEC_2);
            }
            return true;
        });

        XAxis xAxis = landscapeDotChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.mLabelHeight = 20;

        xAxis.setTextSize(16);
        xAxis.setLabelCount(4, true);
        xAxis.setAxisMinimum(0.0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The dot chart draws no x labels, so only the main chart's time labels appear.
        xAxis.setValueFormatter((value, axis) -> "");
        YAxis axisLeft = landscapeDotChart.getAxisLeft();
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setTextSize(16);
        axisLeft.setAxisLineWidth(1.0f);
        axisLeft.setAxisMinimum(0.0f);
        axisLeft.setLabelCount(6, true);
        // No horizontal grid lines are drawn on the dot chart.
        axisLeft.setDrawGridLines(false);
        axisLeft.setValueFormatter((value, axis) -> {
            double num = DoubleUtil.of(Double.valueOf(value)).reSizeDecimal(0);
            if (num == 0){
                return "";
            } else {
                return String.format(Locale.getDefault(), "%.0f", value);
            }
        });
    }

    /**
     * If m_currRecipe is null, this shows the landscape view with empty charts. Otherwise it
     * switches the layout to the landscape view before filling both charts.
     */
    private void updateLandscapeChart(ChartMode chartMode) {
        // The layout switches to landscape before the null check, so a missing recipe still shows
        // the landscape view.
        portraitResult.setVisibility(View.GONE);
        landStraitResult.setVisibility(View.VISIBLE);
        if (m_currRecipe == null) {
            LogUtil.e(PModeFreeHandResultFragment.class, " updateLandscapeChart(), Current recipe is null !");
            return;
        }
        RecordData recordData = m_currRecord.getRecordData();
        ArrayList<ModelPModeRecipe.Program> programs = m_currRecipe.getPrograms();
        // lineData feeds the main chart, while dotLineData collects one single-point data set per
        // milestone for the overlay.
        LineData lineData = new LineData();
        LineData dotLineData = new LineData();
        List<Entry> entries_0 = new ArrayList<>();
        List<Entry> entries_1 = new ArrayList<>();

        switch (chartMode) {
            case WATER_VAL: {
                // The measured weight series is built the same way as in the portrait weight
                // chart.
                for (int i = recordData.size() - 1; i >= 0; i--) {
                    double x = recordData.get(i).k();
                    double y = recordData.get(i).v();
                    entries_0.add(new Entry((float) x, (float) y));
                    Collections.sort(entries_0, new EntryXComparator());
                }
                // Steps through the programs with the same rules as the flow target line, but here
                // to place milestone dots at the recorded weight; this loop has no 0.5 s skip.
                int programCounter = 0;
                boolean isFirstPause = true;
                double programStartTime = 0;
                for (int i = 0; i < recordData.size(); i++) {
                    double x = recordData.get(i).k();
                    double y = recordData.get(i).v();
                    // Every sample also adds a point to the flat target line at m_targetWeight.
                    entries_1.add(new Entry((float) x, (float) m_targetWeight));
                    Collections.sort(entries_1, new EntryXComparator());
                    float fX = (float) x;
                    float fY = (float) y;
                    if (programCounter < programs.size()) {
                        ModelPModeRecipe.Program program = programs.get(programCounter);
                        if (program.getPauseTime() > 0) {
                            if (x - programStartTime > program.getPauseTime()) {
                                programCounter++;
                                if (programCounter < programs.size()) {
                                    programStartTime = x;
                                }
                                // Ending a pause re-arms the dot for the start of the next pour.
                                isFirstPause = true; //reset
                            }
                        } else {
                            double targetWeight = program.getRatio() * m_currRecipe.getBean_gram();
                            double currWeight = (x - programStartTime) * program.getFlowRate();
                            // Marks the first sample of a pour that is not the first program. The
                            // flag is set by construction and re-armed when a pause ends; it is
                            // not re-armed after a pour ends, so a pour that directly follows
                            // another pour also gets a dot here, on top of the end dot from the
                            // previous pour.
                            if (isFirstPause && programCounter > 0) { //Deal with custom line chart, to draw first pause dot
                                isFirstPause = false;
                                LineDataSet pauseDot = getDot(fX, fY, ChartMode.WATER_VAL);
                                dotLineData.addDataSet(pauseDot);
                            }
                            // The two branches below are exclusive: a dot plus a new start time
                            // when another program follows, or a final dot when the last program
                            // has just ended.
                            if (currWeight >= targetWeight) {
                                programCounter++;
                                if (programCounter < programs.size()) {
                                    LineDataSet dot = getDot(fX, fY, ChartMode.WATER_VAL);
                                    dotLineData.addDataSet(dot);
                                    programStartTime = x;
                                }
                                if (programCounter == programs.size()) {
                                    LineDataSet last_dot = getDot(fX, fY, ChartMode.WATER_VAL);
                                    dotLineData.addDataSet(last_dot);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case FLOW_RATE: {
                // Measured flow uses the same nine-sample slope as the portrait flow chart.
                List<Entry> flowRateXAxis = new ArrayList<>();
                for (int i = 0; i < recordData.size(); i++) {
                    double x = recordData.get(i).k();
                    double y = recordData.get(i).v();
                    float flowRate;
                    flowRateXAxis.add(new Entry((float) x, (float) y));
                    if (flowRateXAxis.size() <= 9) {
                        entries_0.add(new Entry((float)x, 0));
                    } else {
                        float baseX = flowRateXAxis.get(i - 9).getX();
                        float baseY = flowRateXAxis.get(i - 9).getY();
                        float differenceX = (float) x - baseX;
                        float differenceY = (float) y - baseY;
                        flowRate = differenceY / differenceX;
                        if (flowRate < 0) {
                            flowRate = 0;
                        }
                        entries_0.add(new Entry((float)x, flowRate));
                    }
                    Collections.sort(entries_0, new EntryXComparator());
                }
                // Steps through the programs exactly as the portrait target flow line does, adding
                // milestone dots placed at the target rate rather than the measured one.
                int programCounter = 0;
                boolean isFirstPause = true;
                double programStartTime = 0;
                for (int i = 0; i < recordData.size(); i++) {
                    double x = recordData.get(i).k();
                    float flowRate = 0;
                    if (x < 0.5) {
                        //------- do nothing -------
                    } else {
                        if (programCounter < programs.size()) {
                            ModelPModeRecipe.Program program = programs.get(programCounter);
                            if (program.getPauseTime() > 0) {
                                if (x - programStartTime > program.getPauseTime()) {
                                    programCounter++;
                                    if (programCounter < programs.size()) {
                                        programStartTime = x;
                                    }
                                    isFirstPause = true; //reset
                                }
                            } else {
                                double targetWeight = program.getRatio() * m_currRecipe.getBean_gram();
                                double currWeight = (x - programStartTime) * program.getFlowRate();
                                flowRate = (float) program.getFlowRate();
                                // Without the programCounter > 0 condition used in water mode, the
                                // first pour also gets a dot, at its first sample at or after 0.5
                                // s.
                                if (isFirstPause) {
                                    isFirstPause = false;
                                    LineDataSet pauseDot = getDot((float) x, flowRate, ChartMode.FLOW_RATE);
                                    dotLineData.addDataSet(pauseDot);
                                }
                                if (currWeight >= targetWeight) {
                                    programCounter++;
                                    if (programCounter < programs.size()) {
                                        LineDataSet dot = getDot((float) x, flowRate, ChartMode.FLOW_RATE);
                                        dotLineData.addDataSet(dot);
                                        programStartTime = x;
                                    }
                                    if (programCounter == programs.size()) {
                                        LineDataSet last_dot = getDot((float) x, flowRate, ChartMode.FLOW_RATE);
                                        dotLineData.addDataSet(last_dot);
                                    }
                                }
                            }
                        }
                        entries_1.add(new Entry((float) x, flowRate));
                    }
                }
                break;
            }
        }

        // Styled like the portrait measured series: blue fill only.
        LineDataSet dataSet0 = new LineDataSet(entries_0, "");
        dataSet0.setCircleRadius(0f);
        dataSet0.setValueTextColor(Color.TRANSPARENT);
        dataSet0.setDrawFilled(true);
        dataSet0.setDrawCircles(false);
        dataSet0.setCubicIntensity(3f);
        dataSet0.setLineWidth(0f);
        dataSet0.setHighLightColor(getResources().getColor(R.color.jimmyBlue, null));
        dataSet0.setFillDrawable(getParentActivity().getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));
        dataSet0.setFillAlpha(255);

        LineDataSet dataSet1 = new LineDataSet(entries_1, "");
        dataSet1.setValueTextColor(Color.TRANSPARENT);
        // In water mode this set is the flat target line, so stepped drawing looks the same as a
        // straight line.
        dataSet1.setMode(LineDataSet.Mode.STEPPED);
        dataSet1.setCubicIntensity(1f);
        dataSet1.setDrawCircles(false);
        dataSet1.setDrawFilled(false);
        dataSet1.setLineWidth(1.5f);
        dataSet1.setColor(Color.WHITE);
        dataSet1.setFillAlpha(255);
        dataSet1.setHighLightColor(getResources().getColor(R.color.jimmyBlue, null));

        lineData.addDataSet(dataSet0);
        lineData.addDataSet(dataSet1);

        // setData recalculates the main chart's axis ranges from the new data, so the maxima read
        // next match the data just set. Both charts share a minimum of 0, so copying the maxima
        // puts the dots at matching positions.
        landscapeResultChart.setData(lineData);
        landscapeResultChart.invalidate();
        landscapeDotChart.getXAxis().setAxisMaximum(landscapeResultChart.getXAxis().mAxisMaximum);
        landscapeDotChart.getAxisLeft().setAxisMaximum(landscapeResultChart.getAxisLeft().mAxisMaximum);
        landscapeDotChart.setData(dotLineData);
        landscapeDotChart.invalidate();
    }

    /**
     * Wraps one point as its own data set so it draws as a white circle with a label. For example,
     * x=75.3 and y=48.5 in water mode gives "1'15'', 48.5g"; x is truncated to whole seconds and y
     * is passed through reSizeDecimal(1).
     */
    private LineDataSet getDot(float entriesX, float entriesY, ChartMode chartMode) {
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(entriesX, entriesY));
        Collections.sort(entries, new EntryXComparator());
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setValueTextSize(16);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            float x = entry.getX();
            String xString;
            if (x == 0){
                xString = "0";
            } else {
                int intVal = (int) x;
                int min = intVal / 60;
                int sec = intVal % 60;
                if (min == 0) {
                    if (sec == 0) {
                        xString = "0";
                    } else {
                        xString = String.format(Locale.getDefault(), "%d''", sec);
                    }
                } else {
                    xString = String.format(Locale.getDefault(), "%d'%d''", min, sec);
                }
            }
            String unit = chartMode == ChartMode.FLOW_RATE ? "g/s" : "g";
            return xString + ", " + DoubleUtil.of(Double.valueOf(entry.getY())).reSizeDecimal(1) + unit;
        });
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setCircleRadius(4f);
        dataSet.setCircleColor(Color.WHITE);
        dataSet.setDrawValues(true); //IMPORTANT: to draw values.
        // Highlighting is off, so forwarded taps never highlight a dot.
        dataSet.setHighlightEnabled(false);

        return dataSet;
    }

    /**
     * Copies the main chart's touch matrix into the dot chart's viewport handler and redraws it,
     * so the overlay follows every pan and zoom.
     */
    private void syncCharts() {
        Matrix mMatrix;
        float[] mMatrixValues = new float[9];
        mMatrix = landscapeResultChart.getViewPortHandler().getMatrixTouch();
        mMatrix.getValues(mMatrixValues);
        ViewPortHandler leftViewPortHandler = landscapeDotChart.getViewPortHandler();
        leftViewPortHandler.refresh(mMatrix, landscapeDotChart, true);
    }


    /**
     * Only registers a listener on the given counter; its onFinish clears the main chart's
     * highlight, which hides the marker.
     */
    private void countDownToStart(S second) {
        second.setOnCountDownListener(new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                landscapeResultChart.highlightValue(null);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each chart's container and its landscape button lead to the same mode; orientation is
        // requested before the charts are rebuilt.
        switch (v.getId()) {
            case R.id.fragment_pmode_free_style_result_water_volume_landscape_ll:
            case R.id.fragment_pmode_free_style_result_chart1_ll:
                getParentActivity().setLandscapeOrientation();
                updateLandscapeChart(ChartMode.WATER_VAL);
                break;
            case R.id.fragment_pmode_free_style_result_flow_rate_landscape_ll:
            case R.id.fragment_pmode_free_style_result_chart2_ll:
                getParentActivity().setLandscapeOrientation();
                updateLandscapeChart(ChartMode.FLOW_RATE);
                break;
            case R.id.fragment_pmode_free_style_result_finish_img:
                getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_RECORD_LIST);
                break;
            case R.id.fragment_pmode_record_list_export_recipe_tv:
                exportRecipe();
                break;
            // Returns to the portrait layout; the landscape chart data stays as it is until the
            // next chart tap rebuilds it.
            case R.id.fragment_pmode_free_style_result_landscape_close_iv:
                getParentActivity().setPortraitOrientation();
                portraitResult.setVisibility(View.VISIBLE);
                landStraitResult.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Without a recipe nothing is exported; otherwise a progress dialog covers the export. Success
     * shows a save alert whose confirm returns to the record list, while an error logs and returns
     * to the list directly.
     */
    private void exportRecipe() {
        if (m_currRecipe == null) {
            LogUtil.e(PModeFreeHandResultFragment.class, " exportRecipe(), Current recipe is null !");
            return;
        }
        PModeManager.exportFreeStyleRecipe(m_currRecipe, new PModeManager.OnCreateJRecipeListener() {
            @Override
            public void onStart() {
                getParentActivity().showProgressDialog();
            }

            @Override
            public void onFinish(long id) {
                getParentActivity().dismissProgressDialog();
                getParentActivity().showAlertDialog(getResources().getString(R.string.recipe),
                        getResources().getString(R.string.save_complete),
                        getResources().getString(R.string.ok),
                        null,
                        new IOSAlertDialog.OnClickEvent() {
                            @Override
                            public void confirm() {
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_RECORD_LIST);
                                getParentActivity().dismissAlertDialog();
                            }

                            @Override
                            public void cancel() {
                                getParentActivity().dismissAlertDialog();
                            }
                        }
                );
            }

            @Override
            public void onError() {
                LogUtil.e(PModePourOverFragment.class, " On Create PMode Recipe Error");
                getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_RECORD_LIST);
                getParentActivity().dismissProgressDialog();
            }
        });
    }

    /**
     * Returns PModeActivity2's static instance rather than the activity this fragment is attached
     * to, which lets the m_currRecord field initializer call it during construction.
     */
    private PModeActivity2 getParentActivity() {
        return PModeActivity2.getInstance();
    }

    /**
     * This callback and the other BLE and switch callbacks below are empty, so device updates have
     * no effect on this result screen.
     */
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices) {

    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }
}
