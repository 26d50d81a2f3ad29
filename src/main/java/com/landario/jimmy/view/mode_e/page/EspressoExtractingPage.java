/*
 * Runs a live espresso shot on a scale. Before the user presses Next, the page keeps the scale
 * tared and its timer reset. After that, each JimmyInfo update flows through onJimmyInfoUpdate,
 * handleWeight, calculateFlowRate and checkModeState, which decide from the weight gain when one
 * of three start programs begins the shot. While the shot runs, drawChart plots smoothed flow rate
 * against elapsed time and drawSeekBar moves the output bar. When the continue test fails,
 * calculateResult scores flow steadiness, shot time and output against targetRecipeData, and the
 * result is stored locally and posted to the server.
 */
package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.comp.view.picker.EModeDialogPicker;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModePageChanger;
import com.landario.jimmy.view.mode_e.data.EModeInfo;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.BroadcastUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page driven by the recipe passed to updateView. Its measuring fields are shared, mutable state
 * that initAllStatus and the zero-weight branches of checkModeState put back to their starting
 * values.
 */
public class EspressoExtractingPage extends BaseEModePage<ERecipeData> {

    /**
     * The three start programs. Each value equals the row index of the picker built in findView,
     * so "program 1" is E1 with value 0.
     */
    public enum JimmyEMode {
        E1(0), E2(1), E3(2);
        public int value;

        JimmyEMode(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; a value with no match, such as 3, returns null.
         */
        public static JimmyEMode fromValue(int value) {
            for (JimmyEMode eMode : JimmyEMode.values()) {
                if (eMode.value == value) {
                    return eMode;
                }
            }
            return null;
        }
    }

    private EModeActivity parentActivity;

    private ConstraintLayout ctlInstruction;
    private TextView tvModeSelector;
    private TextView tvInstruction;
    private Button btnNext;
    private EModeDialogPicker dialogPicker;

    private ConstraintLayout ctlExtracting;
    private TextView tvRecipeName;
    private TextView tvState;
    private SeekBar sbWater;
    private TextView tvWaterValue;
    private ImageView ivTargetWater;

    private LineChart lcResultChart;
    private LineData lineData;
    private LineDataSet whiteBaseDataSet;
    private LineDataSet whiteETimeRange;
    private LineDataSet blueLiveDataSet;

    /**
     * Shot lifecycle: bStartProgram marks that a start rule has fired, bStartDraw that samples are
     * being plotted, and bFinishDraw that a shot has ended and been scored.
     */
    private boolean bStartDraw = false;
    private boolean bFinishDraw = false;
    private boolean bStartProgram = false;

    /**
     * Parallel ring buffers of the last period weight gains and their time intervals;
     * calculateFlowRate divides their sums to get dFlowRate.
     */
    private ArrayList<Double> movingAverage = new ArrayList<>();
    private ArrayList<Double> movingAverageTime = new ArrayList<>();
    /**
     * Also used by drawChart as the divisor that turns the running flow-rate sum into a plotted
     * value.
     */
    private int period = 4;
    private int MAIndex = 0;

    private double dNewWeight = 0.00;
    private double dFlowRate = 0.00;

    private ERecipeData targetRecipeData;

    private IOSAlertDialog m_dialog;

    private ERecordData liveResultRecord;

    private JimmyInfo m_jimmyInfo = null;
    private JimmyInfo.Mode m_targetMode = JimmyInfo.Mode.T2;
    private JimmyEMode selectMode = JimmyEMode.E2;

    /**
     * Counts consecutive updates that report a nonzero scale time; timer resets are sent only
     * while it is below 3, so at most two per run.
     */
    private int nResetTimeCount = 0;
    private double dNowWeight = 0.00;

    /**
     * allEntries holds the smoothed points drawn live; rawEntries holds the unsmoothed (time,
     * rate) samples used for scoring and stored in the record.
     */
    private List<Entry> allEntries = new ArrayList<>();
    private List<Entry> rawEntries = new ArrayList<>();
    /**
     * Chart width in seconds; it matches the x-axis maximum set in initLineChart.
     */
    private final float fXAxis = 35f;

    /**
     * dTempFlowRate is the running sum that drawChart divides by period; yMax is the peak plotted
     * value and sets the height of the time-window band; baseIndex marks where drawChart starts
     * re-summing.
     */
    private double dTempFlowRate = 0.00f;
    private float yMax = 0.00f;
    private int baseIndex = 0;
    private Pairs<Double, Double> values = new Pairs<>();
    private Pairs<Double, Double> totalValues = new Pairs<>();

    private int nNowTime = 0;
    /**
     * Set by the Next button. It switches onJimmyInfoUpdate from keeping the scale zeroed to
     * measuring.
     */
    private boolean isSelectMode = false;
    private boolean isTareWeightMinus = false;

    /**
     * Number of consecutive weighed updates since flow was first seen; the start rules in
     * checkModeState need it to pass 5.
     */
    private int weightCount = 0;
    private double dLastWeight = 0.00;
    private double dTotalWeight = 0.00;
    /**
     * Timestamp of the previous handled update, in milliseconds; the gap to it is the sample
     * interval in calculateFlowRate and handleWeight.
     */
    private long lastTime = System.currentTimeMillis();
    private double dTotalTime = 0.00;

    /**
     * Last plotted smoothed value. handleWeight keeps drawing while it exceeds 0.4, and
     * initAllStatus sets it to 3 so that the first test after a start passes.
     */
    private float finalYVal;

    /**
     * Per-shot error terms filled by calculateResult: mean flow deviation, seconds outside the
     * time window, and grams away from the output midpoint.
     */
    private float fFlowRateError = 0.00f;
    private float fTimeError = 0.00f;
    private double dOutputError = 0.00;
    private boolean isTareWeight = false;

    /**
     * Label x position captured the first time drawSeekBar shows 0.0 g, so the zero label stays
     * put in later calls.
     */
    private float initWaterX = 0f;

    /**
     * Views are built immediately, so parentActivity must be set before findView, which reads
     * strings from it.
     */
    public EspressoExtractingPage(Context context, EModeActivity parentActivity) {
        super(context);

        this.parentActivity = parentActivity;

        findView(getResources().getConfiguration().orientation);
    }

    @Override
    public void findView(int screenSize) {
        // The layout is inflated with this page as its parent and attached, so the findViewById
        // calls below search the new children.
        LayoutInflater.from(getContext()).inflate(R.layout.page_emode_espresso_extracting, this, true);

        ctlInstruction = findViewById(R.id.page_emode_espresso_extracting_instruction_ctl);
        tvModeSelector = findViewById(R.id.page_emode_espresso_extracting_mode_selector_txt_tv);
        tvInstruction = findViewById(R.id.page_emode_espresso_extracting_instruction_txt_tv);
        btnNext = findViewById(R.id.page_emode_espresso_extracting_next_btn);
        // The row order here must match the JimmyEMode values, because the picker reports the
        // chosen index.
        ArrayList<String> pickerList = new ArrayList<>();
        pickerList.add(parentActivity.getString(R.string.espresso_program) + " 1");
        pickerList.add(parentActivity.getString(R.string.espresso_program) + " 2");
        pickerList.add(parentActivity.getString(R.string.espresso_program) + " 3");
        dialogPicker = new EModeDialogPicker(parentActivity, pickerList);

        ctlExtracting = findViewById(R.id.page_emode_espresso_extracting_live_line_chart_ctl);
        tvRecipeName = findViewById(R.id.page_emode_espresso_extracting_live_recipe_nema_tv);
        sbWater = findViewById(R.id.page_emode_espresso_extracting_live_water_sb);
        tvState = findViewById(R.id.page_emode_espresso_extracting_live_state_txt_tv);
        tvWaterValue = findViewById(R.id.page_emode_espresso_extracting_live_water_sb_value_tv);

        ivTargetWater = findViewById(R.id.page_emode_espresso_extracting_live_target_water_iv);

        lcResultChart = findViewById(R.id.page_emode_espresso_extracting_live_result_lc);

        // Keeps the value label centred over the thumb; progress counts tenths of a gram, so
        // progress 345 is shown as 34.5.
        sbWater.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 150 of max 400 on an 800 px bar gives posX = 0.375 * 800 =
                // 300 px from the bar's left edge.
                float posX = ((float) progress / (float) seekBar.getMax()) * (float) seekBar.getWidth();
                float addX = seekBar.getX() + posX - (float) tvWaterValue.getWidth() / 2f;
                tvWaterValue.setX(addX);
                tvWaterValue.setText("" + ((float) progress / 10f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Seek bar width is 0 until layout, so the first drawSeekBar waits for a layout pass. The
        // listener removes itself so it runs once, and the bar is then disabled because only scale
        // readings move it.
        sbWater.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sbWater.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                drawSeekBar();
                sbWater.setEnabled(false);
            }
        });

        tvModeSelector.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void updateView(ERecipeData data) {
        ctlInstruction.setVisibility(VISIBLE);
        ctlExtracting.setVisibility(INVISIBLE);

        tvModeSelector.setText(getModeMsg());
        tvInstruction.setText(getInstructionMsg());
        btnNext.setText(R.string.start_extracting);

        getEodeInfo().syncDbaERecord();

        // targetRecipeData must be set before initLineChart, because initLineChartData reads its
        // time window.
        targetRecipeData = ERecipeData.clone(data);

        tvRecipeName.setText(targetRecipeData.getName());

        initLineChart();
        initLiveResultRecord();
    }

    @Override
    public void onToolBarLeftButtonClicked() {
        if (isSelectMode) {
            checkLeaveDialog();
        } else {
            back2Previous();
        }
    }

    @Override
    public void onToolBarRightButtonClicked() {

    }

    @Override
    public void onConnectionStateUpdate(int connectionState) {

    }

    @Override
    public void decorateToolBar(ImageView ivLeftBtn, TextView tvMainTitle, TextView tvSubTitle, TextView tvRightBtn) {
        tvSubTitle.setVisibility(INVISIBLE);

        tvRightBtn.setVisibility(GONE);
        tvRightBtn.setText(R.string.try_again);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_emode_espresso_extracting_mode_selector_txt_tv:
                showEModeSelectorDialog();
                break;

            case R.id.page_emode_espresso_extracting_next_btn:
                ctlInstruction.setVisibility(GONE);
                ctlExtracting.setVisibility(VISIBLE);
                isSelectMode = true;
                break;
        }
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        m_jimmyInfo = jimmyInfo;
        dNowWeight = jimmyInfo.getWeight();

        nNowTime = m_jimmyInfo.getTime();

        if (isSelectMode) {
            if (dNowWeight < 0) {
                if (selectMode != JimmyEMode.E1) {
                    tareMinusWeight();
                }
                lastTime = System.currentTimeMillis();
            } else {
                handleWeight();
            }
        } else {
            if (dNowWeight != 0) {
                tareJimmyWeight();
            } else {
                // Clearing the flag once the scale reads exactly 0 lets the next nonzero weight
                // send a new tare.
                isTareWeight = false;
            }

            // For example, three updates with time 4 send resets on the first two only; a later
            // update reading 0 re-arms the count.
            if (nNowTime != 0) {
                nResetTimeCount++;
                if (nResetTimeCount < 3) {
                    resetJimmyTime();
                }
            } else {
                nResetTimeCount = 0;
            }
        }
    }

    /**
     * Order matters: calculateFlowRate refreshes dFlowRate, checkModeState uses it to decide
     * whether a shot starts, and only then is time added and a point drawn.
     */
    private void handleWeight() {
        calculateFlowRate();

        // The interval is measured before lastTime is moved, so it covers the whole gap since the
        // previous handled update.
        long nowTime = System.currentTimeMillis();
        double dInterval = (((double) nowTime - (double) lastTime) / 1000);

        checkModeState();

        if (bStartDraw) {
            dTotalTime = dTotalTime + dInterval;
        }

        lastTime = System.currentTimeMillis();

        // Drawing continues while either rate is above 0.4 g/s, or during the first 10 s of both
        // the measured time and the scale timer. In E3 the first 10 s of measured time alone is
        // enough. Otherwise the shot is treated as finished: the
        // timer is reset and the result is scored once.
        if (bStartDraw && (dFlowRate > 0.4 || finalYVal > 0.4
                || (dTotalTime < 10.00 && nNowTime < 10)
                || (selectMode == JimmyEMode.E3 && dTotalTime < 10.00))) {
            drawChart();
        } else if (bStartDraw && !rawEntries.isEmpty()) {
            resetJimmyTime();
            bStartDraw = false;
            bFinishDraw = true;
            dTempFlowRate = 0.00f;
            baseIndex = 0;
            tvState.setText(R.string.extracting_complete);

            // calculateResult reads rawEntries and dTotalWeight, so the totals are cleared only
            // after it returns.
            calculateResult();

            dTotalTime = 0.00;
            dLastWeight = 0.00;
        }
    }

    /**
     * Turns the latest weight change into a flow rate averaged over the last four updates. Its own
     * interval uses lastTime, which handleWeight has not yet moved.
     */
    private void calculateFlowRate() {
        long nowTime = System.currentTimeMillis();
        double dInterval = (((double) nowTime - (double) lastTime) / 1000);

        dNewWeight = dNowWeight - dLastWeight;

        // Drops in weight count as zero gain, so dTotalWeight only ever grows between resets.
        if (dNewWeight < 0) {
            dNewWeight = 0.00;
        }

        dTotalWeight = dTotalWeight + dNewWeight;
        dLastWeight = dNowWeight;

        // Until the buffers hold period samples, dFlowRate keeps its previous value, which is 0
        // after initAllStatus.
        if (movingAverage.size() < period) {
            movingAverage.add(dNewWeight);
            movingAverageTime.add(dInterval);
        } else {
            // The index advances before writing, so the first overwrite after filling lands at
            // slot 1; the order does not matter because all slots are summed.
            MAIndex = (MAIndex + 1) % period;
            movingAverage.set(MAIndex, dNewWeight);
            movingAverageTime.set(MAIndex, dInterval);

            double dTempW = 0.00;
            double dTempInt = 0.00;

            for (int i = 0; i < movingAverage.size(); i++) {
                dTempW = dTempW + movingAverage.get(i);
                dTempInt = dTempInt + movingAverageTime.get(i);
            }

            // For example, gains of 0.5, 0.6, 0.4 and 0.5 g over four 0.25 s intervals give 2.0 /
            // 1.0 = 2.0 g/s, kept to two decimals.
            dFlowRate = dTempW / dTempInt;
            dFlowRate = getRound(dFlowRate, 2);
        }
    }

    /**
     * Applies the selected program's start rule each update. A reading of exactly zero resets or
     * arms the program; any other reading feeds the weightCount test that can start the shot.
     */
    private void checkModeState() {
        switch (selectMode) {
            case E1:
                // In E1 a zero reading after a scored shot clears everything for the next shot and
                // resets the timer, with the same two-reset limit used before measuring.
                if (dNowWeight == 0) {
                    if (bFinishDraw) {
                        bFinishDraw = false;
                        initAllStatus();
                        if (nNowTime != 0) {
                            nResetTimeCount++;
                            if (nResetTimeCount < 3) {
                                resetJimmyTime();
                            }
                        } else {
                            nResetTimeCount = 0;
                        }
                    }
                } else {
                    if (!bStartProgram) {
                        // Counting begins at the first update with positive flow, and every later
                        // weighed update adds one until a finished shot zeroes it.
                        if (weightCount == 0) {
                            if (dFlowRate > 0.00) {
                                weightCount++;
                            }
                        } else {
                            if (bFinishDraw) {
                                weightCount = 0;
                            } else {
                                weightCount++;
                            }
                        }

                        // On the fifth counted update, a flow above 30 g/s sends a tare. That sets
                        // isTareWeight, which blocks the start test just below.
                        if (weightCount == 5 && dFlowRate > 30 && !isTareWeight) {
                            tareJimmyWeight();
                        }

                        // The shot starts on the sixth or later counted update whose averaged flow
                        // exceeds 0.25 g/s.
                        if (!isTareWeight && weightCount > 5 && dFlowRate > 0.25) {
                            bStartProgram = true;
                            startExtractingStatus();
                        }
                    }
                }
                break;

            // In E2 a zero reading after a tare discards the accumulated weight and chart points
            // and resets yMax to the band's minimum height of 3. Unlike E1, weightCount keeps
            // counting after the program has started.
            case E2:
                if (dNowWeight == 0) {
                    if (isTareWeight) {
                        weightCount = 0;
                        dLastWeight = 0.00;
                        dTotalWeight = 0.00;
                        dFlowRate = 0.00;
                        yMax = 3f;
                        rawEntries.clear();
                        allEntries.clear();

                        // isTareWeightMinus is set only by tareMinusWeight, so this timer reset
                        // follows a tare caused by a negative reading.
                        if (isTareWeightMinus) {
                            if (nNowTime > 0) {
                                if (dFlowRate < 0.25) {
                                    resetJimmyTime();
                                }
                            }
                        }

                        isTareWeight = false;
                        isTareWeightMinus = false;
                    }
                } else {
                    if (weightCount == 0) {
                        if (dFlowRate > 0.00) {
                            weightCount++;
                        }
                    } else {
                        if (bFinishDraw) {
                            weightCount = 0;
                        } else {
                            weightCount++;
                        }
                    }

                    if (!bStartProgram) {
                        if (weightCount == 5 && dFlowRate > 30 && !isTareWeight) {
                            tareJimmyWeight();
                        }

                        if (!isTareWeight && weightCount > 5 && dFlowRate > 0.25) {
                            bStartProgram = true;
                            startExtractingStatus();
                        }
                    }
                }
                break;

            // E3 shares E2's counting start. It also starts the shot as soon as the scale returns
            // to zero after a tare that was not caused by a negative reading.
            case E3:
                if (dNowWeight == 0) {
                    if (isTareWeight) {
                        weightCount = 0;
                        dLastWeight = 0.00;
                        dTotalWeight = 0.00;
                        dFlowRate = 0.00;
                        yMax = 3f;
                        rawEntries.clear();
                        allEntries.clear();

                        if (!isTareWeightMinus) {
                            bStartProgram = true;
                            // The buffers are emptied so the first rates of the shot come only
                            // from samples taken after the tare.
                            movingAverage.clear();
                            movingAverageTime.clear();
                            startExtractingStatus();
                        } else {
                            if (nNowTime > 0) {
                                if (dFlowRate < 0.25) {
                                    resetJimmyTime();
                                }
                            }
                        }

                        isTareWeight = false;
                        isTareWeightMinus = false;
                    }
                } else {
                    if (weightCount == 0) {
                        if (dFlowRate > 0.00) {
                            weightCount++;
                        }
                    } else {
                        if (bFinishDraw) {
                            weightCount = 0;
                        } else {
                            weightCount++;
                        }
                    }

                    if (!bStartProgram) {
                        if (weightCount == 5 && dFlowRate > 30 && !isTareWeight) {
                            tareJimmyWeight();
                        }

                        if (!isTareWeight && weightCount > 5 && dFlowRate > 0.25) {
                            bStartProgram = true;
                            startExtractingStatus();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Resets the scale timer at the moment drawing begins, so the timer and dTotalTime both start
     * near zero.
     */
    private void startExtractingStatus() {
        resetJimmyTime();
        tvState.setText(R.string.extracting);
        bStartDraw = true;
    }

    /**
     * Adds one sample: the raw (elapsed time, flow rate) point goes to rawEntries, and a smoothed
     * point, the running sum divided by period, goes to allEntries.
     */
    private void drawChart() {
        float fBaseXVal = new Double(getRound(dTotalTime, 2)).floatValue();
        float fBaseYVal = new Double(getRound(dFlowRate, 2)).floatValue();
        rawEntries.add(new Entry(fBaseXVal, fBaseYVal));

        // For the first three points the sum only grows: rates 1, 2 and 3 give sums 1, 3 and 6 and
        // plotted values 0.25, 0.75 and 1.5.
        if (allEntries.size() < 3) {
            dTempFlowRate = dTempFlowRate + fBaseYVal;
            finalYVal = new Double(getRound(dTempFlowRate, 2)).floatValue() / period;

            if (finalYVal < 0) {
                finalYVal = 0f;
            }

            allEntries.add(new Entry(fBaseXVal, finalYVal));
        } else {
            dTempFlowRate = dTempFlowRate + fBaseYVal;
            finalYVal = new Double(getRound(dTempFlowRate, 2)).floatValue() / period;

            if (finalYVal < 0) {
                finalYVal = 0f;
            }

            allEntries.add(new Entry(fBaseXVal, finalYVal));

            // From the fourth point on, the sum is rebuilt from the smoothed y values of entries
            // after baseIndex, and baseIndex then advances by one.
            dTempFlowRate = 0.00F;

            for (int i = allEntries.size() - 1; i > baseIndex; i--) {
                dTempFlowRate += allEntries.get(i).getY();
            }

            baseIndex++;
        }

        // yMax follows the largest plotted value; a value of 0 means nothing has been plotted
        // since it was last set.
        if (yMax == 0f) {
            yMax = finalYVal;
        } else {
            if (finalYVal > yMax) {
                yMax = finalYVal;
            }
        }

        // Entries are sorted by x, the order in which the chart library reads them.
        Collections.sort(allEntries, new EntryXComparator());

        // Once a shot is finished, points are still collected but the chart is no longer rebuilt.
        if (bFinishDraw) {
            return;
        }

        float fBaseX = 0f;

        // The chart data is rebuilt on every sample with three sets in this order: live blue fill
        // (0), base line (1) and time window (2). calculateResult relies on the window being at
        // index 2.
        lineData = new LineData();

        int colorResId = getResources().getColor(R.color.jimmyBlue, null);

        blueLiveDataSet = new LineDataSet(allEntries, "");
        blueLiveDataSet.setCircleRadius(0f);
        blueLiveDataSet.setValueTextColor(Color.TRANSPARENT);
        blueLiveDataSet.setCubicIntensity(10f);
        blueLiveDataSet.setDrawCircles(false);
        blueLiveDataSet.setDrawFilled(true);
        blueLiveDataSet.setLineWidth(0f);
        blueLiveDataSet.setColor(colorResId, 255);
        blueLiveDataSet.setHighLightColor(colorResId);
        blueLiveDataSet.setFillDrawable(getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));

        lineData.addDataSet(blueLiveDataSet);
        lineData.addDataSet(whiteBaseDataSet);

        List<Entry> entries = new ArrayList<>();
        int nRangeStart = targetRecipeData.getETimeMin();
        int nRangeEnd = targetRecipeData.getETimeMax();

        // The window band has a point every 0.1 s and is as tall as the highest plotted value,
        // never below 3. A single target time is widened to half a second each side, so 25 s is
        // drawn from 24.5 to 25.5.
        while (fBaseX <= fXAxis) {
            if (yMax < 3f) {
                yMax = 3F;
            }

            if (nRangeStart == nRangeEnd) {
                if (fBaseX >= nRangeStart - 0.5f && fBaseX <= nRangeStart + 0.5f) {
                    entries.add(new Entry(fBaseX, yMax));
                }
            } else {
                if (fBaseX >= nRangeStart && fBaseX <= nRangeEnd) {
                    entries.add(new Entry(fBaseX, yMax));
                }
            }

            fBaseX += 0.1f;
        }

        // The same window data set is reused, and its points are replaced on each call.
        whiteETimeRange.clear();
        whiteETimeRange.setValues(entries);
        lineData.addDataSet(whiteETimeRange);

        lcResultChart.setData(lineData);
        lcResultChart.invalidate();

        drawSeekBar();
    }

    /**
     * Moves the output bar to the current weight and sizes the target marker to the recipe's
     * output range. Progress units are tenths of a gram.
     */
    private void drawSeekBar() {
        double dRecipeOutputMin = targetRecipeData.getOutputMin();
        double dRecipeOutputMax = targetRecipeData.getOutputMax();

        final int MULTIPLE = 10;

        // The bar extends 5 g beyond the recipe's maximum output
        int maxProgress = (int) ((5.0 + dRecipeOutputMax) * MULTIPLE);

        int seekBarWidth = sbWater.getWidth();

        sbWater.setMax(maxProgress);

        int progress = maxProgress;

        // While the weight is negative or a tare is pending, the bar shows 0.
        if (dNowWeight < (dRecipeOutputMax * MULTIPLE) && dNowWeight >= 0 && !isTareWeight) {
            progress = (int) (dNowWeight * MULTIPLE);
        } else if (dNowWeight < 0 || isTareWeight) {
            progress = 0;
        }

        sbWater.setProgress(progress);

        float max = sbWater.getMax();
        // The label is centred over the thumb's share of the bar width. For example, progress 195
        // of 390 on a 780 px bar places it 390 px from the bar's left edge.
        float posX = ((float) sbWater.getProgress() / (float) max) * (float) seekBarWidth;

        float addX = (sbWater.getX() + posX - (float) tvWaterValue.getWidth() / 2f);

        // Until weight has been gained and the reading is positive, the label shows 0.0 g at the
        // position saved by the first such call.
        if (dTotalWeight <= 0 || dNowWeight <= 0) {
            tvWaterValue.setText("0.0 " + "g");
            if (initWaterX == 0F) {
                initWaterX = addX;
            }
            tvWaterValue.setX(initWaterX);
        } else {
            tvWaterValue.setText(getRound(dNowWeight, 1) + " " + "g");
            tvWaterValue.setX(addX);
        }

        // density is pixels per progress unit. With equal min and max the marker is one gram wide
        // and centred on that output.
        float density = (float) seekBarWidth / max;

        int width = (int) (density * MULTIPLE);
        float addWidthX = (sbWater.getX() + (float) dRecipeOutputMin * density * MULTIPLE - (float) width / 2f);

        double dRangeWidth = dRecipeOutputMax - dRecipeOutputMin;

        // For a range, the marker spans the whole range. For example, 30 to 34 g on a 780 px bar
        // with max progress 390 gives density 2 and a width of 80 px.
        if (dRecipeOutputMin != dRecipeOutputMax) {
            width = (int) (density * dRangeWidth * MULTIPLE);
            addWidthX = (float) (dRecipeOutputMin + dRangeWidth / 2 - 0.8) * density * MULTIPLE;
        }

        ivTargetWater.setX(addWidthX);
        ivTargetWater.getLayoutParams().width = width;
        ivTargetWater.invalidate();
    }

    /**
     * Scores the finished shot out of 10000: up to 2000 for steady flow, 4000 for shot time and
     * 4000 for output. It then overlays a smoothed white curve on the chart, stores and uploads
     * the record, and clears the raw samples.
     */
    private void calculateResult() {
        fFlowRateError = 0f;

        // Samples from the last 3 s are left out of the flow comparison.
        double dRange = rawEntries.get(rawEntries.size() - 1).getX() - 3;
        List<Entry> entries = new ArrayList<>();

        float total = 0f;

        // The first 29 samples only fill the window sum. From the 30th on, each sample is compared
        // with the mean of the window plus itself, and the window sum is rebuilt from rawEntries
        // starting at the number of compared points.
        int count = 30;

        for (int i = 0; i < rawEntries.size(); i++) {
            float val = rawEntries.get(i).getX();
            float dataVal = rawEntries.get(i).getY();

            if (i < count - 1) {
                total += dataVal;
            } else {
                float newAverage = (total + dataVal) / count;

                if (val <= dRange) {
                    entries.add(new Entry(val, newAverage));

                    if (dataVal > newAverage) {
                        fFlowRateError += (dataVal - newAverage);
                    } else {
                        fFlowRateError += (newAverage - dataVal);
                    }
                }

                if ((entries.size() + count - 1) < rawEntries.size()) {
                    total = 0f;
                    for (int j = entries.size(); j < (entries.size() + count - 1); j++) {
                        total += rawEntries.get(j).getY();
                    }
                } else {
                    total = 0f;
                }
            }

            Collections.sort(entries, new EntryXComparator());
        }

        // The time window at index 2 is swapped for the same set, faded to alpha 50.
        lineData = lcResultChart.getData();
        lineData.removeDataSet(2);
        whiteETimeRange.setFillAlpha(50);
        lineData.addDataSet(whiteETimeRange);

        LineDataSet liveLineDateSet = new LineDataSet(entries, "");
        liveLineDateSet.setValueTextColor(Color.TRANSPARENT);
        liveLineDateSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        liveLineDateSet.setCubicIntensity(0.2f);
        liveLineDateSet.setDrawCircles(false);
        liveLineDateSet.setDrawFilled(false);
        liveLineDateSet.setLineWidth(1f);
        liveLineDateSet.setColor(Color.WHITE, 255);

        lineData.addDataSet(liveLineDateSet);

        lcResultChart.notifyDataSetChanged();
        lcResultChart.invalidate();

        // This turns the summed deviation into the mean absolute deviation per compared sample.
        fFlowRateError = fFlowRateError / entries.size();

        int nFlowRateError = 0;
        int nTimeError = 0;
        int nOutputError = 0;

        // For example, a mean deviation of 0.6 g/s gives fNum 0.5 and a flow score of 1000.
        if (fFlowRateError < 1.1f) {
            float fNum = fFlowRateError - 0.1f;

            if (fNum < 0) {
                fNum = 0;
            }

            // Flow score falls linearly from 2000 to 0 as the mean error goes from 0.1 to 1.1.
            // Otherwise it is 0.
            nFlowRateError = (int) ((1f - fNum) * 2000f);
        }

        float fTakeTime = rawEntries.get(rawEntries.size() - 1).getX();
        float fMinTime = targetRecipeData.getETimeMin();
        float fMaxTime = targetRecipeData.getETimeMax();

        // A single target time is treated as a 1 s window, as on the chart.
        if (fMinTime == fMaxTime) {
            fMinTime -= 0.5f;
            fMaxTime += 0.5f;
        }

        if (fTakeTime > fMinTime && fTakeTime < fMaxTime) {
            fTimeError = 0f;
        } else {
            if (fTakeTime < fMinTime) {
                // An early shot is measured from the window's lower bound. For example, a window
                // of 25-30 s and a take time of 20 s gives an error of 5.
                fTimeError = fMinTime - fTakeTime;
            } else if (fTakeTime > fMaxTime) {
                fTimeError = fTakeTime - fMaxTime;
            }
        }

        if (fTimeError < 5.00f) {
            // Linear from 4000 at no error to 0 at 5 s or more; being 2 s outside the window gives
            // (1 - 0.4) * 4000 = 2400.
            nTimeError = (int) ((1f - fTimeError / 5f) * 4000f);
        }

        // Output is scored against the middle of the recipe's output range. For example, a range
        // of 30-34 g and 34.5 g give an error of 2.5 and a score of (1-0.5)*4000 = 2000.
        double dMid = (targetRecipeData.getOutputMin() + targetRecipeData.getOutputMax()) / 2d;

        if (dTotalWeight == dMid) {
            dOutputError = 0.00;
        } else {
            if (dTotalWeight < dMid) {
                dOutputError = dMid - dTotalWeight;
            } else if (dTotalWeight > dMid) {
                dOutputError = dTotalWeight - dMid;
            }
        }

        if (dOutputError < 5.00) {
            nOutputError = (int) ((1 - dOutputError / 5f) * 4000d);
        }

        // The three parts are added without weighting; for example, 1000 + 2400 + 2000 = 5400.
        int nTotal = nFlowRateError + nTimeError + nOutputError;

        // The score must be set before the record is filled and stored, and rawEntries must still
        // hold the samples, because the record and the upload both read them.
        liveResultRecord.setScore(nTotal);
        updateLiveResultRecord();

        uploadERecordToCloud();

        rawEntries.clear();
    }

    /**
     * Fills the record with the time now in ISO 8601 form, the raw samples, dose, shot time and
     * output, then inserts it through distinctInsert.
     */
    private void updateLiveResultRecord() {
        liveResultRecord.setRecordTime(YMDHMS.nowYMDHMS().formatISO8601());
        liveResultRecord.setRecordDataList(ERecordData.covertFromEntry(rawEntries));

        double dDoseMin = getEodeInfo().getTargetEspressoRecipe().getDoseMin();
        double dDoseMax = getEodeInfo().getTargetEspressoRecipe().getDoseMax();

        // Dose is the single value when min equals max; otherwise it is the midpoint to one
        // decimal, so 18 to 19 g gives 18.5.
        double dDose = dDoseMin == dDoseMax ? dDoseMax : getRound(((dDoseMin + dDoseMax) / 2d), 1);

        liveResultRecord.setDose(dDose);
        liveResultRecord.setETime(rawEntries.get(rawEntries.size() - 1).getX());
        // Output stored is the current reading to one decimal, while the score used the
        // accumulated gain in dTotalWeight.
        liveResultRecord.setOutput(getRound(dNowWeight, 1));
        liveResultRecord.setRecipeError(liveResultRecord.getRecipeErrorToJson(getEodeInfo().getTargetEspressoRecipe()));

        // The record passes only when the recipe error JSON is exactly "{}".
        if (liveResultRecord.getRecipeError().equalsIgnoreCase("{}")) {
            liveResultRecord.setPass(true);
        }

        getEodeInfo().getDbaERecord().distinctInsert(liveResultRecord);
    }

    /**
     * Clears all shot state before taring. The flag tells the E2 and E3 zero-weight branches that
     * this tare came from a negative reading.
     */
    private void tareMinusWeight() {
        isTareWeightMinus = true;
        initAllStatus();
        tareJimmyWeight();
    }

    /**
     * The flag is set at once, before the scale answers, and the zero-weight paths clear it.
     */
    private void tareJimmyWeight() {
        isTareWeight = true;
        BroadcastUtil.onBroadcast("emode.jimmy.tare.weight").broadcast(getContext());
    }

    private void resetJimmyTime() {
        BroadcastUtil.onBroadcast("emode.jimmy.start.count").broadcast(getContext());
    }

    /**
     * Opens the picker on the current program. Picking updates the label, selectMode and the
     * instruction text together.
     */
    private void showEModeSelectorDialog() {
        dialogPicker.setMode(selectMode.value, EModeDialogPicker.Mode.MODE_SELECTOR);
        dialogPicker.setOnTmodePickListener((value, value2, text, text2) -> {
            tvModeSelector.setText(text);

            selectMode = JimmyEMode.fromValue((int) (value));

            tvInstruction.setText(getInstructionMsg());
        });
        dialogPicker.show();
    }

    /**
     * Builds the selector label from the program name, its number and a trailing " >".
     */
    private String getModeMsg() {
        String res = parentActivity.getString(R.string.espresso_program);

        switch (selectMode) {
            case E1:
                res += " 1 >";
                break;

            case E2:
                res += " 2 >";
                break;

            case E3:
                res += " 3 >";
                break;
        }

        return res;
    }

    private String getInstructionMsg() {
        String res = "";

        switch (selectMode) {
            case E1:
                res = parentActivity.getString(R.string.emode_e1_instruction);
                break;

            case E2:
                res = parentActivity.getString(R.string.emode_e2_instruction);
                break;

            case E3:
                res = parentActivity.getString(R.string.emode_e3_instruction);
                break;
        }

        return res;
    }

    /**
     * The x axis is fixed at 0 to 35 s with 7 labels. The y axis has 3 labels: blank at 0 and
     * "(g/s)" at the top.
     */
    private void initLineChart() {
        lcResultChart.getDescription().setEnabled(false);
        lcResultChart.setPinchZoom(false);
        lcResultChart.setDrawGridBackground(false);
        lcResultChart.setTouchEnabled(true);
        lcResultChart.getAxisRight().setEnabled(false);
        lcResultChart.getLegend().setEnabled(false);
        lcResultChart.setNoDataText("");
        lcResultChart.setDescription(null);
        lcResultChart.fitScreen();

        XAxis xAxis = lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter((value, axis) -> String.valueOf((int) value).concat("s"));
        xAxis.setSpaceMax(5f);
        xAxis.setAxisMaximum(35f);
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        xAxis.setLabelCount(7, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = lcResultChart.getAxisLeft();
        leftAxis.setValueFormatter((value, axis) -> {
            String label = "";

            if (value == 0f) {
                label = "";
            } else {
                if (value == axis.mAxisMaximum) {
                    label = "(g/s)";
                } else {
                    label = String.valueOf((int) value);
                }
            }

            return label;
        });
        leftAxis.setEnabled(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12f);
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);

        initLineChartData();
    }

    /**
     * Builds the idle chart: a white base line at 1.3 g/s at every whole second from 0 to 34, and
     * the recipe's time window as a band of height 3 at 0.1 s steps. whiteETimeRange is created
     * here, so this must run before drawChart.
     */
    private void initLineChartData() {
        float fBaseX = 0f;

        lineData = new LineData();

        List<Entry> entries = new ArrayList<>();

        while (fBaseX < fXAxis) {
            entries.add(new Entry(fBaseX, 1.3f));
            fBaseX++;
        }

        whiteBaseDataSet = new LineDataSet(entries, "");
        whiteBaseDataSet.setValueTextColor(Color.TRANSPARENT);
        whiteBaseDataSet.setMode(LineDataSet.Mode.LINEAR);
        whiteBaseDataSet.setDrawCircles(false);
        whiteBaseDataSet.setDrawFilled(false);
        whiteBaseDataSet.setLineWidth(1f);
        whiteBaseDataSet.setColor(Color.WHITE, 255);
        lineData.addDataSet(whiteBaseDataSet);

        fBaseX = 0f;
        entries = new ArrayList<>();
        int nRangeStart = targetRecipeData.getETimeMin();
        int nRangeEnd = targetRecipeData.getETimeMax();

        while (fBaseX <= fXAxis) {
            if (nRangeStart == nRangeEnd) {
                if (fBaseX >= nRangeStart - 0.5f && fBaseX <= nRangeStart + 0.5f) {
                    entries.add(new Entry(fBaseX, 3f));
                }
            } else {
                if (fBaseX >= nRangeStart && fBaseX <= nRangeEnd) {
                    entries.add(new Entry(fBaseX, 3f));
                }
            }

            fBaseX += 0.1f;
        }

        whiteETimeRange = new LineDataSet(entries, "");
        whiteETimeRange.setValueTextColor(Color.TRANSPARENT);
        whiteETimeRange.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        whiteETimeRange.setDrawCircles(false);
        whiteETimeRange.setDrawFilled(true);
        whiteETimeRange.setLineWidth(0f);
        whiteETimeRange.setColor(Color.WHITE, 50);
        whiteETimeRange.setFillColor(Color.WHITE);
        whiteETimeRange.setFillAlpha(255);
        lineData.addDataSet(whiteETimeRange);

        lcResultChart.setData(lineData);
        lcResultChart.invalidate();
    }

    /**
     * Starts a fresh, not-yet-passed record for the target recipe, with an empty error object.
     */
    private void initLiveResultRecord() {
        liveResultRecord = new ERecordData();
        liveResultRecord.setJScaleId(0L);
        liveResultRecord.setERecipeId(getEodeInfo().getTargetEspressoRecipe().getId());
        liveResultRecord.setPass(false);
        liveResultRecord.setRecipeError("{}");
        liveResultRecord.setIsTraining(false);
    }

    /**
     * Puts the page back to "ready" for a new shot: clears the flags, totals, moving-average
     * buffers and chart points, redraws the idle chart and bar, and starts a new record. finalYVal
     * is set to 3 so the first continue test in handleWeight passes.
     */
    private void initAllStatus() {
        bStartProgram = false;
        bStartDraw = false;
        bFinishDraw = false;

        dTotalTime = 0.00;
        dTotalWeight = 0.00;
        weightCount = 0;
        dLastWeight = 0.00;
        dFlowRate = 0.00;
        movingAverage.clear();
        movingAverageTime.clear();

        dTempFlowRate = 0.00F;
        finalYVal = 3f;

        values.clear();
        totalValues.clear();
        allEntries.clear();
        rawEntries.clear();

        tvState.setText(R.string.ready_extraction);

        initLineChartData();

        tvWaterValue.setText("0.0 g");

        drawSeekBar();

        initLiveResultRecord();
    }

    /**
     * Rounds half up by scaling, calling Math.round and dividing back. With point 1 the factor is
     * 10, so 34.56 becomes 34.6.
     */
    private double getRound(double num, int point) {
        double plus = 10;

        if (point > 1) {
            plus = 10;

            for (int i = 0; i < point; i++) {
                plus = plus * 10;
            }
        } else {
            plus = 10;
        }

        double temp = num * plus;

        long t = Math.round(temp);

        double re = (double) t / plus;

        return re;
    }

    /**
     * Shows a progress dialog that closes by itself after 15 s. Offline, it closes at once and
     * nothing is sent; online, it posts every record field, adding recipe_error only for a failed
     * record.
     */
    private void uploadERecordToCloud() {
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        if (!NetworkManager.isConnected()) {
            NetworkManager.println_offLine_e(EspressoExtractingPage.class.getSimpleName());
            parentActivity.dismissProgressDialog();
            return;
        }

        if (liveResultRecord == null)
            return;

        HttpDef.CREATE_E_RECORD.init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("jscale_id", "" + liveResultRecord.getJScaleId())
                .addParam("erecipe_id", "" + liveResultRecord.getERecipeId())
                .addParam("record_time", liveResultRecord.getRecordTime())
                .addParam("score", "" + liveResultRecord.getScore())
                .addParam("record_data", liveResultRecord.getRecordDataListToJson())
                .addParam("dose", "" + liveResultRecord.getDose())
                .addParam("etime", "" + liveResultRecord.getETime())
                .addParam("output", "" + liveResultRecord.getOutput())
                .addParam("pass", "" + liveResultRecord.getPassInt())
                .addParamIf(!liveResultRecord.isPass(), "recipe_error", liveResultRecord.getRecipeError())
                .addParam("is_training", "" + liveResultRecord.getIsTrainingInt())
                .addParam("longitude", "" + LocationTrackerManager.getInstance().getLongitude())
                .addParam("latitude", "" + LocationTrackerManager.getInstance().getLatitude())
                .request((response, responseObj) -> {
                    // The reply only closes the dialog and is logged; nothing on the page changes.
                    parentActivity.dismissProgressDialog();

                    if (response == null || response.isEmpty() || responseObj == null) {
                        LogUtil.e(EspressoExtractingPage.class, " response is null or empty.");
                        return;
                    }

                    String logTag = HttpDef.CREATE_E_RECORD.getTag();
                    LogUtil.d(EspressoExtractingPage.class, logTag + " response = " + response);
                });
    }

    /**
     * Recipe and record storage come from a shared holder instance, not from this page.
     */
    private EModeInfo getEodeInfo() {
        return EModeDataHodor.getInstance().getEModeInfo();
    }

    /**
     * Leaving the page confirms and goes back; staying only closes the dialog.
     */
    private void checkLeaveDialog() {
        m_dialog = new IOSAlertDialog(parentActivity, parentActivity.getString(R.string.confirm_action)
                , parentActivity.getString(R.string.confirm_leave_espresso)
                , parentActivity.getString(R.string.confirm_leave)
                , parentActivity.getString(R.string.confirm_stay));

        m_dialog.show(new IOSAlertDialog.OnClickEvent() {
            @Override
            public void confirm() {
                back2Previous();
                m_dialog.dismiss();
            }

            @Override
            public void cancel() {
                m_dialog.dismiss();
            }
        });
    }

    private void back2Previous() {
        EModePageChanger.previousPage(getContext());
    }
}
