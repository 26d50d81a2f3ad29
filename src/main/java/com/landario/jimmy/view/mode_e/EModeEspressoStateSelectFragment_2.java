/*
 * Shows three espresso mode tiles (E1, E2, E3) for a connected scale, lets the user switch the
 * scale between them, and keeps the highlighted tile in step with the mode the device reports. On
 * resume it registers a settings callback with the parent activity; one settings byte decides
 * which tiles are visible, is pushed into the latest JimmyInfo, and opens a dialog when no
 * espresso mode is enabled. A tile tap asks JimmyInfo to switch mode, records the requested mode
 * and blocks further taps until a Millis.MSEC_700 counter finishes. Each onJimmyInfoUpdate
 * reapplies the enable flags and, through setScaleMode, highlights the reported mode unless a
 * phone-requested switch to a different mode is still pending.
 */
package com.landario.jimmy.view.mode_e;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.date.hms.Millis;
import com.library.android_common.component.date.hms.S;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Every navigation, dialog and resource call goes through getParentActivity, so this fragment
 * depends on an EModeActivity instance reachable through its static getInstance.
 */
public class EModeEspressoStateSelectFragment_2 extends BLEJimmyFragment implements View.OnClickListener {

    //view
    private LinearLayout m_llvBack;

    private TextView m_tvTitle, m_tvTitleSmall, m_tvSubTitle, m_tvEspressoTxt;
    private Button m_btnOneState, m_btnTwoState, m_btnThreeState;
    private Button m_btnNext;
    private ConstraintLayout m_ctlOneState, m_ctlTwoState, m_ctlThreeState;
    private LinearLayout m_llvOneState, m_llvTwoState, m_llvThreeState;

    //variable
    private JimmyInfo m_jimmyInfo = null;

    /**
     * Mode requested from the phone and not yet confirmed by the scale; null when no request is
     * pending. setScaleMode clears it once the reported mode matches.
     */
    private JimmyInfo.Mode m_targetMode = null;

    /**
     * True while a phone-initiated switch awaits confirmation; while true, updates reporting
     * another mode do not move the highlight.
     */
    private boolean m_bIsSelectedByPhone = false;
    /**
     * Tap lock set by setModeSwitching and cleared only by the counter's onFinish; while true,
     * tile taps return early.
     */
    private boolean m_isModeSwitching = false;
    /**
     * Enable flags decoded from the settings byte in checkSwitchState; they stay false until the
     * first settings data arrives.
     */
    private boolean m_bEspresso1Setting = false, m_bEspresso2Setting = false, m_bEspresso3Setting = false;
    /**
     * Decoded alongside the espresso flags and only forwarded to JimmyInfo.setModeEnable; this
     * screen shows no tile for them.
     */
    boolean m_bDualDisplaySetting, m_bPourOverSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emode_espresso_state_select, container, false);

        m_llvBack = view.findViewById(R.id.fragment_emode_espresso_state_select_back_llv);

        m_ctlOneState = view.findViewById(R.id.fragment_emode_espresso_state_select_espresso_one_state_ctl);
        m_ctlTwoState = view.findViewById(R.id.fragment_emode_espresso_state_select_espresso_two_state_ctl);
        m_ctlThreeState = view.findViewById(R.id.fragment_emode_espresso_state_select_espresso_three_state_ctl);

        m_tvTitle = view.findViewById(R.id.fragment_emode_espresso_state_select_title_tv);

        m_tvTitleSmall = view.findViewById(R.id.fragment_emode_espresso_state_select_title_small_tv);
        m_tvSubTitle = view.findViewById(R.id.fragment_emode_espresso_state_select_sub_title_tv);
        m_tvEspressoTxt = view.findViewById(R.id.fragment_emode_espresso_state_select_espresso_txt_tv);

        m_btnOneState = view.findViewById(R.id.fragment_emode_espresso_state_select_espresso_one_state_btn);
        m_btnTwoState = view.findViewById(R.id.fragment_emode_espresso_state_select_espresso_two_state_btn);
        m_btnThreeState = view.findViewById(R.id.fragment_emode_espresso_state_select_espresso_three_state_btn);

        m_btnNext = view.findViewById(R.id.fragment_emode_espresso_state_select_next_btn);

        m_llvBack.setOnClickListener(this);
        m_btnOneState.setOnClickListener(this);
        m_btnTwoState.setOnClickListener(this);
        m_btnThreeState.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);

        resetBothTW();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings callback is registered on every resume, so tile visibility follows the
        // settings data delivered after returning to this screen.
        readModeSetting();
    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> bleDeviceList) {

    }

    @Override
    public void onConnectionStateUpdate(int newState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_emode_espresso_state_select_back_llv:
                // Returns to brew records when that fragment reports the user came from the brew
                // page, otherwise to the daily screen; the dialog buttons use the same choice.
                getParentActivity().switchStateView(
                        getParentActivity().getEModeBrewRecordsFragment().isFromBrewPage()
                        ? EModeActivity.EModeState.BREW_RECORDS_STATE : EModeActivity.EModeState.DAILY_STATE);
                break;

            case R.id.fragment_emode_espresso_state_select_espresso_one_state_btn:
                // Returning skips the rest of the handler, so taps inside the lock window are
                // dropped rather than queued.
                if (m_isModeSwitching)
                    return;
                // The lock is set before checking whether a switch is needed, so tapping the tile
                // of the mode already active also starts it.
                setModeSwitching();

                // No write happens before the first JimmyInfo arrives or when the scale already
                // reports E1.
                if (m_jimmyInfo != null && m_jimmyInfo.getCurrMode() != JimmyInfo.Mode.E1) {
                    int writeResult = m_jimmyInfo.switchModeTo(JimmyInfo.Mode.E1);
                    // The progress dialog is shown only when the write result exceeds 1; the same
                    // value is then handed to switchJimmyMode.
                    if (writeResult > 1)
                        getParentActivity().showProgressDialog();

                    // Recording E1 as the target makes setScaleMode ignore updates that still
                    // report another mode until the scale reports E1.
                    m_targetMode = JimmyInfo.Mode.E1;
                    m_bIsSelectedByPhone = true;
                    switchJimmyMode(writeResult);
                    m_tvEspressoTxt.setText(getParentActivity().getResources().getString(R.string.espresso_1_tip));
                    // Dismissal is requested here with S.Ptv.SEC_5 as well as in onSwitchFinish,
                    // so the progress dialog has two paths to close.
                    getParentActivity().dismissProgressDialog(S.Ptv.SEC_5);
                }
                break;

            case R.id.fragment_emode_espresso_state_select_espresso_two_state_btn:
                if (m_isModeSwitching)
                    return;
                setModeSwitching();

                // Same sequence as the E1 case, targeting E2 and showing its tip text.
                if (m_jimmyInfo != null && m_jimmyInfo.getCurrMode() != JimmyInfo.Mode.E2) {
                    int writeResult = m_jimmyInfo.switchModeTo(JimmyInfo.Mode.E2);
                    if (writeResult > 1)
                        getParentActivity().showProgressDialog();

                    m_targetMode = JimmyInfo.Mode.E2;
                    m_bIsSelectedByPhone = true;
                    switchJimmyMode(writeResult);
                    m_tvEspressoTxt.setText(getParentActivity().getResources().getString(R.string.espresso_2_tip));
                    getParentActivity().dismissProgressDialog(S.Ptv.SEC_5);
                }
                break;

            case R.id.fragment_emode_espresso_state_select_espresso_three_state_btn:
                if (m_isModeSwitching)
                    return;
                setModeSwitching();

                // Same sequence as the E1 case, targeting E3 and showing its tip text.
                if (m_jimmyInfo != null && m_jimmyInfo.getCurrMode() != JimmyInfo.Mode.E3) {
                    int writeResult = m_jimmyInfo.switchModeTo(JimmyInfo.Mode.E3);
                    if (writeResult > 1)
                        getParentActivity().showProgressDialog();

                    m_targetMode = JimmyInfo.Mode.E3;
                    m_bIsSelectedByPhone = true;
                    switchJimmyMode(writeResult);
                    m_tvEspressoTxt.setText(getParentActivity().getResources().getString(R.string.espresso_3_tip));
                    getParentActivity().dismissProgressDialog(S.Ptv.SEC_5);
                }
                break;

            case R.id.fragment_emode_espresso_state_select_next_btn:

                // Moves on to extraction whether or not a mode has been confirmed.
                getParentActivity().switchStateView(EModeActivity.EModeState.EXTRACTION_STATE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

        // Updates can arrive while the fragment is detached; touching resources or views then is
        // skipped.
        if (!isAdded())
            return;
        OrangeLogger.debugBle("onJimmyInfoUpdate 1");
        m_jimmyInfo = jimmyInfo;

        // Reapplying the flags makes each new JimmyInfo carry the latest settings, including
        // settings that arrived before any JimmyInfo existed.
        m_jimmyInfo.setModeEnable(m_bDualDisplaySetting, m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);

        setScaleMode(jimmyInfo.getCurrMode());
    }

    @Override
    public void onClickBackBtn() {

    }

    @Override
    public void onSwitchFinish() {
        getParentActivity().dismissProgressDialog();
    }
    private void setModeSwitching() {
        m_isModeSwitching = true;
        // onFinish is the only place the tap lock is released.
        Millis.MSEC_700.setOnCountingListener(new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                m_isModeSwitching = false;
            }
        });
    }

    private void readModeSetting() {
        getParentActivity().setOnDataSettingCallback(data -> {
            // Packets of 11 bytes or fewer are ignored, leaving the previous flags and visibility
            // unchanged; longer ones make index 11 readable.
            if (data.size() > 11) {
                checkSwitchState(data.getByte(11));
            }
        });
    }

    private void checkSwitchState(byte b) {
        // Each flag is one bit of the byte; bit 0 and bits 6 and 7 are not read. Example: b = 0x18
        // sets bits 3 and 4, so E1 and E2 are enabled while E3, dual display and pour-over are
        // off.
        m_bDualDisplaySetting = (b & 0x02) == 0x02;
        m_bPourOverSetting = (b & 0x04) == 0x04;
        m_bEspresso1Setting = (b & 0x08) == 0x08;
        m_bEspresso2Setting = (b & 0x10) == 0x10;
        m_bEspresso3Setting = (b & 0x20) == 0x20;

        // When no JimmyInfo has arrived yet, onJimmyInfoUpdate applies these flags later.
        if (m_jimmyInfo != null) {
            m_jimmyInfo.setModeEnable(m_bDualDisplaySetting, m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);
        }

        // Disabled modes are hidden with INVISIBLE, not GONE, so the remaining tiles keep their
        // layout positions. Enabled modes are made visible again.
        if (!m_bEspresso1Setting) disableEspresso1Mode(); else m_ctlOneState.setVisibility(View.VISIBLE);
        if (!m_bEspresso2Setting) disableEspresso2Mode(); else m_ctlTwoState.setVisibility(View.VISIBLE);
        if (!m_bEspresso3Setting) disableEspresso3Mode(); else m_ctlThreeState.setVisibility(View.VISIBLE);

        // With all three tiles hidden nothing can be selected, so the dialog offers only a way out
        // of this screen.
        if (!(m_bEspresso1Setting || m_bEspresso2Setting || m_bEspresso3Setting)) {
            emodeOffDialog();
        }
    }

    private void emodeOffDialog() {
            // runOnUiThread makes the dialog build and show on the main thread whichever thread
            // delivers the settings callback.
            getParentActivity().runOnUiThread(() -> {
                View dialogView = LayoutInflater.from(getParentActivity()).inflate(R.layout.firmware_dialog_layout, null);
                AlertDialog dialog = new AlertDialog.Builder(getParentActivity(), R.style.AppTheme_PopDialogTheme).create();
                TextView tvNote = dialogView.findViewById(R.id.pop_note);
                // OK and Cancel share this listener, so either one closes the dialog and leaves
                // the screen the same way as the back control.
                View.OnClickListener listener = v -> {
                    dialog.cancel();
                    getParentActivity().switchStateView(
                            getParentActivity().getEModeBrewRecordsFragment().isFromBrewPage()
                                    ? EModeActivity.EModeState.BREW_RECORDS_STATE : EModeActivity.EModeState.DAILY_STATE);
                };
                //button ok
                Button mOkButton = dialogView.findViewById(R.id.button_ok);
                mOkButton.setOnClickListener(listener);

                //button cancel
                Button mCancelButton = dialogView.findViewById(R.id.button_cancel);
                mCancelButton.setOnClickListener(listener);

                dialog.setView(dialogView);

                tvNote.setText(R.string.emode_no_mode_alert);

                // A new dialog is built and shown on every call.
                dialog.show();
            });
    }


    private void disableEspresso1Mode() {
        m_ctlOneState.setVisibility(View.INVISIBLE);
    }

    private void disableEspresso2Mode() {
        m_ctlTwoState.setVisibility(View.INVISIBLE);
    }

    private void disableEspresso3Mode() {
        m_ctlThreeState.setVisibility(View.INVISIBLE);
    }

    /**
     * The activity comes from the static EModeActivity.getInstance rather than from the fragment's
     * own host lookup.
     */
    private EModeActivity getParentActivity() {
        return EModeActivity.getInstance();
    }

    /**
     * A reported E mode is accepted when it matches the pending target or when no phone request is
     * pending. Example: the scale is in E1 and the user taps E2; an update still reporting E1
     * finds target E2 and the flag true, so it is ignored; the next update reporting E2 highlights
     * E2 and clears both.
     */
    private void setScaleMode(JimmyInfo.Mode mode) {

        switch (mode) {

            case E1:
                if (m_targetMode == JimmyInfo.Mode.E1 || !m_bIsSelectedByPhone) {
                    setCurrentStep(JimmyInfo.Mode.E1);
                    getParentActivity().setCurrMode(JimmyInfo.Mode.E1);
                    m_targetMode = null;
                    m_bIsSelectedByPhone = false;
                }
                break;
            case E2:
                if (m_targetMode == JimmyInfo.Mode.E2 || !m_bIsSelectedByPhone) {
                    setCurrentStep(JimmyInfo.Mode.E2);
                    getParentActivity().setCurrMode(JimmyInfo.Mode.E2);
                    m_targetMode = null;
                    m_bIsSelectedByPhone = false;
                }
                break;
            case E3:
                if (m_targetMode == JimmyInfo.Mode.E3 || !m_bIsSelectedByPhone) {
                    setCurrentStep(JimmyInfo.Mode.E3);
                    getParentActivity().setCurrMode(JimmyInfo.Mode.E3);
                    m_targetMode = null;
                    m_bIsSelectedByPhone = false;
                }
                break;
            default:
                // Any other mode clears every highlight but leaves the pending target and flag
                // untouched.
                m_ctlOneState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                m_ctlTwoState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                m_ctlThreeState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                break;
        }
    }

    /**
     * Exactly one tile gets the blue background and the other two are reset; any other mode
     * changes no backgrounds here.
     */
    private void setCurrentStep(JimmyInfo.Mode mode) {
        switch (mode) {

            case E1:
                m_ctlOneState.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                m_ctlTwoState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                m_ctlThreeState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                break;
            case E2:
                m_ctlOneState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                m_ctlTwoState.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                m_ctlThreeState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                break;
            case E3:
                m_ctlOneState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                m_ctlTwoState.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                m_ctlThreeState.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                break;
        }
    }
}
