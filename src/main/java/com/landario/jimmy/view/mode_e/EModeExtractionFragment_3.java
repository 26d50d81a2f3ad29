/*
 * Shows the scale's live weight, timer and unit as BLE updates arrive, and turns each espresso
 * shot into a saved record. onJimmyInfoUpdate stores the latest reading in m_jimmyInfo. A
 * one-second java.util.Timer task reads that reading on a background thread, collects (second,
 * weight) samples into m_recordData, and hands a ModelJRecord to the activity's EModeManager once
 * the weight holds still. Both paths change views only through runOnUiThread. m_isRecordBtnOn
 * switches sampling on or off, and m_bIsRecording pauses it after a save until the counters are
 * reset; onCreateView starts the ticks and onDestroy cancels them.
 */
package com.landario.jimmy.view.mode_e;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.MS;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * E mode extraction screen: shows the weight and timer of the connected Jimmy scale
 * and records the extraction data.
 */

public class EModeExtractionFragment_3 extends BLEJimmyFragment implements View.OnClickListener {
    private ImageView m_imgCupEmpty, m_imgCupFull, m_imgStatus, m_imgWater, m_imgReset;
    private TextView m_tvTitleSmall, m_tvUnit, m_tvWeight, m_tvTimer, m_tvTitle, m_tvRecord, m_tvSubTitle;
    TextView m_tvRecordBtn;
    private LinearLayout m_llvBack, m_llvRecord, m_llvReset, m_llvStatus;

    private IOSAlertDialog m_dialog;

    /**
     * The latest reading, written by onJimmyInfoUpdate and read by the timer thread; while it is
     * still null every tick returns early.
     */
    private JimmyInfo m_jimmyInfo = null;

    private MS m_currMs = MS.of(0, 0);
    private ModelJRecord m_modelJRecord = new ModelJRecord();
    private RecordData m_recordData = new RecordData();
    /**
     * Weight seen at the previous counted tick (time above zero, weight at least 0.2), used to
     * detect a weight that has stopped changing.
     */
    private double m_lastSecWeight = 0;
    private Timer m_timer = new Timer();
    private int m_sec = 0;
    /**
     * m_t0 counts ticks in E2 or E3 where weight is already on the scale but its time is still
     * below 1, and becomes time1 of the record; m_staySec counts consecutive ticks with an
     * unchanged weight.
     */
    private int m_t0 = 0, m_staySec = 0;
    /**
     * Ticks since the last save, so the post-save wait is capped at three ticks.
     */
    private int m_nIsRecodingTimes = 0;
    private int m_nTZero = 0;
    /**
     * Sampling starts switched on; the status views in onClick flip it.
     */
    private boolean m_bIsRecording = false, m_isRecordBtnOn = true;
    private TimerTask m_timeTask = new TimerTask() {
        @Override
        public void run() {

            // A disconnected tick does nothing, not even the subtitle refresh.
            if (!isConnected()) {
                LogUtil.e(EModeExtractionFragment_3.class, " disconnected, stop to record !!");
                return;
            }
            if (m_jimmyInfo == null) return;

            updateSubTitle(m_jimmyInfo);

            // With sampling switched off the subtitle still follows the scale, but no samples or
            // counters change.
            if (!m_isRecordBtnOn) {
                return;
            }
            // After a record is saved the flag stays on until the scale reads zero weight and zero
            // time. The counters and samples are cleared for the next shot when the flag turns off,
            // or three ticks after saving, whichever comes first.
            if (m_bIsRecording) {
                m_nIsRecodingTimes++;
                LogUtil.d(EModeExtractionFragment_3.class, getSimpleClassName() + " [WaterVolStep],  is Recording !! ,  times = " + m_nIsRecodingTimes);

                // Recomputed on every tick from the live reading, so it clears as soon as the
                // scale shows zero weight and zero time.
                m_bIsRecording = (m_jimmyInfo.getWeight() > 0) || m_jimmyInfo.getTime() > 0;
                // The count still rises while weight or time stays above zero, so the reset
                // also happens three ticks after saving when the scale was not cleared.
                if (m_nIsRecodingTimes >= 3 || !m_bIsRecording) {
                    m_sec = 0;
                    m_lastSecWeight = 0;
                    m_nIsRecodingTimes = 0;
                    m_t0 = 0;
                    m_recordData.clear();
                }
                return;
            }

            double weight = m_jimmyInfo.getWeight();

            int time = m_jimmyInfo.getTime();

            // Example: in E3 a reading of time 0 and weight 3.1 adds one to m_t0, so each second
            // of weight before the scale's timer starts adds one.
            if ( (m_jimmyInfo.getCurrMode() == JimmyInfo.Mode.E2 || m_jimmyInfo.getCurrMode() == JimmyInfo.Mode.E3) && (time < 1 && weight > 0)) {
                m_t0++;
                LogUtil.d(EModeExtractionFragment_3.class, getSimpleClassName() + " [WaterVolStep],  T0 = " + m_t0);
            }

            // In E3 every tick is sampled here, before the zero and 0.2 filters below; other modes
            // are sampled only later, when time is above zero and weight is at least 0.2.
            if (m_jimmyInfo.getCurrMode() == JimmyInfo.Mode.E3) {
                m_sec = time;
                m_recordData.add(m_sec, weight);
            }
            LogUtil.d(EModeExtractionFragment_3.class, getSimpleClassName() + " [WaterVolStep],  Sec = " + time + ",  mSec = "+ m_sec + ",  Stay Sec = " + m_staySec + ",  current weight = " + weight + ",  last weight = " + m_lastSecWeight);

            // A cleared scale (no weight, no time) drops the stability baseline, so the next shot
            // starts from zero.
            if ((weight <= 0 && m_jimmyInfo.getTime() <= 0)) {
                m_sec = 0;
                m_lastSecWeight = 0;
            }

            // Readings under 0.2 never count toward stability or trigger a save.
            if (weight < 0.2) {
                return;
            }

            if (time > 0) {

                if (m_jimmyInfo.getCurrMode() != JimmyInfo.Mode.E3) {
                    m_sec = time;
                    m_recordData.add(m_sec, weight);
                }

                // Exact double comparison. Example: readings 18.3, 18.4, 18.4, 18.4, 18.4 set the
                // baseline to 18.4 with m_staySec 0, then count 1, 2, 3, and the save happens on
                // the fourth equal reading.
                if (m_lastSecWeight != weight) {
                    m_lastSecWeight = weight;
                    m_staySec = 0;

                } else {
                    m_staySec++;
                }

                // weight unchanged for 3 ticks: save the record
                if (m_staySec == 3) {
                    LogUtil.d(EModeExtractionFragment_3.class, getSimpleClassName() + "[WaterVolStep]" + ", Start to Recording data ");
                    // startToRecord only makes the status text blink; syncJRecordsToCloud builds
                    // and submits the record.
                    startToRecord();
                    syncJRecordsToCloud();
                    // Saved: the branch above then waits for the cleared scale and resets for the
                    // next shot.
                    m_bIsRecording = true;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emode_extraction, container, false);

        m_llvBack = view.findViewById(R.id.fragment_emode_extraction_back_llv);
        m_llvRecord = view.findViewById(R.id.fragment_emode_extraction_record_llv);
        m_llvStatus = view.findViewById(R.id.fragment_emode_extraction_data_status_llv);
        m_llvReset = view.findViewById(R.id.fragment_emode_extraction_reset_llv);

        m_tvRecord = view.findViewById(R.id.fragment_emode_extraction_record_tv);
        m_tvTitle = view.findViewById(R.id.fragment_emode_extraction_title_tv);
        m_tvTitleSmall = view.findViewById(R.id.fragment_emode_extraction_title_small_tv);
        m_tvRecordBtn = view.findViewById(R.id.fragment_emode_extraction_data_status_tv);
        m_tvSubTitle = view.findViewById(R.id.fragment_emode_extraction_sub_title_tv);
        m_tvUnit = view.findViewById(R.id.fragment_emode_espresso_unit_tv);
        m_tvWeight = view.findViewById(R.id.fragment_emode_espresso_weight_tv);
        m_tvTimer = view.findViewById(R.id.fragment_emode_espresso_timer_tv);

        m_imgWater = view.findViewById(R.id.fragment_emode_extraction_state_water_img);
        m_imgCupEmpty = view.findViewById(R.id.fragment_emode_extraction_state_cup_empty_img);
        m_imgCupFull = view.findViewById(R.id.fragment_emode_extraction_state_cup_full_img);
        m_imgReset = view.findViewById(R.id.fragment_emode_extraction_reset_img);
        m_imgStatus = view.findViewById(R.id.fragment_emode_extraction_data_status_img);

        m_llvBack.setOnClickListener(this);
        m_llvRecord.setOnClickListener(this);
        m_imgReset.setOnClickListener(this);
        m_imgStatus.setOnClickListener(this);
        m_tvRecordBtn.setOnClickListener(this);

        // Sets the title and icons from the activity's mode before the first BLE update arrives.
        setEspressoState(getParentActivity().getCurrMode());
        // Scheduled once per fragment (a new one each visit), so later resumes keep the same ticks.
        registerTimer();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every activity access in this class goes through the static EModeActivity.getInstance(), not
     * through the fragment's own host.
     */
    private EModeActivity getParentActivity() {
        return EModeActivity.getInstance();
    }

    /**
     * Asks before leaving; confirm switches the activity to BREW_RECORDS_STATE and both buttons
     * dismiss the dialog.
     */
    public void goToBrewRecordPage() {
        m_dialog = new IOSAlertDialog(getParentActivity(), getParentActivity().getString(R.string.confirm_action), getParentActivity().getString(R.string.confirm_leave_espresso) ,getParentActivity().getString(R.string.confirm_leave), getParentActivity().getString(R.string.confirm_stay));
        m_dialog.show(new IOSAlertDialog.OnClickEvent(){
            @Override
            public void confirm() {
                getParentActivity().switchStateView(EModeActivity.EModeState.BREW_RECORDS_STATE);
                m_dialog.dismiss();
            }

            @Override
            public void cancel() {
                m_dialog.dismiss();
            }
        });
    }

    /**
     * E1 shows only the water icon, E2 adds the empty cup, E3 shows both cups without water; a
     * mode with no case here leaves the views as they were.
     */
    private void setEspressoState(JimmyInfo.Mode nEState) {
        switch (nEState) {
            case E1:
                m_tvTitleSmall.setText(getParentActivity().getString(R.string.state_1));
                m_imgWater.setVisibility(View.VISIBLE);
                m_imgCupEmpty.setVisibility(View.INVISIBLE);
                m_imgCupFull.setVisibility(View.INVISIBLE);
                break;
            case E2:
                m_tvTitleSmall.setText(getParentActivity().getString(R.string.state_2));
                m_imgWater.setVisibility(View.VISIBLE);
                m_imgCupEmpty.setVisibility(View.VISIBLE);
                m_imgCupFull.setVisibility(View.INVISIBLE);
                break;
            case E3:
                m_tvTitleSmall.setText(getParentActivity().getString(R.string.state_3));
                m_imgWater.setVisibility(View.INVISIBLE);
                m_imgCupEmpty.setVisibility(View.VISIBLE);
                m_imgCupFull.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called from both the timer thread and the BLE callback, so it posts to the UI thread and
     * rechecks isAdded there. Example: E3 with time 7 and weight 0.3 first gets "extracting" (time
     * is not under 5), then the E3 override picks pre_infusion because time is above 5.
     */
    private void updateSubTitle(final JimmyInfo jimmyInfo) {
        getParentActivity().runOnUiThread(() -> {

            if (!isAdded()) return;
            if (m_bIsRecording) {

                m_tvSubTitle.setTextSize(12);
                m_tvSubTitle.setText(getParentActivity().getString(R.string.extracting_complete));

            } else {
                m_tvSubTitle.setTextSize(20);
                m_tvSubTitle.setText(!isStateAfterTare(jimmyInfo) ? getParentActivity().getString(R.string.extracting) : jimmyInfo.getCurrMode() != JimmyInfo.Mode.E1 ? getParentActivity().getString(R.string.auto_tare) : getParentActivity().getString(R.string.manual_tare));

                if (jimmyInfo.getCurrMode() == JimmyInfo.Mode.E3) {

                    if (!(jimmyInfo.getWeight() > 0.5)) {
                        m_tvSubTitle.setText(jimmyInfo.getTime() > 5? getParentActivity().getString(R.string.pre_infusion) : getParentActivity().getString(R.string.auto_tare));
                    }
                }
            }
        });
    }

    /**
     * The single TimerTask instance can be scheduled only once, so only onCreateView calls this;
     * after onDestroy the task field is null.
     */
    private void registerTimer() {

        if (m_timer == null) m_timer = new Timer();
        // The first tick comes one second after scheduling, then one every second.
        m_timer.schedule(m_timeTask, S.SEC_1.milliSec(), S.SEC_1.milliSec());
    }

    /**
     * The flag changes right away on the calling thread, which the timer reads on its next tick;
     * only the label and icon update is posted to the UI thread.
     */
    private void setRecordButtonOn(boolean isOn) {
        m_isRecordBtnOn = isOn;
        getParentActivity().runOnUiThread(() -> {
            m_tvRecordBtn.setText(m_isRecordBtnOn ? getParentActivity().getString(R.string.state_recording) : getParentActivity().getString(R.string.record_data));
            m_imgStatus.setVisibility(m_isRecordBtnOn ? View.VISIBLE : View.GONE);
        });

    }

    /**
     * Runs a countdown of S.SEC_2 with a 250 ms interval, flipping the status text's visibility on
     * each tick; onFinish makes it visible again so it never ends hidden.
     */
    private void startToRecord() {

        getParentActivity().runOnUiThread(() -> S.SEC_2.setOnCountDownListener(250L, new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long millisUntilFinished) {

                m_tvRecordBtn.setVisibility(m_tvRecordBtn.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                m_tvRecordBtn.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * Example: a current weight of 18.6 against a baseline of 18.4 gives about 0.2.
     */
    private double getDiffWeight(double curWeight) {
        return curWeight - m_lastSecWeight;
    }

    /**
     * True while the scale shows under 5 on its timer and under 0.5 of weight, which
     * updateSubTitle reads as waiting at tare.
     */
    private boolean isStateAfterTare(JimmyInfo jimmyInfo) {
        return jimmyInfo.getTime() < 5 && jimmyInfo.getWeight() < .5;
    }

    /**
     * time1 is the m_t0 tick count and time2 is the rest of the total. Example: a total of 28 s
     * with m_t0 = 4 gives time2 = 24. The fields are swapped for fresh objects before the 2000
     * check, so a rejected record is dropped and the next shot still starts empty.
     */
    private void syncJRecordsToCloud() {

        m_modelJRecord.setRecordData(m_recordData);
        m_modelJRecord.setId(DateUtil.timeStamp());
        m_modelJRecord.setWater(m_modelJRecord.getRecordData().getEModeWater());
        m_modelJRecord.setCreated_time(YMDHMS.nowYMDHMS());
        m_modelJRecord.setMode(ModelJRecord.JScaleMode.E_MODE);
        m_modelJRecord.setTime1(m_t0);
        m_modelJRecord.setTime2(m_recordData.getTotalTimeSec() - m_modelJRecord.getTime1());
        // The record handed to createJRecord keeps its samples; the next shot gets its own.
        ModelJRecord modelJRecord = m_modelJRecord;
        m_modelJRecord = new ModelJRecord();
        m_recordData = new RecordData();

        // A record over this water limit is only logged and never reaches createJRecord.
        if (modelJRecord.getRecordData().isWaterVolOverThan2000()) {
            LogUtil.e(EModeExtractionFragment_3.class, HttpDef.CREATE_J_RECORD.getTag() + " is over than 2000 ! ");
            return;
        }

        getParentActivity().getEModeManager().createJRecord(modelJRecord);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancelling the Timer stops its background thread, so no tick can run against this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        m_timer.cancel();
        m_timer = null;
        m_timeTask.cancel();
        m_timeTask = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.fragment_emode_extraction_back_llv:
                goToBrewRecordPage();
                break;

            // Opens the records screen and marks the activity as having come from extraction.
            case R.id.fragment_emode_extraction_record_llv:

                getParentActivity().switchStateView(EModeActivity.EModeState.BREW_RECORDS_STATE);
                getParentActivity().setIsExtractionGoTo(true);
                break;

            // Besides resetBothTW, this clears the local time and baseline so the stability count
            // restarts; m_t0 and the collected samples are kept.
            case R.id.fragment_emode_extraction_reset_img:

                resetBothTW();
                m_sec = 0;
                m_lastSecWeight = 0;
                break;

            case R.id.fragment_emode_extraction_data_status_img:
            // Either the status icon or its text toggles sampling.
            case R.id.fragment_emode_extraction_data_status_tv:
                setRecordButtonOn(!m_isRecordBtnOn);
                break;
        }
    }

    @Override
    public void onBLEInit() {

    }
    
    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> allConnectedDevices) {

    }

    @Override
    public void onConnectionStateUpdate(int connectionState) {

    }
    
    /**
     * Ignored while the fragment is not attached, so no view is touched after it leaves. Otherwise
     * the reading is stored for the timer, and the mode is copied to the record being built, each
     * update overwriting the last.
     */
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

        if (!isAdded()) return;

        m_jimmyInfo = jimmyInfo;
        m_modelJRecord.setState(jimmyInfo.getCurrMode());
        // Weight is shown as the plain double string, without formatting.
        m_tvWeight.setText(jimmyInfo.getWeight() + "");
        m_tvTimer.setText(jimmyInfo.getMs().toColonString());
        m_tvUnit.setText(jimmyInfo.getCurrUnit().get());
        setEspressoState(jimmyInfo.getCurrMode());
        updateSubTitle(jimmyInfo);
    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onClickBackBtn() {

    }
}
