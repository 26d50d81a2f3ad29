/*
 * Runs a free-style pour session. Each scale reading passed to onJimmyInfoUpdate is timestamped
 * into a sliding window and turned into a flow rate. The flow rate drives a state machine that
 * tares the scale, waits for water, switches between pour and pause, and ends when the recipe's
 * water target is reached or Done is tapped. Recipe inputs come from static fields of
 * PModeRecipeFragment_2a, which resetGame reads again on every resume. After a successful upload
 * of the logged samples, they become a ModelJRecipe handed to PModeRecipeContentFragment_5 through
 * its static fields. A background pulse thread checks the scale connection each second and sends
 * the user to the device screen when it is lost.
 */
package com.landario.jimmy.view.mode_p.old;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecordTModelManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.FlowRecord;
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
import java.util.Locale;

import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * P 模式 (自由模式) 的頁面
 */
public class PModeFreeStyleFragment_2b extends BaseFragment implements View.OnClickListener {

    /**
     * Used only as the tag for the lifecycle log in onResume.
     */
    private static final String TAG = "PModeFreeStyleFragment_2b";

    /* State Machine */
    private enum POUR_FREEHAND_STATE
    {
        /**
         * DEFAULT waits for a zero (tared) reading and INITIALIZED waits for more than 0.5 g.
         * POURING and PAUSING alternate on flow rate, and END is set only by gameEnd.
         */
        DEFAULT, INITIALIZED, POURING, PAUSING, END
    }

    /* Recipe */
    // Pour
    POUR_FREEHAND_STATE pourState = POUR_FREEHAND_STATE.DEFAULT;
    /**
     * Zero means no sample has been logged yet. The first logged sample stores its wall-clock time
     * here, so every logged time is an offset from it.
     */
    long                startTimestamp = 0;
    /**
     * Appended in updateFlowRate on every other reading, and only while POURING or PAUSING. Times
     * are in seconds from startTimestamp.
     */
    ArrayList<FlowRecord>   flowRateRecord = new ArrayList<FlowRecord>();
    ArrayList<WeightRecord> volumeRecord = new ArrayList<WeightRecord>();
    /**
     * Gets the same sample times as the two lists above, but in milliseconds, with a weight of
     * 0.0.
     */
    ArrayList<WeightRecord> targetRecord = new ArrayList<WeightRecord>();

    /**
     * Replaced by the scale state of each processed reading and reset to NotDefined by resetGame.
     */
    private JimmyInfo.JimmyState m_jimmyState = JimmyInfo.JimmyState.NotDefined;

    /**
     * Weight of the latest processed reading. The Done-button guard, switchPourState, the chart
     * and the ratio text all read it.
     */
    double lastJimmyWeight      = 0;    // g
    /**
     * Set from the recipe's water volume. Once the weight reaches it while pouring or pausing, the
     * session ends.
     */
    double targetVolume         = 0;  // g

    /**
     * Maps a sample index to Pair(timestamp in ms as Long, weight in g). calculateFlowRate casts
     * the pair halves back to these types.
     */
    Hashtable<Integer, Pair> weightDictionary = new Hashtable<Integer, Pair>();
    /**
     * Count of samples recorded since resetGame, which is also the next free key in
     * weightDictionary.
     */
    int weightIndex = 0;
    /**
     * pourNo and pauseNo are shown in the subtitle as "Pour n" / "Pause n"; switchPourState
     * increments them.
     */
    int pourNo      = 0;
    int pauseNo     = 0;

    // Model Data
    double  beanWeight          = 0;  // g
    /**
     * The defaults here and below are overwritten by resetGame from the recipe fields, and are
     * later copied into the saved recipe.
     */
    double  ratio               = 15; // 1:x
    double  water               = 0;  // g
    double  temperature         = 90;
    String  recipeDefaultName   = "";
    /**
     * onJimmyInfoUpdate ignores readings while this is false. resetGame sets it last, after every
     * field is reset; onPause clears it.
     */
    boolean gameStart           = false;
    /**
     * Counts nonzero readings in DEFAULT, so a tare is sent on counts 0, 4, 8 and so on, one tare
     * per four readings. resetGame does not reset it.
     */
    int     sendZeroSlower      = 0;
    /**
     * Ring buffer of the last five flow rates computed by calculateFlowRate. The next field is the
     * slot to overwrite, cycling 0 to 4.
     */
    Hashtable<Integer, Double> pastFiveFlowRate = new Hashtable<>();
    int     pastFiveFlowRateIndex = 0;
    /**
     * Flipped on every call to updateFlowRate, so samples are logged and the ratio text refreshed
     * on alternate readings only.
     */
    boolean timeToUpdateFlowRate = true;

    /** Pulse thread: watches the scale connection */
    volatile boolean pulseAlive = false;
    /**
     * The loop also checks that it is still the current pulseThread. If onResume starts a new
     * thread before an old one wakes from its sleep, the old one exits instead of running
     * alongside it.
     */
    volatile Thread pulseThread = null;
    final int PUSLE_INTERVAL_MS = 1000;
    /**
     * Loop body of the pulse thread. It runs off the main thread, so it only posts a message and
     * leaves all UI work to mHandler.
     */
    final Runnable runnable = new Runnable()
    {
        @Override
        public void run() {
            while(pulseAlive && Thread.currentThread() == pulseThread)
            {
                try
                {
                    OrangeLogger.debug("pulse thread tick");
                    // disconnect handle
                    if(! getParentActivity().isJimmyConnected())
                    {
                        OrangeLogger.debug("detect jimmy disconnected");
                        Message message   = new Message();
                        Bundle  bundle    = new Bundle();
                        bundle.putBoolean("JIMMY_DISCONNECT", true);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                    // An interrupt is only logged. The loop then re-checks pulseAlive and
                    // pulseThread, so interrupting alone does not stop it.
                    Thread.sleep(PUSLE_INTERVAL_MS);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Bound to the main looper so navigation triggered from the pulse thread runs on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            OrangeLogger.debug("got message");
            // disconnect
             if(msg.getData().getBoolean("JIMMY_DISCONNECT"))
            {
                OrangeLogger.debug("got jimmy disconnected");
                // The activity first returns to the recipe list, then opens DevicesActivity with
                // the AFTER_CONNECTION_FINISH_PAGE extra.
                getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_LIST);

                getParentActivity().getActManager().putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true).start(DevicesActivity.class).retrieve();
            }
            else
            {
                OrangeLogger.debug("resolve jimmy disconnected failed");
            }
        }
    };

    /* View */
    private LinearLayout m_llvBack, m_llvDone, m_llWaterProgress, m_llPause;
    private TextView m_tvDone, m_tvTitle, m_tvTitleSmall, m_tvSubTitle, m_tvCumulativeWater, m_tvPauseSecond, m_tvRatio;
    private PieChart m_pcPieChart;

    /* LifeCycle */

    public PModeFreeStyleFragment_2b() {
        super();
    }

  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // View fields are assigned only here. Before this runs they are null, which
        // updateChartData and onJimmyInfoUpdate guard against.
        View view = inflater.inflate(R.layout.fragment_pmode_free_style, container, false);

        m_pcPieChart = view.findViewById(R.id.fragment_pmode_pour_pie_chart_pc);
        m_llvBack = view.findViewById(R.id.fragment_pmode_pour_back_llv);
        m_llvDone = view.findViewById(R.id.fragment_pmode_pour_done_llv);
        m_llWaterProgress = view.findViewById(R.id.fragment_pmode_pour_water_progress_llv);
        m_llPause = view.findViewById(R.id.fragment_pmode_pour_scheduled_sec_llv);

        m_tvDone = view.findViewById(R.id.fragment_pmode_pour_done_tv);
        m_tvTitle = view.findViewById(R.id.fragment_pmode_pour_title_tv);
        m_tvTitleSmall = view.findViewById(R.id.fragment_pmode_pour_title_small_tv);
        m_tvSubTitle = view.findViewById(R.id.fragment_pmode_pour_sub_title_tv);
        m_tvCumulativeWater = view.findViewById(R.id.fragment_pmode_pour_cumulative_water_tv);
        m_tvPauseSecond = view.findViewById(R.id.fragment_pmode_pour_scheduled_sec_tv);
        m_tvRatio = view.findViewById(R.id.fragment_pmode_pour_current_ratio_tv);

        ((TextView)view.findViewById(R.id.fragment_pmode_pour_current_ratio_txt_tv)).setText(getString(R.string.current_ratio));

        m_llvBack.setOnClickListener(this);
        m_llvDone.setOnClickListener(this);

        // Remove Chart Description
        Description desc = new Description();
        // An empty description hides the chart's default description label.
        desc.setText("");
        m_pcPieChart.setDescription(desc);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        OrangeLogger.debugLifecycle(TAG, "onResume");
        
        // Each resume starts a new session, re-reading the recipe fields and clearing all samples,
        // so returning to this screen never continues an old pour.
        resetGame();
        // pulseAlive is set before the thread starts. onPause clears it, so the loop ends within
        // about one interval.
        if(! pulseAlive)
        {
            OrangeLogger.debug("pulse thread re-start");

            // The thread is stored and pulseAlive set before start, so its first loop check
            // already passes.
            Thread thread = new Thread(runnable);
            pulseThread = thread;
            pulseAlive = true;
            thread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops reading processing and lets the pulse loop end after its current sleep.
        gameStart = false;
        pulseAlive = false;
    }

    /* Setting */
    
    // A percentage above 1 is shown as 100%
    private void updateChartData(double percentage)
    {
        // Returns before onCreateView has bound the chart.
        if(m_pcPieChart == null) return;

        List<PieEntry> listEntry = new ArrayList<>();

        float completed = 0;
        // Values of 0 or less give 0%, values above 1 give 100%. For example, 0.37 gives completed
        // 37 and uncompleted 63; the callers' 100.0 gives 100 and 0.
        if(percentage > 0.0)
        {
            if(percentage > 1.0) completed = 100.0f;
            else                 completed = (float)percentage * 100;
        }

        float uncompleted = 100 - completed;

        // Entry order matches the color order below: completed is blue, uncompleted is gray.
        listEntry.add(new PieEntry(completed, "completed"));
        listEntry.add(new PieEntry(uncompleted, "uncompleted"));

        PieDataSet dataSet  = new PieDataSet(listEntry, "Label");
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.jimmyBlue));
        colors.add(getResources().getColor(R.color.buttonGray));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);

        m_pcPieChart.setHoleColor(Color.BLACK);
        // A hole radius of 80 percent with a black hole draws the chart as a thin progress ring.
        m_pcPieChart.setHoleRadius(80);
        m_pcPieChart.setData(data);
        m_pcPieChart.getLegend().setEnabled(false);
        m_pcPieChart.setTouchEnabled(false);
        m_pcPieChart.setTransparentCircleColor(Color.WHITE);
        m_pcPieChart.setDrawCenterText(false);
        m_pcPieChart.setDrawHoleEnabled(true);
        m_pcPieChart.setDrawEntryLabels(false);

        m_pcPieChart.invalidate();
    }

    /* Event */

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.fragment_pmode_pour_back_llv:
                getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_LIST);
            break;
            case R.id.fragment_pmode_pour_done_llv:
            {
                // Done is ignored below 5 g and after the session has ended. Otherwise
                // gameEnd(true) ends it regardless of the target.
                if(lastJimmyWeight < 5.0) break; // prevent early done
                if(pourState == POUR_FREEHAND_STATE.END) break;
                gameEnd(true);
            }
            break;
        }
    }

    /* Logic */
    
    private void resetGame()
    {
        OrangeLogger.debugPour("resetGame");
        m_jimmyState      = JimmyInfo.JimmyState.NotDefined;
        pourState         = POUR_FREEHAND_STATE.DEFAULT;
        startTimestamp    = 0;
        // Both fields take the recipe's water volume; targetVolume is the one that decides
        // completion.
        water = targetVolume = PModeRecipeFragment_2a.newRecipeWaterVolume;

        pourNo            = 0;
        pauseNo           = 0;
        
        flowRateRecord = new ArrayList<FlowRecord>();
        volumeRecord   = new ArrayList<WeightRecord>();
        targetRecord   = new ArrayList<WeightRecord>();

        lastJimmyWeight = 0.0;
        weightDictionary = new Hashtable<Integer, Pair>();
        weightIndex = 0;

        beanWeight = PModeRecipeFragment_2a.newRecipeBeanWeight;

        // A zero bean weight would divide by zero in every "1:x" ratio text, so it is replaced by
        // 1.0. With 1.0 the ratio simply equals the weight in grams.
        if(beanWeight == 0)
        {
            OrangeLogger.errorPour("beanWeight 0");
            beanWeight = 1.0;
        }

        ratio = PModeRecipeFragment_2a.newRecipeRatio;

        temperature = PModeRecipeFragment_2a.newRecipeTemperature;

        recipeDefaultName = PModeRecipeFragment_2a.newRecipeName;

        // Clears the ring and ratio shown by the previous session.
        updateChartData(0);
        m_tvRatio.setText("1:0");
        gameStart = true;
    }
    
    private void switchPourState(POUR_FREEHAND_STATE state)
    {
        OrangeLogger.debugPour("switchPourState: "+state);
        
        // Once the weight is strictly above the target, state changes and counters stop. For
        // example, with a 250 g target, a reading of 250.3 g leaves the state unchanged.
        if(lastJimmyWeight > targetVolume) return;

        pourState = state;

        // Each entry into POURING or PAUSING counts as a new pour or pause, and the subtitle shows
        // the new count.
        if(pourState == POUR_FREEHAND_STATE.POURING)
        {
            pourNo++;
            m_tvSubTitle.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.pour), pourNo));
        }
        
        if(pourState == POUR_FREEHAND_STATE.PAUSING)
        {
            pauseNo++;
            m_tvSubTitle.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.pause), pauseNo));
        }
    }
    
    public void onJimmyInfoUpdate(JimmyInfo info)
    {
        // Readings can arrive while the fragment is detached; they are dropped then.
        if(! isAdded()) return; // check attach

        if(! gameStart) return;
        
        m_jimmyState = info.getJimmyState();
        lastJimmyWeight = info.getWeightInGram();

        // These three steps run on every accepted reading, whatever the state. calculateFlowRate
        // is called again in the POURING and PAUSING branches, so each of those readings adds two
        // entries to the five-slot buffer.
        recordWeight(info);
        double flowrate = calculateFlowRate();
        updateFlowRate(flowrate);

        // Returns before the view exists, after the reading has already been recorded.
        if(m_tvCumulativeWater == null) return;
        m_tvCumulativeWater.setText(String.format(Locale.getDefault(), "%.1fg", info.getWeightInGram()));

        switch (pourState)
        {
            case DEFAULT:
            {
                // wait for weight return 0
                if(info.getWeightInGram() != 0) {
                    if ( (sendZeroSlower % 4) == 0) {
                        getParentActivity().sendTareCommand();
                    }
                    sendZeroSlower++;
                }
                else
                    pourState = POUR_FREEHAND_STATE.INITIALIZED;
            }
            break;
            case INITIALIZED:
            {
                // More than 0.5 g on the tared scale counts as the first pour, making pourNo 1.
                if(info.getWeightInGram() > 0.5) {
                    switchPourState(POUR_FREEHAND_STATE.POURING);
                    OrangeLogger.debugPour("Pour started ");
                }
            }
            break;

            case POURING:
            {
                // Reaching the target ends the session automatically with force false. The chart
                // call passes 100.0, which updateChartData clamps to a full ring.
                if(lastJimmyWeight >= targetVolume)
                {
                    updateChartData(100.0);
                    m_tvRatio.setText(String.format(Locale.getDefault(), "1:%.1f", lastJimmyWeight / beanWeight));

                    // complete
                    OrangeLogger.debugPour("Pour complete (2)");

                    gameEnd(false);
                }
                else
                {
                    // Progress is the weight fraction of the target. For example, 120 g of 300 g
                    // gives 0.4, shown as 40%.
                    updateChartData(lastJimmyWeight / targetVolume);
                    m_tvRatio.setText(String.format(Locale.getDefault(), "1:%.1f", lastJimmyWeight / beanWeight));

                    double f = calculateFlowRate();

                    // Only an exact 0.0 flow counts as a pause. calculateFlowRate also returns 0
                    // while fewer than 20 samples exist.
                    if(f == 0.0) {
                        switchPourState(POUR_FREEHAND_STATE.PAUSING);
                    }
                }
            }
            break;

            case PAUSING:
            {
                if(lastJimmyWeight >= targetVolume)
                {
                    updateChartData(100.0);
                    m_tvRatio.setText(String.format(Locale.getDefault(), "1:%.1f", lastJimmyWeight / beanWeight));

                    // complete
                    OrangeLogger.debugPour("Pour complete (21)");
                    gameEnd(false);
                }
                else {
                    updateChartData(lastJimmyWeight / targetVolume);
                    m_tvRatio.setText(String.format(Locale.getDefault(), "1:%.1f", lastJimmyWeight / beanWeight));

                    double f = calculateFlowRate();

                    // Resuming needs more than 0.5 g/s, while pausing needs exactly 0. Small
                    // drifts therefore do not bounce the state back to POURING.
                    if(f > 0.5) {
                        switchPourState(POUR_FREEHAND_STATE.POURING);
                    }
                }
            }
            break;

            case END:
                // After the end the display keeps refreshing, but gameEnd is not called again.
                if(lastJimmyWeight >= targetVolume)
                {
                    updateChartData(100.0);
                    m_tvRatio.setText(String.format(Locale.getDefault(), "1:%.1f", lastJimmyWeight / beanWeight));

                    OrangeLogger.debugPour("Pour complete (22)");
                }
                break;

            default:
                break;
        }
    }
  
    private void recordWeight(JimmyInfo info)
    {
        // Wall-clock milliseconds, so flow-rate time spans follow the system clock.
        long currentMill = System.currentTimeMillis();

        // Weight Function: f(x) = w, x is the index of point, w is the weight of the moment
        weightDictionary.put(weightIndex, new Pair(currentMill, info.getWeightInGram()));

        // After this increment the newest entry sits at weightIndex - 1.
        weightIndex++;
        
        // Remove old point (keep the last 1000)
        if(weightIndex > 1000) weightDictionary.remove(weightIndex - 1000);
    }

    private double calculateFlowRate()
    {
        // if less than 20 points, return 0
        if(weightIndex < 20) return 0;

        // get last 20 points
        Pair start = weightDictionary.get(weightIndex - 20);
        Pair end   = weightDictionary.get(weightIndex - 1);

        double weightDiff = (double)end.second - (double)start.second;
        double timeDiff   = ((long)end.first) - ((long)start.first);

        // Converts g/ms to g/s. For example, 10.0 g to 19.5 g over 950 ms gives 9.5 / 950 × 1000 =
        // 10 g/s. A falling weight gives a negative rate.
        double flowrate = weightDiff / timeDiff * 1000;

        // Every computed rate, including repeated calls for the same reading, goes into the
        // five-slot buffer.
        saveFlowRate(flowrate);

        OrangeLogger.debugPour("flow rate = "+flowrate);

        return flowrate;
    }

    private void saveFlowRate(double fRate)
    {
        pastFiveFlowRate.put(pastFiveFlowRateIndex, fRate);
        pastFiveFlowRateIndex++;

        // Wraps the index so the sixth rate overwrites slot 0.
        if(pastFiveFlowRateIndex == 5)
        {
            pastFiveFlowRateIndex = 0;
        }
    }

    private void updateFlowRate(double fRate)
    {
        // Skips logging and UI refresh while the activity reports the free-style screen as
        // inactive.
        if(! getParentActivity().isFreestyleFragmentActive()) return;

        if(timeToUpdateFlowRate)
        {
            timeToUpdateFlowRate = false;
             // log the flow
            long mill = System.currentTimeMillis();

            // Samples are logged only while pouring or pausing. In the other states only the ratio
            // text refreshes.
            if(pourState == POUR_FREEHAND_STATE.PAUSING || pourState == POUR_FREEHAND_STATE.POURING)
            {
                // The first logged sample fixes the origin, so its time is 0.
                if(startTimestamp == 0)
                {
                    startTimestamp = mill;
                }

                double flow = fRate;
                double timeMs = mill - startTimestamp; // ms

                // Converts to seconds. For example, 2500 ms after the start gives 2.5.
                double time = timeMs / 1000.0;

                flowRateRecord.add(new FlowRecord(time, flow));
                volumeRecord.add(new WeightRecord(time, lastJimmyWeight));
                targetRecord.add(new WeightRecord(timeMs, 0.0));
            }
            // update UI
            m_tvRatio.setText(String.format(Locale.getDefault(), "1:%.1f", lastJimmyWeight / beanWeight));
        }
        else
        {
           timeToUpdateFlowRate = true;
        }
    }

    /**
     * True once onCreateView has bound the views.
     */
    private boolean viewCreated() {
        return m_llvBack != null;

    }

    private void gameEnd(boolean force)
    {
        // Set first, so later readings only refresh the display and Done taps are ignored.
        pourState      = POUR_FREEHAND_STATE.END;

        OrangeLogger.debugPour("Pour complete. Force? "+force);

        // log
        OrangeLogger.debugPour("************* volumeRecord **************");
        for(WeightRecord log : volumeRecord)
        {
            OrangeLogger.debugPour(log.t+" , "+log.w);
        }
        OrangeLogger.debugPour("************* flowRateRecord **************");
        for(FlowRecord log : flowRateRecord)
        {
            OrangeLogger.debugPour(log.t+" , "+log.f);
        }

        // A record is built only with more than 1 g on the scale and more than 10 flow samples.
        // Otherwise the session ends with nothing saved and the screen stays as it is.
        if(lastJimmyWeight > 1 && flowRateRecord.size() > 10) {

            uploadRecordToCloud();
        }
    }

    private void uploadRecordToCloud() {

        OrangeLogger.debugApi("uploadRecordToCloud");
        getParentActivity().showProgressDialog();

        // Time of the last logged flow sample in seconds, used as the drip time. The size check in
        // gameEnd guarantees the list is not empty.
        double dripTime = flowRateRecord.get(flowRateRecord.size() - 1).t;
        OrangeLogger.debugPour("dripTime: "+ dripTime);

        ModelJRecord m = new ModelJRecord();
        m.setMode(ModelJRecord.JScaleMode.P_MODE_DESIGN);
        m.setId(YMDHMS.timeStamp());
        m.setCreated_time(YMDHMS.nowYMDHMS());
        m.setUpdated_time(YMDHMS.nowYMDHMS());
        m.setTime2(dripTime);
        m.setState(ModelJRecord.EState.DEFAULT_STATE);
        m.setMode(ModelJRecord.JScaleMode.P_MODE_DESIGN);

        RecordData recordData = m.getRecordData();
        // The model's data is cleared, then refilled with (time in seconds, weight in g) for each
        // logged volume sample.
        recordData.clear();

        for(WeightRecord d : volumeRecord)
        {
            recordData.add(d.t, d.w);
        }

        m.setRecordData(recordData);

        // Offline, the record is saved locally under a fresh id, the progress dialog closes, and
        // no recipe screen follows.
        if(! NetworkManager.isConnected())
        {
            // 無網路
            NetworkManager.println_offLine_e(TModeFinishedFragment_5.class.getSimpleName());
            m.setId(YMDHMS.timeStamp());
            insertJRecordToDB(m);
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
        }
        else {
            OrangeLogger.debugApi("uploadRecordToCloud m.getRecordData().getPModeWater() = " + m.getRecordData().getPModeWater());
            OrangeLogger.debugApi("uploadRecordToCloud record_data = " + m.getRecordData().datas());
            m.println("CHANNEL_API");

            // The request runs in the background with a 15-second timeout and calls back on the
            // main thread. The jscale_id and jrecipe_id fields are "0", and time1 is 0.
            HttpDef.CREATE_J_RECORD.post().requestInBackground().responseOnMainThread(getParentActivity()).timeout(S.SEC_15)
                    .addParam("token", AccountManager.getAccountModel().getToken())
                    .addParam("water", "" + m.getRecordData().getPModeWater())
                    .addParam("jscale_id", "0")
                    .addParam("jrecipe_id", "0")
                    .addParam("name", PModeRecipeFragment_2a.newRecipeName)
                    .addParam("is_standard", m.getStrStd())
                    .addParam("score", "" + m.getScore())
                    .addParam("mode", "" + m.getMode().id())
                    .addParam("record_time", m.getCreated_time().formatISO8601())
                    .addParam("time1", "" + 0)
                    .addParam("time2", "" + m.getTime2())
                    .addParam("training_data", m.getTrainingData().datas())
                    .addParam("record_data", m.getRecordData().datas())
                    .request(new HttpDef.HttpDefResponse() {
                        @Override
                        public void response(String response, JSONObject jsObj) {

                            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);

                            // An empty or missing response is handled like the offline case: the
                            // record is stored locally only.
                            if (response == null || response.isEmpty()) {
                                // 雲端存取失敗，視同無網路
                                OrangeLogger.errorApi(HttpDef.CREATE_J_RECORD.getTag() + " response == null or Empty");

                                m.setId(YMDHMS.timeStamp());
                                insertJRecordToDB(m);

                            } else {
                                boolean success = Opt.ofJson(jsObj, "success").parseToBoolean().get();

                                // If the server reports failure, nothing is stored and no
                                // navigation happens. The dialog was already dismissed above.
                                if (!success) {
                                    OrangeLogger.errorApi(HttpDef.CREATE_J_RECORD.getTag() + " Http Success = false , response = " + response);
                                    return;
                                } else {
                                    OrangeLogger.debugApi(HttpDef.CREATE_J_RECORD.getTag() + " response = " + response);

                                    // The server's returned record is stored in the database and
                                    // the in-memory list, rather than the local model.
                                    ModelJRecord record = ModelJRecord.decodeJSON(Opt.ofJson(jsObj, "result").toJsonObj().get());

                                    // insert DB
                                    JRecordDBA.open(getParentActivity()).insert(record);
                                    // insert Memory
                                    JRecordTModelManager.addModel(record);

                                    if (volumeRecord.size() > 0) {
                                          // The recipe's volume curve is forced to start at time 0
                                          // before it is encoded and converted.
                                          if (volumeRecord.get(0).t > 0.0) {
                                            OrangeLogger.debugPour("   error first record found: time = " + volumeRecord.get(0).t);
                                            volumeRecord.get(0).t = 0.0;
                                        }
                                    }

                                    String recordJson = WeightRecord.encodeWeightRecordList(volumeRecord);
                                    OrangeLogger.debugPour("recordJson: " + recordJson);

                                    double dripTime = flowRateRecord.get(flowRateRecord.size() - 1).t;

                                    // The weight-over-time samples are turned into a program
                                    // recipe using the bean weight. The same list is attached to
                                    // the recipe below.
                                    ArrayList programList = JimmyTools.convertToProgramRecipe(volumeRecord, beanWeight);
                                    String recipeJson = JimmyTools.encodeProgramRecipe(programList);
                                    OrangeLogger.debugPour("recipeJson: " + recipeJson);

                                    // The recipe timestamps come from the first logged sample, not
                                    // from the upload time.
                                    String time = ValsavoTools.getDateString8601(startTimestamp);

                                    // get data
                                    ModelJRecipe jrecipe = new ModelJRecipe();
                                    jrecipe.setWater(record.getRecordData().getPModeWater());
                                    jrecipe.setTime1(0);
                                    jrecipe.setTime2(dripTime);
                                    jrecipe.bean_gram = beanWeight;
                                    jrecipe.bean_degree = 0;
                                    jrecipe.ratio = ratio;
                                    jrecipe.temperature = temperature;
                                    jrecipe.pressure = 0;
                                    jrecipe.flow_data = flowRateRecord;
                                    jrecipe.record_data = volumeRecord;
                                    jrecipe.recipe_data = programList;
                                    jrecipe.grinder = "";
                                    jrecipe.name = PModeRecipeFragment_2a.newRecipeName;
                                    jrecipe.note = "";
                                    jrecipe.created_at = time;
                                    jrecipe.updated_at = time;

                                    // The recipe reaches the content screen through static fields.
                                    // These must be set before switchStateView so that screen
                                    // opens in SAVE mode with this recipe.
                                    PModeRecipeContentFragment_5.editingRecipe = jrecipe;
                                    PModeRecipeContentFragment_5.recipeContentType = PModeRecipeContentFragment_5.PModeRecipeContentType.SAVE;
                                    getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_CONTENT);
                                }
                            }
                        }
                    });
        }
    }

    // Base Method
    public void insertJRecordToDB(ModelJRecord m) {
        // Stores the record in the database first, then adds it to the in-memory model list.
        JRecordDBA.open(getParentActivity()).insert(m);
        JRecordTModelManager.addModel(m);
    }

    private PModeActivity getParentActivity() {
        // Resolves the activity through the static PModeActivity.getInstance, not through the
        // fragment's attachment.
        return PModeActivity.getInstance();
    }
}
