/*
 * Three-point calibration page inside SettingActivity that only inflates its layout and wires a
 * back row. Tapping back asks SettingActivity to return to normal mode and then shows the Jimmy
 * settings page. Every BLE and navigation callback inherited from BLEJimmyFragment is left empty.
 */
package com.landario.jimmy.view.setting;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;

import java.util.ArrayList;

public class ThreePointCalFragment extends BLEJimmyFragment implements View.OnClickListener {

    //region UI component
    private LinearLayout m_llvBackBtn;
    //endregion

    //region override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_three_point_cal, container, false);

        m_llvBackBtn = contentView.findViewById(R.id.fragment_three_point_cal_back_llv);
        m_llvBackBtn.setOnClickListener(this);
        return contentView;
    }

    /**
     * Connection, scan and device-info updates are ignored while this page is shown.
     */
    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> list) {

    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onClickBackBtn() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_three_point_cal_back_llv:
                // The mode reset is requested before the page switch, so the Jimmy settings page
                // appears only after returnToNormalMode has been called.
                getParentActivity().returnToNormalMode();
                getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_JIMMY_PAGE);
                break;
            default:
                break;
        }
    }

    //endregion

    //region private methods

    private SettingActivity getParentActivity() {
        // Uses SettingActivity's static instance rather than the attached activity.
        return SettingActivity.getInstance();
    }

    //endregion
}
