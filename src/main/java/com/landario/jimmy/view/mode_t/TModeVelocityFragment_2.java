/*
 * Lets the user set up a timed flow-rate training run on the connected scale and starts it. The
 * screen adapts to the parent activity's SINGLE or RANDOM mode: two number pickers form a
 * two-digit flow rate, and three tappable labels pick a duration in seconds. Pressing start checks
 * the connection and the latest JimmyInfo, asks the scale for mode T1 if needed, tares, pushes the
 * rate and time to the parent activity, then moves to the flow-rate page. Mode-enable flags come
 * from byte 11 of incoming setting data and are kept in fields, so they can be applied to
 * whichever JimmyInfo arrives, in either order.
 */
package com.landario.jimmy.view.mode_t;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.view.device.DevicesActivity;
import com.library.android_common.component.common.Opt;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

import no.nordicsemi.android.ble.data.Data;

public class TModeVelocityFragment_2 extends BLEJimmyFragment implements View.OnClickListener {
    /**
     * Durations in seconds, passed unchanged to setTimeSec.
     */
    private final int ONE_MIN  = 60;
    private final int TWO_MIN  = 120;
    private final int HALF_MIN = 30;
    /**
     * Number of pours reported to the parent activity in RANDOM mode; SINGLE uses 1.
     */
    private final int POURS_COUNT = 3;

    private TextView   m_tvTimeHalfMin;
    private TextView   m_tvTimeOneMin;
    private TextView   m_tvTimeTwoMin;
    private TextView   m_tvSubTitle;
    private TextView   m_tvMLSymbol;
    private TextView   m_tvRandomModeSubTitle;
    private NumberPicker m_npRatePicker0;
    private NumberPicker m_npRatePicker1;
    private NumberPicker m_npRatePicker2;
    private Button m_btnStartTraning;
    private Button m_btnRules;

    private LinearLayout m_llvBack;
    private LinearLayout m_llvSecSubLayout;

    /**
     * Seconds sent by setTimeMode; onClick and initViewByMode change it, and it is sent only when
     * start is pressed.
     */
    private int m_nCurrRateTime = HALF_MIN;

    private String    m_sRandomSubTitile;

    /**
     * Last info delivered by onJimmyInfoUpdate; start training does nothing while it is null.
     */
    private JimmyInfo      m_jimmyInfo           = null;
    /**
     * Set to T1 when start is pressed; setScaleMode clears it once an update reports a mode
     * outside T2, T3, E1, E2 and E3.
     */
    private JimmyInfo.Mode m_targetMode          = null;

    /**
     * Cached mode-enable flags from checkSwitchState, reapplied to each new JimmyInfo; all stay
     * false until settings data has been read.
     */
    private boolean m_bDualDisplaySetting = false;
    private boolean m_bPourOverSetting    = false;
    private boolean m_bEspresso1Setting   = false;
    private boolean m_bEspresso2Setting   = false;
    private boolean m_bEspresso3Setting   = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tmode_velocity, container, false);

        m_tvTimeHalfMin           = (TextView) view.findViewById(R.id.fragment_tmode_velocity_30sec_tv);
        m_tvTimeOneMin            = (TextView) view.findViewById(R.id.fragment_tmode_velocity_1min_tv);
        m_tvTimeTwoMin            = (TextView) view.findViewById(R.id.fragment_tmode_velocity_2min_tv);
        m_npRatePicker1             = (NumberPicker) view.findViewById(R.id.fragment_tmode_velocity_num_picker_1);
        m_npRatePicker2             = (NumberPicker) view.findViewById(R.id.fragment_tmode_velocity_num_picker_2);
        m_tvSubTitle              = (TextView) view.findViewById(R.id.fragment_tmode_velocity_subtitle_tv);
        m_tvMLSymbol              = (TextView) view.findViewById(R.id.fragment_tmode_velocity_ml_symbol);
        m_tvRandomModeSubTitle    = (TextView) view.findViewById(R.id.fragment_tmode_velocity_sec_sub_title_tv);
        m_btnStartTraning         = (Button) view.findViewById(R.id.fragment_tmode_velocity_start_training_btn);
        m_btnRules                = (Button) view.findViewById(R.id.fragment_tmode_velocity_rules_btn);
        m_llvBack                 = (LinearLayout) view.findViewById(R.id.fragment_tmode_velocity_back_llv);
        m_llvSecSubLayout         = (LinearLayout) view.findViewById(R.id.fragment_tmode_velocity_sec_subtitle_llv);

        // Sets visibility, pour count and the default duration for the current mode before any
        // listener can fire.
        initViewByMode();
        m_tvTimeHalfMin.setOnClickListener(this);
        m_tvTimeOneMin.setOnClickListener(this);
        m_tvTimeTwoMin.setOnClickListener(this);
        m_btnStartTraning.setOnClickListener(this);
        m_btnRules.setOnClickListener(this);
        m_llvBack.setOnClickListener(this);

        if (getParentActivity().getMode() == TModeActivity.Mode.SINGLE) {
            m_tvSubTitle.setText(getParentActivity().getResources().getString(R.string.single_flow_rate));
        } else if (getParentActivity().getMode() == TModeActivity.Mode.RANDOM) {
            m_tvSubTitle.setText(getParentActivity().getResources().getString(R.string.random_flow_rate));
        }

        // The first picker is the tens digit and the second the ones digit of the flow rate.
        m_npRatePicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Tens 0 limits ones to 1..9 so the rate cannot be 00; tens 1 limits ones to 0..0,
                // capping the rate at 10; any other tens value allows 0..9.
                m_npRatePicker2.setMinValue(newVal == 0 ? 1 : 0);
                m_npRatePicker2.setMaxValue(newVal == 1 ? 0 : 9);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered again on every resume, replacing the earlier one only if
        // setOnDataSettingCallback keeps a single callback.
        readModeSetting();
    }

    private void readModeSetting() {
        getParentActivity().setOnDataSettingCallback((Data data) -> {
            // byte 11 holds the mode enable flags
            if (data.size() > 11) {
                byte settings = data.getByte(11);
                checkSwitchState(settings);
            }
        });
    }

    private void checkSwitchState(byte m_bModeSetting) {
        // Each flag is true exactly when its bit is set; for example 0x06 turns on dual display
        // and pour over and leaves the three espresso flags false. Bit 0x01 and bits above 0x20
        // are ignored.
        boolean dualDisplay = !(((m_bModeSetting & 0x02) & 0xFF) != 0x02);
        boolean pourOver = !(((m_bModeSetting & 0x04) & 0xFF) != 0x04);
        boolean espresso1 = !(((m_bModeSetting & 0x08) & 0xFF) != 0x08);
        boolean espresso2 = !(((m_bModeSetting & 0x10) & 0xFF) != 0x10);
        boolean espresso3 = !(((m_bModeSetting & 0x20) & 0xFF) != 0x20);

        m_bDualDisplaySetting = dualDisplay;
        m_bPourOverSetting    = pourOver;
        m_bEspresso1Setting   = espresso1;
        m_bEspresso2Setting   = espresso2;
        m_bEspresso3Setting   = espresso3;

        // If no JimmyInfo has arrived yet, the flags wait in the fields and onJimmyInfoUpdate
        // applies them later.
        if (m_jimmyInfo != null) {
            m_jimmyInfo.setModeEnable(dualDisplay, pourOver, espresso1, espresso2, espresso3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each duration case stores its seconds and highlights only its own label, making the
            // three labels work like a radio group.
            case R.id.fragment_tmode_velocity_30sec_tv: {
                m_nCurrRateTime = HALF_MIN;
                m_tvTimeHalfMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_blue));
                m_tvTimeOneMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_transparent));
                m_tvTimeTwoMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_transparent));
                break;
            }
            case R.id.fragment_tmode_velocity_1min_tv: {
                m_nCurrRateTime = ONE_MIN;
                m_tvTimeOneMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_blue));
                m_tvTimeHalfMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_transparent));
                m_tvTimeTwoMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_transparent));
                break;
            }
            case R.id.fragment_tmode_velocity_2min_tv: {
                m_nCurrRateTime = TWO_MIN;
                m_tvTimeTwoMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_blue));
                m_tvTimeOneMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_transparent));
                m_tvTimeHalfMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_transparent));
                break;
            }
            case R.id.fragment_tmode_velocity_start_training_btn: {

                // Without a connection the user is sent to the device list, with an extra asking
                // that page to finish after connecting, and nothing is sent to the scale.
                if (!isConnected()) {
                    getParentActivity().getActManager()
                            .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                            .start(DevicesActivity.class)
                            .retrieve();
                    return;
                }
                if (m_jimmyInfo == null) {
                    return;
                }

                // The target is set before switching, so a later onJimmyInfoUpdate reporting a
                // mode outside T2, T3, E1, E2 and E3 clears it.
                m_targetMode = JimmyInfo.Mode.T1;
                if (m_jimmyInfo.getCurrMode() != JimmyInfo.Mode.T1) {
                    switchJimmyMode(m_jimmyInfo.switchModeTo(JimmyInfo.Mode.T1));
                }
                // Taring and storing the rate and time happen before the page switch, so the
                // flow-rate page starts with these values already set.
                getParentActivity().tareJimmyWeight();
                setFlowRate();
                setTimeMode();
                switchToNextStep();
                break;
            }
            case R.id.fragment_tmode_velocity_rules_btn: {
                // The rules button moves to the result page and clears the barista go-to flag.
                getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_RESULT_PAGE);
                getParentActivity().setIsTrainingBaristaGoTo(false);
                break;
            }
            case R.id.fragment_tmode_velocity_back_llv: {
                getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uses the activity's static instance rather than getActivity(), so it works only while
     * TModeActivity has set that instance.
     */
    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

    private void initViewByMode() {
        TModeActivity.Mode currMode = getParentActivity().getMode();
        switch (currMode) {
            case SINGLE: {
                getParentActivity().setRandomPoursCount(1);
                m_tvRandomModeSubTitle.setVisibility(View.GONE);
                m_tvMLSymbol.setVisibility(View.VISIBLE);
                m_npRatePicker1.setVisibility(View.VISIBLE);
                m_npRatePicker2.setVisibility(View.VISIBLE);
                m_llvSecSubLayout.setVisibility(View.VISIBLE);
                m_nCurrRateTime = HALF_MIN;
                break;
            }
            case RANDOM: {
                // RANDOM hides the pickers and the 30-second option and preselects one minute;
                // setFlowRate still reads whatever values the hidden pickers hold.
                getParentActivity().setRandomPoursCount(POURS_COUNT);
                m_tvMLSymbol.setVisibility(View.GONE);
                m_npRatePicker1.setVisibility(View.GONE);
                m_npRatePicker2.setVisibility(View.GONE);
                m_llvSecSubLayout.setVisibility(View.GONE);
                m_tvTimeHalfMin.setVisibility(View.GONE);
                m_tvTimeOneMin.setVisibility(View.VISIBLE);
                m_tvTimeOneMin.setBackground(getParentActivity().getDrawable(R.drawable.jimmy_textview_background_radius_blue));
                m_nCurrRateTime = ONE_MIN;
                m_tvRandomModeSubTitle.setVisibility(View.VISIBLE);
                m_tvRandomModeSubTitle.setText(getParentActivity().getResources().getString(R.string.random_flow_rate_rate_of_3_pours));
                break;
            }
            default:
                break;
        }
    }

    private void setTimeMode() {
        getParentActivity().setTimeSec(m_nCurrRateTime);
    }

    private void setFlowRate() {
        // Concatenates the two digits as text, so tens 0 and ones 5 give "05", which parses to 5,
        // and tens 1 and ones 0 give 10.
        String s = String.valueOf(m_npRatePicker1.getValue()) +
                String.valueOf(m_npRatePicker2.getValue());

        getParentActivity().setFlowRate(
                Opt.of(s)
                        .parseToInt()
                        .get()
        );
    }
    private void switchToNextStep() {
        getParentActivity().switchStateView(TModeActivity.TModeState.FLOW_RATE_PAGE);
    }

    private void setScaleMode(JimmyInfo.Mode mode) {
        // The listed modes leave the target untouched; any other reported mode clears it, but only
        // while the target is T1.
        switch (mode) {
            case T2:
            case T3:
            case E1:
            case E2:
            case E3: {
                break;
            }
            default: {
                if (m_targetMode != JimmyInfo.Mode.T1) {
                    break;
                }

                m_targetMode = null;
                break;
            }
        }
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices) {

    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        // Updates can arrive after the fragment is detached; returning early keeps such updates
        // from being stored.
        if (!isAdded()) {
            return;
        }

        m_jimmyInfo = jimmyInfo;
        // Reapplies the cached settings flags because a fresh JimmyInfo object may not carry them.
        jimmyInfo.setModeEnable(m_bDualDisplaySetting, m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);
        setScaleMode(jimmyInfo.getCurrMode());
    }

    @Override
    public void onClickBackBtn() {

    }

    @Override
    public void onSwitchFinish() {
        // Hides the progress dialog once the scale reports that its mode switch has finished.
        getParentActivity().dismissProgressDialog();
    }
}
