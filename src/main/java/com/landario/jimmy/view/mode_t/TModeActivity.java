/*
 * Hosts a set of training screens as fragments swapped into one container and holds the session
 * values they share: the selected mode, flow-rate volume, time limit, score, a list of rate
 * volumes and the ModelJRecord being filled in. Other code reaches this state through public
 * getters and setters, or through the static getInstance. switchStateView is the single way
 * screens change in this class (apart from the delayed swap after leaving the flow-rate page), and
 * it records the current state so onBackPressed can decide where back leads. init builds the
 * fragment instances once, and later switches reuse them. Every onResume returns to the home
 * screen, and a connected BLE state asks the home fragment to read mode settings unless the
 * activity is paused.
 */
package com.landario.jimmy.view.mode_t;

import android.app.Fragment;
import android.os.Bundle;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.model.ModelRecordRanking;
import com.landario.jimmy.model.ModelTModeRecord;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.mode_t.record.TModeRecordChartFragment_2;
import com.landario.jimmy.view.mode_t.record.TModeRulesRecordFragment_1;
import com.landario.jimmy.view.mode_t.rules.TModeTrainingRulesFragment;
import com.landario.jimmy.view.mode_t.test._TModeResultChartFragment;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;

import java.util.ArrayList;

public class TModeActivity extends BLEJimmyActivity {

    /**
     * Integer mode codes kept in m_currentMode, separate from the Mode enum in m_currMode; nothing
     * in this class links the two.
     */
    public static final int SINGLE_MODE = 1001;
    public static final int RANDOM_MODE = 1002;
    public static final int RECIPE_MODE = 1003;

    /**
     * Not reset by refresh, so it keeps whatever setCurrentMode last stored.
     */
    private int m_currentMode = SINGLE_MODE;
    /**
     * Drives the scale mode written into m_modelJRecord through setTMode.
     */
    private Mode m_currMode;
    /**
     * Record under construction; setTrainingData, setRecordData, setTotalScore and setYMDHMS copy
     * their values into it as well as into their own fields.
     */
    private ModelJRecord m_modelJRecord;
    /**
     * True between onPause and onResume; onConnectionStateUpdate checks it before touching the
     * home fragment.
     */
    private boolean isPause;
    private RecordData m_recordData;
    private TrainingData m_trainingData;
    private YMDHMS m_ymdhms;
    private ModelRecordRanking m_currRecordRanking;
    private ArrayList<Integer> m_rateVolList;
    /**
     * Recipe chosen for recipe training; starts as EASY_RECIPE and is not reset by refresh.
     */
    private ModelJRecord m_currModelJRecord;
    private ModelJRecord m_recordDetailModel;
    /**
     * Starts at -1 until setTRecordId stores an id.
     */
    private long m_recordId;
    /**
     * Last state passed to switchStateView, read by onBackPressed.
     */
    private TModeState m_currFragState;
    /**
     * Set in each onCreate and never cleared here, so getInstance returns the most recently
     * created activity.
     */
    private static TModeActivity sm_self;
    private int m_nFlowRateVol;
    private double m_dFlowRateVol;
    private int m_nModeSec;
    private int m_nTotalScore;
    /**
     * Starts at 1, as does the refresh reset.
     */
    private int m_nRandomPoursCount;
    private boolean m_bIsTrainingBaristaGoTo;
    private boolean m_bIsRulesRecordGoTo;
    private ModelTModeRecord m_currentTModeRecord;

    private TModeHomeFragment m_homeFragment;
    private TModeVelocityFragment_2 m_velocityFragment;
    private TModeFlowRateFragment_3 m_flowRateFragment;
    private TModeFinishedFragment_5 m_finishedFragment;
    private TModeEspressoFragment m_espressoFragment;
    private TModeTrainingBaristaFragment_1 m_trainingFragment;
    private TModeRulesRecordFragment_1 m_rulesRecordFragment;
    private TModeTrainingRulesFragment m_trainingRulesFragment;
    private TModeRecordChartFragment_2 m_recordChartFragment;
    private TModeSelectRecipeFragment m_selectRecipeFragment;
    private TModeRankingFragment m_rankingFragment;
    private TModeSelectRecipeFlowFragment m_recipeFlowFragment;
    private _TModeResultChartFragment m_testResultChartFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmode, true);
        // Assigned before init so getInstance is already valid while the fragments are being
        // created.
        sm_self = this;
        m_currMode = Mode.SINGLE;
        m_nFlowRateVol = 0;
        m_dFlowRateVol = 0;
        m_nModeSec = 60;
        m_nTotalScore = 0;
        m_nRandomPoursCount = 1;
        m_bIsTrainingBaristaGoTo = false;
        m_bIsRulesRecordGoTo = false;
        m_currentTModeRecord = null;
        m_rateVolList = new ArrayList<>();
        m_ymdhms = YMDHMS.nowYMDHMS();
        m_recordData = new RecordData();
        m_trainingData = new TrainingData();
        m_modelJRecord = new ModelJRecord();
        m_currModelJRecord = ModelJRecord.EASY_RECIPE();
        m_currRecordRanking = new ModelRecordRanking();
        m_recordId = -1;
        m_currFragState = TModeState.TRAINING_MODE;
        m_recordDetailModel = new ModelJRecord();
        // Must run before onResume, whose switch to the home screen needs m_homeFragment to exist.
        this.init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.isPause = false;
        // Whatever screen was showing before the pause is replaced by home on every resume.
        switchStateView(TModeState.TRAINING_MODE_HOME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        setOnDataSettingCallback(null);
    }

    @Override
    public void onBackPressed() {
        // Leaving the flow-rate page needs confirmation; every other state is mapped to a parent
        // screen below.
        if (m_currFragState != TModeState.FLOW_RATE_PAGE) {
            switch (m_currFragState) {
                case TRAINING_MODE:
                    switchStateView(TModeState.TRAINING_MODE_HOME);
                    break;
                case TRAINING_MODE_ESPRESSO:
                    // The espresso fragment decides its own back handling, and no state change
                    // happens here.
                    m_espressoFragment.onBackButtonClicked();
                    break;
                case VELOCITY_MODE:
                case SELECT_RECIPE_VIEW:
                case RULE_RECORD:
                case FINISHED_PAGE:
                    this.switchStateView(TModeState.TRAINING_MODE);
                    break;
                case TRAINING_RESULT_PAGE:
                    // Example: with the barista flag true, back from the result page goes to
                    // TRAINING_MODE; otherwise it goes to VELOCITY_MODE.
                    this.switchStateView(this.getIsTrainingBaristaGoTo() ? TModeState.TRAINING_MODE : TModeState.VELOCITY_MODE);
                    break;
                case SELECT_RECIPE_FLOW_VIEW_EASY:
                case SELECT_RECIPE_FLOW_VIEW_MEDIUM:
                case SELECT_RECIPE_FLOW_VIEW_HARD:
                case RANKING_MODE_VIEW_EASY:
                case RANKING_MODE_VIEW_MEDIUM:
                case RANKING_MODE_VIEW_HARD:
                    // Recipe-flow and ranking screens of every level return to the shared recipe
                    // selection screen.
                    this.switchStateView(TModeState.SELECT_RECIPE_VIEW);
                    break;
                default:
                    //this will happen for TRAINING_MODE_HOME and the other unhandled states
                    super.onBackPressed();
                    break;
            }
        } else {
            final IOSAlertDialog dialog = new IOSAlertDialog(this, getString(R.string.leave_training_mode),
                    getString(R.string.confirm_to_leave_training), getString(R.string.confirm_leave), getString(R.string.confirm_stay));
            dialog.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    // onTick is empty, so only the finish after 1000 ms matters; the swap to the
                    // velocity screen happens then, not at the tap.
                    new TimeCounter().setOnCountingListener(1000L, new TimeCounter.OnCountingListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            switchFragment(m_velocityFragment);
                            // Sets the state directly instead of calling switchStateView, with the
                            // same result for VELOCITY_MODE.
                            m_currFragState = TModeState.VELOCITY_MODE;
                        }
                    });
                    // Closes the dialog right away while the one-second countdown keeps running.
                    dialog.dismiss();
                }

                @Override
                public void cancel() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Each constant carries a display title and a numeric code. Codes do not follow declaration
     * order: RECIPE is 11 while RECIPE_EASY is 2.
     */
    public enum Mode {
        SINGLE("Single Flow Rate", 0),
        RANDOM("Random Flow Rate", 1),
        RECIPE("Recipe Flow Rate", 11),
        RECIPE_EASY("Recipe Flow Rate", 2),
        RECIPE_MEDIUM("Recipe Flow Rate", 3),
        RECIPE_HARD("Recipe Flow Rate", 4),
        POUR_OVER("Pour over mode", 21),
        ESPRESSO("Espresso mode", 31),
        ESPRESSO_SCAA("Espresso SCAA 2017", 32),
        ESPRESSO_CUSTOM_RECIPES("Espresso Custom Recipes", 33);


        private String m_msg;
        private int m_mode;

        Mode(String title, int mode) {
            this.m_msg = title;
            this.m_mode = mode;
        }

        public String getTitle() {
            return this.m_msg;
        }

        public int mode() {
            return this.m_mode;
        }

        public String strMode() {
            // Decimal text of the code, for example RECIPE_HARD gives "4".
            return "" + this.m_mode;
        }
    }

    /**
     * Each state maps to exactly one fragment in switchStateView; the three recipe-flow and the
     * three ranking states share one fragment each and differ only in the level or rank mode set
     * before the swap.
     */
    public enum TModeState {
        FINISHED_PAGE,
        FLOW_RATE_PAGE,
        VELOCITY_MODE,
        TRAINING_MODE,
        TRAINING_MODE_HOME,
        TRAINING_MODE_ESPRESSO,
        RULE_RECORD,
        TRAINING_RESULT_PAGE,
        _TEST_FLOW_RATE,
        RECORD_CHART_VIEW,
        SELECT_RECIPE_VIEW,
        RANKING_MODE_VIEW_EASY,
        RANKING_MODE_VIEW_MEDIUM,
        RANKING_MODE_VIEW_HARD,
        SELECT_RECIPE_FLOW_VIEW_EASY,
        SELECT_RECIPE_FLOW_VIEW_MEDIUM,
        SELECT_RECIPE_FLOW_VIEW_HARD
    }


    private void switchFragment(Fragment target) {
        // commitAllowingStateLoss lets the replace run even after the activity saved its state,
        // for example from the delayed countdown finish, where commit() would throw; such a change
        // can be lost if the activity is restored.
        getFragmentManager().beginTransaction().replace(R.id.activity_tmode_flt, target).commitAllowingStateLoss();
    }

    /**
     * Restores the per-session values from onCreate but leaves m_currentMode, the recipe, the
     * timestamp, training and record data, record id, ranking and detail record untouched.
     */
    public void refresh() {
        m_currMode = Mode.SINGLE;
        m_nFlowRateVol = 0;
        m_dFlowRateVol = 0;
        m_nModeSec = 60;
        m_nTotalScore = 0;
        m_nRandomPoursCount = 1;
        m_bIsTrainingBaristaGoTo = false;
        m_bIsRulesRecordGoTo = false;
        m_currentTModeRecord = null;
        // A new list, so references earlier obtained from getRateVolList no longer see later
        // additions.
        m_rateVolList = new ArrayList<>();
        // A fresh record drops any training data, record data, score or time copied into the old
        // one, even though m_trainingData and m_recordData still hold them.
        m_modelJRecord = new ModelJRecord();
        // TS_MODE matches the Mode.SINGLE just set above, the same pairing setTMode uses.
        m_modelJRecord.setMode(ModelJRecord.JScaleMode.TS_MODE);
    }


    public void setRandomPoursCount(int acount) {
        m_nRandomPoursCount = acount;
    }

    public int getRandomPoursCount() {
        return m_nRandomPoursCount;
    }

    public void setCurrentMode(int amode) {
        m_currentMode = amode;
    }

    public int getCurrentMode() {
        return m_currentMode;
    }

    public void setModelJRecord(ModelJRecord record) {
        m_currModelJRecord = record;
    }

    public ModelJRecord getRecipeRecord() {
        return m_currModelJRecord;
    }

    public Mode getMode() {
        return m_currMode;
    }

    /**
     * Maps the enum to a scale mode on the current record, for example RANDOM gives TR_MODE.
     * POUR_OVER, RECIPE and all ESPRESSO values fall to the default TS_MODE, the same as SINGLE.
     */
    public void setTMode(Mode mode) {
        this.m_currMode = mode;
        switch (mode) {
            case RECIPE_EASY:
                this.m_modelJRecord.setMode(ModelJRecord.JScaleMode.T_RECIPE_EASY);
                break;
            case RECIPE_MEDIUM:
                this.m_modelJRecord.setMode(ModelJRecord.JScaleMode.T_RECIPE_MEDIUM);
                break;
            case RECIPE_HARD:
                this.m_modelJRecord.setMode(ModelJRecord.JScaleMode.T_RECIPE_HARD);
                break;
            case RANDOM:
                this.m_modelJRecord.setMode(ModelJRecord.JScaleMode.TR_MODE);
                break;
            case SINGLE:
                this.m_modelJRecord.setMode(ModelJRecord.JScaleMode.TS_MODE);
                break;
            default:
                this.m_modelJRecord.setMode(ModelJRecord.JScaleMode.TS_MODE);
                break;
        }
    }

    public void setRecordDetailModelRecipe(ModelJRecord m) {
        m_recordDetailModel = m;
    }

    public ModelJRecord getRecordDetailRecipe() {
        return m_recordDetailModel;
    }

    public void callJimmyBeepSound() {
        this.callJimmy();
    }

    public void setCurrentRankingModel(ModelRecordRanking rc) {
        this.m_currRecordRanking = rc;
    }

    public ModelRecordRanking getCurrRankingModel() {
        return this.m_currRecordRanking;
    }

    public void setTrainingData(TrainingData data) {
        m_trainingData = data;
        // The record keeps this data only until refresh replaces m_modelJRecord.
        m_modelJRecord.setTrainingData(data);
    }

    public TrainingData getTrainingData() {
        return m_trainingData;
    }

    public void setRecordData(RecordData data) {
        m_recordData = data;
        m_modelJRecord.setRecordData(data);
    }

    public RecordData getRecordData() {
        return m_recordData;
    }

    public void setTRecordId(long id) {
        m_recordId = id;
    }

    public long getTRecordId() {
        return m_recordId;
    }

    public void setFlowRate(int vol) {
        m_nFlowRateVol = vol;
    }

    public void setDFlowRate(double vol) {
        m_dFlowRateVol = vol;
    }

    public int getFlowRateVol() {
        return m_nFlowRateVol;
    }

    /**
     * The double field is autoboxed on return.
     */
    public Double getDFlowRate() {
        return m_dFlowRateVol;
    }

    public void setTimeSec(int s) {
        m_nModeSec = s;
    }

    public int getTimeSec() {
        return m_nModeSec;
    }

    public long getTimeMillySec() {
        // Computed in int and then widened to long; the default 60 s gives 60000.
        return getTimeSec() * 1000;
    }

    public void setTotalScore(int s) {
        m_nTotalScore = s;
        // Stored in both places so the record carries the score.
        m_modelJRecord.setScore(s);
    }

    public int getTotalScore() {
        return m_nTotalScore;
    }

    public YMDHMS getNowYMDHMS() {
        // Time taken in onCreate unless setYMDHMS has replaced it; refresh does not renew it.
        return m_ymdhms;
    }

    public void setYMDHMS(YMDHMS ymdhms) {
        m_ymdhms = ymdhms;
        m_modelJRecord.setCreated_time(ymdhms);
    }

    public ModelJRecord getModelJRecord() {
        return m_modelJRecord;
    }

    public ArrayList<Integer> getRateVolList() {
        // Returns the live list, so callers that add or remove items change the activity's list.
        return m_rateVolList;
    }

    public void addRateVol(int vol) {
        m_rateVolList.add(vol);
    }

    public void clearRateVol() {
        m_rateVolList.clear();
    }

    public boolean getIsTrainingBaristaGoTo() {
        return m_bIsTrainingBaristaGoTo;
    }

    public void setIsTrainingBaristaGoTo(boolean go) {
        this.m_bIsTrainingBaristaGoTo = go;
    }

    public boolean getIsRulesRecordGoTo() {
        return m_bIsRulesRecordGoTo;
    }

    public void setIsRulesRecordGoTo(boolean go) {
        this.m_bIsRulesRecordGoTo = go;
    }


    public ModelTModeRecord getCurrentTModeRecord() {
        return this.m_currentTModeRecord;
    }

    public void setCurrentTModeRecord(ModelTModeRecord model) {
        this.m_currentTModeRecord = model;
    }

    public TModeTrainingBaristaFragment_1 getTModeTrainigBaristaFragment() {
        return this.m_trainingFragment;
    }

    public static TModeActivity getInstance() {
        return sm_self;
    }

    public void resetFragment() {
        // Replaces every fragment instance; the fragment on screen stays until the next switch,
        // which then shows a new instance without its earlier state.
        this.init();
    }

    /*==============================
     *
     * @Brief: Swap View
     *  
     *=============================*/
    public void switchStateView(TModeState target) {
        // Stored before the swap so onBackPressed always sees the screen now requested.
        this.m_currFragState = target;
        switch (target) {
            case TRAINING_MODE: //this is TModeTrainingBaristaFragment
                this.switchFragment(m_trainingFragment);
                break;
            case TRAINING_MODE_ESPRESSO:
                switchFragment(m_espressoFragment);
                break;
            case VELOCITY_MODE:  //this is TModeVelocityFragment
                switchFragment(m_velocityFragment);
                break;
            case SELECT_RECIPE_VIEW:
                this.switchFragment(this.m_selectRecipeFragment);
                break;
            case RULE_RECORD:
                this.switchFragment(this.m_rulesRecordFragment);
                break;
            case FINISHED_PAGE:
                switchFragment(m_finishedFragment);
                break;

            case TRAINING_RESULT_PAGE: //this is TModeTrainingRulesFragment
                this.switchFragment(this.m_trainingRulesFragment);
                break;
            case SELECT_RECIPE_FLOW_VIEW_EASY:
                // The shared recipe-flow fragment gets its level before it is shown, so the last
                // level set wins.
                this.m_recipeFlowFragment.setLevel(TModeSelectRecipeFlowFragment.Level.EASY);
                this.switchFragment(this.m_recipeFlowFragment);
                break;
            case SELECT_RECIPE_FLOW_VIEW_MEDIUM:
                this.m_recipeFlowFragment.setLevel(TModeSelectRecipeFlowFragment.Level.MEDIUM);
                this.switchFragment(this.m_recipeFlowFragment);
                break;
            case SELECT_RECIPE_FLOW_VIEW_HARD:
                this.m_recipeFlowFragment.setLevel(TModeSelectRecipeFlowFragment.Level.HARD);
                this.switchFragment(this.m_recipeFlowFragment);
                break;
            case RANKING_MODE_VIEW_EASY:
                // Same pattern for the ranking fragment's rank mode.
                this.m_rankingFragment.setMode(TModeRankingFragment.RankMode.EASY);
                this.switchFragment(m_rankingFragment);
                break;
            case RANKING_MODE_VIEW_MEDIUM:
                this.m_rankingFragment.setMode(TModeRankingFragment.RankMode.MEDIUM);
                this.switchFragment(m_rankingFragment);
                break;
            case RANKING_MODE_VIEW_HARD:
                this.m_rankingFragment.setMode(TModeRankingFragment.RankMode.HARD);
                this.switchFragment(this.m_rankingFragment);
                break;
            case FLOW_RATE_PAGE:
                // Unlike the other states, the flow-rate page gets a new fragment on each entry,
                // so it never resumes an earlier run.
                this.m_flowRateFragment = new TModeFlowRateFragment_3();
                this.switchFragment(m_flowRateFragment);
                break;
            case TRAINING_MODE_HOME:
                this.switchFragment(m_homeFragment);
                break;

            case _TEST_FLOW_RATE:
                switchFragment(m_testResultChartFragment);
                break;
            case RECORD_CHART_VIEW:
                switchFragment(m_recordChartFragment);
                break;
        }
    }

    private void init() {
        // One instance per screen, reused by switchStateView until init runs again.
        this.m_finishedFragment = new TModeFinishedFragment_5();
        this.m_flowRateFragment = new TModeFlowRateFragment_3();
        this.m_velocityFragment = new TModeVelocityFragment_2();
        this.m_homeFragment = new TModeHomeFragment();
        this.m_espressoFragment = new TModeEspressoFragment();
        this.m_trainingFragment = new TModeTrainingBaristaFragment_1();
        this.m_rulesRecordFragment = new TModeRulesRecordFragment_1();
        this.m_trainingRulesFragment = new TModeTrainingRulesFragment();
        this.m_recordChartFragment = new TModeRecordChartFragment_2();
        this.m_selectRecipeFragment = new TModeSelectRecipeFragment();
        this.m_rankingFragment = new TModeRankingFragment();
        this.m_recipeFlowFragment = new TModeSelectRecipeFlowFragment();
        this.m_testResultChartFragment = new _TModeResultChartFragment();
    }


    /**
     * Required by the base class; this activity does nothing on BLE init, info updates or scan
     * results.
     */
    @Override
    public void onBLEInit() {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onScanDevicesUpdate(JimmyDevice jimmyDevice) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {
        // 2 = connected
        if (state == 2) {
            // The null check guards calls before init, and isPause keeps the settings read from
            // running while the activity is in the background.
            if (this.m_homeFragment != null && !this.isPause) {
                this.m_homeFragment.readModeSetting();
            }
        }
    }

    /**
     * Public constants of nine integers each, read through the Lst type; 200 appears in both
     * lists.
     */
    public static final Lst<Integer> COMBO_EXCELLENT = (Lst.of(11, 15, 42, 75, 124, 200, 462, 766, 1024));
    public static final Lst<Integer> COMBO_GOOD = (Lst.of(5, 8, 20, 31, 56, 72, 113, 200, 522));
}
