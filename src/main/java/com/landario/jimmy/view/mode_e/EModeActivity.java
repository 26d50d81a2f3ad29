/*
 * Hosts the espresso-mode screens as fragments in one container and moves between them through
 * switchStateView, which records the current EModeState and replaces the container's fragment.
 * onCreate publishes the instance in a static field, builds the fragments in init and shows the
 * home state; onBackPressed maps each state to a previous screen, using flags that other code sets
 * to choose between two targets. Brew-records and extraction fragments are recreated on every
 * switch, while the others are reused. It also keeps a shared date, mode and current record, which
 * other code reads and writes through getters and setters.
 */
package com.landario.jimmy.view.mode_e;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.mode_e.record.EModeReportDailyContentFragment_2;
import com.landario.jimmy.view.mode_e.record.EModeReportDailyFragment_1;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.ymd.YMD;

public class EModeActivity extends BLEJimmyActivity {
    /**
     * Set in onCreate and returned by getInstance; it refers to the most recently created
     * instance.
     */
    private static EModeActivity sm_self;

    private EModeExtractionFragment_3 m_extractionFragment;
    private EModeReportDailyFragment_1 m_dailyFragment;
    private EModeReportDailyContentFragment_2 m_dailyContentFragment;
    private EModeEspressoStateSelectFragment_2 m_stateSelectFragment;
    private EModeBrewRecordsFragment_1 m_brewRecordsFragment;
    private EModeHomeFragment m_homeFragment;
    private EModeEspressoRecipeFragment m_espressoRecipeFragment;

    /**
     * Built during field initialization, before onCreate runs, with this activity passed in.
     */
    private EModeManager m_emodeManager = new EModeManager(this);
    /**
     * onBackPressed reads this to pick the previous screen; switchStateView is the only method
     * shown that updates it.
     */
    private EModeState m_currFragState = EModeState.ESPRESSO_HOME_STATE; // current fragment state

    private boolean m_bIsRecordingMode = false;
    private boolean m_bIsAlreadyRecord = false;
    private boolean m_bIsReadyToRecording = false;
    private boolean m_bIsExtractionGoTo = false;

    /**
     * Starts as the date at construction time and is replaced through setCurrYMDDate.
     */
    private YMD m_currYMD = YMD.nowYMD();
    private JimmyInfo.Mode m_currMode = JimmyInfo.Mode.T1;
    private ModelJRecord m_currJRecord = new ModelJRecord();
    private Lst<Pair<Integer, Double>> m_records = Lst.of();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emode, false);

        // Published before the first fragment is shown, so code that calls getInstance afterwards
        // sees this activity.
        sm_self = this;

        init();
        // Must come after init, because switchStateView hands m_homeFragment to replace and init
        // is what creates it.
        switchStateView(EModeState.ESPRESSO_HOME_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean isRecodingMode() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Each state maps to the screen it returns to; extraction and recipe hand the back press
        // to their fragments instead.
        switch (m_currFragState) {
            case BREW_RECORDS_STATE:
                switchStateView(EModeState.ESPRESSO_HOME_STATE);
                break;

            case EXTRACTION_STATE:
                m_extractionFragment.goToBrewRecordPage();
                break;

            case STATE_SELECT_STATE:
                // The brew-records fragment's isFromBrewPage flag chooses whether state select
                // returns to brew records or to the daily report.
                switchStateView(getEModeBrewRecordsFragment().isFromBrewPage() ? EModeState.BREW_RECORDS_STATE : EModeState.DAILY_STATE);
                break;

            case DAILY_CONTENT_STATE:
                switchStateView(EModeState.DAILY_STATE);
                break;

            case DAILY_STATE:
                // When the extraction flag is set, the daily report returns to extraction;
                // otherwise it returns to brew records.
                switchStateView(getIsExtractionGoTo() ? EModeState.EXTRACTION_STATE : EModeState.BREW_RECORDS_STATE);
                break;
            case ESPRESSO_HOME_STATE:
                // finish() does not stop this method, so the recording flag is still set
                // afterwards.
                finish();
                setRecodingMode(true);
                break;
            case ESPRESSO_RECIPE_STATE:
                m_espressoRecipeFragment.onBackButtonClicked();
                break;

            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Creates one instance of each fragment; switchStateView later replaces only the brew-records
     * and extraction ones.
     */
    private void init() {
        m_brewRecordsFragment = new EModeBrewRecordsFragment_1();
        m_dailyFragment = new EModeReportDailyFragment_1();
        m_stateSelectFragment = new EModeEspressoStateSelectFragment_2();
        m_dailyContentFragment = new EModeReportDailyContentFragment_2();
        m_extractionFragment = new EModeExtractionFragment_3();
        m_homeFragment = new EModeHomeFragment();
        m_espressoRecipeFragment = new EModeEspressoRecipeFragment();
    }

    private void switchFragment(Fragment fragment) {
        // replace removes whatever fragment currently occupies activity_emode_flt; commit
        // schedules the transaction rather than running it at once.
        getFragmentManager().beginTransaction().replace(R.id.activity_emode_flt, fragment).commit();
    }

    public EModeManager getEModeManager() { return m_emodeManager; }

    /**
     * Forwards only to the daily report fragment.
     */
    public void notifyDataSetChanged() {
        m_dailyFragment.notifyDataSetChanged();
    }

    public JimmyInfo.Mode getCurrMode() { return m_currMode; }
    
    public void setCurrMode(JimmyInfo.Mode mode) { m_currMode = mode; }

    public boolean getIsExtractionGoTo() { return m_bIsExtractionGoTo; }
    
    public void setIsExtractionGoTo(boolean isExtractionGoTo) { m_bIsExtractionGoTo = isExtractionGoTo; }

    public EModeBrewRecordsFragment_1 getEModeBrewRecordsFragment() { return m_brewRecordsFragment; }

    public static EModeActivity getInstance() { return sm_self; }

    public void setRecodingMode(boolean isRecording) {
        m_bIsRecordingMode = isRecording;
    }

    /**
     * Clears only the already-recorded flag; the recording-mode flag is left unchanged.
     */
    public void resetRecordGate() {
        m_bIsAlreadyRecord = false;
    }

    public YMD getCurrYMD() {
        return m_currYMD;
    }

    public void setCurrYMDDate(YMD ymd) {
        m_currYMD = ymd;
    }

    public void setCurrentModelJRecord(ModelJRecord jRecord) {
        m_currJRecord = jRecord;
    }

    public ModelJRecord getCurrJRecord() {
        return m_currJRecord;
    }

    /**
     * The state is stored before the fragment swap; brew records and extraction get fresh
     * instances, so getEModeBrewRecordsFragment returns the newest one.
     */
    public void switchStateView(EModeState state) {
        m_currFragState = state;

        switch (state) {
            case BREW_RECORDS_STATE:
                m_brewRecordsFragment = new EModeBrewRecordsFragment_1();
                switchFragment(m_brewRecordsFragment);
                break;

            case EXTRACTION_STATE:
                m_extractionFragment = new EModeExtractionFragment_3();
                switchFragment(m_extractionFragment);
                break;

            case STATE_SELECT_STATE:
                switchFragment(m_stateSelectFragment);
                break;

            case DAILY_CONTENT_STATE:
                switchFragment(m_dailyContentFragment);
                break;

            case DAILY_STATE:
                switchFragment(m_dailyFragment);
                break;

            case ESPRESSO_HOME_STATE:
                switchFragment(m_homeFragment);
                break;
            case ESPRESSO_RECIPE_STATE:
                switchFragment(m_espressoRecipeFragment);
                break;
        }
    }

    /**
     * These four BLE callbacks come from BLEJimmyActivity; this activity takes no action on them.
     */
    @Override
    public void onBLEInit() {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onScanDevicesUpdate(JimmyDevice device) {

    }

    public void checkDualDisplayMode() {
        setOnDataSettingCallback((data) -> {
            // The size check needs at least 12 bytes so that index 11 exists; an 11-byte packet is
            // ignored.
            if (data.size() > 11)
                checkSwitchState(data.getByte(11));
        });
    }
    private void checkSwitchState(byte byte_mode_setting)
    {
        // Tests bit 1 of the setting byte: 0x03 has it set and shows nothing, while 0x01 has it
        // clear and opens the dialog.
        boolean bSwitchToggle = (byte_mode_setting & 0x02) == 0x02;
        if(!bSwitchToggle)
            pmodeOffDialog();
    }

        private void pmodeOffDialog() {
        // Building and showing the dialog inside runOnUiThread keeps it on the UI thread, whatever
        // thread delivers the data callback.
        runOnUiThread(() -> {
            LayoutInflater inflater = LayoutInflater.from(EModeActivity.this);
            // A null parent is passed because the dialog receives this view through setView below.
            View layoutDialog = inflater.inflate(R.layout.firmware_dialog_layout, null);

            AlertDialog alertDialog = new AlertDialog
                    .Builder(EModeActivity.this, R.style.AppTheme_PopDialogTheme)
                    .create();

            TextView popNote = (TextView) layoutDialog.findViewById(R.id.pop_note);

            // Shared by both buttons: cancels the dialog, then asks the recipe fragment to show
            // its previous view.
            View.OnClickListener btnListener = (v) -> {
                alertDialog.cancel();
                m_espressoRecipeFragment.showPrevious();
            };

            // Both buttons close the dialog and go back
            Button btnOK = (Button) layoutDialog.findViewById(R.id.button_ok);
            btnOK.setOnClickListener(btnListener);

            Button btnCancel = (Button) layoutDialog.findViewById(R.id.button_cancel);
            btnCancel.setOnClickListener(btnListener);

            alertDialog.setView(layoutDialog);


            popNote.setText(R.string.pmode_no_mode_alert);
            alertDialog.show();
        });
    }

    public interface OnRecordingListener {
        void onFinish();
    }

    public void updateStep1BrewRecordAdapter() {

    }

    /**
     * strMode gives the number as text, for example QUICK_ESPRESSO yields "1".
     */
    public enum Mode {
        ESPRESSO_RECIPE("Espresso Recipe", 0),
        QUICK_ESPRESSO("Quick Espresso", 1);

        private String m_msg;
        private int m_mode;

        Mode(String msg, int mode) { m_msg = msg; m_mode = mode; }

        public String getTitle() { return m_msg; }

        public int mode() { return m_mode; }

        public String strMode() { return "" + m_mode; }
    }

    /**
     * Each value matches one case in switchStateView, which shows the fragment for that value.
     */
    public enum EModeState {
        BREW_RECORDS_STATE,
        EXTRACTION_STATE,
        STATE_SELECT_STATE,
        DAILY_CONTENT_STATE,
        DAILY_STATE,
        ESPRESSO_HOME_STATE,
        ESPRESSO_RECIPE_STATE,
    }
}
