/*
 * Runs one timed pour-training session: it turns scale weight readings into a flow rate in grams
 * per second, compares that with a target rate, and scores the pour. Each resume shows a
 * four-second countdown and then starts one of three timed flows: single mode (one 30 s run),
 * random mode (three 20 s rounds with shuffled targets), or recipe mode (a chain of pours and
 * pauses taken from a recipe queue). Scale updates arriving in onJimmyInfoUpdate fill a weight
 * history, refresh the live speed display and collect target differences. Each timer tick averages
 * those differences into a comment and adds points, with bonuses for unbroken runs of Excellent or
 * Good. m_gameState moves from READY to START to STOP, or to CANCEL when the user leaves. At the
 * end, the score, record data and training data go to the activity, which then shows its finished
 * page.
 */
package com.landario.jimmy.view.mode_t;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.RecipeData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.comp.view.anim.LVCustomCircularRing;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.model.FlowRecord;
import com.landario.jimmy.model.WeightRecord;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.lst.DouLst;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.MS;
import com.library.android_common.component.date.hms.Millis;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import tw.valsavo.lib.log.OrangeLogger;

public class TModeFlowRateFragment_3 extends BLEJimmyFragment implements View.OnClickListener {

    // declare final value.
    private final long SWITCHVIEW_COUNT_DOWN_TIME = (1000);
    /**
     * Bar width given to both the main ring and the pause ring in onCreateView.
     */
    private final int CIRCLE_RING_BAR_WIDTH = 12;
    /**
     * The three target rates that random mode plays, one per round. onCreateView copies them into
     * m_randomModeRate and shuffles them.
     */
    private final Integer[] WATER_VOL_RANDOM = new Integer[]{2, 4, 8};

    // score
    private int lastScore = 0;

    // ui
    private TextView m_tvWaterSpeed;
    private TextView m_tvSpeedScore;
    private TextView m_tvRateVol;
    private TextView m_tvPreparedTimeCount;
    private TextView m_tvTimeClock;
    private TextView m_tvPourScore;
    private TextView m_tvPourTimes;
    private TextView m_tvTooSlow;
    private TextView m_tvTooFast;
    private TextView m_tvPauseTime;
    private RoundCornerProgressBar m_rcProgressBar;
    private SeekBar m_skbScoreProgress;
    private LVCustomCircularRing m_lvCircleRing;
    private LVCustomCircularRing m_lvPauseCircleRing;
    private LinearLayout m_llvBack;
    private LinearLayout m_llvScoreLayout;
    private LinearLayout m_llvCountDownLayout;
    private LinearLayout m_llvTimerClock;
    private LinearLayout m_llvTimerProgress;
    private LinearLayout m_llvPauseLayout;

    // data
    private RecordData m_recordData = new RecordData();
    /**
     * Target segments (start second, end second, target rate) added by gameStart and
     * runRecipeMode, then handed to the activity when the session finishes.
     */
    private TrainingData m_trainingData = new TrainingData();
    /**
     * Target differences (current minus target flow rate) gathered by updateFlowRate between two
     * timer ticks. updateComment averages them and then replaces the list with an empty one.
     */
    private Lst<Double> savedCommentArray = Lst.of();
    /**
     * Every comment state scored so far, oldest first. calculateScore reads the last nine entries
     * to work out streak bonuses.
     */
    private Lst<ScoreState> commentHistory = Lst.of();
    /**
     * Shuffled random-mode targets, used from the end: with three rounds left the index is 2, then
     * 1, then 0.
     */
    private Lst<Integer> m_randomModeRate = Lst.of();
    private int m_flowRate = 0;
    /**
     * Random rounds not yet started. gameStart decrements it when a round begins, and a round's
     * onFinish starts another countdown while it is still above zero.
     */
    private int m_randomModeLeftTimes = 3;

    // Jimmy Record Values
    ArrayList<FlowRecord> flowRateRecord = new ArrayList();
    /**
     * Scale weight in grams against seconds since startTimestamp. One entry is added for each
     * scale update received while the state is START.
     */
    ArrayList<WeightRecord> volumeRecord = new ArrayList<>();
    /**
     * Target flow rate against elapsed seconds, added next to each flowRateRecord entry on the
     * updates that refresh the display.
     */
    ArrayList<WeightRecord> targetRecord = new ArrayList<>();
    /**
     * Weight from the latest scale update. updateFlowRate stores it in volumeRecord.
     */
    private double lastJimmyWeight = 0;

    /**
     * Weight history keyed by a running reading index. Each value is a Pair of (Long timestamp in
     * ms, Double weight in grams), and calculateFlowRate casts the values back to those types.
     */
    private Hashtable<Integer, Pair> weightDictionary = new Hashtable<>();
    /**
     * Count of readings stored so far. The newest reading is always under key weightIndex - 1.
     */
    private int weightIndex = 0;
    /**
     * Wall-clock time of the first scale update seen in START. Nothing in this class resets it, so
     * elapsed times keep running across later random rounds and recipe pours.
     */
    private long startTimestamp = 0;

    // score state comment.
    public enum ScoreState {
        /**
         * Comment levels, ordered from slowest to fastest apart from NA. NA is used until five
         * flow rates are available, and it scores 0.
         */
        TOO_SLOW("Too Slow"),
        GOOD("Good"),
        EXCELLENT("Excellent"),
        NORMAL("Normal"),
        TOO_FAST("Too Fast"),
        NA("Not Available");

        /**
         * Display text for the state. It is returned by msg() and is separate from the string
         * resources that updateComment shows.
         */
        private String m_txt;

        ScoreState(String txt) {

            m_txt = txt;
        }

        public String msg() {

            return m_txt;
        }
    }

    // score dictionary
    private Hashtable<ScoreState, Integer> scoreDic = new Hashtable<ScoreState, Integer>();

    // state management
    public enum GameState {
        /**
         * READY until a counter's first tick, START while a run is timing, STOP once it ends, and
         * CANCEL after the user confirms leaving. The number is carried for value() and is not
         * used elsewhere in this class.
         */
        READY("Game Ready", 1),
        START("Game Start", 2),
        STOP("Game Stop", 3),
        CANCEL("Game Cancel", 4);

        private String strTag;
        private int value;

        GameState(String tag, int index) {
            strTag = tag;
            value = index;
        }

        public String msg() {

            return strTag;
        }

        public int value() {

            return value;
        }
    }

    /**
     * Shared by the counter callbacks, updateFlowRate and the leave dialog. updateFlowRate records
     * data only in START and skips the scoring colours in STOP.
     */
    private GameState m_gameState = GameState.READY;

    // for counting.
    private int m_lastSec = 0;
    /**
     * Pour number shown in recipe mode. Pause steps do not increase it, so pours are counted 1, 2,
     * 3 even when pauses come between them.
     */
    private int m_pourTimes = 0;
    /**
     * Queue of recipe steps. runRecipeMode polls one step per run and peeks at the next one, and
     * setParams refills it from the activity's recipe.
     */
    private RecipeData m_recipe = RecipeData.build();
    /**
     * Remaining time from the latest single or random tick.
     */
    private Millis m_millis = Millis.of(0);
    /**
     * Created on demand by registerTimeCounter and set to null in onPause. Because of this, every
     * place that starts timing calls registerTimeCounter first.
     */
    private TimeCounter m_timeCounter;

    /**
     * Duration in ms of each seek bar animation in updateSeekBarProgress.
     */
    private final long FREQUENCY_UPDATE_SEEK_BAR = 100;
    /**
     * Flipped on every scale update, so updateFlowRate refreshes the display and collects a
     * difference on every other update only.
     */
    boolean timeToUpdateFlowRate = true;
    // ring buffer index -> flow rate of the last five readings.
    Hashtable<Integer,Double> pastFiveFlowRate = new Hashtable<>();
    /**
     * Next slot, 0 to 4, that saveFlowRate writes in pastFiveFlowRate. It wraps so the table keeps
     * the five most recent rates.
     */
    int pastFiveFlowRateIndex = 0;
    //Fragment Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up from this inflated layout. updateFlowRate checks some of them for
        // null because scale updates can arrive when no views have been bound.
        View view = inflater.inflate(R.layout.fragment_tmode_flow_rate, container, false);

        // init ui.
        m_tvWaterSpeed = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_water_speed_tv);
        m_tvSpeedScore = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_score_state_tv);
        m_tvRateVol = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_vol_tv);
        m_tvPreparedTimeCount = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_time_count_tv);
        m_tvTimeClock = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_time_clock_tv);
        m_tvPourScore = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_score_tv);
        m_tvPourTimes = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_pour_progress_tv);
        m_tvTooSlow = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_slow_tv);
        m_tvTooFast = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_fast_tv);
        m_tvPauseTime = (TextView) view.findViewById(R.id.fragment_tmode_flow_rate_pause_time_tv);

        m_rcProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.fragment_tmode_flow_rate_pour_progress_rc);
        m_skbScoreProgress = (SeekBar) view.findViewById(R.id.fragment_tmode_flow_rate_score_state_progress_skb);

        m_lvCircleRing = (LVCustomCircularRing) view.findViewById(R.id.fragment_tmode_flow_rate_circle_ring);
        m_lvPauseCircleRing = (LVCustomCircularRing) view.findViewById(R.id.fragment_tmode_flow_rate_pause_circle_ring);

        m_llvBack = (LinearLayout) view.findViewById(R.id.fragment_tmode_flow_rate_back_llv);
        m_llvScoreLayout = (LinearLayout) view.findViewById(R.id.fragment_tmode_flow_rate_score_layout_llv);
        m_llvCountDownLayout = (LinearLayout) view.findViewById(R.id.fragment_tmode_flow_rate_countdown_layout_llv);
        m_llvTimerClock = (LinearLayout) view.findViewById(R.id.fragment_tmode_flow_rate_clock_timer_llv);
        m_llvTimerProgress = (LinearLayout) view.findViewById(R.id.fragment_tmode_flow_rate_progress_llv);
        m_llvPauseLayout = (LinearLayout) view.findViewById(R.id.fragment_tmode_flow_rate_pause_layout);

        // set ui.
        m_llvBack.setOnClickListener(this);
        // The seek bar only displays the current speed, so touch input is turned off.
        m_skbScoreProgress.setClickable(false);
        m_skbScoreProgress.setEnabled(false);

        m_lvCircleRing.setBarColor(Color.WHITE);
        m_lvCircleRing.setViewColor(Color.WHITE);
        m_lvCircleRing.setBarWidth(CIRCLE_RING_BAR_WIDTH);

        m_lvPauseCircleRing.setBarColor(Color.WHITE);
        m_lvPauseCircleRing.setViewColor(Color.WHITE);
        m_lvPauseCircleRing.setBarWidth(CIRCLE_RING_BAR_WIDTH);

        // init random mode rates.
        m_randomModeRate.addAll(WATER_VOL_RANDOM).shuffle();

        // prepare data
        scoreDic.put(ScoreState.EXCELLENT, 64);
        // Base points for each comment state, before streak bonuses. For example, a single
        // Excellent scores 64 and a Too Slow scores 2.
        scoreDic.put(ScoreState.GOOD, 41);
        scoreDic.put(ScoreState.NORMAL, 23);
        scoreDic.put(ScoreState.TOO_FAST, 2);
        scoreDic.put(ScoreState.TOO_SLOW, 2);
        scoreDic.put(ScoreState.NA, 0);

        return view;
    }

    /**
     * Each resume resets the pour count, makes sure a counter exists and starts the countdown.
     * Score, history, random rounds left and m_lastSec are not reset here.
     */
    @Override
    public void onResume() {
        super.onResume();
        m_pourTimes = 0;
        registerTimeCounter();
        countingGameStart();
    }

    /**
     * Creates the counter only when it is missing, so an existing counter is reused for the next
     * run and one set to null by onPause is replaced.
     */
    private void registerTimeCounter() {

        if (null == m_timeCounter) {

            m_timeCounter = new TimeCounter();
        }
    }

    /**
     * Sets up the target for the coming run and shows the countdown. The countdown's onFinish
     * calls gameStart. Random mode calls this again between rounds.
     */
    private void countingGameStart() {


        m_gameState = GameState.READY;
        m_llvCountDownLayout.setVisibility(View.VISIBLE);
        m_llvScoreLayout.setVisibility(View.GONE);

        // for single mode or random mode data.
        if (isSingleMode()) {

            m_flowRate = getParentActivity().getFlowRateVol();
            m_tvRateVol.setText(String.valueOf(m_flowRate));
            // The seek bar maximum is twice the target on a scale of 10 per g/s, so the exact
            // target sits in the middle. A target of 4 gives a maximum of 80 and a midpoint of 40.
            m_skbScoreProgress.setMax(m_flowRate * 20);
        }

        if (isRandomMode()) {

            // Each random round lasts 20 s, so the clock shows that length before the round
            // starts.
            m_tvTimeClock.setText(MS.of(20).formatString());
            // With 3 rounds left this reads index 2 of the shuffled list. optGetOrFirst falls back
            // to the first element for an index that is not present.
            m_flowRate = m_randomModeRate.optGetOrFirst(m_randomModeLeftTimes - 1);
            m_tvRateVol.setText(String.valueOf(m_flowRate));
            m_skbScoreProgress.setMax(m_flowRate * 20);
        }

        if (isRecipeMode()) {

            m_llvTimerClock.setVisibility(View.GONE);
            m_llvTimerProgress.setVisibility(View.VISIBLE);

            // Loads the recipe steps again, so the queue starts full and the first step's rate can
            // be peeked as the initial target.
            m_recipe.setParams(getParentActivity().getRecipeRecord().getRecipeData().getParams());

            // flow rate.
            m_flowRate = DoubleUtil.of(m_recipe.peek().getFlowRate()).intValue();
            m_tvRateVol.setText(String.valueOf(m_flowRate));

            // pour times.
            String strPour = getParentActivity().getResources().getString(R.string.pour);
            // Shows pour 1 before any step has been polled. runRecipeMode's own count starts from
            // the reset value in onResume.
            m_tvPourTimes.setText(strPour + " " + 1);
        }

        // trigger.
        S.SEC_4.setOnCountDownListener(new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long l) {

                // Whole seconds left in the countdown, truncated. A tick reporting 4000 ms or more
                // would give 4, which is shown as 3 so the display starts at 3.
                int sec = (int) (l / 1000);
                m_tvPreparedTimeCount.setText(sec == 4 ? "3" : sec + "");
            }

            @Override
            public void onFinish() {

                // A resume sends TModeActivity back to its home page, so a countdown this page
                // started on resuming ends after the page has gone; no run starts then.
                if (!isResumed()) return;
                gameStart();
            }
        });
    }

    /**
     * Runs one recipe step and chains itself from onFinish until the queue is empty. Each step is
     * either a pour, which is timed and scored, or a pause, which is counted down on the pause
     * layout.
     */
    private void runRecipeMode() {

        // Removes the step being run, so the peek calls below see the following step.
        RecipeData.Pour pour = m_recipe.poll();

        final int start = m_lastSec;
        // Steps follow each other on one timeline. From m_lastSec 0, a 15 s step covers 0 to 15
        // and leaves m_lastSec at 15 for the next step.
        final int end = (int) pour.getSec() + m_lastSec;

        // flow rate.
        m_flowRate = DoubleUtil.of(pour.getFlowRate()).intValue();

        // pour times.
        String strPour = getParentActivity().getResources().getString(R.string.pour);

        // record data.
        m_trainingData.add(start, end, pour.getFlowRate());

        // update ui info.
        m_lastSec = end;
        // The progress bar measures this step only, from 0 up to its length in seconds.
        m_rcProgressBar.setMax((float) pour.getSec());
        m_skbScoreProgress.setMax(m_flowRate * 20);

        // During a pause the target shown is already the next step's rate, so the user sees the
        // upcoming rate while waiting.
        if (pour.isPause()) {

            m_llvPauseLayout.setVisibility(View.VISIBLE);

            // flow rate.
            m_flowRate = DoubleUtil.of(m_recipe.peek().getFlowRate()).intValue();
            m_tvRateVol.setText(String.valueOf(m_flowRate));
        } else {

            m_pourTimes++;
            m_tvPourTimes.setText(strPour + " " + m_pourTimes);
        }

        // onPause may have set the counter to null between steps, so it is recreated before being
        // used.
        registerTimeCounter();
        m_timeCounter.setOnCountingListener((long) (pour.getSec() * 1000), new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long l) {

                // The first tick of each step moves READY to START, which lets updateFlowRate
                // begin recording.
                if (GameState.READY == m_gameState) m_gameState = GameState.START;

                if (pour.isPause()) {

                    // Seconds left in the pause. When it falls below 1, the activity's callJimmy
                    // runs on each tick until the pause ends.
                    int sec = Millis.of(l).toSec().sec();
                    m_tvPauseTime.setText("" + sec);

                    // progress.
                    m_rcProgressBar.setProgress(0);

                    if (sec < 1) {

                        getParentActivity().callJimmy();
                    }
                } else {

                    // timer.
                    m_tvTimeClock.setText(MS.of(Millis.of(l).toSec().sec()).formatString());

                    // progress.
                    updateComment();
                    // The time given to the record is elapsed seconds inside this pour (step
                    // length minus seconds left), not seconds since the recipe started.
                    saveGameRecord((double) pour.getSec() - Millis.of(l).toSec().sec());
                    m_rcProgressBar.setProgress((int) pour.getSec() - Millis.of(l).toSec().sec());
                }
            }

            @Override
            public void onFinish() {

                // After the leave dialog sets CANCEL, a finishing step only settles to STOP. It
                // does not chain to another step or forward any results.
                if (GameState.CANCEL == m_gameState) {

                    m_gameState = GameState.STOP;
                    return;
                } else {

                    m_gameState = GameState.STOP;

                    if (pour.isPause()) {

                        m_llvPauseLayout.setVisibility(View.GONE);
                    }
                }

                // More steps remain, so the state returns to READY and the next step starts
                // straight away, with no new countdown.
                if (!m_recipe.isEmpty()) {

                    m_gameState = GameState.READY;
                    runRecipeMode();
                } else {

                    // Refills m_recipe and shows pour 1 again before the results are handed over.
                    setRecipeModeFlow();

                    // forward.
                    getParentActivity().setTotalScore(lastScore);
                    getParentActivity().setRecordData(m_recordData);
                    getParentActivity().setTrainingData(m_trainingData);
                    getParentActivity().switchStateView(TModeActivity.TModeState.FINISHED_PAGE);
                }
            }
        });
    }

    /**
     * Restores m_recipe to the full recipe and shows its first rate with pour 1, the same setup
     * that countingGameStart does for recipe mode.
     */
    private void setRecipeModeFlow() {

        m_recipe.setParams(getParentActivity().getRecipeRecord().getRecipeData().getParams());

        // flow rate.
        m_flowRate = DoubleUtil.of(m_recipe.peek().getFlowRate()).intValue();
        m_tvRateVol.setText(String.valueOf(m_flowRate));

        // pour times.
        String strPour = getParentActivity().getResources().getString(R.string.pour);
        m_tvPourTimes.setText(strPour + " " + 1);
    }

    // the logic for starting "game".
    private void gameStart() {

        // Called when the countdown finishes. It stamps the session start time on the activity,
        // swaps the countdown layout for the score layout and then starts the timed run for the
        // current mode.
        getParentActivity().setYMDHMS(YMDHMS.nowYMDHMS());
        m_tvPreparedTimeCount.setText(String.valueOf(0));
        m_llvScoreLayout.setVisibility(View.VISIBLE);
        m_llvCountDownLayout.setVisibility(View.GONE);
        m_llvBack.setVisibility(View.VISIBLE);

        // execute game.
        if (isRecipeMode()) {

            // Recipe mode does its own timing through runRecipeMode. The single and random
            // branches below do not apply to it.
            runRecipeMode();
        }

        if (isSingleMode()) {

            m_llvTimerClock.setVisibility(View.VISIBLE);
            m_llvTimerProgress.setVisibility(View.GONE);

            // first lap data.
            m_trainingData.add(0, 30, m_flowRate);

            // Single mode shows the clock layout, so this progress bar maximum is set but the bar
            // is hidden.
            m_rcProgressBar.setMax(getParentActivity().getTimeSec());
            // start count down.
            registerTimeCounter();
            // for single mode.
            m_timeCounter.setOnCountingListener(31 * 1000, new TimeCounter.OnCountingListener() {
                // The counter runs for 31 s while the recorded segment covers 0 to 30. Each tick
                // records seconds elapsed as 30 minus whole seconds remaining.
                @Override
                public void onTick(long l) {

                    if (GameState.READY == m_gameState) m_gameState = GameState.START;

                    m_millis = Millis.of(l);
                    m_tvTimeClock.setText(MS.of(Millis.of(l)).formatString());
                    updateComment();
                    // For example, a tick with 12 s remaining is stored at second 18, with the
                    // flow rate calculated at that moment.
                    saveGameRecord((double) 30 - Millis.of(l).toSec().sec());
                }

                @Override
                public void onFinish() {

                    // If the run was cancelled, it ends as STOP with no results passed on.
                    if (GameState.CANCEL == m_gameState) {

                        m_gameState = GameState.STOP;
                        return;
                    } else {

                        m_gameState = GameState.STOP;
                    }

                    // forward.
                    getParentActivity().setTotalScore(lastScore);
                    // The accumulated score, the per-second record and the target segments go to
                    // the activity before it shows its finished page.
                    getParentActivity().setRecordData(m_recordData);
                    getParentActivity().setTrainingData(m_trainingData);
                    getParentActivity().switchStateView(TModeActivity.TModeState.FINISHED_PAGE);
                }
            });
        }

        if (isRandomMode()) {

            m_llvTimerClock.setVisibility(View.VISIBLE);
            m_llvTimerProgress.setVisibility(View.GONE);

            // Chooses the segment for the round about to start. With 3 rounds left it covers 0 to
            // 20, with 2 it covers 21 to 40, and with 1 it covers 41 to 60.
            if (3 == m_randomModeLeftTimes) {

                m_trainingData.add(0, 20, m_flowRate);
            } else if (2 == m_randomModeLeftTimes) {

                m_trainingData.add(21, 40, m_flowRate);
            } else if (1 == m_randomModeLeftTimes) {

                m_trainingData.add(41, 60, m_flowRate);
            } else {

                LogUtil.e(TModeFlowRateFragment_3.class, " Do Nothing Left Times = " + m_randomModeLeftTimes);
            }

            // minus random mode left times.
            m_randomModeLeftTimes--;

            // start count down.
            registerTimeCounter();
            // for random mode.
            m_timeCounter.setOnCountingListener(20 * 1000, new TimeCounter.OnCountingListener() {
                @Override
                public void onTick(long l) {

                    if (GameState.READY == m_gameState) m_gameState = GameState.START;

                    LogUtil.d(TModeFlowRateFragment_3.class, "gameStarted");
                    m_millis = Millis.of(l);
                    m_tvTimeClock.setText(MS.of(Millis.of(l)).formatString());
                    updateComment();
                    saveGameRecord((double) 20 - Millis.of(l).toSec().sec());
                }

                @Override
                public void onFinish() {

                    if (GameState.CANCEL == m_gameState) {

                        m_gameState = GameState.STOP;
                        return;
                    }

                    // m_randomModeLeftTimes was already decremented when this round started. After
                    // the third round it is 0, which ends the session, and otherwise a new
                    // countdown sets up the next target.
                    if (0 < m_randomModeLeftTimes) {

                        m_gameState = GameState.READY;
                        countingGameStart();
                    } else {

                        m_gameState = GameState.STOP;
                        // forward.
                        getParentActivity().setTotalScore(lastScore);
                        getParentActivity().setRecordData(m_recordData);
                        getParentActivity().setTrainingData(m_trainingData);
                        getParentActivity().switchStateView(TModeActivity.TModeState.FINISHED_PAGE);
                    }
                }
            });
        }
    }

    private boolean isSingleMode() {

        return getParentActivity().getMode() == TModeActivity.Mode.SINGLE;
    }

    private boolean isRandomMode() {

        return getParentActivity().getMode() == TModeActivity.Mode.RANDOM;
    }

    /**
     * All three recipe difficulty modes share the recipe flow. Only the activity's recipe record
     * tells them apart.
     */
    private boolean isRecipeMode() {

        return getParentActivity().getMode() == TModeActivity.Mode.RECIPE_EASY
                || getParentActivity().getMode() == TModeActivity.Mode.RECIPE_MEDIUM
                || getParentActivity().getMode() == TModeActivity.Mode.RECIPE_HARD;
    }

    /**
     * The back control pauses timing while the leave dialog is open. Confirming cancels the run,
     * and staying resumes it.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fragment_tmode_flow_rate_back_llv:

                m_timeCounter.pause();
                final IOSAlertDialog dialog = new IOSAlertDialog(getParentActivity(), getParentActivity().getResources().getString(R.string.confirm_action)
                        , getParentActivity().getResources().getString(R.string.leave_training_mode), getParentActivity().getResources().getString(R.string.confirm_leave)
                        , getParentActivity().getResources().getString(R.string.confirm_stay));

                dialog.show(new IOSAlertDialog.OnClickEvent() {
                    @Override
                    public void confirm() {

                        // CANCEL is set before cancelling the counter, so any onFinish that
                        // follows sees it and stops without forwarding results.
                        m_gameState = GameState.CANCEL;
                        m_timeCounter.cancel();
                        getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel() {

                        // Resumes the paused counter when the user chooses to stay.
                        m_timeCounter.start();
                        dialog.dismiss();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Cancels any running counter and sets it to null. The next run creates a fresh one through
     * registerTimeCounter.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (null != m_timeCounter) {

            m_timeCounter.cancel();
            m_timeCounter = null;
        }
    }

    /**
     * Animates the progress bar from its maximum down to 0 over 1 s.
     */
    private void resetTimeProgress() {

        ValueAnimator animator = ValueAnimator.ofInt((int) m_rcProgressBar.getMax(), 0);
        animator.setDuration(1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int progress = (int) animation.getAnimatedValue();
                m_rcProgressBar.setProgress(progress);
            }
        });

        animator.start();
    }

    /**
     * Scales the view from 1 to toSize on both axes along a straight path. Calling it with toSize
     * 1 and duration 0 snaps a view back to normal size.
     */
    private void setTextEnlargeAnim(TextView tv, float toSize, int duration) {

        Path path = new Path();
        path.moveTo(1.0f, 1.0f);
        path.lineTo(toSize, toSize);
        ObjectAnimator.ofFloat(tv, "scaleX", "scaleY", path).setDuration(duration).start();
    }

    /**
     * Every activity call goes through TModeActivity's static getInstance, not through the
     * activity this fragment is attached to.
     */
    private TModeActivity getParentActivity() {

        return TModeActivity.getInstance();
    }

    /**
     * Stores the flow rate at this moment against the given second. calculateFlowRate also pushes
     * the value into the five-rate table.
     */
    private void saveGameRecord(double sec) {

        double value = calculateFlowRate();
        m_recordData.add(sec, value);
    }

    /**
     * Moves the seek bar to the current flow rate at 10 steps per g/s. Rates under 1 g/s are shown
     * as 0, so 3.7 g/s becomes position 37.
     */
    private void updateSeekBarProgress(double currentFlowRate) {

        int toPos;
        if (currentFlowRate < 1) {

            toPos = 0;
        } else {

            toPos = (int) (currentFlowRate * 10);
        }

        final ValueAnimator animator = ValueAnimator.ofInt(m_skbScoreProgress.getProgress(), toPos);
        // The animation lasts as long as the constant named for the update interval.
        animator.setDuration(FREQUENCY_UPDATE_SEEK_BAR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                m_skbScoreProgress.setProgress(progress);
            }
        });

        animator.start();
    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> bluetoothDevices) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onClickBackBtn() {

    }

    /**
     * Handles each scale reading. It records the weight, derives the flow rate and refreshes the
     * live display, and does nothing when the fragment is not attached.
     */
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        if (!isAdded())
            return;

        lastJimmyWeight = jimmyInfo.getWeightInGram();
        recordWeight(jimmyInfo);
        double currentFlowRate = calculateFlowRate();
        updateFlowRate(currentFlowRate);

    }

    /**
     * Adds a (timestamp, weight) entry under the next index. Entries far behind the newest are
     * removed so the table stays bounded.
     */
    private void recordWeight(JimmyInfo info) {

        long currentTimestamp = java.lang.System.currentTimeMillis();

        weightDictionary.put(weightIndex, new Pair<Long, Double>(
                currentTimestamp,
                info.getWeightInGram()
        ));

        weightIndex++;
        // Once the count passes 1000, the key 1000 below the new count is removed. A count of 1001
        // drops key 1, and a count of 1002 drops key 2.
        if (weightIndex > 1000) {
            // Remove older one
            weightDictionary.remove(weightIndex - 1000);
        }
    }

    /**
     * Records weight on every call during START. On alternate calls it also records flow and
     * target, updates the speed text, stores the target difference and recolours the slow, fast
     * and speed views by how far the pour is from the target.
     */
    private void updateFlowRate(double currentFlowRate) {
        // Initialize the variables.
        long currentTimestamp = java.lang.System.currentTimeMillis();

        // for sensor data
        if (m_gameState == GameState.START) {

            // The first reading in START sets the time origin, so the first entry is at 0.0 s.
            if (startTimestamp == 0) startTimestamp = currentTimestamp;
            long elapsed = currentTimestamp - startTimestamp;

            double elapsedS = elapsed / 1000.0;
            volumeRecord.add(new WeightRecord(elapsedS, lastJimmyWeight));

            Log.v("FLOWRATE_V", "time = " + elapsedS + "\t\tvolume = " + lastJimmyWeight);
            Log.v("FLOWRATE_F", "time = " + elapsedS + "\t\tflowRate = " + currentFlowRate);
            Log.v("FLOWRATE_S", "time = " + elapsedS + "\t\tScore = " + lastScore);
        }

        // Takes the current call's turn and hands the next call to the else branch, which only
        // sets the flag back.
        if(timeToUpdateFlowRate) {

            timeToUpdateFlowRate = false;
            double targetFlowRate = m_flowRate;
            // for sensor data
            if (m_gameState == GameState.START) {

                if (startTimestamp == 0) startTimestamp = currentTimestamp;
                long elapsed = currentTimestamp - startTimestamp;

                double elapsedS = elapsed / 1000.0;
                flowRateRecord.add(new FlowRecord(elapsedS, currentFlowRate));
                targetRecord.add(new WeightRecord(elapsedS, targetFlowRate));
            }

            if(null != m_tvWaterSpeed) m_tvWaterSpeed.setText(String.format("%.0f", currentFlowRate));

            // A target of 0 means no target, so the target text shows 0 and no difference is
            // stored or coloured.
            if (targetFlowRate > 0) {

                if (null != m_tvWaterSpeed) m_tvRateVol.setText(String.format("%.0f", targetFlowRate));
            } else {

                if (null != m_tvRateVol) m_tvRateVol.setText(String.format("%.0f", 0.0f));

                return;
            }

            // Once a run has stopped, the speed text still updates but no differences are
            // collected and the colours stay as they were.
            if (GameState.STOP == m_gameState) {

                return;
            }

            /**
             * difference <  0, pour speed < target
             * difference >= 0, pour speed >= target
             *
             * m_flowRate = target
             * pour rate = currentFlowRate
             */
            double difference = currentFlowRate - targetFlowRate;

            if (null == m_tvTooFast) {

                OrangeLogger.err("Warning, view not created. Abort following animations");
                return;
            }

            // save.
            savedCommentArray.add(difference);

            // The bands match updateComment. At -6 or below the pour is too slow, and at 6 or
            // above it is too fast. Otherwise it is Excellent within ±0.5, Good within ±1.5 and
            // Normal beyond that. For example, target 8 and rate 9.2 give 1.2, which is Good.
            if (difference <= -6) {

                // Too slow
                m_tvTooFast.setTextColor(Color.WHITE);
                // The enlarge animation plays only when the label is not already orange, so it
                // runs once when a too-slow stretch begins and not on every update.
                if(m_tvTooSlow.getCurrentTextColor() != getResources().getColor(R.color.tmode_score_mode_color_orange)){
                    setTextEnlargeAnim(m_tvTooSlow,1.5f,500);
                }
                setTextEnlargeAnim(m_tvTooFast,1f,0);
                m_tvTooSlow.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_orange));
                m_tvWaterSpeed.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_orange));

                m_skbScoreProgress.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_orange));

            } else if (difference >= 6) {

                // Too fast
                m_tvTooSlow.setTextColor(Color.WHITE);
                if(m_tvTooFast.getCurrentTextColor() != getResources().getColor(R.color.tmode_score_mode_color_red)){
                    setTextEnlargeAnim(m_tvTooFast,1.5f,500);
                }
                setTextEnlargeAnim(m_tvTooSlow,1f,0);
                m_tvTooFast.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_red));
                m_tvWaterSpeed.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_red));

                m_skbScoreProgress.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_red));


            } else {

                // Both labels go back to normal size and white, and only the speed text colour and
                // seek bar thumb show the band.
                if (difference < 0.5 && difference > -0.5) {

                    // Excellent
                    setTextEnlargeAnim(m_tvTooSlow,1f,500);
                    setTextEnlargeAnim(m_tvTooFast,1f,500);

                    m_tvTooFast.setTextColor(Color.WHITE);
                    m_tvTooSlow.setTextColor(Color.WHITE);
                    m_tvWaterSpeed.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_blue));

                    m_skbScoreProgress.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_blue));


                } else if (difference < 1.5 && difference > -1.5) {

                    // Good
                    setTextEnlargeAnim(m_tvTooSlow,1f,500);
                    setTextEnlargeAnim(m_tvTooFast,1f,500);
                    m_tvTooSlow.setTextColor(Color.WHITE);
                    m_tvTooFast.setTextColor(Color.WHITE);
                    m_tvWaterSpeed.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_green));

                    m_skbScoreProgress.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_green));


                } else {

                    // Normal

                    setTextEnlargeAnim(m_tvTooSlow,1f,500);
                    setTextEnlargeAnim(m_tvTooFast,1f,500);
                    m_tvTooSlow.setTextColor(Color.WHITE);
                    m_tvTooFast.setTextColor(Color.WHITE);
                    m_tvWaterSpeed.setTextColor(getResources().getColor(R.color.tmode_score_mode_color_light_blue));


                    m_skbScoreProgress.setThumb(getResources().getDrawable(R.drawable.jimmy_seekbar_thumb_background_light_blue));


                }
            }

            // Runs for every band, so the seek bar follows the live rate whatever the comment.
            updateSeekBarProgress(currentFlowRate);
        }else{
            timeToUpdateFlowRate = true;
        }
    }

    /**
     * Works out grams per second across the last 20 readings. It returns 0 until 20 readings
     * exist, and in that case nothing is added to the five-rate table.
     */
    private double calculateFlowRate() {
        /**
         * Calculate the flow rate
         * Use formula
         *      flow rate = dWeight / dt
         */

        if (weightIndex < 20)
            return 0;

        // compare the newest reading with the one 19 readings before it.
        Pair before = weightDictionary.get(weightIndex - 20);
        // With weightIndex 20 the two entries are keys 0 and 19. A weight gain of 10 g over 2000
        // ms gives 10 / 2000 × 1000 = 5 g/s.
        Pair tail = weightDictionary.get(weightIndex - 1);
        double flowRate = (
                        (Double) tail.second - (Double) before.second )
                        /
                        ( (Long) tail.first - (Long) before.first )
                        * 1000;

        // Every computed rate goes into the five-rate table. That includes rates from timer ticks
        // through saveGameRecord as well as from scale updates.
        saveFlowRate(flowRate);
        OrangeLogger.debugPour("flow rate = " + flowRate);
        return flowRate;
    }

    /**
     * Writes into slots 0 to 4 in turn. For example, after index 4 the next write replaces slot 0.
     */
    private void saveFlowRate(double flowRate) {

        pastFiveFlowRate.put(pastFiveFlowRateIndex,flowRate);
        pastFiveFlowRateIndex++;
        if(pastFiveFlowRateIndex == 5)
            pastFiveFlowRateIndex = 0;
    }

    /**
     * Returns 0.0 until all five slots have been filled at least once, and otherwise the sum of
     * the five stored rates. updateComment treats 0.0 as having no data yet.
     */
    private double getPastFiveFlowRateTotal() {

        Lst<Integer> keys = Lst.of(pastFiveFlowRate.keys());
        // The table is never cleared in this class, so once five rates have been stored this check
        // passes for the rest of the fragment's life.
        if(!keys.containsAll(new Integer[] {0,1,2,3,4}))
            return 0.0;

        return new DouLst(pastFiveFlowRate.values()).sum();
    }

    /**
     * Runs on each timer tick. It averages the differences collected since the previous tick,
     * turns the average into a comment, adds the matching points and then clears the list for the
     * next tick.
     */
    private void updateComment() {

        Lst<Double> commentArrayList = savedCommentArray;
        double total = 0;
        double averageDiff;
        // average.
        for (int i = 0; i < commentArrayList.size(); i++) {
            total += commentArrayList.get(i);
        }

        // If no differences were collected since the last tick, the average is 0.0, which falls in
        // the Excellent band unless the five-rate check gives NA.
        if (commentArrayList.size() > 0) {

            averageDiff = total / (double) commentArrayList.size();
        } else {

            averageDiff = 0.0;
        }

        // Until five flow rates exist, or if they sum to exactly 0.0, the comment is blank and NA
        // is scored for 0 points, though it still goes into the history and breaks any streak.
        if(getPastFiveFlowRateTotal() == 0.0) {
            m_tvSpeedScore.setText("");
            updateScoreWithComment(ScoreState.NA);
        }else if (averageDiff <= -6) {
            m_tvSpeedScore.setText(getParentActivity().getResources().getString(R.string.too_slow));
            m_tvSpeedScore.setTextColor(getParentActivity().getResources().getColor(R.color.tmode_score_mode_color_orange));

            // update score.
            updateScoreWithComment(ScoreState.TOO_SLOW);
        } else if (averageDiff >= 6) {

            m_tvSpeedScore.setText(getParentActivity().getResources().getString(R.string.too_fast));
            m_tvSpeedScore.setTextColor(getParentActivity().getResources().getColor(R.color.tmode_score_mode_color_red));

            // score.
            updateScoreWithComment(ScoreState.TOO_FAST);

        } else if (averageDiff < 0.5 && averageDiff > -0.5) {

            m_tvSpeedScore.setText(getParentActivity().getResources().getString(R.string.excellent));
            m_tvSpeedScore.setTextColor(getParentActivity().getResources().getColor(R.color.tmode_score_mode_color_blue));

            // score.
            updateScoreWithComment(ScoreState.EXCELLENT);

        } else if (averageDiff < 1.5 && averageDiff > -1.5) {

            m_tvSpeedScore.setText(getParentActivity().getResources().getString(R.string.good));
            m_tvSpeedScore.setTextColor(getParentActivity().getResources().getColor(R.color.tmode_score_mode_color_green));

            // score.
            updateScoreWithComment(ScoreState.GOOD);
        } else {

            m_tvSpeedScore.setText(getParentActivity().getResources().getString(R.string.normal));
            m_tvSpeedScore.setTextColor(getParentActivity().getResources().getColor(R.color.tmode_score_mode_color_light_blue));

            // score.
            updateScoreWithComment(ScoreState.NORMAL);
        }

        // reset comment.
        savedCommentArray = Lst.of();
    }

    /**
     * The score is worked out before the state goes into the history, so calculateScore's most
     * recent history entry is the previous tick, not this one.
     */
    private void updateScoreWithComment(ScoreState state) {

        int value = calculateScore(state);

        // record history.
        commentHistory.add(state);

        // update score.
        lastScore += value;
        m_tvPourScore.setText(String.valueOf(lastScore));
    }

    /**
     * Adds a streak bonus to the state's base points. The bonus depends on how many of the
     * previous nine comments, counting back from the newest, share this state without a break.
     */
    private int calculateScore(ScoreState state) {

        int score = 0;
        Integer histroySize = commentHistory.size();
        ScoreState state0 = ScoreState.NA, state1 = ScoreState.NA,
                state2 = ScoreState.NA, state3 = ScoreState.NA,
                state4 = ScoreState.NA, state5 = ScoreState.NA,
                state6 = ScoreState.NA, state7 = ScoreState.NA,
                state8 = ScoreState.NA;

        // These nine checks copy the newest nine history entries into state0 to state8 and leave
        // NA where the history is shorter.
        if (histroySize >= 1 && null != commentHistory.get(histroySize - 1)) {

            state0 = commentHistory.get(histroySize - 1);
        }

        if (histroySize >= 2 && null != commentHistory.get(histroySize - 2)) {

            state1 = commentHistory.get(histroySize - 2);
        }

        if (histroySize >= 3 && null != commentHistory.get(histroySize - 3)) {

            state2 = commentHistory.get(histroySize - 3);
        }

        if (histroySize >= 4 && null != commentHistory.get(histroySize - 4)) {

            state3 = commentHistory.get(histroySize - 4);
        }

        if (histroySize >= 5 && null != commentHistory.get(histroySize - 5)) {

            state4 = commentHistory.get(histroySize - 5);
        }

        if (histroySize >= 6 && null != commentHistory.get(histroySize - 6)) {

            state5 = commentHistory.get(histroySize - 6);
        }

        if (histroySize >= 7 && null != commentHistory.get(histroySize - 7)) {

            state6 = commentHistory.get(histroySize - 7);
        }

        if (histroySize >= 8 && null != commentHistory.get(histroySize - 8)) {

            state7 = commentHistory.get(histroySize - 8);
        }

        if (histroySize >= 9 && null != commentHistory.get(histroySize - 9)) {

            state8 = commentHistory.get(histroySize - 9);
        }

        // Base points come from scoreDic, filled in onCreateView.
        score = scoreDic.get(state);

        switch (state) {

            // For a run of earlier Excellents, the bonus for 1 to 9 is 11, 15, 42, 75, 124, 200,
            // 462, 766 and 1024. For example, Excellent after exactly two Excellents scores 64 +
            // 15 = 79.
            case EXCELLENT:

                // excellent has highest bonus.
                if (state0 == ScoreState.EXCELLENT) {

                    if (state1 == ScoreState.EXCELLENT) {

                        if (state2 == ScoreState.EXCELLENT) {

                            if (state3 == ScoreState.EXCELLENT) {

                                if (state4 == ScoreState.EXCELLENT) {

                                    if (state5 == ScoreState.EXCELLENT) {

                                        if (state6 == ScoreState.EXCELLENT) {

                                            if (state7 == ScoreState.EXCELLENT) {

                                                if (state8 == ScoreState.EXCELLENT) {

                                                    score += 1024;
                                                } else {

                                                    score += 766;
                                                }
                                            } else {

                                                score += 462;
                                            }
                                        } else {

                                            score += 200;
                                        }
                                    } else {

                                        score += 124;
                                    }
                                } else {

                                    score += 75;
                                }
                            } else {

                                score += 42;
                            }
                        } else {

                            score += 15;
                        }
                    } else {

                        score += 11;
                    }
                } else {

                    score += 0;
                }
                break;

            // For a run of earlier Goods, the bonus for 1 to 9 is 5, 8, 20, 31, 56, 72, 113, 200
            // and 522. Good after one Good scores 41 + 5 = 46.
            case GOOD:

                if (state0 == ScoreState.GOOD) {

                    if (state1 == ScoreState.GOOD) {

                        if (state2 == ScoreState.GOOD) {

                            if (state3 == ScoreState.GOOD) {

                                if (state4 == ScoreState.GOOD) {

                                    if (state5 == ScoreState.GOOD) {

                                        if (state6 == ScoreState.GOOD) {

                                            if (state7 == ScoreState.GOOD) {

                                                if (state8 == ScoreState.GOOD) {

                                                    score += 522;
                                                } else {

                                                    score += 200;
                                                }
                                            } else {

                                                score += 113;
                                            }
                                        } else {

                                            score += 72;
                                        }
                                    } else {

                                        score += 56;
                                    }
                                } else {

                                    score += 31;
                                }
                            } else {

                                score += 20;
                            }
                        } else {

                            score += 8;
                        }
                    } else {

                        score += 5;
                    }
                } else {

                    score += 0;
                }
                break;

            // These states get no streak bonus, only 23, 2 or 2 points.
            case NORMAL:
            case TOO_FAST:
            case TOO_SLOW:

                // base score only.
                break;

            // Only NA reaches this case, and it scores 0.
            default:

                // zero.
                score = 0;
                break;
        }

        return score;
    }

}
