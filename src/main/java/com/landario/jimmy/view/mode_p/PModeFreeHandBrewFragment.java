/*
 * Runs the live free-hand brew screen. Each JimmyInfo passed to onJimmyInfoUpdate refreshes the
 * weight and time text and feeds calAverageToDrawLineChartView, which turns the change since the
 * previous reading into a time step and a non-negative weight gain. updateLineChartView adds those
 * steps to running totals, records them into the record and flow data, and redraws a chart of the
 * weight curve against a target line taken from the recipe's water amount, while
 * updatePourOrPauseTimesTitle labels the current pour or pause. onResume starts a brew and clears
 * state through init; onStop and clickFinish set the status to END, after which readings are
 * ignored. Finishing hands the collected data to the parent activity, creates a recipe and, from
 * its id, a record, then switches to the result view.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.FlowData;
import com.landario.jimmy.comp.comp.RecipeData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Listens for clicks on the cancel and done views itself; of the BLE callbacks, only
 * onJimmyInfoUpdate does any work.
 */
public class PModeFreeHandBrewFragment extends BLEJimmyFragment implements View.OnClickListener {
    public static final int FLOW_RATE_AVERAGE_VAL = 4;

    /**
     * Set on the first reading whose weight rises by at least 0.5 while the scale time is under
     * one second, so resetJimmyTime is called once per brew; init clears it again.
     */
    private boolean isJimmyStartCount = false;

    // view
    private TextView tvWeight;
    private TextView m_tvPourStatus;
    private TextView m_tvTotalTime;
    private TextView m_tvDone;
    private LineChart m_lcResultChart;

    private LinearLayout m_llvCancelBtn;


    private JimmyInfo m_jimmyInfo = null;

    /**
     * Mode flags decoded by checkSwitchState from the settings byte and pushed onto every
     * JimmyInfo received, so they hold across readings.
     */
    private boolean m_bDualDisplaySetting = false;
    private boolean m_bPourOverSetting = false;
    private boolean m_bEspresso1Setting = false;
    private boolean m_bEspresso2Setting = false;
    private boolean m_bEspresso3Setting = false;
    private final long TIME_INTERVAL = 200;
    /**
     * Scale weight from the previous reading; the next reading's gain is measured against it.
     */
    private double m_lastTimeWeight = 0;
    /**
     * Wall-clock milliseconds of the previous reading, used to turn the gap between readings into
     * seconds. It starts at 0 and init does not reset it, but the first reading after init only
     * builds the chart sets, so that first time step is never added.
     */
    private double m_lastTimeFlowRateMillis = 0;

    /**
     * One (seconds, gain) pair per processed reading, appended after the chart is drawn.
     */
    private Pairs<Double, Double> m_weightVals = new Pairs<>();

    /**
     * Filled only by updateLineChartView: one (total seconds, total weight) per recorded sample
     * here, and (total seconds, that sample's gain) in m_flowData; clickFinish hands both to the
     * parent activity.
     */
    private RecordData m_recordData = new RecordData();
    private FlowData m_flowData = new FlowData();

    /**
     * Moved to the current time when a reading is dropped because the running time is ahead of the
     * scale time.
     */
    private long m_lastUpdateChartViewTimeStamp = System.currentTimeMillis();
    /**
     * True while the scale reports a time above zero; time steps and pour/pause tracking wait on
     * it.
     */
    private boolean m_bIsStartToBrew = false;

    /**
     * Drawn as the white line and used as the first Y axis maximum; onCreateView replaces it with
     * the recipe's water amount.
     */
    private float m_targetWeight = 50;


    // blue weight curve
    private List<Entry> m_blueDataSetEntry = new ArrayList<>();
    /**
     * Created lazily on the first chart update after init, which nulls all four sets; the entry
     * lists are the data they draw.
     */
    private LineDataSet m_blueDataSet = null;

    // white target line
    private List<Entry> m_whiteDataSetEntry = new ArrayList<>();
    private LineDataSet m_whiteLineDataSet = null;

    // line along the x axis
    private List<Entry> m_xZeroLineDataSetEntry = new ArrayList<>();
    private LineDataSet m_xZeroLineDataSet = null;

    // line along the y axis
    private List<Entry> m_yZeroLineDataSetEntry = new ArrayList<>();
    private LineDataSet m_yZeroLineDataSet = null;


    /**
     * START while the screen is resumed; END after onStop or clickFinish, which makes
     * onJimmyInfoUpdate drop readings.
     */
    enum brewStatus {
        START,
        END
    }

    /**
     * POUR while weight keeps going in, PAUSE after a run of zero gains.
     */
    enum status {
        PAUSE,
        POUR
    }

    /**
     * Running totals of brew seconds and added weight built from the per-reading steps; only
     * positive gains add to m_w, so a falling reading never lowers it.
     */
    private double m_t = 0;
    private double m_w = 0;
    /**
     * Totals at the previous chart update; the chart centers on the difference between current and
     * previous totals.
     */
    private double m_lastT = 0;
    private double m_lastW = 0;
    /**
     * Number of zero-gain samples in a row after which the status becomes PAUSE.
     */
    private final int ZERO_TIMES_IS_PAUSE = 5;
    private int m_zeroTimes = 0;
    /**
     * Counters shown in the status text, starting at 1; each is bumped when the status turns to
     * the other state, so the next segment of that kind shows the next number.
     */
    private int m_pourTimes = 1;
    private int m_pauseTimes = 1;
    private status m_currStatus = status.POUR;
    private status m_lastTimeStatus = status.POUR;

    private RecipeData m_recipeData = new RecipeData();

    private brewStatus m_currBrewStatus = brewStatus.END;

    /**
     * Inflates the layout, binds the views and reads the target weight from the parent activity's
     * free-style recipe; the chart is set up later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_pmode_free_style_page, container, false);

        m_llvCancelBtn          = view.findViewById(R.id.fragment_pmode_free_hand_view_cancel);
        tvWeight            = view.findViewById(R.id.tv_weight);
        m_tvPourStatus         = view.findViewById(R.id.fragment_pmode_free_hand_pour_tv);
        m_tvTotalTime          = view.findViewById(R.id.fragment_pmode_free_hand_total_time_tv);
        m_tvDone               = view.findViewById(R.id.fragment_pmode_free_style_page_done_tv);
        m_lcResultChart        = view.findViewById(R.id.fragment_pmode_hand_free_result_chart_lc);

        m_targetWeight = (float)getParentActivity().getFreeStyleResultRecipe().getRecipeWater();

        m_llvCancelBtn.setOnClickListener(this);
        m_tvDone.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume begins a new brew: status goes to START, totals and entries are cleared, the
        // chart axes are rebuilt and the settings callback is registered.
        m_currBrewStatus = brewStatus.START;
        init();
        initLineChatView();
        readModeSetting();
    }

    private void readModeSetting(){
        // When a settings packet longer than 11 bytes arrives, byte 11 holds the mode switch bits;
        // shorter packets are ignored and the flags keep their values.
        getParentActivity().setOnDataSettingCallback((data) -> {
            if(data.size() > 11)
                checkSwitchState(data.getByte(11));
        });
    }

    /**
     * Each flag is one bit of the settings byte (0x02, 0x04, 0x08, 0x10, 0x20); bits 0x01, 0x40
     * and 0x80 are not read. For example 0x06 turns on dual display and pour-over and clears the
     * other three.
     */
    private void checkSwitchState(byte m_bModeSetting){
        m_bDualDisplaySetting = ((m_bModeSetting & 0x02) == 0x02);
        m_bPourOverSetting = ((m_bModeSetting & 0x04) == 0x04);
        m_bEspresso1Setting = ((m_bModeSetting & 0x08) == 0x08);
        m_bEspresso2Setting = ((m_bModeSetting & 0x10) == 0x10);
        m_bEspresso3Setting = ((m_bModeSetting & 0x20) == 0x20);

        // Before the first scale reading there is no JimmyInfo yet; the flags are then applied by
        // onJimmyInfoUpdate on the next reading.
        if(m_jimmyInfo != null)
            m_jimmyInfo.setModeEnable(m_bDualDisplaySetting,
                    m_bPourOverSetting,
                    m_bEspresso1Setting,
                    m_bEspresso2Setting,
                    m_bEspresso3Setting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the collected data again, as onStop does.
        init();
    }

    @Override
    public void onBLEInit() {
        //do noting
    }

    @Override
    public void onConnectionStateUpdate(int state) {
        //do noting
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices) {
        //do noting
    }

    @Override
    public void onClickBackBtn() {
        // Back and cancel both return to the recipe design view without going through clickFinish.
        getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_DESIGN_RECIPE);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and done views are registered with this listener, in onCreateView.
        switch (v.getId()){
            case R.id.fragment_pmode_free_hand_view_cancel:
                onClickBackBtn();
                break;
            case R.id.fragment_pmode_free_style_page_done_tv:
                clickFinish();
                break;
        }
    }

    private PModeActivity2 getParentActivity() {
        // Every activity call in this fragment goes through this shared instance from
        // PModeActivity2.getInstance.
        return PModeActivity2.getInstance();
    }

    // ===============================================================
    // Jimmy
    // ===============================================================
    private void updateJimmyWeight(JimmyInfo jimmyInfo){
        // One decimal with a g suffix in the device locale, e.g. 18.24 shows as 18.2 g.
        tvWeight.setText(String.format(Locale.getDefault(), "%.1f g", jimmyInfo.getWeightInGram()));
    }
    private void updateTotalTime(JimmyInfo jimmyInfo){
        m_tvTotalTime.setText(jimmyInfo.getTimeInfo());
    }

    /**
     * Turns one scale reading into a chart step: the time step is the wall-clock gap since the
     * previous reading in seconds, and the weight step is the rise since the previous weight, with
     * drops counted as zero. For example readings 200 ms apart at 12.3 and 13.0 give 0.2 s and
     * 0.7; a fall from 13.0 to 12.8 gives 0, which counts toward a pause.
     */
    private void calAverageToDrawLineChartView(JimmyInfo jimmyInfo){
        // 假設真的有在衝煮了, 要計算兩次加權的時間差
        m_bIsStartToBrew = jimmyInfo.getTime() > 0;
        double diffTime = 0.0; //時間差
        // When the running total is ahead of the scale's reported time the reading is dropped: the
        // timestamps move to now so this gap is not counted later, and the weight baseline is left
        // as it was.
        if(m_t > jimmyInfo.getTime()){  //累計時間大於來源時間
            m_lastUpdateChartViewTimeStamp = System.currentTimeMillis();
            m_lastTimeFlowRateMillis = System.currentTimeMillis();
            return;
        }
        // While the scale reports zero time the time step stays 0, so weight added before timing
        // starts raises the total without moving the curve right.
        if(m_bIsStartToBrew && m_t <= jimmyInfo.getTime()){
            //與上一次的時間差
            double timeDiff = System.currentTimeMillis() - m_lastTimeFlowRateMillis;
            diffTime = timeDiff/1000;
        }
        //計算這次的重量差
        double diffWeight = jimmyInfo.getWeight() - m_lastTimeWeight;
        diffWeight = diffWeight <= 0 ? 0 : diffWeight;

        if(diffWeight >= 0.5 && jimmyInfo.getTime() < 1 && !isJimmyStartCount){//重量增加至少 0.5 才開始計時
            isJimmyStartCount = true;
            resetJimmyTime();
        }

        // -------- Draw Line Chart View ----------
        updateLineChartView(diffTime, diffWeight);
        m_weightVals.add(diffTime, diffWeight);
        m_lastTimeWeight = jimmyInfo.getWeight();
        // A negative reading ends the brew through the same path as the done view; the status
        // becomes END, so later readings are dropped.
        if(jimmyInfo.getWeight() < 0){
            clickFinish();
        }
        // Stamped last, so the next time step covers the gap from this reading.
        m_lastTimeFlowRateMillis = System.currentTimeMillis();
    }

    /**
     * Sets up the axes once per resume: the target line gets five points at x 0 to 4 at the target
     * weight, the X axis shows seconds as minutes and seconds, and the Y axis runs from 0 to the
     * target weight.
     */
    private void initLineChatView(){

        // The list is replaced rather than cleared, because init leaves the white entries in
        // place.
        m_whiteDataSetEntry = Lst.of(
                new Entry(0, m_targetWeight),
                new Entry(1, m_targetWeight),
                new Entry(2, m_targetWeight),
                new Entry(3, m_targetWeight),
                new Entry(4, m_targetWeight)
        ).toList();
        XAxis x = m_lcResultChart.getXAxis();
        x.setEnabled(true);
        x.setDrawGridLines(false);
        x.mLabelHeight = 20;
        x.setTextSize(16f);
        x.setLabelCount(4, true);
        x.setAxisMinimum(0f);
        x.setTextColor(Color.WHITE);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels are whole seconds split into minutes and seconds: 75 gives 1'15'', 30 gives 30'',
        // and 0 or less gives 0; fractions are cut off, so 59.9 shows as 59''.
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                if(v <= 0){
                    return "0";
                }
                int value = (int)v;
                int min = (int)(value/60);
                int sec = value%60;
                if(min == 0){
                    if(sec == 0){
                        return "0";
                    }
                    return String.format(Locale.getDefault(), "%d''", sec);
                }
                return String.format(Locale.getDefault(), "%d'%d''", min, sec);
            }
        });
        YAxis left = m_lcResultChart.getAxisLeft();
        left.setAxisMinimum(1.0f);
        left.setTextColor(Color.WHITE);
        left.setTextSize(16f);
        left.setAxisLineWidth(1f);
        // This minimum of 0 is the one that holds, over the 1.0 set above.
        left.setAxisMinimum(0);
        // The top starts at the target weight and is raised by updateLineChartView once the total
        // reaches it.
        left.setAxisMaximum(m_targetWeight);
        // Six labels forced evenly from 0 to the maximum, e.g. 0, 10, 20, 30, 40, 50 for a target
        // of 50.
        left.setLabelCount(6,true);
        left.setDrawGridLines(true);
        // The zero label is left blank; other labels are rounded to whole numbers.
        left.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                if(v == 0)
                    return "";
                else
                    return String.format(Locale.getDefault(), "%.0f", v);
            }
        });

        /**
         * description label
         */
        m_lcResultChart.setDescription(null);
        /**
         * if disabled, scaling can be done on x & y axis
         * separately
         */
        m_lcResultChart.setPinchZoom(false);
        /**
         * if set to true, the chart background is filled with
         * "mGridBackgroundColor"
         */
        m_lcResultChart.setDrawGridBackground(false);

        /**
         * enable touching of the chart
         */
        m_lcResultChart.setTouchEnabled(true);
        m_lcResultChart.getAxisRight().setEnabled(false);
        m_lcResultChart.getLegend().setEnabled(false);
        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setViewPortOffsets(150,150,150,150);
    }



    /**
     * Adds one step to the totals and redraws four sets: the filled blue weight curve, the white
     * target line, and two blue lines along the X and Y axes reaching the current time and weight.
     * The first call after init only builds the sets from their entries and draws them; the step
     * passed to that call is not added to the totals.
     */
    private void updateLineChartView(double diffTime, double diffWeight) {
        LineData lineData = new LineData();
        YAxis left = m_lcResultChart.getAxisLeft();
        // Checked before this step is added: once the total reaches the maximum, it grows by a
        // sixth of itself, e.g. max 50 and total 50 give 50 + 50/6 ≈ 58.3.
        if(left.getAxisMaximum() <= m_w){
            float max = (float)(m_w + ((float)left.getAxisMaximum()/6));
            left.setAxisMaximum(max);
        }
        // A null set means init has run since the last draw, so all four are rebuilt together.
        if (m_blueDataSet == null || m_whiteLineDataSet == null ||
                m_yZeroLineDataSet == null || m_xZeroLineDataSet == null) {
            m_blueDataSet = new LineDataSet(m_blueDataSetEntry, "");
            m_blueDataSet.setCircleRadius(5);
            m_blueDataSet.setValueTextColor(Color.TRANSPARENT);
            m_blueDataSet.setDrawFilled(true);
            m_blueDataSet.setDrawCircles(false);
            m_blueDataSet.setCubicIntensity(3f);
            m_blueDataSet.setLineWidth(0);
            m_blueDataSet.setHighLightColor(getParentActivity().getResources().getColor(R.color.jimmyBlue));
            m_blueDataSet.setFillDrawable(getParentActivity().getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue));
            m_blueDataSet.setFillAlpha(255);

            m_whiteLineDataSet = new LineDataSet(m_whiteDataSetEntry, "");
            m_whiteLineDataSet.setValueTextColor(Color.TRANSPARENT);
            m_whiteLineDataSet.setMode(LineDataSet.Mode.LINEAR);
            m_whiteLineDataSet.setCubicIntensity(1f);
            m_whiteLineDataSet.setDrawCircles(false);
            m_whiteLineDataSet.setDrawFilled(false);
            m_whiteLineDataSet.setLineWidth(3f);
            m_whiteLineDataSet.setColor(Color.WHITE);
            m_whiteLineDataSet.setFillAlpha(255);
            m_xZeroLineDataSet = new LineDataSet(m_xZeroLineDataSetEntry,"");
            m_xZeroLineDataSet.setValueTextColor(Color.TRANSPARENT);
            m_xZeroLineDataSet.setMode(LineDataSet.Mode.LINEAR);
            m_xZeroLineDataSet.setCubicIntensity(1f);
            m_xZeroLineDataSet.setDrawCircles(false);
            m_xZeroLineDataSet.setDrawFilled(false);
            m_xZeroLineDataSet.setLineWidth(5f);
            m_xZeroLineDataSet.setColor(getParentActivity().getResources().getColor(R.color.jimmyBlue));
            m_xZeroLineDataSet.setFillAlpha(255);

            m_yZeroLineDataSet = new LineDataSet(m_yZeroLineDataSetEntry, "");
            m_yZeroLineDataSet.setValueTextColor(Color.TRANSPARENT);
            m_yZeroLineDataSet.setMode(LineDataSet.Mode.LINEAR);
            m_yZeroLineDataSet.setCubicIntensity(1f);
            m_yZeroLineDataSet.setDrawCircles(false);
            m_yZeroLineDataSet.setDrawFilled(false);
            m_yZeroLineDataSet.setLineWidth(5f);
            m_yZeroLineDataSet.setColor(getParentActivity().getResources().getColor(R.color.jimmyBlue));
            m_yZeroLineDataSet.setFillAlpha(255);

            lineData.addDataSet(m_blueDataSet);
            lineData.addDataSet(m_whiteLineDataSet);
            lineData.addDataSet(m_xZeroLineDataSet);
            lineData.addDataSet(m_yZeroLineDataSet);
            m_lcResultChart.setData(lineData);
            // Centers on the change in totals since the previous draw, once per axis side; right
            // after init both changes are zero.
            m_lcResultChart.centerViewToAnimated((float)(m_t - m_lastT),
                    (float)(m_w - m_lastW), YAxis.AxisDependency.LEFT, 200L);
            m_lcResultChart.centerViewToAnimated((float)(m_t - m_lastT),
                    (float)(m_w - m_lastW), YAxis.AxisDependency.RIGHT, 200L);
        } else {
            // The pour/pause status is judged on this step's gain before the totals change.
            updatePourOrPauseTimesTitle(diffWeight);
            m_t += diffTime;
            m_w += diffWeight;

            // With no elapsed time nothing is recorded or drawn, and invalidate and the previous
            // totals are skipped, though the gain is already in m_w.
            if(m_t <= 0)
                return;  //時間不能是負的
            // Every recorded sample therefore has a positive time.
            m_recordData.add(m_t, m_w);
            m_flowData.add(m_t, diffWeight);

            // The curve gets a first point at x 0 at half the first recorded weight, so it begins
            // at the Y axis.
            if(m_blueDataSetEntry.isEmpty())
                m_blueDataSetEntry.add(new Entry((float)0, (float)(m_w / 2)));
            m_blueDataSetEntry.add(new Entry((float)m_t, (float)m_w));
            // The chart library needs entries in ascending x, so each set is sorted after adding.
            Collections.sort(m_blueDataSetEntry, new EntryXComparator());
            m_blueDataSet.setValues(m_blueDataSetEntry);

            // The target line is extended to the current time so it spans the whole curve.
            m_whiteDataSetEntry.add(new Entry((float)m_t, (float)m_targetWeight));
            Collections.sort(m_whiteDataSetEntry, new EntryXComparator());
            m_whiteLineDataSet.setValues(m_whiteDataSetEntry);

            // One point at height 0 per step, so this set traces the X axis up to the current
            // time.
            m_xZeroLineDataSetEntry.add(new Entry((float)m_t,0));
            Collections.sort(m_xZeroLineDataSetEntry,new EntryXComparator());
            m_xZeroLineDataSet.setValues(m_xZeroLineDataSetEntry);

            // All points sit at x 0 at the heights reached so far, so this set traces the Y axis
            // up to the current total.
            m_yZeroLineDataSetEntry.add(new Entry(0,(float)m_w));
            Collections.sort(m_yZeroLineDataSetEntry, new EntryXComparator());
            m_yZeroLineDataSet.setValues(m_yZeroLineDataSetEntry);

            lineData.addDataSet(m_blueDataSet);
            lineData.addDataSet(m_whiteLineDataSet);
            lineData.addDataSet(m_xZeroLineDataSet);
            lineData.addDataSet(m_yZeroLineDataSet);
            m_lcResultChart.setData(lineData);
            m_lcResultChart.centerViewToAnimated((float)(m_t - m_lastT),
                    (float)(m_w - m_lastW), YAxis.AxisDependency.LEFT, 200L);
            m_lcResultChart.centerViewToAnimated((float)(m_t - m_lastT),
                    (float)(m_w - m_lastW), YAxis.AxisDependency.RIGHT, 200L);
        }
        // Redraws and stores the totals for the next centering; not reached while the total time
        // is still zero.
        m_lcResultChart.invalidate();
        m_lastT = m_t;
        m_lastW = m_w;
    }

    /**
     * Counts zero gains in a row while the scale time runs: 5 switch the label to PAUSE and any
     * gain switches back to POUR. A change of state bumps the opposite counter after the label is
     * set, so from POUR 1, five zero steps show PAUSE 1 and make the pour count 2, and the next
     * gain shows POUR 2 and makes the pause count 2.
     */
    private void updatePourOrPauseTimesTitle(double diffWeight){


        // Before the scale reports time, neither the counter nor the label changes.
        if(!m_bIsStartToBrew){
            return;
        }

        // Any drop or unchanged reading arrives here as exactly zero, so a falling reading also
        // counts toward a pause.
        if(diffWeight == 0){
            m_zeroTimes++;
        }
        else{
            m_zeroTimes = 0;
        }
        if(m_zeroTimes >= ZERO_TIMES_IS_PAUSE){
            m_currStatus = status.PAUSE;
            m_tvPourStatus.setText(getParentActivity().getResources().getString(R.string.pause) + " " + m_pauseTimes);
        }
        else{
            m_currStatus = status.POUR;
            m_tvPourStatus.setText(getParentActivity().getResources().getString(R.string.pour) + " " + m_pourTimes);
        }

        // The label is rewritten on every sample, but the counters move only on a change of state.
        if(m_currStatus == m_lastTimeStatus){
            return;
        }

        switch (m_currStatus){
            case POUR:
                m_pauseTimes++;
                break;
            case PAUSE:
                m_pourTimes++;
                break;
            default:
                break;
        }
        m_lastTimeStatus = m_currStatus;
    }

    /**
     * Clears the running totals and the collected samples; called on resume, stop and destroy so
     * each visit starts a new brew. The chart entries, the previous-weight value, the start flags
     * and the pour/pause status are reset too.
     */
    private void init(){
        // The white entries are not cleared here; initLineChatView replaces them.
        m_blueDataSetEntry.clear();
        m_xZeroLineDataSetEntry.clear();
        m_yZeroLineDataSetEntry.clear();
        // Nulling the sets makes the next chart update rebuild them and skip its step.
        m_blueDataSet = null;
        m_whiteLineDataSet = null;
        m_xZeroLineDataSet = null;
        m_yZeroLineDataSet = null;
        m_lastT = 0;
        m_lastW = 0;
        m_lastTimeWeight = 0;
        isJimmyStartCount = false;
        m_bIsStartToBrew = false;
        m_currStatus = status.POUR;
        m_lastTimeStatus = status.POUR;
        m_zeroTimes = 0;
        m_pauseTimes = 1;
        m_pourTimes = 1;
        m_t = 0;
        m_w = 0;
        m_recordData.clear();
        m_flowData.clear();
    }

    /**
     * Ends the brew and saves it: status goes to END so further readings are dropped, the record
     * and flow data go to the parent activity, then a recipe is created from the free-style result
     * recipe and, once it has an id, a record from the same recipe. Each of the three end paths
     * dismisses the progress dialog and shows the result view.
     */
    private void clickFinish(){
        m_currBrewStatus = brewStatus.END;

        // 設置 db data 進 new record
        getParentActivity().setPModeFreeStyleResult(m_recordData, m_flowData);

        // 設置完 new record 後，開始建立 recipe
        PModeManager.createJRecipe(getParentActivity().getFreeStyleResultRecipe(), ModelPModeRecipe.PRecipeMode.FREE_HAND,
                new PModeManager.OnCreateJRecipeListener() {
                    @Override
                    public void onStart() {
                        getParentActivity().showProgressDialog();
                    }

                    @Override
                    public void onFinish(long recipeId) {
                        // The new id is stored on the recipe before the record is created from it.
                        getParentActivity().getFreeStyleResultRecipe().setId(recipeId);

                        // recipe 建立好後，開始建立 record
                        PModeManager.createJRecord(getParentActivity().getFreeStyleResultRecipe(), new PModeManager.OnCreateJRecordListener() {
                            @Override
                            public void onStart() {}

                            @Override
                            public void onFinish(ModelPModeRecord pModeRecord) {
                                // The record is stored on the activity's info before the view
                                // switches to the result page.
                                getParentActivity().getPModeInfo().setTargetPRecord(pModeRecord);
                                getParentActivity().dismissProgressDialog();
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.HAND_FREE_RESULT_7);
                            }

                            @Override
                            public void onError() {
                                // on create recipe record error: the result page gets an empty
                                // record, not none or an earlier one.
                                LogUtil.e(PModeFreeHandBrewFragment.class, " On Create PMode Record Error");
                                getParentActivity().getPModeInfo().setTargetPRecord(new ModelPModeRecord());
                                getParentActivity().dismissProgressDialog();
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.HAND_FREE_RESULT_7);
                            }
                        });

                    }

                    @Override
                    public void onError() {
                        // on create recipe error: an empty record, as above
                        getParentActivity().getPModeInfo().setTargetPRecord(new ModelPModeRecord());
                        getParentActivity().dismissProgressDialog();
                        getParentActivity().switchView(PModeActivity2.PModeStateView2.HAND_FREE_RESULT_7);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the brew without saving and clears the data, so a later resume
        // starts over.
        m_currBrewStatus = brewStatus.END;
        init();
    }

    @Override
    public void onSwitchFinish() {
        //do noting
    }

    /**
     * Readings arriving while the status is END are logged and dropped. Otherwise the latest
     * JimmyInfo is kept so checkSwitchState can update it, the mode flags are applied, target mode
     * T2 is set, and the time and weight text and the chart are refreshed from the same reading.
     */
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

        if(m_currBrewStatus == brewStatus.END) {
            LogUtil.d(PModeFreeHandBrewFragment.class,"onJimmyInfoUpdate(), Brew Status is End !!");
            return;
        }
        m_jimmyInfo = jimmyInfo;
        m_jimmyInfo.setModeEnable(m_bDualDisplaySetting,
                    m_bPourOverSetting,
                    m_bEspresso1Setting,
                    m_bEspresso2Setting,
                    m_bEspresso3Setting);
        switchJimmyTargetMode(m_jimmyInfo, JimmyInfo.Mode.T2);
        updateTotalTime(jimmyInfo);
        updateJimmyWeight(jimmyInfo);
        calAverageToDrawLineChartView(jimmyInfo);
    }
}
