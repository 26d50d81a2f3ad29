/*
 * Runs a pour-over recipe step by step against live scale readings and shows progress and pour
 * speed. On creation it puts the recipe's first step in the "next" slot (program 1, shell view 1).
 * The first resume starts a four-second countdown, after which startToBrewNextProgram moves each
 * step into the "current" slot (program 2, progress bar 2) and polls the following one. Pause
 * steps end on a timer; pour steps end in updatePour2Progress once enough weight has been added.
 * Every scale reading enters through onJimmyInfoUpdate, and m_currState decides which of these
 * updates run; page pauses and ends of timers are held back until the page is resumed.
 */
package com.landario.jimmy.view.mode_p;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.FlowData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.view.layout.PModePourLinearLayout;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.DouLst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeFlowRateFragment extends BLEJimmyFragment implements View.OnClickListener
{
    /**
     * Number of latest samples handed to lastSubAverage, and the least number of collected samples
     * before calFlowRatePerSec2 starts averaging.
     */
    public static final int FLOW_RATE_AVERAGE_VAL = 4;

    /**
     * INVISIBLE is used only for progress bar 1; m_currState itself is set to PREPARE, POUR, PAUSE
     * or DONE.
     */
    public enum PourStatus {PREPARE, POUR, PAUSE, DONE, INVISIBLE}

    private ProgressBar m_progressBar1, m_progressBar2;
    private SeekBar m_skbFlowRateBar;
    private TextView m_tvFlowRateTitle, m_tvFlowRateOrPause, m_tvTotalTime, m_tvTotalWeight;
    private TextView m_tvTooFast, m_tvTooSlow;
    /**
     * These initializers call getParentActivity() while the fragment is being constructed, so
     * PModeActivity2.getInstance() must already return an activity by then.
     */
    private final String STR_PAUSE = getParentActivity().getResources().getString(R.string.pause);
    private final String STR_POUR = getParentActivity().getResources().getString(R.string.pour);
    private LinearLayout m_llvCancelBtn;
    private PModePourLinearLayout m_llvShellView1, m_llvShellView2;

    private FrameLayout m_progressLayout1, m_progressLayout2;
    private LinearLayout m_llvLineChart;
    /**
     * Grams per second of the current pour step; updateSeekBarProgressThumb measures each window's
     * rate against it.
     */
    private Double targetFlowRate = 0.0;


    /**
     * Latest reading, kept so checkSwitchState can push new mode flags to it between readings.
     */
    private JimmyInfo m_jimmyInfo = null;

    /**
     * Mode flags taken from byte 11 of the settings data and applied to every reading in
     * onJimmyInfoUpdate.
     */
    private boolean m_bDualDisplaySetting = false;
    private boolean m_bPourOverSetting = false;
    private boolean m_bEspresso1Setting = false;
    private boolean m_bEspresso2Setting = false;
    private boolean m_bEspresso3Setting = false;

    /**
     * Gates the work done per reading: PREPARE and DONE skip flow-rate tracking, only POUR
     * advances weight progress, and DONE makes onJimmyInfoUpdate return at once.
     */
    private PourStatus m_currState = PourStatus.PREPARE;
    /**
     * Next step, shown on shell view 1 and progress layout 1.
     */
    private ModelPModeRecipe.Program m_program1 = ModelPModeRecipe.Program.EMPTY;
    /**
     * Current step, shown on shell view 2 and progress bar 2.
     */
    private ModelPModeRecipe.Program m_program2 = ModelPModeRecipe.Program.EMPTY;
    private ModelPModeRecipe m_currRecipe = new ModelPModeRecipe();
    /**
     * Grams the current pour step must add, measured from m_lastProgressWeight.
     */
    private int m_targetWaterWeight = 0;
    /**
     * Set once the recipe has no steps left after polling; the following call to
     * startToBrewNextProgram finishes the brew.
     */
    private boolean m_isLastProgram = false;
    /**
     * Scale weight at which the last pour step ended. It moves only when a pour step completes, so
     * weight added during a pause step counts toward the following pour.
     */
    private double m_lastProgressWeight = 0;
    private final int UPDATE_PROGRESS_INTERVAL = 500;

    /**
     * Start of the current 500 ms display window.
     */
    private long m_lastTimeMillis = System.currentTimeMillis();
    /**
     * Time of the previous processed reading, used for the interval between readings.
     */
    private long m_lastTimeFlowRateMillis = System.currentTimeMillis();
    /**
     * m_lastFlowRateTimeWeight is the weight of the previous processed reading; m_lastTimeStamp is
     * the running sum of intervals in seconds, used as the time key of every sample.
     */
    private double m_lastFlowRateTimeWeight = 0,
            m_lastTimeStamp = 0;
    /**
     * Samples of the open display window only; cleared each time the window is drawn.
     */
    private Pairs<Double, Double> m_vals = new Pairs<>();
    /**
     * Every sample since the start, read by the averaging step; cleared only in release.
     */
    private Pairs<Double, Double> m_datas = new Pairs<>();
    private RecordData m_recordData = new RecordData();
    private FlowData m_flowData = new FlowData();


    /**
     * Running sums of the averaged time and weight values; m_w is the cumulative weight stored in
     * m_recordData.
     */
    private double m_t = 0;
    private double m_w = 0;
    /**
     * True once this fragment has reset the scale timer at the first real pour; it keeps that
     * reset from repeating and lets DONE reset the timer once more.
     */
    private boolean isJimmyStartCount = false;
    /**
     * Makes only the first resume start the countdown; later resumes restore the state saved in
     * onPause.
     */
    private boolean m_bStarted = false;
    private PourStatus m_stateBeforePause = PourStatus.PREPARE;
    private Runnable m_pendingTimerFinish = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        OrangeLogger.debugLifecycle(this, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_pmode_flow_rate_view, container, false);
        {
            m_progressBar1 = view.findViewById(R.id.fragment_pmode_flow_rate_view_progressbar1);
            m_progressLayout1 = view.findViewById(R.id.fragment_pmode_flow_rate_view_progress_layout1);
            m_progressBar2 = view.findViewById(R.id.fragment_pmode_flow_rate_view_progressbar2);
            m_progressLayout2 = view.findViewById(R.id.fragment_pmode_flow_rate_view_progress_layout2);
            m_skbFlowRateBar = view.findViewById(R.id.fragment_pmode_flow_rate_score_state_progress_skb);
            m_tvTotalTime = view.findViewById(R.id.fragment_pmode_flow_rate_total_time_tv);
            m_tvTotalWeight = view.findViewById(R.id.fragment_pmode_flow_rate_total_weight_tv);
            m_llvCancelBtn = view.findViewById(R.id.fragment_pmode_flowrate_view_cancel);
            m_llvShellView1 = view.findViewById(R.id.fragment_pmode_flow_rate_view_progressbar1_shell);
            m_llvShellView2 = view.findViewById(R.id.fragment_pmode_flow_rate_view_progressbar2_shell);
            m_tvFlowRateOrPause = view.findViewById(R.id.fragment_pmode_flow_rate_view_tv);
            m_tvFlowRateTitle = view.findViewById(R.id.fragment_pmode_flow_rate_flow_rate_title);
            m_tvTooSlow = view.findViewById(R.id.fragment_tmode_flow_rate_slow_tv);
            m_tvTooFast = view.findViewById(R.id.fragment_tmode_flow_rate_fast_tv);

            {
                m_llvCancelBtn.setOnClickListener(this);
            }

            // The first step goes to the next-step slot; the countdown's end moves it into the
            // current slot. An empty recipe leaves m_program1 as EMPTY and shell view 1 unset.
            m_currRecipe = ModelPModeRecipe.cloneOf(getParentActivity().getPModeBrewRecipe());
            m_currRecipe.resetPourIndex();
            m_currRecipe.removeAddButton();

            if (!m_currRecipe.isEmpty()) {

                m_program1 = m_currRecipe.poll();
                updateProgressbar1Status(m_program1.isPauseTime() ? PourStatus.PAUSE : PourStatus.POUR);

                if (m_program1.isPauseTime()) {
                    m_llvShellView1.setPauseInfo(m_program1.getPauseTime());
                } else {
                    m_llvShellView1.setPourInfo(m_program1.getIndex(), m_program1.getFlowRate(), m_program1.getWaterVol(m_currRecipe.getBean_gram()));
                }
            }
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The countdown's finish step may have been deferred by runTimerFinish while the page was
        // away, so a later resume runs it after the saved state has been restored.
        if (!m_bStarted) {
            m_bStarted = true;
            countDownToStart(S.SEC_4);
        } else {
            m_currState = m_stateBeforePause;
            if (m_pendingTimerFinish != null) {
                Runnable pending = m_pendingTimerFinish;
                m_pendingTimerFinish = null;
                pending.run();
            }
        }
        // Registers the settings callback again on every resume.
        readModeSetting();
    }

    private void readModeSetting()
    {
        getParentActivity().setOnDataSettingCallback(data -> {
            // Byte 11 holds the mode switches, so shorter data is ignored.
            if( data.size() > 11 )
            {
                checkSwitchState( data.getByte(11) );
            }
        });
    }


    private void checkSwitchState( byte m_bModeSetting)
    {
        // Each flag is one bit of the byte; for example 0x06 turns on dual display and pour-over
        // and turns off all three espresso flags.
        m_bDualDisplaySetting = ( m_bModeSetting & (0x02) ) == (0x02) ? true : false;
        m_bPourOverSetting    = ( m_bModeSetting & (0x04)) == (0x04) ? true : false;
        m_bEspresso1Setting   = ( m_bModeSetting & (0x08)) == (0x08) ? true : false;
        m_bEspresso2Setting   = ( m_bModeSetting & (0x10)) == (0x10) ? true : false;
        m_bEspresso3Setting   = ( m_bModeSetting & (0x20)) == (0x20) ? true : false;

        if( m_jimmyInfo != null )
        {
            m_jimmyInfo.setModeEnable(m_bDualDisplaySetting,m_bPourOverSetting,m_bEspresso1Setting,m_bEspresso2Setting, m_bEspresso3Setting);
        }
    }

    @Override
    public void onClickBackBtn()
    {
        getParentActivity().switchView(PModeActivity2.PModeStateView2.RECIPE_LIST_PAGE_1);
    }

    /**
     * A timer that ends while the page is not resumed leaves its step to onResume; a page that was
     * destroyed never resumes, so its step never runs.
     */
    private void runTimerFinish(Runnable action)
    {
        if (isResumed()) {
            action.run();
        } else {
            m_pendingTimerFinish = action;
        }
    }

    private void countDownToStart(S sec)
    {
        // PREPARE makes calFlowRatePerSec2 and updatePour2Progress ignore readings until the
        // countdown ends; the total weight and time texts still update.
        m_currState = PourStatus.PREPARE;

        sec.setOnCountDownListener(new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long restMillis) {
                // Shows whole seconds left, e.g. 3400 ms remaining shows "3 s".
                m_tvFlowRateOrPause.setText((restMillis / 1000) + " s");
            }

            @Override
            public void onFinish() {
                runTimerFinish(() -> {
                    m_progressLayout2.setVisibility(View.VISIBLE);
                    getParentActivity().resetBothTW();
                    startToBrewNextProgram();
                });
            }
        });
    }

    private void startToBrewNextProgram() {

        // The step shown as DONE on the last call has been completed, so this call ends the brew;
        // the DONE status also sets m_currState to DONE.
        if (m_isLastProgram) {
            updateProgressbar1Status(PourStatus.INVISIBLE);
            updateProgressbar2Status(PourStatus.DONE);
            return;
        }
        // Shifts the next step into the current slot before refilling the next slot from the
        // recipe.
        m_program2 = m_program1;
        boolean isPause = m_program2.isPauseTime();
        updateProgressbar2Status(isPause ? PourStatus.PAUSE : PourStatus.POUR);

        if (m_currRecipe.isEmpty()) {
            updateProgressbar1Status(PourStatus.DONE);
            m_isLastProgram = true;
        } else {
            m_program1 = m_currRecipe.poll();
            updateProgressbar1Status(m_program1.isPauseTime() ? PourStatus.PAUSE : PourStatus.POUR);

            if (m_program1.isPauseTime()) {
                m_llvShellView1.setPauseInfo(m_program1.getPauseTime());
            } else {
                m_llvShellView1.setPourInfo(m_program1.getIndex(), m_program1.getFlowRate(), m_program1.getWaterVol(m_currRecipe.getBean_gram()));
            }
        }

        if (isPause) {
            LogUtil.d(PModeFlowRateFragment.class, "[PMODE_] startToBrewNextProgram(), is pause time ");
            m_tvFlowRateTitle.setText(STR_PAUSE);
            m_currState = PourStatus.PAUSE;
            m_llvShellView2.setPauseInfo(m_program2.getPauseTime());

            final double pauseTime = m_program2.getPauseTime();
            m_llvShellView2.setPauseInfo(pauseTime);
            m_progressBar2.setProgress(0);
            // Progress for pause steps counts whole seconds, so the bar's maximum is the pause
            // length in seconds.
            m_progressBar2.setMax((int) pauseTime);

            new TimeCounter()
                    .setOnCountingListener((long) ((pauseTime + 1) * 1000), new TimeCounter.OnCountingListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            final int msec = (int) (millisUntilFinished / 1000);
                            final int progress = (int) pauseTime - msec;
                            m_progressBar2.setProgress(progress, true);
                            m_tvFlowRateOrPause.setText(msec + " s");

                        }

                        @Override
                        public void onFinish() {
                            // Deferred when the page is not resumed, so the next step starts only
                            // when the page is visible.
                            runTimerFinish(() -> startToBrewNextProgram());
                        }
                    });
        } else {
            targetFlowRate = m_program2.getFlowRate();
            m_tvFlowRateTitle.setText(STR_POUR);
            m_llvShellView2.setPourInfo(m_program2.getIndex(), m_program2.getFlowRate(), m_program2.getWaterVol(m_currRecipe.getBean_gram()));
            m_targetWaterWeight = m_program2.getWaterVol(m_currRecipe.getBean_gram());

            m_progressBar2.setProgress(0);
            m_progressBar2.setMax(m_program2.getWaterVol(m_currRecipe.getBean_gram()));
            // The cast applies before the multiplication: a 4.5 g/s step gives a maximum of 4 * 2
            // = 8.
            m_skbFlowRateBar.setMax((int) m_program2.getFlowRate() * 2);

            // Both clocks restart so the first flow window and interval of this pour leave out the
            // time spent before it.
            m_lastTimeMillis = System.currentTimeMillis();
            m_lastTimeFlowRateMillis = System.currentTimeMillis();
            // Set last, after the targets and bar limits, so updatePour2Progress sees this step's
            // values from the next reading.
            m_currState = PourStatus.POUR;
        }
    }

    /**
     * Latest scale weight, written by onJimmyInfoUpdate just before updatePour2Progress reads it.
     */
    private double m_currWaterWeight = 0.0;

    private void updatePour2Progress() {

        if (m_currState != PourStatus.POUR) return;
        // Grams added since the last pour step ended, truncated toward zero before the target
        // check.
        double deltaWeight = (m_currWaterWeight - m_lastProgressWeight);

        int deltaWeightRound = (int) deltaWeight;

        // For example, with the last step ending at 50 g and a 60 g target, a reading of 110.4 g
        // gives 60 and completes the step. The new baseline is the actual weight, so any overshoot
        // is not carried into the next step.
        if (deltaWeightRound >= m_targetWaterWeight) {
            m_lastProgressWeight = m_currWaterWeight;
            m_progressBar2.setProgress(0);
            m_skbFlowRateBar.setProgress(0, true);
            m_tvTooFast.setTextColor(Color.WHITE);
            m_tvFlowRateOrPause.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_light_blue, null));
            m_skbFlowRateBar.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_light_blue, null));

            // The new step may set m_currState to POUR, PAUSE or DONE before calFlowRatePerSec2
            // handles the same reading.
            startToBrewNextProgram();

        } else {
            getParentActivity().runOnUiThread(() -> {
                m_progressBar2.setProgress(deltaWeightRound);
            });
        }
    }

    private void updateProgressbar1Status(PourStatus status) {
        // PREPARE has no case and leaves the view unchanged.
        switch (status) {
            case POUR: {
                m_progressLayout1.setVisibility(View.VISIBLE);
                m_llvShellView1.setMode(PModePourLinearLayout.Mode.POUR);
                break;
            }
            case PAUSE: {
                m_progressLayout1.setVisibility(View.VISIBLE);
                m_llvShellView1.setMode(PModePourLinearLayout.Mode.PAUSE);
                break;
            }
            case INVISIBLE: {
                m_progressLayout1.setVisibility(View.INVISIBLE);
                break;
            }
            case DONE: {
                m_progressLayout1.setVisibility(View.VISIBLE);
                m_llvShellView1.setMode(PModePourLinearLayout.Mode.DONE);
                break;
            }
        }
    }

    private void updateProgressbar2Status(PourStatus status) {
        // PREPARE and INVISIBLE have no case here and leave the view unchanged.
        switch (status) {
            case POUR: {
                m_llvShellView2.setMode(PModePourLinearLayout.Mode.POUR);
                m_progressBar2.setProgressTintList(ColorStateList.valueOf(getParentActivity().getResources().getColor(R.color.jimmyBlue)));
                break;
            }
            case PAUSE: {
                m_llvShellView2.setMode(PModePourLinearLayout.Mode.PAUSE);
                m_progressBar2.setProgressTintList(ColorStateList.valueOf(getParentActivity().getResources().getColor(R.color.jimmyOrange)));
                break;
            }
            case DONE: {
                m_currState = PourStatus.DONE;

                m_llvShellView2.setMode(PModePourLinearLayout.Mode.DONE);
                m_llvShellView2.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                m_progressLayout2.setBackgroundResource(R.drawable.jimmy_button_background_blue);

                // Resets the scale timer only if this fragment started it during the pour.
                if (isJimmyStartCount) {
                    isJimmyStartCount = false;
                    resetJimmyTime();
                }
                // The finished shell view becomes the way out: it hands the recorded curves to the
                // activity, builds a record from the activity's recipe, and goes to POUR_OVER_5
                // whether that succeeds or fails.
                m_llvShellView2.setOnClickListener(v -> {

                    getParentActivity().setPourOverMode(PModePourOverFragment.Mode.FINISH);
                    getParentActivity().setPModeBrewRecipeRecordData(m_recordData, m_flowData);

                    PModeManager.createJRecord(getParentActivity().getPModeBrewRecipe(), new PModeManager.OnCreateJRecordListener() {
                        @Override
                        public void onStart() {
                            getParentActivity().showProgressDialog();
                        }

                        @Override
                        public void onFinish(ModelPModeRecord record) {
                            getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
                            getParentActivity().dismissProgressDialog();
                        }

                        @Override
                        public void onError() {
                            LogUtil.e(PModeFlowRateFragment.class, " On Create PMode Record Error");
                            getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
                            getParentActivity().dismissProgressDialog();
                        }
                    });
                });
                break;
            }
        }
    }

    private void calFlowRatePerSec2(JimmyInfo jimmyInfo) {

        // Pause steps still pass this check, so samples keep being collected while the window
        // display shows white.
        if( jimmyInfo.getTime() < 0  ||
                m_currState == PourStatus.PREPARE      ||
                m_currState == PourStatus.DONE         ||
                m_currState == PourStatus.INVISIBLE    )
        {
            return;
        }

        // Averaging starts only once four samples exist; it then adds one averaged point to each
        // curve per reading, with the cumulative weight m_w going to m_recordData and the
        // per-reading average to m_flowData.
        if( m_datas.size() >= FLOW_RATE_AVERAGE_VAL )
        {
            DouLst datasK = DouLst.of( m_datas.toKList() );
            DouLst datasV = DouLst.of( m_datas.toVList() );
            double t = datasK.lastSubAverage( FLOW_RATE_AVERAGE_VAL );
            double w = datasV.lastSubAverage( FLOW_RATE_AVERAGE_VAL );

            m_t += t;
            m_w += w;
            LogUtil.d( PModeFlowRateFragment.class , "[FLOW_RATE_CHECKER] Curr Time = " + t + " , Curr Weight = " + w + " , m_t = " + m_t + " , m_w = " + m_w );
            m_recordData.add( t , m_w);
            m_flowData.add( t , w );
        }

        // Write to view with per sec.

        double currTimeStamp = (double) (System.currentTimeMillis() - m_lastTimeFlowRateMillis) / 1000;

        // The display refreshes at most once every 500 ms. Samples collected in between are summed,
        // divided by the window's length to give grams per second, and then cleared.
        long windowMillis = System.currentTimeMillis() - m_lastTimeMillis;
        // The current reading is added to m_vals after this check, so it counts toward the next
        // window. Example: samples 0.6, 0.8 and 0.7 g over a 525 ms window sum to 2.1 g, and 2.1 *
        // 1000 / 525 gives 4.0 g/s.
        if( windowMillis > UPDATE_PROGRESS_INTERVAL )
        {
            double sumPerSec = DoubleUtil.of( DouLst.of( m_vals.toVLst() ).sum() * 1000 / windowMillis ).reSizeDecimal(1);
            LogUtil.d(PModeFlowRateFragment.class, "[PMODE_] sum per sec = " + sumPerSec);


            if( m_currState == PourStatus.POUR )
            {
                updateSeekBarProgressThumb(sumPerSec);
                updateSeekBarProgress(sumPerSec);
                m_tvFlowRateOrPause.setText( sumPerSec + " g/s");
            }
            else // Display white color if user isn't pouring.
            {
                m_tvFlowRateOrPause.setTextColor(Color.WHITE);
                m_skbFlowRateBar.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_white, null));
                // Centres the bar using integer halving, so a maximum of 9 puts it at 4.
                updateSeekBarProgress(m_skbFlowRateBar.getMax() / 2);
            }

            m_vals.clear();

            m_lastTimeMillis = System.currentTimeMillis();
        }

        // Record flow rate for each seconds.
        double currWeightValue = (jimmyInfo.getWeight() - m_lastFlowRateTimeWeight);
        // Weight drops, such as lifting the kettle off the scale, are stored as 0 so they never
        // lower the sums. The first processed reading is measured against 0 g, and the first one
        // after the page returns spans the whole time away.
        m_vals.add(m_lastTimeStamp + currTimeStamp, currWeightValue <= 0 ? 0 : currWeightValue);
        m_datas.add(m_lastTimeStamp + currTimeStamp, currWeightValue > 0 ? currWeightValue : 0 );


        // A rise of at least 0.5 g while the scale time is still under one second is taken as the
        // real start of pouring and resets the scale timer once.
        if( currWeightValue >= 0.5 )
        {
            if( jimmyInfo.getTime() < 1 )
            {
                if( !isJimmyStartCount )
                {
                    isJimmyStartCount = true;
                    resetJimmyTime();
                }
            }
        }

        // Remember current values for the next update.
        m_lastFlowRateTimeWeight = jimmyInfo.getWeight();
        // Updated only for readings that pass the state check above, so skipped readings widen the
        // next interval.
        m_lastTimeFlowRateMillis = System.currentTimeMillis();
        m_lastTimeStamp += currTimeStamp;
    }

    private void updateSeekBarProgressThumb(double flowRate)
    {
        double gap = flowRate - targetFlowRate;

        // getResources needs the fragment to be attached, so readings that arrive after it is
        // detached change nothing.
        if( !isAdded() ) return;
        // Bands by distance from the target rate; with a target of 4 g/s, 4.3 shows blue, 5.2
        // green, 8 light blue, 10 red and -2 orange.
        if (gap <= -6) { // Too Slow
            m_tvTooFast.setTextColor(Color.WHITE);
            m_tvFlowRateOrPause.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_orange, null));
            m_tvTooSlow.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_orange, null));
            setTextEnlargeAnim(m_tvTooSlow, 1.5f, 500);
            m_skbFlowRateBar.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_orange));
        } else if (gap >= 6) { // Too Fast.

            m_tvTooSlow.setTextColor(Color.WHITE);
            m_tvFlowRateOrPause.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_red, null));
            m_tvTooFast.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_red, null));
            setTextEnlargeAnim(m_tvTooFast, 1.5f, 500);
            m_skbFlowRateBar.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_red, null));

        }   else if( gap < 0.5 && gap > -0.5 ) { // Perfect

            m_tvTooFast.setTextColor(Color.WHITE);
            m_tvTooSlow.setTextColor(Color.WHITE);
            m_tvFlowRateOrPause.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_blue, null));
            m_skbFlowRateBar.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_blue, null));

        } else if( gap < 1.5 && gap > -1.5 ) {

            m_tvTooSlow.setTextColor(Color.WHITE);
            m_tvTooFast.setTextColor(Color.WHITE);
            m_tvFlowRateOrPause.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_green, null));
            m_skbFlowRateBar.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_green, null));

        } else { //Average
            m_tvTooSlow.setTextColor(Color.WHITE);
            m_tvTooFast.setTextColor(Color.WHITE);
            m_tvFlowRateOrPause.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_light_blue, null));
            m_skbFlowRateBar.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_light_blue, null));
        }
    }

    /**
     * Rounds to a whole step and posts to the UI thread, since readings may arrive on another
     * thread; a value above the bar's maximum is clamped by SeekBar.
     */
    private void updateSeekBarProgress(double progress) {
        getParentActivity().runOnUiThread(() -> {
            m_skbFlowRateBar.setProgress(IntUtil.roundOf(progress), true);
        });
    }

    private void setTextEnlargeAnim(TextView target, float enlargeTimes, int duration) {
        Path mPath = new Path();

        // 指定 開始 結束 位置的 scale.
        mPath.moveTo(1f, 1f);                                           // 起始
        mPath.lineTo(enlargeTimes, enlargeTimes);
        mPath.lineTo(1f, 1f);                                           // 結束

        // 在這裡設定 路徑, 物件 然後設定 起始到結束要多少毫秒.
        ObjectAnimator.ofFloat(target, "scaleX", "scaleY", mPath).setDuration(duration).start();
    }

    /**
     * All activity access goes through the activity's static instance, not the activity the
     * fragment is attached to.
     */
    public static PModeActivity2 getParentActivity() {
        return PModeActivity2.getInstance();
    }

    @Override
    public void onPause() {
        // Marking the state DONE stops scale updates while paused. onResume restores the state
        // held before the pause.
        m_stateBeforePause = m_currState;
        m_currState = PourStatus.DONE;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // release marks DONE so readings arriving during teardown are ignored, then empties the
        // recipe and the recorded data.
        release();
        super.onDestroy();
    }

    private void release() {
        m_currState = PourStatus.DONE;
        m_currRecipe.clearPrograms();
        m_recordData.clear();
        m_flowData.clear();
        m_vals.clear();
        m_datas.clear();
        m_t = 0;
        m_w = 0;
    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> scanDevices) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo)
    {
        // DONE covers a finished brew, a paused page and a destroyed page; nothing below runs in
        // those states.
        if( m_currState == PourStatus.DONE ) return;

        m_jimmyInfo = jimmyInfo;
        jimmyInfo.setModeEnable(m_bDualDisplaySetting,m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);
        // Switches the scale to T2 mode on every processed reading.
        switchJimmyTargetMode( m_jimmyInfo , JimmyInfo.Mode.T2);

        m_currWaterWeight = jimmyInfo.getWeight();
        // Progress is checked before the flow rate so a completed step takes effect before the
        // same reading is sampled.
        updatePour2Progress();
        calFlowRatePerSec2( jimmyInfo );

        m_tvTotalWeight.setText(jimmyInfo.getWeightInfo() + " g");

        if (jimmyInfo.getTimeInfo().contains("27962")) {
            m_tvTotalTime.setText("00'00''");
        } else {
            m_tvTotalTime.setText(jimmyInfo.getTimeInfo());
        }
    }

    @Override
    public void onSwitchFinish()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The cancel button leaves the brew the same way as the back button, returning to the
            // recipe list.
            case R.id.fragment_pmode_flowrate_view_cancel:
            {
                onClickBackBtn();
                break;
            }
        }
    }
}
