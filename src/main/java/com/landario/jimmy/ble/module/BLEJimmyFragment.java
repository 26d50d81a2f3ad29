/*
 * Hosts the Bluetooth side of a screen by forwarding each scan, connection and device command to
 * the BLEJimmyActivity that owns this fragment. Device events come back as local broadcasts: a
 * receiver registered in onCreate and removed in onDestroy turns connection-state and JimmyInfo
 * broadcasts into calls to the abstract onConnectionStateUpdate and onJimmyInfoUpdate hooks.
 * Subclasses implement those hooks and call the protected helpers, which need the fragment
 * attached to a BLEJimmyActivity. Mode switching sends a number of single switch commands, pauses,
 * then reports through onSwitchFinish.
 */
package com.landario.jimmy.ble.module;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.util.ThreadUtil;

import java.util.ArrayList;

public abstract class BLEJimmyFragment  extends BaseFragment {

    private static final String TAG = "BLEJimmyFragment";

    /**
     * Connection state codes, matched against the EXTRA_CONNECTION_STATE value passed to
     * onConnectionStateUpdate.
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 0x00;
    public static final int CONNECTION_STATE_DISCONNECTING = 0x01;
    public static final int CONNECTION_STATE_CONNECTED = 0x02;
    public static final int CONNECTION_STATE_CONNECTING = 0x03;

    private String m_clsName = getClass().getSimpleName();

    private boolean m_bIsReconnectOn = false;

    /**
     * Only the two actions added in registerBLEBroadCast reach this receiver, and each is handed
     * to its matching subclass hook.
     */
    private final BroadcastReceiver mBleBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final BluetoothDevice device = intent.getParcelableExtra("com.landario.jimmy.ble.EXTRA_DEVICE");

            switch (intent.getAction()) {
                case "com.landario.jimmy.ble.BROADCAST_CONNECTION_STATE": { // 這是一個.藍芽連接狀態廣播通知
                    // A broadcast without the state extra reads as 0, which is
                    // CONNECTION_STATE_DISCONNECTED.
                    int connectionState = intent.getIntExtra("com.landario.jimmy.ble.EXTRA_CONNECTION_STATE", 0);

                    onConnectionStateUpdate(connectionState); // 這是一個.父類別未實作方法, 通知子類別進行回應

                    break;
                }
                case "com.landario.jimmy.ble.BROADCAST_JIMMY_INFO": {
                    JimmyInfo jimmyInfo = intent.getParcelableExtra("com.landario.jimmy.ble.EXTRA_JIMMY_INFO");
                    onJimmyInfoUpdate(jimmyInfo); // 這是一個.父類別未實作方法, 通知子類別進行回應
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The host activity checks location permission before the receiver is registered; this
        // cast is the first place a host that is not a BLEJimmyActivity fails.
        getParentActivity().checkLocationPermission(TAG + ".onCreate");


        _initBLEComp();

        // Registered once per onCreate and unregistered in onDestroy.
        registerBLEBroadCast();
    }

    @Override
    public void onDestroy() {
        // Unregisters the same receiver instance registered in onCreate, so no broadcast reaches
        // this fragment after it is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBleBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        _initBLEComp();
    }


    private void registerBLEBroadCast() {

        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_JIMMY_INFO");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBleBroadcastReceiver, intentFilter);
    }


    /**
     * Every helper below goes through this cast, so the host must be a BLEJimmyActivity and the
     * fragment must be attached, since getActivity returns null otherwise.
     */
    private BLEJimmyActivity getParentActivity() {
        return (BLEJimmyActivity) getActivity();
    }

    /**
     * 這是一個.父類別方法
     * 透過父類別BLE-Activity開始掃描
     */
    protected void startScan() {
        getParentActivity().startScan();
    }

    /**
     * 這是一個.父類別方法,
     * 透過父類別BLE-Activity停止掃描
     */
    protected void stopScan() {
        getParentActivity().stopScan();
    }

    /**
     * 這是一個.父類別方法,
     * 查詢是否掃描中.
     */
    protected boolean isScanning() {
        return getParentActivity().isScanning();
    }

    /**
     * 這是一個.父類別方法.
     * 連接指定設備
     *
     * @param device 藍芽設備
     */
    protected void connect(final BluetoothDevice device) {
        getParentActivity().connect(device);
    }

    /**
     * 這是一個.父類別方法.
     * 中斷目前連線設備
     */
    protected void disconnect() {
        getParentActivity().disconnect();
    }

    /**
     * 這是一個.父類方法.
     * 設定當連線逾時要重新連接設備.
     */
    protected void setReconnect(boolean isOn) {
        getParentActivity().setReconnect(isOn);
    }

    /**
     * 這是一個.父類別方法,
     * 查詢是否已經與設備連線
     */
    protected boolean isConnected() {
        return getParentActivity().isConnected();
    }

    protected void setAutoScan(boolean isOn) {
        getParentActivity().setAutoScan(isOn);
    }

    protected void notifyJimmyInfo() {
        getParentActivity().notifyJimmyInfo();
    }

    /**
     * 這是一個.父類別方法.
     * 重設設備時間+秤重
     */
    protected void resetTimeAndWeight() {
        resetJimmyTime();
        tareJimmyWeight();
    }

    /**
     * 這是一個.父類別方法, 呼叫設備.
     */
    protected void callJimmy() {
        getParentActivity().callJimmy();
    }

    /**
     * * 透過父類別進行設備秤重歸0
     */
    protected void tareJimmyWeight() {

        getParentActivity().tareJimmyWeight();
    }

    protected void resetJimmyTime() {

        getParentActivity().resetJimmyTime();
    }

    /**
     * Sends count single-step mode switches, then calls the device, pauses with
     * ThreadUtil.sleep(300) and calls onSwitchFinish. With count 2 that is two switchJimmyMode
     * calls, one callJimmy, the pause and the callback; with count 0 nothing is switched but the
     * call, pause and callback still run.
     */
    protected void switchJimmyMode(int count) {

        while(count != 0) {
            getParentActivity().switchJimmyMode();
            count--;
        }

        callJimmy();

        ThreadUtil.sleep(300);

        onSwitchFinish();
    }

    /**
     * Same sequence as switchJimmyMode without the callJimmy step.
     */
    protected void switchJimmyModeNoSound(int count) {

        while(count != 0) {
            getParentActivity().switchJimmyMode();
            count--;
        }
        ThreadUtil.sleep(300);

        onSwitchFinish();
    }
    /**
     * Set when switchJimmyTargetMode sends a switch, and cleared only when a later call sees the
     * device already in the target mode.
     */
    private boolean isJimmySwitchMode = false;
    /**
     * Each call compares the reported mode with targetMode: while they differ, only the first call
     * sends the switch count returned by switchModeTo, and later calls do nothing until a report
     * shows the target mode reached.
     */
    public void switchJimmyTargetMode(JimmyInfo jimmyInfo, JimmyInfo.Mode targetMode) {

        if (jimmyInfo.getCurrMode() != targetMode) {
            if (!isJimmySwitchMode) {
                isJimmySwitchMode = true;
                switchJimmyModeNoSound(jimmyInfo.switchModeTo(targetMode));
            }
        } else {
            isJimmySwitchMode = false;
        }
    }

    protected void resetBothTW() { getParentActivity().resetBothTW(); }

    protected boolean isBluetoothAdapaterOn() {
        return getParentActivity().isBluetoothAdapaterOn();
    }

    private void _initBLEComp() {


    }

    /**
     * 這是一個.抽象方法
     * 回應搜尋到可用設備的結果
     *
     * @param scanDevices 所有掃描到的設備
     */
    public abstract void onScanDevicesUpdate(ArrayList<BluetoothDevice> scanDevices);

    /**
     * 這是一個.抽象方法
     * 回應搜尋與設備連接狀態更新
     *
     * @param connectionState 連接狀態
     */
    public abstract void onConnectionStateUpdate(int connectionState);

    /**
     * 這是一個.抽象方法
     * 回應設備資訊更新
     *
     * @param jimmyInfo 設備資訊
     */
    public abstract void onJimmyInfoUpdate(JimmyInfo jimmyInfo);

    /**
     * 這是一個.抽象方法
     * 當藍芽初始化完成時.
     */
    public abstract void onBLEInit();

    /**
     * 這是一個.抽象方法
     * JimmyModeSwitch結束
     */
    public abstract void onSwitchFinish();

    /**
     * 這是一個.抽象方法
     * 點擊返回按鈕
     */
    public abstract void onClickBackBtn();



}
