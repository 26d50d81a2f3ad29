/*
 * Shows five mode switches for a connected device and keeps them in step with a one-byte bit mask.
 * On resume a data callback is registered with the parent SettingActivity. When a setting packet
 * with more than 11 bytes arrives, byte 11 is decoded into five boolean flags, copied into the
 * last JimmyInfo received and shown on the switches. Tapping a row flips its flag and switch, then
 * the whole mask is rebuilt from all five flags and sent as a two-byte command through the
 * activity. The five boolean fields are the state shared between reading and sending, so a send
 * reflects the last read plus any later taps.
 */
package com.landario.jimmy.view.setting;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class ModeSettingFragment extends BLEJimmyFragment implements View.OnClickListener {

    private TextView m_tvTitle;

    private ImageView m_ivBackBtn;

    private ConstraintLayout m_ctlDualDisplay;

    private ConstraintLayout m_ctlPourOver;

    private ConstraintLayout m_ctlEspresso1;

    private ConstraintLayout m_ctlEspresso2;

    private ConstraintLayout m_ctlEspresso3;

    private Switch m_swDualDisplay;

    private Switch m_swPourOver;

    private Switch m_swEspresso1;

    private Switch m_swEspresso2;

    private Switch m_swEspresso3;

    /**
     * The flags start off until a setting packet is decoded, so a tap before then builds its mask
     * from these defaults.
     */
    private boolean m_bDualDisplaySetting = false;

    private boolean m_bPourOverSetting = false;

    private boolean m_bEspresso1Setting = false;

    private boolean m_bEspresso2Setting = false;

    private boolean m_bEspresso3Setting = false;

    /**
     * Last info pushed by onJimmyInfoUpdate; while it is still null, decoded flags reach only the
     * switches.
     */
    private JimmyInfo m_jimmyInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mode_setting, container, false);

        m_ivBackBtn = v.findViewById(R.id.fragment_mode_setting_back_iv);
        m_tvTitle = v.findViewById(R.id.fragment_mode_setting_title_tv);

        m_ctlDualDisplay = v.findViewById(R.id.dual_display_ctl);
        m_ctlPourOver = v.findViewById(R.id.pour_over_ctl);
        m_ctlEspresso1 = v.findViewById(R.id.espresso1_ctl);
        m_ctlEspresso2 = v.findViewById(R.id.espresso2_ctl);
        m_ctlEspresso3 = v.findViewById(R.id.espresso3_ctl);

        m_swDualDisplay = v.findViewById(R.id.dual_display_sw);
        m_swPourOver = v.findViewById(R.id.pour_over_sw);
        m_swEspresso1 = v.findViewById(R.id.espresso1_sw);
        m_swEspresso2 = v.findViewById(R.id.espresso2_sw);
        m_swEspresso3 = v.findViewById(R.id.espresso3_sw);

        // The switches get no listener of their own; taps on the surrounding row layouts drive the
        // toggles, and a tap on the title reads the setting again.
        m_ivBackBtn.setOnClickListener(this);
        m_tvTitle.setOnClickListener(this);

        m_ctlDualDisplay.setOnClickListener(this);
        m_ctlPourOver.setOnClickListener(this);
        m_ctlEspresso1.setOnClickListener(this);
        m_ctlEspresso2.setOnClickListener(this);
        m_ctlEspresso3.setOnClickListener(this);

        return v;
    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered on every resume, so coming back to this page picks up the
        // next setting packet.
        readModeSetting();
    }

    private void readModeSetting() {
        getParentActivity().setOnDataSettingCallback(data -> {
            // The mode byte sits at index 11, so shorter packets are ignored.
            if (data.size() > 11) {
                byte m_bModeSetting = data.getByte(11);
                checkSwitchState(m_bModeSetting);
            }
        });
    }

    private void checkSwitchState(byte m_bModeSetting) {
        // Bit 0x01 is not read; bits 0x02 to 0x20 map in order to dual display, pour over and
        // espresso 1 to 3. Example: 0x16 has 0x02, 0x04 and 0x10 set, so dual display, pour over
        // and espresso 2 turn on and the others turn off.
        m_bDualDisplaySetting = ((m_bModeSetting & 0x02) == 0x02);
        m_bPourOverSetting = ((m_bModeSetting & 0x04) == 0x04);
        m_bEspresso1Setting = ((m_bModeSetting & 0x08) == 0x08);
        m_bEspresso2Setting = ((m_bModeSetting & 0x10) == 0x10);
        m_bEspresso3Setting = ((m_bModeSetting & 0x20) == 0x20);

        if (m_jimmyInfo != null) {
            m_jimmyInfo.setModeEnable(m_bDualDisplaySetting, m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);
        }

        // The switches are set from the flags just decoded, so the UI matches the received byte.
        m_swDualDisplay.setChecked(m_bDualDisplaySetting);
        m_swPourOver.setChecked(m_bPourOverSetting);
        m_swEspresso1.setChecked(m_bEspresso1Setting);
        m_swEspresso2.setChecked(m_bEspresso2Setting);
        m_swEspresso3.setChecked(m_bEspresso3Setting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_mode_setting_back_iv:
                // Back first calls returnToNormalMode on the activity, then shows the device
                // settings page.
                getParentActivity().returnToNormalMode();
                getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_JIMMY_PAGE);
                break;

            case R.id.fragment_mode_setting_title_tv:
                readModeSetting();
                break;

            case R.id.dual_display_ctl:
                // Each row tap flips the stored flag, updates its switch and then sends the full
                // mask, not just the bit that changed.
                m_bDualDisplaySetting = !m_bDualDisplaySetting;
                m_swDualDisplay.setChecked(m_bDualDisplaySetting);

                sendModeSetting();
                break;
            case R.id.pour_over_ctl:
                m_bPourOverSetting = !m_bPourOverSetting;
                m_swPourOver.setChecked(m_bPourOverSetting);

                sendModeSetting();
                break;
            case R.id.espresso1_ctl:
                m_bEspresso1Setting = !m_bEspresso1Setting;
                m_swEspresso1.setChecked(m_bEspresso1Setting);

                sendModeSetting();
                break;
            case R.id.espresso2_ctl:
                m_bEspresso2Setting = !m_bEspresso2Setting;
                m_swEspresso2.setChecked(m_bEspresso2Setting);

                sendModeSetting();
                break;
            case R.id.espresso3_ctl:
                m_bEspresso3Setting = !m_bEspresso3Setting;
                m_swEspresso3.setChecked(m_bEspresso3Setting);

                sendModeSetting();
                break;
        }
    }

    private void sendModeSetting() {
        // Bit 0x01 is always set in the sent mask, and each enabled flag adds its own bit once, so
        // the sum equals a bitwise OR. Example: with dual display and espresso 2 on, the mask is
        // 0x01 + 0x02 + 0x10 = 0x13.
        int m_modeEnable = 0x01;
        m_modeEnable = m_bDualDisplaySetting ? (m_modeEnable += 0x02) : m_modeEnable;
        m_modeEnable = m_bPourOverSetting ? (m_modeEnable += 0x04) : m_modeEnable;
        m_modeEnable = m_bEspresso1Setting ? (m_modeEnable += 0x08) : m_modeEnable;
        m_modeEnable = m_bEspresso2Setting ? (m_modeEnable += 0x10) : m_modeEnable;
        m_modeEnable = m_bEspresso3Setting ? (m_modeEnable += 0x20) : m_modeEnable;

        // The command is the fixed leading byte 0x29 followed by the mask; the largest mask, 0x3F,
        // fits in the byte cast.
        byte[] modeSetting = new byte[] {0x29, (byte) m_modeEnable};
        getParentActivity().modeSetting(modeSetting);
    }

    private SettingActivity getParentActivity() {
        // Reads the static instance that SettingActivity.onCreate sets, so it is null if that
        // activity has not been created.
        return SettingActivity.getInstance();
    }


    @Override
    public void onClickBackBtn() {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo info) {
        // The info is only stored here; the flags are copied into it when the next packet is
        // decoded.
        m_jimmyInfo = info;
        OrangeLogger.debugBle("onJimmyInfoUpdate 2");
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> deviceList) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onSwitchFinish() {

    }
}
