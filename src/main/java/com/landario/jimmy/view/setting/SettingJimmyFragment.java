/*
 * Settings screen for a connected JIMMY device: each time it resumes, it registers a callback with
 * the parent settings activity that decodes a settings packet into stored list positions and
 * button labels. Tapping a setting row opens an item dialog, and the chosen entry updates the
 * label and position and sends the matching BLEJimmyGattAttributes command through the activity.
 * The calibration, mode and back actions only switch fragments through the activity, while reset
 * and power-off go through a confirm dialog first. The selected-position fields are the shared
 * state: the packet callback and the dialogs write them, and they are read to mark the current
 * entry in each dialog and to choose between two-point and three-point calibration.
 */
package com.landario.jimmy.view.setting;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.BLEJimmyGattAttributes;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.view.dialog.IOSConfirmDialog;
import com.library.android_common.component.common.lst.StrLst;
import com.library.android_common.component.view.ios_style.IOSItemDialog;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so one onClick switch serves every tappable row, and receives
 * BLE events through the BLEJimmyFragment callbacks at the end of the class.
 */
public class SettingJimmyFragment extends BLEJimmyFragment implements View.OnClickListener{

    /**
     * These are bound once in onCreateView. Some are only labels, and the ones whose text mirrors
     * a device value are rewritten by both the packet callback and the dialogs.
     */
    private TextView m_tvAutoTurnOffTitle, m_tvAutoTurnOffBtn, m_tvTraceSpeedTitle, m_tvTraceLevelBtn, m_tvTareRange, m_tvTareRangeBtn, m_tvHibernateModeBtn, m_tvSwitchCountry, m_tvSingleCorrection, m_tvTwoThreeCorrection, m_tvResetJimmy, m_tvTurnOffJimmy;

    private LinearLayout m_llvBackBtn, m_llvAutoOffBtn, m_llvTraceSpeedBtn, m_llvTareRangeBtn, m_llvHibernateModeBtn, m_llvSwitchCountryBtn;

    private ConstraintLayout m_ctlModeBtn;

    /**
     * Each of these positions is an index into the matching *_ITEMS array. It is set either from a
     * packet byte or from a dialog choice, and it starts at 0 until the first packet arrives.
     */
    private int m_nAutoPowerOffSelectedPos = 0;

    private int m_nZeroTrackingSelectedPos = 0;

    private int m_nZeroRangeSelectedPos = 0;

    /**
     * Filled from packet byte 3, but no dialog or label in this class reads it.
     */
    private int m_nTremorResistSelectedPos = 0;

    private int m_nStandbyModeSelectedPos = 0;

    private int m_nSwitchCountrySelectedPos = 0;

    /**
     * In every item array the last entry is "CANCEL". Each dialog treats that last index as
     * "change nothing", so the entries before it must stay in the same order as the command switch
     * in their dialog.
     */
    private final String [] STANDBY_MODE_ITEMS = { "5 min.", "10 min.", "15 min." , "30 min." ,"CANCEL"};

    private final String [] ZERO_TARE_ITEMS = { "2%(40g)", "50%(1000g)" , "CANCEL"};

    private final String [] ZERO_TRACKING_ITEMS = { "OFF", "Level 1", "Level 2", "Level 3","CANCEL"};

    private final String [] AUTO_POWER_OFF_ITEMS = {"OFF", "5 min.", "10 min.", "15 min.", "30 min.", "60 min.", "CANCEL"};

    /**
     * The positions here line up with m_nSwitchCountrySelectedPos: 0 and 1 are single-country
     * choices, while 2 and 3 are the two Korea variants told apart by the version byte.
     */
    private final String [] SWITCH_COUNTRY_ITEMS = {"Internaltional", "Japan", "Korea-1", "Korea-2", "CANCEL"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, as required when returning it from onCreateView.
        View v = inflater.inflate(R.layout.fragment_setting_jimmy_page, container, false);

        m_tvAutoTurnOffTitle = v.findViewById(R.id.fragment_setting_jimmy_auto_turn_off_title);
        m_tvAutoTurnOffBtn   = v.findViewById(R.id.fragment_setting_jimmy_auto_turn_off_btn);
        m_llvAutoOffBtn      = v.findViewById(R.id.fragment_setting_jimmy_auto_turn_off_llv);

        m_tvTraceSpeedTitle  = v.findViewById(R.id.fragment_setting_jimmy_speed_trace_title);
        m_tvTraceLevelBtn    = v.findViewById(R.id.fragment_setting_jimmy_speed_trace_btn);
        m_llvTraceSpeedBtn   = v.findViewById(R.id.fragment_setting_jimmy_speed_trace_llv);

        m_tvTareRange        = v.findViewById(R.id.fragment_setting_jimmy_tare_range_title);
        m_tvTareRangeBtn     = v.findViewById(R.id.fragment_setting_jimmy_tare_range_btn);
        m_llvTareRangeBtn    = v.findViewById(R.id.fragment_setting_jimmy_tare_range_llv);

        m_tvHibernateModeBtn = v.findViewById(R.id.fragment_setting_jimmy_hibernate_mode_btn);
        m_llvHibernateModeBtn= v.findViewById(R.id.fragment_setting_jimmy_hibernate_mode_llv);

        m_tvSwitchCountry    = v.findViewById(R.id.fragment_setting_jimmy_switch_country_tv);
        m_llvSwitchCountryBtn= v.findViewById(R.id.fragment_setting_jimmy_switch_country_llv);

        m_ctlModeBtn         = v.findViewById(R.id.fragment_setting_jimmy_mode_ctl);
        m_tvSingleCorrection = v.findViewById(R.id.fragment_setting_jimmy_single_point_weight);
        m_tvTwoThreeCorrection= v.findViewById(R.id.fragment_setting_jimmy_three_point_weight);
        m_tvResetJimmy       = v.findViewById(R.id.fragment_setting_jimmy_reset_jimmy);
        m_tvTurnOffJimmy     = v.findViewById(R.id.fragment_setting_jimmy_turn_off_jimmy);
        m_llvBackBtn         = v.findViewById(R.id.fragment_setting_jimmy_back_btn_llv);
        // Every listener registered here is this fragment, so onClick tells the views apart by
        // their id.
        m_llvBackBtn.setOnClickListener(this);

        m_llvAutoOffBtn      .setOnClickListener(this);
        m_llvTraceSpeedBtn   .setOnClickListener(this);
        m_llvTareRangeBtn    .setOnClickListener(this);
        m_llvHibernateModeBtn.setOnClickListener(this);
        m_llvSwitchCountryBtn.setOnClickListener(this);

        m_ctlModeBtn         .setOnClickListener(this);
        m_tvSingleCorrection .setOnClickListener(this);
        m_tvTwoThreeCorrection.setOnClickListener(this);
        m_tvResetJimmy       .setOnClickListener(this);
        m_tvTurnOffJimmy     .setOnClickListener(this);

        // Hides both the country row and its separator line, so the country dialog cannot be
        // opened from this layout. The country label is still written by the packet callback.
        v.findViewById(R.id.switch_coutntry_line).setVisibility(View.GONE);
        v.findViewById(R.id.fragment_setting_jimmy_switch_country_llv).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered again on every resume, so the labels are refreshed from the
        // device each time the page comes back into view.
        readSettingDefineStatus();
    }

    @Override
    public void onClick(final View view) {
        // Each case matches a view id given a listener in onCreateView. An id with no case here
        // does nothing.
        switch (view.getId()) {
            case R.id.fragment_setting_jimmy_auto_turn_off_llv:
                showAutoPowerOff();
                break;

            case R.id.fragment_setting_jimmy_speed_trace_llv:
                showZeroTracking();
                break;

            case R.id.fragment_setting_jimmy_tare_range_llv:
                showTareRangeDialog();
                break;

            case R.id.fragment_setting_jimmy_mode_ctl:
                // Navigation only: no device command is sent before the mode page is shown.
                getParentActivity().switchFragment(SettingActivity.SettingState.MODE_SETTING);
                break;

            case R.id.fragment_setting_jimmy_single_point_weight:
                // The activity is first put into single-point calibration, then the page switches,
                // so the calibration page starts with that mode already set.
                getParentActivity().calSingleMode();
                getParentActivity().switchFragment(SettingActivity.SettingState.SINGLE_POINT_CAL);
                break;

            case R.id.fragment_setting_jimmy_three_point_weight:
                // Position 2 (Korea-1) selects two-point calibration and every other position
                // selects three-point. For example, a packet with byte 8 = 2 and byte 9 = 0 sets
                // position 2, so this tap runs calTwoMode.
                if(m_nSwitchCountrySelectedPos == 2) {
                    getParentActivity().calTwoMode();
                    getParentActivity().switchFragment(SettingActivity.SettingState.TWO_POINT_CAL);
                }else {
                    getParentActivity().calMultiMode();
                    getParentActivity().switchFragment(SettingActivity.SettingState.THREE_POINT_CAL);
                }
                break;

            case R.id.fragment_setting_jimmy_hibernate_mode_llv:
                showStandbyModeDialog();
                break;

            case R.id.fragment_setting_jimmy_switch_country_llv:
                showSwitchCountryDialog();
                break;

            case R.id.fragment_setting_jimmy_reset_jimmy:
              // Reset runs in two steps. The dialog's confirm asks the activity to reset, and the
              // info dialog only appears from the activity's completion lambda. Cancel does
              // nothing.
              IOSConfirmDialog iosConfirmDialog = new IOSConfirmDialog(getParentActivity(), getString(R.string.reset_jimmy_setting), true);
                iosConfirmDialog.show(new IOSConfirmDialog.OnClickEvent() {
                    @Override
                    public void confirm() {
                        // The lambda runs once the activity reports that the reset is done. Its
                        // info dialog closes itself on confirm, and cancel is left empty.
                        getParentActivity().resetToDefault(() -> {
                            IOSConfirmDialog confirmDialog = new IOSConfirmDialog(getParentActivity(), "Setting Recover", false);
                            confirmDialog.show(new IOSConfirmDialog.OnClickEvent() {
                                @Override
                                public void confirm() {
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;

            case R.id.fragment_setting_jimmy_turn_off_jimmy:
                // Power-off follows the same confirm-then-callback pattern as reset, with powerOff
                // in place of resetToDefault.
                IOSConfirmDialog shutdown = new IOSConfirmDialog(getParentActivity(), "Switch off JIMMY ?", true);
                shutdown.show(new IOSConfirmDialog.OnClickEvent() {
                    @Override
                    public void confirm() {
                        getParentActivity().powerOff(() -> {
                            IOSConfirmDialog confirmDialog = new IOSConfirmDialog(getParentActivity(), "JIMMY is off !!", false);
                            confirmDialog.show(new IOSConfirmDialog.OnClickEvent() {
                                @Override
                                public void confirm() {
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;

            case R.id.fragment_setting_jimmy_back_btn_llv:
                getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_MAIN_PAGE);
                break;
        }
    }

    private void readSettingDefineStatus() {
        // Each settings packet overwrites every stored position and label, so values picked in a
        // dialog are replaced by the device's report when the next packet comes in.
        getParentActivity().setOnDataSettingCallback((data) -> {
            String sData = data.toString();
            LogUtil.d(SettingJimmyFragment.class, " data = " + sData);
            // The bytes are used directly as array indexes, so each must fall within its array.
            // For example, byte 0 = 2 shows AUTO_POWER_OFF_ITEMS[2], "10 min." A value below 0 or
            // past the end throws ArrayIndexOutOfBoundsException inside the callback.
            m_nAutoPowerOffSelectedPos = data.getByte(0);
            m_nZeroTrackingSelectedPos = data.getByte(1);
            m_nZeroRangeSelectedPos    = data.getByte(2);
            m_nTremorResistSelectedPos = data.getByte(3);
            // Byte 5 feeds the standby position. Bytes 4, 6 and 7 are not read here.
            m_nStandbyModeSelectedPos  = data.getByte(5);
            // A byte equal to an array's last index would show "CANCEL" as the current value,
            // because the indexes are not checked.
            m_tvAutoTurnOffBtn   .setText(AUTO_POWER_OFF_ITEMS [m_nAutoPowerOffSelectedPos ]);
            m_tvTraceLevelBtn    .setText(ZERO_TRACKING_ITEMS  [m_nZeroTrackingSelectedPos]);
            m_tvTareRangeBtn     .setText(ZERO_TARE_ITEMS      [m_nZeroRangeSelectedPos   ]);
            m_tvHibernateModeBtn .setText(STANDBY_MODE_ITEMS   [m_nStandbyModeSelectedPos ]);

            // byte 8 holds the country, byte 9 the country version
            byte byte0 = data.getByte(8);
            byte byte1 = data.getByte(9);

            // The label goes back to three-point first, and only the Korea-1 branch below changes
            // it to two-point. Without this reset, a switch away from Korea-1 would keep the old
            // label.
            m_tvTwoThreeCorrection.setText(getString(R.string.three_point_weight_correction));
            switch (byte0){
                case 0:
                    m_tvSwitchCountry.setText("International");
                    m_nSwitchCountrySelectedPos = 0;
                    break;
                case 1:
                    m_tvSwitchCountry.setText("Japan");
                    m_nSwitchCountrySelectedPos = 1;
                    break;

                // Country value 2 needs the version byte to pick a position. Version 0 maps to
                // position 2 (Korea-1), version 1 to position 3 (Korea-2), and any other version
                // shows "Korea-?" and falls back to position 0.
                case 2:
                    switch (byte1){
                        case 0:
                        m_tvSwitchCountry.setText("Korea-1");
                        m_nSwitchCountrySelectedPos = 2;
                            m_tvTwoThreeCorrection.setText(getString(R.string.two_point_weight_correction));
                        break;
                        case 1:
                        m_tvSwitchCountry.setText("Korea-2");
                        m_nSwitchCountrySelectedPos = 3;
                        break;
                        // An unknown Korea version uses position 0, which sends the next
                        // three-point-button tap to three-point calibration.
                        default:
                        m_tvSwitchCountry.setText("Korea-?");
                        m_nSwitchCountrySelectedPos = 0;
                        break;
                    }
                    break;

                // Any country byte other than 0, 1 or 2 shows "?" and falls back to position 0.
                default:
                    m_tvSwitchCountry.setText("?");
                    m_nSwitchCountrySelectedPos = 0;
                    break;
            }
            // A packet shorter than 12 bytes hides the mode button, and nothing in this class
            // shows it again, so it stays hidden for as long as this view exists.
            if (data.size() < 12){
                m_ctlModeBtn.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Returns the activity through the static SettingActivity.getInstance(), not the activity this
     * fragment is attached to, so every call depends on that instance being set.
     */
    final SettingActivity getParentActivity() {
        return SettingActivity.getInstance();
    }

    private void showStandbyModeDialog() {
        String strTitle = getString(R.string.hibernate_mode);
        StrLst strLst = StrLst.of(STANDBY_MODE_ITEMS);
        // The stored position and the "(Selected)" text are passed to StrLst.concat before the
        // list is built, so the current standby choice is marked in what the dialog shows.
        strLst.concat(m_nStandbyModeSelectedPos, "(Selected)");
        final IOSItemDialog iosItemDialog = new IOSItemDialog(getParentActivity(), strTitle, strLst.toList());
        iosItemDialog.show((pos, groupView)->{
            // Choosing CANCEL (index 4) leaves the label and position as they were. It also has no
            // case in the switch below, so no command is sent.
            if (pos != (STANDBY_MODE_ITEMS.length - 1)) {
                m_tvHibernateModeBtn.setText(STANDBY_MODE_ITEMS[pos]);
                m_nStandbyModeSelectedPos = pos;
            }
            // Case n sends the standby command for STANDBY_MODE_ITEMS[n]. For example, pos 2 shows
            // "15 min." and sends CMD_STANDBY_MODE_15_MIN.
            switch (pos) {
                case 0: {
                    getParentActivity().standByMode(BLEJimmyGattAttributes.CMD_STANDBY_MODE_5_MIN);
                }
                break;

                case 1: {
                    getParentActivity().standByMode(BLEJimmyGattAttributes.CMD_STANDBY_MODE_10_MIN);
                }
                break;

                case 2: {
                    getParentActivity().standByMode(BLEJimmyGattAttributes.CMD_STANDBY_MODE_15_MIN);
                }
                break;

                case 3: {
                    getParentActivity().standByMode(BLEJimmyGattAttributes.CMD_STANDBY_MODE_30_MIN);
                }
            }
            // The dialog is dismissed on every path, CANCEL included, because the lambda closes
            // the dialog it captured.
            iosItemDialog.dismiss();
        });
    }

    private void showSwitchCountryDialog() {
        StrLst strLst = StrLst.of(SWITCH_COUNTRY_ITEMS);
        // Marks the current country position in the same way as the other dialogs before the list
        // is shown.
        strLst.concat(m_nSwitchCountrySelectedPos, "(Selected)");
        final IOSItemDialog iosItemDialog = new IOSItemDialog(getParentActivity(), "Switch Country", strLst.toList());
        iosItemDialog.show((pos, groupView)->{
            // Index 4 is CANCEL, which keeps the label and position and matches no case below.
            if (pos != (SWITCH_COUNTRY_ITEMS.length - 1)) {
                m_tvSwitchCountry.setText(SWITCH_COUNTRY_ITEMS[pos]);
                m_nSwitchCountrySelectedPos = pos;
            }

            // The label is reset to three-point before the switch, and only case 2 changes it to
            // two-point, which matches how the packet callback decodes Korea-1.
            m_tvTwoThreeCorrection.setText(getString(R.string.three_point_weight_correction));
            // Each choice sends two commands in a row: the country first, then the version. The
            // Korea variants send the same country command and differ only in the version they
            // send.
            switch (pos){
                case 0: {
                    // Sends INTERNATIONAL and then VERSION1, mirroring the packet encoding in
                    // which byte 8 is the country and byte 9 the version.
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_INTERNATIONAL);
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_VERSION1);
                }
                break;

                case 1:{
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_JAPAN);
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_VERSION1);
                }
                break;

                case 2: {
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_KOREA);
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_VERSION1);
                    // Korea-1 is the only position that changes the calibration label to
                    // two-point, matching the two-point branch in onClick.
                    m_tvTwoThreeCorrection.setText(getString(R.string.two_point_weight_correction));
                }
                break;

                case 3:{
                    // Korea-2 sends KOREA with VERSION2, which the packet callback decodes back to
                    // position 3.
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_KOREA);
                    getParentActivity().switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_VERSION2);

                }
                break;
            }
            iosItemDialog.dismiss();
        });
    }





    private void showTareRangeDialog() {
        String strTitle = getString(R.string.tare_range);
        StrLst strLst = StrLst.of(ZERO_TARE_ITEMS);
        strLst.concat(m_nZeroRangeSelectedPos, "(Selected)");
        final IOSItemDialog iosItemDialog = new IOSItemDialog(getParentActivity(), strTitle, strLst.toList());
        iosItemDialog.show((pos, groupView)->{
            // Index 2 is CANCEL: no label change, no stored position change, and no command, since
            // there are only cases 0 and 1.
            if (pos != (ZERO_TARE_ITEMS.length - 1)) {
                m_tvTareRangeBtn.setText(ZERO_TARE_ITEMS[pos]);
                m_nZeroRangeSelectedPos = pos;
            }
            // Position 0 sends CMD_ZERO_RANGE_2_PERCENTAGE and position 1 sends
            // CMD_ZERO_RANGE_5_PERCENTAGE.
            switch (pos) {
                case 0: {
                    getParentActivity().zeroTareRange(BLEJimmyGattAttributes.CMD_ZERO_RANGE_2_PERCENTAGE);
                }
                break;

                case 1: {
                    getParentActivity().zeroTareRange(BLEJimmyGattAttributes.CMD_ZERO_RANGE_5_PERCENTAGE);
                }
                break;
            }
            iosItemDialog.dismiss();
        });
    }

    private void showZeroTracking() {
        // The title has two lines: the trace speed heading, a line break, and then the
        // default-level text.
        String strTitle = getString(R.string.trace_speed) +"\n"+ getString(R.string.trace_speed_default_1);
        StrLst strLst = StrLst.of(ZERO_TRACKING_ITEMS);
        strLst.concat(m_nZeroTrackingSelectedPos, "(Selected)");
        final IOSItemDialog iosItemDialog = new IOSItemDialog(getParentActivity(), strTitle, strLst.toList());
        iosItemDialog.show((pos, groupView)->{
            if (pos != (ZERO_TRACKING_ITEMS.length - 1)) {
                m_tvTraceLevelBtn.setText(ZERO_TRACKING_ITEMS[pos]);
                m_nZeroTrackingSelectedPos = pos;
            }


            // Position n sends the zero-tracking command for ZERO_TRACKING_ITEMS[n]: 0 turns
            // tracking off and 1 to 3 send OPT1 to OPT3. CANCEL at index 4 sends nothing.
            switch (pos) {
                case 0: {
                    getParentActivity().zeroTracking(BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF);
                }
                break;

                case 1: {
                    getParentActivity().zeroTracking(BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF_OPT1);
                }
                break;

                case 2: {
                    getParentActivity().zeroTracking(BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF_OPT2);
                }
                break;

                case 3: {
                    getParentActivity().zeroTracking(BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF_OPT3);
                }
            }
            iosItemDialog.dismiss();
        });
    }

    private void showAutoPowerOff() {
        String strTitle = getString(R.string.auto_turn_off_jimmy);
        // The same selection pattern as the other dialogs, with seven entries, the last being
        // CANCEL at index 6.
        StrLst strLst = StrLst.of(AUTO_POWER_OFF_ITEMS);
        strLst.concat(m_nAutoPowerOffSelectedPos, "(Selected)");
        final IOSItemDialog iosItemDialog = new IOSItemDialog(getParentActivity(), strTitle, strLst.toList());
        iosItemDialog.show((pos, groupView)->{
            if (pos != (AUTO_POWER_OFF_ITEMS.length - 1)) {
                m_tvAutoTurnOffBtn.setText(AUTO_POWER_OFF_ITEMS[pos]);
                m_nAutoPowerOffSelectedPos = pos;
            }
            // Six commands map to positions 0 to 5. For example, pos 4 shows "30 min." and sends
            // CMD_AUTO_POWER_OFF_30_MIN. Position 0, "OFF", sends CMD_AUTO_POWER_OFF.
            switch (pos) {
                case 0: {
                    getParentActivity().autoPowerOff(BLEJimmyGattAttributes.CMD_AUTO_POWER_OFF);
                }
                break;

                case 1: {
                    getParentActivity().autoPowerOff(BLEJimmyGattAttributes.CMD_AUTO_POWER_OFF_5_MIN);
                }
                break;

                case 2: {
                    getParentActivity().autoPowerOff(BLEJimmyGattAttributes.CMD_AUTO_POWER_OFF_10_MIN);
                }
                break;

                case 3: {
                    getParentActivity().autoPowerOff(BLEJimmyGattAttributes.CMD_AUTO_POWER_OFF_15_MIN);
                }
                break;

                case 4: {
                    getParentActivity().autoPowerOff(BLEJimmyGattAttributes.CMD_AUTO_POWER_OFF_30_MIN);
                }
                break;

                case 5: {
                    getParentActivity().autoPowerOff(BLEJimmyGattAttributes.CMD_AUTO_POWER_OFF_60_MIN);
                }
                break;

            }
            iosItemDialog.dismiss();
        });
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {
        // 0 means disconnected
        if (state == 0) {
            LogUtil.d(SettingJimmyFragment.class, "disconnect");
            getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_MAIN_PAGE);
        }
    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onClickBackBtn() {

    }
}
