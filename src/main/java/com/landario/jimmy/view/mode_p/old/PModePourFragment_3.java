/*
 * Drives a guided pour-over session on a connected scale. Each scale reading arrives in
 * onJimmyInfoUpdate, is logged with a timestamp, and is turned into a grams-per-second flow rate.
 * It then feeds a state machine that tares the scale, waits for the first pour, and walks through
 * the recipe's program steps: pour steps advance when the weight reaches a running cumulative
 * target, and pause steps advance on a countdown. When the steps run out or Done is pressed,
 * gameEnd logs the series and, if enough data exists, uploads the brew or stores it locally, then
 * passes a built recipe to the recipe-content screen through static fields. resetGame runs on
 * every resume and must precede readings, since it loads recipe settings from other fragments'
 * static fields and sets gameStart; a pulse thread started alongside it watches the scale
 * connection.
 */
package com.landario.jimmy.view.mode_p.old;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.WaterVolStep;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecordTModelManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.FlowRecord;
import com.landario.jimmy.model.ModelPModeProgram;
import com.landario.jimmy.model.WeightRecord;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.tool.ValsavoTools;
import com.landario.jimmy.tool.JimmyTools;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_t.TModeFinishedFragment_5;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.S;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class PModePourFragment_3 extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PModePourFragment_3";

    private PieChart m_pcPieChart;
    private LinearLayout m_llvBack, m_llvDone, m_llWaterProgress, m_llPause;
    private TextView m_tvDone, m_tvTitle, m_tvTitleSmall, m_tvSubTitle, m_tvPauseSecond;
    private TextView m_tvCumulativeWater;
    private TextView currentFlowRateLabel, targetFlowRateLabel, m_tvTooFast, m_tvTooSlow;
    private SeekBar m_skbScoreProgress;
    CountDownTimer pauseCountdownTimer;
    /**
     * Duration in milliseconds of each seek-bar progress animation started by
     * updateSeekBarProgress.
     */
    private final long FREQENCY_UPDATE_SEEK_BAR = 100;



    private WaterVolStep m_waterVolStep = new WaterVolStep();
    JimmyInfo.JimmyState jimmyState = JimmyInfo.JimmyState.NotDefined;
    /**
     * Session phase: DEFAULT waits for the tare to read zero, INITIALIZED waits for the first
     * water, STARTED tracks steps by weight, END is set by gameEnd.
     */
    POUR_GAME_STATE pourState = POUR_GAME_STATE.DEFAULT;

    /**
     * Wall-clock millis of the first reading after the pour started; zero means not yet set, and
     * every record time is seconds elapsed since this value.
     */
    long startTimestamp = 0;
    /**
     * Series collected during STARTED: flow rate and target flow are added on alternate readings,
     * weight on every reading; gameEnd logs them and the upload path encodes them.
     */
    ArrayList<FlowRecord> flowRateRecord = new ArrayList<FlowRecord>();
    ArrayList<WeightRecord> volumeRecord = new ArrayList<WeightRecord>();
    ArrayList<WeightRecord> targetRecord = new ArrayList<WeightRecord>();

    double lastJimmyWeight = 0;
    /**
     * Maps reading index to a (timestamp ms, grams) pair; weightIndex is the next index to write
     * and only resets in resetGame.
     */
    Hashtable<Integer, Pair> weightDictionary = new Hashtable<Integer, Pair>();
    int weightIndex = 0, pourStep = 0;
    /**
     * Cumulative weight at the end of each program step, keyed by step index, so step targets are
     * absolute scale readings rather than per-step amounts.
     */
    Hashtable<Integer, Double> pourStepWeights = new Hashtable<Integer, Double>();

    double beanWeight = 0;
    /**
     * Defaults only; resetGame replaces these four values with the settings held by
     * PModeRecipeFragment_2a.
     */
    double ratio = 15;
    double water = 0;
    double temperature = 90;
    String recipeDefaultName = "";
    ArrayList<ModelPModeProgram> ProgramRecipeList = new ArrayList<ModelPModeProgram>();

    /**
     * Gate for readings and step switching: true from the end of resetGame until onPause.
     */
    boolean gameStart = false;
    /**
     * Counts nonzero readings while taring so the tare command is sent on every fourth one rather
     * than on each reading.
     */
    int sendZeroSlower = 0;
    double currentStepWeight = 0, currentStepTargetWeight = 0;
    /**
     * Ring buffer of the last five flow rates in slots 0 to 4; pastFiveFlowRateIndex is the next
     * slot to overwrite.
     */
    Hashtable<Integer, Double> pastFiveFlowRate = new Hashtable<>();
    int pastFiveFlowRateIndex = 0;
    /**
     * Flips on each updateFlowRate call, so labels, colours, the seek bar and the flow records
     * refresh on every other reading.
     */
    boolean timeToUpdateFlowRate = true;

    /**
     * Binds the layout's views; several methods test some of these for null because readings can
     * arrive before this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pmode_pour, container, false);

        m_pcPieChart = (PieChart) view.findViewById(R.id.fragment_pmode_pour_pie_chart_pc);
        m_llvBack = (LinearLayout) view.findViewById(R.id.fragment_pmode_pour_back_llv);
        m_llvDone = (LinearLayout) view.findViewById(R.id.fragment_pmode_pour_done_llv);
        m_llWaterProgress = (LinearLayout) view.findViewById(R.id.fragment_pmode_pour_water_progress_llv);
        m_llPause = (LinearLayout) view.findViewById(R.id.fragment_pmode_pour_scheduled_sec_llv);
        m_tvDone = (TextView) view.findViewById(R.id.fragment_pmode_pour_done_tv);
        m_tvTitle = (TextView) view.findViewById(R.id.fragment_pmode_pour_title_tv);
        m_tvTitleSmall = (TextView) view.findViewById(R.id.fragment_pmode_pour_title_small_tv);
        m_tvSubTitle = (TextView) view.findViewById(R.id.fragment_pmode_pour_sub_title_tv);
        m_tvCumulativeWater = (TextView) view.findViewById(R.id.fragment_pmode_pour_cumulative_water_tv);
        m_tvPauseSecond = (TextView) view.findViewById(R.id.fragment_pmode_pour_scheduled_sec_tv);
        currentFlowRateLabel = (TextView) view.findViewById(R.id.fragment_pmode_pour_water_speed_tv);
        targetFlowRateLabel = (TextView) view.findViewById(R.id.fragment_pmode_pour_target_flow_rate_tv);
        m_tvTooFast = (TextView) view.findViewById(R.id.fragment_pmode_pour_fast_tv);
        m_tvTooSlow = (TextView) view.findViewById(R.id.fragment_pmode_pour_slow_tv);
        m_skbScoreProgress = (SeekBar) view.findViewById(R.id.fragment_pmode_pour_target_water_state_progress_skb);

        m_llvBack.setOnClickListener(this);
        m_llvDone.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        OrangeLogger.debugLifecycle(TAG, "onResume");

        // Each resume starts a fresh session from the current recipe settings before the pulse
        // thread is considered.
        resetGame();


        // The flag stops a second polling thread from starting while the previous one is still
        // marked alive.
        if (pulseAlive == false) {

            OrangeLogger.debug("pulse thread re-start");

            new Thread(runnable).start();
            pulseAlive = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        OrangeLogger.debugLifecycle(TAG, "onPause");
        // Stops the state machine from reacting to readings and cancels any pause countdown so its
        // onFinish cannot advance steps in the background.
        gameStart = false;
        if (pauseCountdownTimer != null) {
            pauseCountdownTimer.cancel();
            pauseCountdownTimer = null;
        }

        OrangeLogger.debug("onPause, pulse thread kill");
        // The pulse loop checks this flag on each pass, so the thread exits after at most one more
        // sleep interval.
        pulseAlive = false;
    }

    /**
     * Draws a two-slice donut showing progress within the current step: rate is a fraction clamped
     * to 0..1, so 0.467 draws 46.7 percent blue and 53.3 percent gray; the chart is fully restyled
     * on every call.
     */
    private void updateChartData(double rate) {
        if (m_pcPieChart == null) {
            return;
        }


        List<PieEntry> entries = new ArrayList<>();

        float completedPercentage = 0;
        // Non-positive and NaN rates fall through to 0 percent; rates above 1 are capped at 100
        // percent.
        if (rate > 0) {
            if (rate > 1.0) {
                completedPercentage = 100f;
            } else {
                completedPercentage = (float) rate * 100f;
            }
        }
        float uncompletedPercentage = 100f - completedPercentage;


        entries.add(new PieEntry(completedPercentage, "completed"));
        entries.add(new PieEntry(uncompletedPercentage, "uncompleted"));

        PieDataSet dataSet = new PieDataSet(entries, "Label");

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.jimmyBlue));
        colors.add(getResources().getColor(R.color.buttonGray));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);


        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        m_pcPieChart.setHoleColor(Color.BLACK);
        m_pcPieChart.setHoleRadius(80);
        m_pcPieChart.setData(data);

        Legend leg = m_pcPieChart.getLegend();
        leg.setEnabled(false);

        m_pcPieChart.setTouchEnabled(false);
        m_pcPieChart.setTransparentCircleColor(Color.WHITE);
        m_pcPieChart.setDrawCenterText(false);
        m_pcPieChart.setDrawHoleEnabled(true);
        m_pcPieChart.setDrawEntryLabels(false);
        Description des = m_pcPieChart.getDescription();
        des.setEnabled(false);


        m_pcPieChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Back returns to the recipe list without ending the session; Done ends it as forced,
        // which still uploads if enough data was recorded.
        switch (v.getId()) {

            case R.id.fragment_pmode_pour_back_llv:
                getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_LIST);

                break;
            case R.id.fragment_pmode_pour_done_llv:
                gameEnd(true);

                break;
        }
    }


    private enum POUR_GAME_STATE {
        DEFAULT, INITIALIZED, STARTED, END
    }

    /**
     * Clears all per-session series and counters and reloads the recipe; onResume is its only
     * caller.
     */
    private void resetGame() {
        OrangeLogger.debugPour("resetGame");

        pourState = POUR_GAME_STATE.DEFAULT;
        jimmyState = JimmyInfo.JimmyState.NotDefined;

        startTimestamp = 0;
        flowRateRecord = new ArrayList<FlowRecord>();
        volumeRecord = new ArrayList<WeightRecord>();
        targetRecord = new ArrayList<WeightRecord>();

        weightDictionary = new Hashtable<Integer, Pair>();
        lastJimmyWeight = 0;
        weightIndex = 0;
        pourStep = 0;

        beanWeight = PModeRecipeFragment_2a.newRecipeBeanWeight;
        ratio = PModeRecipeFragment_2a.newRecipeRatio;
        water = PModeRecipeFragment_2a.newRecipeWaterVolume;
        temperature = PModeRecipeFragment_2a.newRecipeTemperature;
        recipeDefaultName = PModeRecipeFragment_2a.newRecipeName;
        // The program list is shared by reference with PModeProcessSettingFragment_4, not copied.
        ProgramRecipeList = PModeProcessSettingFragment_4.m_modelPrograms;

        if (m_skbScoreProgress != null) {
            // Sizes the seek bar before any step starts; switchPourState later resizes it to 20
            // times each pour step's flow rate.
            m_skbScoreProgress.setMax((int) (getNextTargetFlowRate() * 20));
        }

        pourStepWeights = new Hashtable<Integer, Double>();
        // Running sum of step ratio times bean weight: with 15 g of beans and step ratios 3, 5 and
        // 7, the targets for steps 0, 1 and 2 are 45, 120 and 225 g.
        double w = 0;
        for (int i = 0, len = ProgramRecipeList.size(); i < len; i++) {
            w += ProgramRecipeList.get(i).getRatio() * beanWeight;
            pourStepWeights.put(i, w);
        }

        updateChartData(0);
        // Readings are accepted only after this point.
        gameStart = true;

    }

    /**
     * Handles one scale reading. The weight is logged and the flow rate updated before the state
     * machine runs, so flow labels refresh in every phase.
     */
    public void onJimmyInfoUpdate(JimmyInfo info) {

        if (!isAdded()) return;

        if (gameStart == false) {
            return;
        }
		

        jimmyState = info.getJimmyState();
        lastJimmyWeight = info.getWeightInGram();
        recordWeight(info);
        updateFlowRate(calculateFlowRate());

        // Readings that arrive before the view is inflated are still recorded but skip the weight
        // label and all state changes.
        if (m_tvCumulativeWater == null) return;

        m_tvCumulativeWater.setText(String.format("%.1f ml", info.getWeightInGram()));
        switch (pourState) {
            case DEFAULT:

                // Taring phase: nonzero readings send a tare on the 1st, 5th, 9th and so on, and
                // only a reading of exactly zero moves on.
                if (info.getWeightInGram() != 0) {

                    if (sendZeroSlower % 4 == 0) {
                        getParentActivity().sendTareCommand();
                    }

                    sendZeroSlower++;
                } else {
                    pourState = POUR_GAME_STATE.INITIALIZED;
                }
                break;
            case INITIALIZED:
                // More than half a gram on the freshly tared scale counts as the start of pouring
                // and enters step 0.
                if (info.getWeightInGram() > 0.5) {
                    pourState = POUR_GAME_STATE.STARTED;
                    OrangeLogger.debugPour("Pour started ");

                    switchPourState(0);
                }
                break;
            case STARTED:


                // Guards the list lookup below when pourStep is not a valid step index.
                if (pourStep >= ProgramRecipeList.size()) {
                    OrangeLogger.debugPour("Pour complete (2)");



                    return;
                }

                // Pause steps are advanced by the countdown timer, not by weight, so readings are
                // ignored while one is current.
                if (ProgramRecipeList.get(pourStep).getPauseTime() > 0)
                    break;
                tickPourState(info);

                break;
            case END:

                if (pourStep >= ProgramRecipeList.size()) {
                    OrangeLogger.debugPour("Pour complete (3)");
                    return;
                }
                break;
        }
    }

    /**
     * Enters step newStep, or ends the session when newStep is past the last step. Pause steps
     * show the countdown panel and start a timer that calls back here with the next step; pour
     * steps show the progress panel, load the step's cumulative target and clear the chart.
     */
    private void switchPourState(int newStep) {

        if (gameStart == false)
            return;

        OrangeLogger.debugPour("switchPourState: " + newStep);
        if (newStep >= ProgramRecipeList.size()) {
            gameEnd(false);
            return;
        }
        pourStep = newStep;

        final ModelPModeProgram program = ProgramRecipeList.get(pourStep);

        if (program.getPauseTime() > 0) {
            m_llPause.setVisibility(View.VISIBLE);
            m_llWaterProgress.setVisibility(View.GONE);
            m_tvSubTitle.setText(getString(R.string.pause));

            // Only one countdown may run, because a leftover timer would advance the steps a
            // second time.
            if (pauseCountdownTimer != null) {
                pauseCountdownTimer.cancel();
                pauseCountdownTimer = null;
            }

            // Timer length is pauseTime seconds converted to milliseconds; each one-second tick
            // shows the remaining whole seconds, and onFinish enters the following step.
            pauseCountdownTimer = new CountDownTimer((int) ((program.getPauseTime() * 1000)), 1000) {
                @Override
                public void onTick(long l) {
                    m_tvPauseSecond.setText(String.format("%d", l / 1000));
                }

                @Override
                public void onFinish() {
                    switchPourState(pourStep + 1);
                }
            }.start();

        } else {
            m_llPause.setVisibility(View.GONE);
            m_llWaterProgress.setVisibility(View.VISIBLE);

            // Absolute weight at which this step ends, taken from the running sums built in
            // resetGame.
            currentStepTargetWeight = pourStepWeights.get(pourStep);
            OrangeLogger.debugPour("currentStepTargetWeight: " + currentStepTargetWeight + ", flow rate = " + program.getFlowRate());
            currentStepWeight = 0;
            updateChartData(0);

            // Numbers pour steps by counting non-pause steps up to and including this one, so with
            // steps pour, pause, pour the third step is labelled Pour 2.
            int validHoldingStep = 0;
            if (ProgramRecipeList.size() > 0) {
                for (int j = 0; j <= pourStep; j++) {
                    if (!ProgramRecipeList.get(j).isPause())
                        validHoldingStep++;
                }
            }
            m_tvSubTitle.setText(getString(R.string.pour) + " " + validHoldingStep);
            // The max is twice the ten-times scale used for progress, which puts the target flow
            // at mid-bar: a 4 g/s target gives max 80, and 4 g/s reads 40.
            m_skbScoreProgress.setMax((int) (program.getFlowRate() * 20));
        }
    }

    /**
     * Advances when the reading reaches the step target; otherwise it charts the fraction of this
     * step's own amount already poured. With a previous target of 45 g, a step target of 120 g and
     * a reading of 80 g, (80-45)/(120-45) gives about 0.47.
     */
    private void tickPourState(JimmyInfo info) {
        double step_target = currentStepTargetWeight;

        double lastStepTarget = 0;
        if (pourStep > 0 && pourStepWeights.containsKey(pourStep - 1)) {
            lastStepTarget = pourStepWeights.get(pourStep - 1);
        }
        // Reaching the target moves on even when the next step is a pause, and the chart is then
        // cleared for the new step.
        if (info.getWeightInGram() >= currentStepTargetWeight) {
            switchPourState(pourStep + 1);
            updateChartData(0);
        } else {
            double stepW = info.getWeightInGram() - lastStepTarget;
            double stepT = step_target - lastStepTarget;

            OrangeLogger.debugPour(String.format("step percent: %.1f / %.1f", stepW, stepT));
            updateChartData(stepW / stepT);
        }
    }


    /**
     * Appends the reading under the next index with the current wall-clock time; past 1000
     * readings it removes the entry 1000 places back, which keeps the map bounded while
     * calculateFlowRate reads only the latest 20.
     */
    private void recordWeight(JimmyInfo info) {
        long now = System.currentTimeMillis();
        weightDictionary.put(weightIndex, new Pair<Long, Double>(now, info.getWeightInGram()));
        weightIndex++;

        if (weightIndex > 1000) {
            weightDictionary.remove(weightIndex - 1000);
        }
    }

    /**
     * Returns grams per second between the reading 19 positions back and the newest one, or 0
     * until 20 readings exist. For example, 100 g followed by 110 g two seconds later gives
     * 1000*10/2000 = 5 g/s.
     */
    private double calculateFlowRate() {

        double flow = 0.0;
        if (weightIndex < 20) {
            return flow;
        }

        int index2 = weightIndex - 1, index1 = weightIndex - 20;
        Pair p1 = weightDictionary.get(index1), p2 = weightDictionary.get(index2);
        double w1 = (double) p1.second, w2 = (double) p2.second;
        long t1 = (long) p1.first, t2 = (long) p2.first;
        flow = 1000 * (w2 - w1) / (t2 - t1);

        // Each computed rate also goes into the five-slot ring buffer.
        saveFlowRate(flow);
        OrangeLogger.debugPour("flow rate = " + flow);
        return flow;
    }

    /**
     * Writes to slot pastFiveFlowRateIndex, then wraps the index from 5 back to 0.
     */
    private void saveFlowRate(double flowRate) {

        pastFiveFlowRate.put(pastFiveFlowRateIndex, flowRate);
        pastFiveFlowRateIndex++;
        if (pastFiveFlowRateIndex == 5) {
            pastFiveFlowRateIndex = 0;
        }

    }

    /**
     * Records series and refreshes flow indicators for one reading, and does nothing unless the
     * activity reports the pour screen active. Weight is logged on every STARTED reading; target
     * and flow records, labels, colours and the seek bar change only on alternate calls.
     */
    private void updateFlowRate(double flowRate) {

        boolean active = getParentActivity().isPourFragmentActive();
        if (!active)
            return;


        long now = System.currentTimeMillis();
        if (pourState == POUR_GAME_STATE.STARTED) {
            // The first STARTED reading fixes time zero for all three series.
            if (startTimestamp == 0) {
                startTimestamp = now;
            }
            double timeElapsed = (now - startTimestamp);
            volumeRecord.add(new WeightRecord(timeElapsed / 1000.0, lastJimmyWeight));
        }

        if (timeToUpdateFlowRate) {
            timeToUpdateFlowRate = false;

            double target = getTargetFlowRate();


            if (pourState == POUR_GAME_STATE.STARTED) {
                if (startTimestamp == 0) {
                    startTimestamp = now;
                }
                double timeElapsed = (now - startTimestamp);
                flowRateRecord.add(new FlowRecord((timeElapsed / 1000.0), flowRate));

                targetRecord.add(new WeightRecord(timeElapsed / 1000.0, target));
            }

            if (currentFlowRateLabel != null) {
                currentFlowRateLabel.setText(String.format("%.0f", flowRate));
            }

            // A zero target means there is no flow to compare against, which happens past the last
            // step or on a step whose flow rate is zero.
            if (target > 0) {

                if (targetFlowRateLabel != null) {
                    targetFlowRateLabel.setText(String.format("%.0f", target));
                }

                // Colour bands by actual minus target flow in g/s: 6 or more below is too slow
                // (orange), 6 or more above is too fast (red), within 0.5 is blue, within 1.5 is
                // green, and anything else is light blue. With a 5 g/s target, 12 g/s is red, 6
                // g/s green and 8 g/s light blue.
                double diff = flowRate - target;

                // Animations need the labels; without a view the seek bar is also left unchanged.
                if (m_tvTooFast == null) {
                    OrangeLogger.err("Warning, view not created. Abort following animations");
                    return;
                }

                // The branches are checked in this order, so the wide bands are tested first and
                // differences between 1.5 and 6 fall to the final branch.
                if (diff <= -6) {

                    m_tvTooFast.setTextColor(Color.WHITE);
                    m_tvTooSlow.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_orange));
                    setTextEnlargeAnim(m_tvTooSlow, 1.5f, 500);

                    currentFlowRateLabel.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_orange));
                    m_skbScoreProgress.setThumb(
                            getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_orange)
                    );
                } else if (diff >= 6) {

                    m_tvTooSlow.setTextColor(Color.WHITE);
                    m_tvTooFast.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_red));
                    setTextEnlargeAnim(m_tvTooFast, 1.5f, 500);

                    currentFlowRateLabel.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_red));
                    m_skbScoreProgress.setThumb(
                            getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_red)
                    );
                } else if (diff < 0.5 && diff > -0.5) {

                    m_tvTooFast.setTextColor(Color.WHITE);
                    m_tvTooSlow.setTextColor(Color.WHITE);
                    currentFlowRateLabel.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_blue));
                    m_skbScoreProgress.setThumb(
                            getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_blue)
                    );
                } else if (diff < 1.5 && diff > -1.5) {
                    m_tvTooSlow.setTextColor(Color.WHITE);
                    m_tvTooFast.setTextColor(Color.WHITE);
                    currentFlowRateLabel.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_green));
                    m_skbScoreProgress.setThumb(
                            getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_green)
                    );
                } else {

                    m_tvTooSlow.setTextColor(Color.WHITE);
                    m_tvTooFast.setTextColor(Color.WHITE);
                    currentFlowRateLabel.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_light_blue));
                    m_skbScoreProgress.setThumb(
                            getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_light_blue)
                    );
                }
                updateSeekBarProgress(flowRate);

            } else {
                if (targetFlowRateLabel != null) {
                    // Shows the following step's flow rate instead, or 0 when no step follows.
                    targetFlowRateLabel.setText(String.format("%.0f", getNextTargetFlowRate()));
                }

            }

        } else {
            timeToUpdateFlowRate = true;
        }

    }

    /**
     * Flow rate of the current step, or 0 when pourStep is not below the program size; that error
     * is logged only once the view exists.
     */
    double getTargetFlowRate() {

        if (pourStep < ProgramRecipeList.size()) {
            return ProgramRecipeList.get(pourStep).getFlowRate();
        } else {
            if (viewCreated()) {
                OrangeLogger.err("getTargetFlowRate = 0");
            }
            return 0;
        }
    }

    /**
     * Flow rate of the step after pourStep, or 0 when pourStep is the last step or later,
     * including for an empty program.
     */
    double getNextTargetFlowRate() {

        if (pourStep < ProgramRecipeList.size() - 1) {
            return ProgramRecipeList.get(pourStep + 1).getFlowRate();
        } else {
            return 0;
        }
    }

    /**
     * Uses the Back button reference as the marker that onCreateView has run.
     */
    private boolean viewCreated() {
        return m_llvBack != null;
    }

    /**
     * Scales the view up to toScaleXYTime and back to 1 along a path, with scaleX taken from the
     * path's x and scaleY from its y, over during milliseconds.
     */
    private void setTextEnlargeAnim(TextView tv, float toScaleXYTime, int during) {
        Path path = new Path();
        path.moveTo(1, 1);
        path.lineTo(toScaleXYTime, toScaleXYTime);
        path.lineTo(1, 1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv, "scaleX", "scaleY", path);
        animator.setDuration(during).start();
    }

    /**
     * Animates progress from its current value to ten times the flow rate; rates below 1 g/s,
     * negative ones included, target 0.
     */
    private void updateSeekBarProgress(double flowRate) {
        ValueAnimator animator = ValueAnimator.ofInt(
                m_skbScoreProgress.getProgress(),
                (flowRate < 1) ? 0 : (int) (flowRate * 10)
        );
        animator.setDuration(FREQENCY_UPDATE_SEEK_BAR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                m_skbScoreProgress.setProgress(value);
            }
        });
        animator.start();
    }

    /**
     * Marks the session ended and cancels any countdown so it cannot call switchPourState again,
     * then logs both series. It uploads only when the final weight is above 1 g and more than ten
     * flow records exist; force changes only the log line.
     */
    private void gameEnd(boolean force) {
        pourState = POUR_GAME_STATE.END;
        if (pauseCountdownTimer != null) {
            pauseCountdownTimer.cancel();
            pauseCountdownTimer = null;
        }
        OrangeLogger.debugPour("Pour complete. Force? " + force);

        OrangeLogger.debugPour("************* volumeRecord **************");
        for (WeightRecord r : volumeRecord) {
            OrangeLogger.debugPour(r.t + " , " + r.w);
        }

        OrangeLogger.debugPour("************* flowRateRecord **************");
        for (FlowRecord r : flowRateRecord) {
            OrangeLogger.debugPour(r.t + " , " + r.f);
        }

        if (lastJimmyWeight > 1 && flowRateRecord.size() > 10) {
            uploadRecordToCloud();
        }
    }


    /**
     * Builds a brew record from the weight series. With no network the record is saved locally
     * only; otherwise it is posted, and the response callback stores the server's record, builds a
     * recipe from this session and opens the recipe-content screen.
     */
    private void uploadRecordToCloud() {

        OrangeLogger.debugApi("uploadRecordToCloud");
        getParentActivity().showProgressDialog();
        // Brew duration is the elapsed seconds of the last flow record; the size check in gameEnd
        // ensures the list is non-empty here.
        double dripTime = flowRateRecord.get(flowRateRecord.size() - 1).t;

        OrangeLogger.debugPour("dripTime: " + dripTime);

        ModelJRecord m = new ModelJRecord();
        m.setMode(ModelJRecord.JScaleMode.P_MODE_DESIGN);
        m.setId(YMDHMS.timeStamp());
        m.setCreated_time(YMDHMS.nowYMDHMS());
        m.setUpdated_time(YMDHMS.nowYMDHMS());
        m.setTime2(dripTime);
        m.setState(ModelJRecord.EState.DEFAULT_STATE);
        m.setMode(ModelJRecord.JScaleMode.P_MODE_DESIGN);
        RecordData data = m.getRecordData();

        // The record's data is rebuilt from every logged weight sample as (seconds, grams) pairs.
        data.clear();
        for (WeightRecord r : this.volumeRecord) {
            data.add(r.t, r.w);
        }
        m.setRecordData(data);

        if (!NetworkManager.isConnected()) {
            NetworkManager.println_offLine_e(TModeFinishedFragment_5.class.getSimpleName());
            m.setId(YMDHMS.timeStamp());
            insertJRecordToDB(m);
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
            return;
        }

        OrangeLogger.debugApi("uploadRecordToCloud m.getRecordData().getPModeWater() = " + m.getRecordData().getPModeWater());
        OrangeLogger.debugApi("uploadRecordToCloud record_data = " + m.getRecordData().datas());

        m.println("CHANNEL_API");
        double latitude = LocationTrackerManager.getInstance().getLatitude();
        double longitude = LocationTrackerManager.getInstance().getLongitude();

        HttpDef.CREATE_J_RECORD
                .post()
                .requestInBackground()
                .responseOnMainThread(getParentActivity())
                .timeout(S.SEC_15)
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("water", "" + m.getRecordData().getPModeWater())
                .addParam("jscale_id", "0")
                .addParam("jrecipe_id", "0")
                .addParam("name", PModeRecipeFragment_2a.newRecipeName)
                .addParam("is_standard", m.getStrStd())
                .addParam("score", "" + m.getScore())
                .addParam("mode", "" + m.getMode().id())
                .addParam("record_time", m.getCreated_time().formatISO8601())
                .addParam("time1", "0")
                .addParam("time2", "" + m.getTime2())
                .addParam("training_data", m.getTrainingData().datas())
                .addParam("record_data", m.getRecordData().datas())
                .addParam("longitude", "" + longitude)
                .addParam("latitude", "" + latitude)
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String strResp, JSONObject jsObjResp) {

                        // The progress dialog is dismissed whatever the outcome.
                        getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);

                        // An empty reply falls back to local storage, as on the offline path.
                        if (strResp == null || strResp.isEmpty()) {
                            OrangeLogger.errorApi(HttpDef.CREATE_J_RECORD.getTag() + " response == null or Empty");
                            m.setId(YMDHMS.timeStamp());
                            insertJRecordToDB(m);
                            return;
                        }

                        boolean success = Opt.ofJson(jsObjResp, "success").parseToBoolean().get();
                        // A reply flagged unsuccessful is only logged, and no recipe screen opens.
                        if (!success) {
                            OrangeLogger.errorApi(HttpDef.CREATE_J_RECORD.getTag() + " Http Success = false , response = " + strResp);
                            return;
                        }

                        OrangeLogger.debugApi(HttpDef.CREATE_J_RECORD.getTag() + " response = " + strResp);

                        ModelJRecord model = ModelJRecord.decodeJSON(Opt.ofJson(jsObjResp, "result").toJsonObj().get());

                        JRecordDBA jRecordDBA = JRecordDBA.open(getParentActivity());
                        jRecordDBA.insert(model);
                        JRecordTModelManager.addModel(model);

                        // The weight series is expected to start at time zero, so a positive first
                        // time is reset to 0 before encoding.
                        if (volumeRecord.size() > 0 && volumeRecord.get(0).t > 0) {
                            OrangeLogger.debugPour("   error first record found: time = " + volumeRecord.get(0).t);
                            volumeRecord.get(0).t = 0;
                        }

                        String recordJson = WeightRecord.encodeWeightRecordList(volumeRecord);
                        OrangeLogger.debugPour("recordJson: " + recordJson);

                        double time2 = flowRateRecord.get(flowRateRecord.size() - 1).t;
                        String recipeJson = JimmyTools.encodeProgramRecipe(ProgramRecipeList);
                        OrangeLogger.debugPour("recipeJson: " + recipeJson);
                        // The recipe's timestamps come from the session start time, not from the
                        // upload time.
                        String created_at = ValsavoTools.getDateString8601(startTimestamp);

                        ModelJRecipe recipe = new ModelJRecipe();
                        recipe.setWater(model.getRecordData().getPModeWater());
                        recipe.setTime1(0);
                        recipe.setTime2(time2);
                        recipe.bean_gram = beanWeight;
                        recipe.bean_degree = 0;
                        recipe.ratio = ratio;
                        recipe.temperature = temperature;
                        recipe.pressure = 0;
                        recipe.flow_data = flowRateRecord;
                        recipe.record_data = volumeRecord;
                        recipe.recipe_data = ProgramRecipeList;
                        recipe.grinder = "";
                        recipe.name = PModeRecipeFragment_2a.newRecipeName;
                        recipe.note = "";
                        recipe.created_at = created_at;
                        recipe.updated_at = created_at;

                        // The recipe is handed over through static fields, so they must be set
                        // before switching to the content view.
                        PModeRecipeContentFragment_5.editingRecipe = recipe;
                        PModeRecipeContentFragment_5.recipeContentType = PModeRecipeContentFragment_5.PModeRecipeContentType.SAVE;
                        getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_CONTENT);

                    }
                });
    }


    /**
     * Saves the record to the local database and adds it to the in-memory record manager.
     */
    public void insertJRecordToDB(ModelJRecord m) {
        JRecordDBA jrDBA = JRecordDBA.open(getParentActivity());
        jrDBA.insert(m);
        JRecordTModelManager.addModel(m);
    }



    /**
     * Loop flag for the pulse thread: onResume sets it true when a thread starts, and onPause sets
     * it false to stop the thread.
     */
    boolean pulseAlive = false;
    final int PUSLE_INTERVAL_MS = 1000;

    // Polls the scale connection once per interval while the pour screen is active
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each pass checks the connection, then sleeps PUSLE_INTERVAL_MS; an interrupt is
            // printed and the loop carries on while the flag stays true.
            while (pulseAlive) {
                try {
                    OrangeLogger.debug("pulse thread tick");
                    if (!getParentActivity().isJimmyConnected()) {
                        OrangeLogger.debug("detect jimmy disconnected");

                        // UI work must run on the main thread, so the disconnect is posted to
                        // mHandler; one message is sent per interval for as long as the scale
                        // stays disconnected.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("JIMMY_DISCONNECT", true);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                    Thread.sleep(PUSLE_INTERVAL_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Runs on the main looper; a disconnect message returns to the recipe list and opens the
     * device screen with AFTER_CONNECTION_FINISH_PAGE set.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            OrangeLogger.debug("got message");
            Bundle bundle = msg.getData();
            boolean disconnect = bundle.getBoolean("JIMMY_DISCONNECT");

            if (disconnect) {
                OrangeLogger.debug("got jimmy disconnected");
                getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_LIST);
                getParentActivity().getActManager()
                        .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                        .start(DevicesActivity.class)
                        .retrieve()
                ;

            } else {
                OrangeLogger.debug("resolve jimmy disconnected failed");
            }

        }

    };

    /**
     * All parent-activity calls go through the activity's static instance, not the fragment's
     * attached context.
     */
    private PModeActivity getParentActivity() {
        return PModeActivity.getInstance();
    }
    
}
