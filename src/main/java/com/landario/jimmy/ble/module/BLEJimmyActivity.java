/*
 * Gives scale-facing activities a base that keeps a connection to the Bluetooth LE service and
 * forwards commands to it. onStart starts and binds the service, the connection callback stores
 * its local binder, and onStop unbinds and clears it. Until the binder arrives and after it is
 * cleared, the binder-backed methods do nothing or return false, null, an empty string or -1.
 * Connection state reaches subclasses two ways: by querying the binder once at bind time, and
 * afterwards through local broadcasts. The receiver for those broadcasts is registered in onCreate
 * and removed in onDestroy, and it turns them into the abstract callbacks.
 */
package com.landario.jimmy.ble.module;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.jimmy.ble.JimmyBLEService;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.JimmyFmVerManager;
import com.landario.jimmy.ble.JimmyManager;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.tool.Tag;
import com.landario.jimmy.view.base.BaseActivity;
import com.landario.jimmy.view.ota.BleUpdateCallBack;
import com.library.android_common.util.LogUtil;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * @brief 可接 JIMMY，處理 connection
 */
public abstract class BLEJimmyActivity extends BaseActivity
{
    // Connection states
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    /**
     * Codes compared with the EXTRA_CONNECTION_STATE broadcast extra and passed to
     * onConnectionStateUpdate. A broadcast without that extra reads as 0, so it takes the
     * DISCONNECTED path.
     */
    public static final int CONNECTION_STATE_DISCONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_CONNECTING = 3;
    public static final int CONNECTION_STATE_SERVICE_DISCOVERD = 4;


    /**
     * Tag used for lifecycle logging in onStart and onStop; onDestroy passes the instance instead.
     */
    private static final String TAG = "BLEJimmyActivity";

    // 記下實體的 class 名稱
    private String mClassName = this.getClass().getSimpleName();
    /**
     * @brief Activity 是否重新發起連線
     */
    private boolean m_bIsReconnectOn = true;

    /**
     * Non-null only between onServiceConnected and either onStop or onServiceDisconnected.
     * isServiceReady tests just this field, so every wrapper below is silently skipped while it is
     * null.
     */
    private JimmyBLEService.LocalBinder mServiceBinder;
    /**
     * Device reported by the binder at bind time. It is cleared on a DISCONNECTED broadcast, on
     * service loss and in onStop; getConnectedDevice asks the binder afresh instead of reading
     * this field.
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * Set from the binder at bind time and from EXTRA_DEVICE_NAME on a CONNECTED broadcast;
     * cleared on disconnect. getDeviceName queries the binder rather than this field.
     */
    private String mDeviceName;

    /**
     * Only onConnectionStateChange notifies this listener; bind-time and broadcast state updates
     * go to onConnectionStateUpdate alone.
     */
    private OnConnectionUpdateListener m_onConnectionUpdateListener = null;

    /**
     * service connect 後再處理事件。
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service)
        {
            // The cast holds because onStart binds with an explicit intent for JimmyBLEService in
            // the same app.
            mServiceBinder = (JimmyBLEService.LocalBinder) service;
           OrangeLogger.debugBle("mServiceBinder ready");
            mBluetoothDevice = mServiceBinder.getBluetoothDevice();
            // The subclass hook runs after the binder is stored, so wrappers such as startScan or
            // connect already work inside it.
            onServiceBound(mServiceBinder);

            mDeviceName = mServiceBinder.getDeviceName();
            /*
              如果本來是連線狀態
             */
            if(mServiceBinder.isConnected())
            {
                // A local broadcast receiver does not get broadcasts sent before it registered, so
                // a link the service already holds is reported here to bring the subclass up to
                // date.
                onConnectionStateUpdate(CONNECTION_STATE_CONNECTED);
            }
            else
            {
               /*
                 要排除無裝置的狀態
                 */
                if(mBluetoothDevice != null)
                {
                    // DISCONNECTED is reported only when the service has a device; with no device
                    // the subclass gets no state at bind time.
                    onConnectionStateUpdate(CONNECTION_STATE_DISCONNECTED);
                }
            }

            LogUtil.d(BLEJimmyActivity.class," BLEJimmyActivity is ServiceBinder active = " + ((mServiceBinder != null)));
            if(mServiceBinder!=null)
            {
                boolean isConnected = mServiceBinder.isConnected();
                LogUtil.d(BLEJimmyActivity.class," BLEJimmyActivity is ServiceBinder Connected = " + isConnected);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name)
        {
            // The platform calls this only when the service is lost unexpectedly, not after
            // unbindService. Clearing the binder here stops the wrappers from forwarding, the same
            // as onStop does.
            mServiceBinder = null;
            mDeviceName = null;
            mBluetoothDevice = null;
            onServiceUnbound();
        }
    };

    /**
     * 廣播訊息： 處理 BLE 服務的廣播事件。
     * 如果需要特別的事件處理，寫在 activity
     */
    private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // makeIntentFilter only admits named actions, so the action is non-null here; a switch
            // on a null String would throw.
            final String action = intent.getAction();
            // Read for every action but used only by the scan-result case.
            final JimmyDevice jimmyDevice = intent.getParcelableExtra("com.landario.jimmy.ble.EXTRA_DEVICE_LIST");
            /*
             *如果要向 Activity 更新  BLuetooth  事件，直接寫在這裡
             */

            final BluetoothDevice device = intent.getParcelableExtra("com.landario.jimmy.ble.EXTRA_DEVICE");
            switch (action)
            {
                case "com.landario.jimmy.ble.BROADCAST_JIMMY_INFO":
                    final JimmyInfo jimmyInfo = intent.getParcelableExtra("com.landario.jimmy.ble.EXTRA_JIMMY_INFO");
                    // getParcelableExtra returns null when the extra is absent, so
                    // onJimmyInfoUpdate can receive null.
                    onJimmyInfoUpdate(jimmyInfo);
                    break;
                case "com.landario.jimmy.ble.BROADCAST_SERVICES_DISCOVERED":
                    final boolean primaryService = intent.getBooleanExtra("com.landario.jimmy.ble.EXTRA_SERVICE_PRIMARY", false);
                    final boolean secondaryService = intent.getBooleanExtra("com.landario.jimmy.ble.EXTRA_SERVICE_SECONDARY", false);
                    break;

                case "com.landario.jimmy.ble.BROADCAST_CONNECTION_STATE":
                    // The default 0 equals CONNECTION_STATE_DISCONNECTED, so a missing extra
                    // clears the cached name and device below.
                    final int connectionState = intent.getIntExtra("com.landario.jimmy.ble.EXTRA_CONNECTION_STATE", 0);
                    switch (connectionState)
                    {
                        case CONNECTION_STATE_CONNECTED:
                            // Cached name comes from the broadcast and is null if the sender did
                            // not include it.
                            mDeviceName = intent.getStringExtra("com.landario.jimmy.ble.EXTRA_DEVICE_NAME");
                            onConnectionStateUpdate(CONNECTION_STATE_CONNECTED);
                            break;
                        case CONNECTION_STATE_CONNECTING:
                            onConnectionStateUpdate(CONNECTION_STATE_CONNECTING);

                            break;
                        case CONNECTION_STATE_DISCONNECTING:
                            onConnectionStateUpdate(CONNECTION_STATE_DISCONNECTING);
                            break;
                        case CONNECTION_STATE_DISCONNECTED:
                            onConnectionStateUpdate(CONNECTION_STATE_DISCONNECTED);
                            // Only the cached fields are reset; binder queries such as
                            // getConnectedDevice still return whatever the service holds.
                            mDeviceName = null;
                            mBluetoothDevice = null;
                            break;
                        // -1 is reported as DISCONNECTING, so subclasses never see -1 from a
                        // broadcast. Any other value, such as 4, matches no case and produces no
                        // callback.
                        case -1:
                            onConnectionStateUpdate(CONNECTION_STATE_DISCONNECTING);
                            break;
                    }
                    break;
                case "com.landario.jimmy.ble.BROADCAST_BOND_STATE":
                    final int bondstate = intent.getIntExtra("com.landario.jimmy.ble.EXTRA_BOND_STATE", BluetoothDevice.BOND_NONE);
                    break;
                case "com.landario.jimmy.ble.BROADCAST_DEVICE_SCAN_RESULT_UPDATED":
                    if(jimmyDevice == null)
                    {
                       OrangeLogger.debugBle("   JimmyDevice is null !");
                        // A null scan result is dropped without calling onScanDevicesUpdate;
                        // return and break end the handler the same way here.
                        return;
                    }
                    else
                    {
                       OrangeLogger.debugBle("   Device status = " + jimmyDevice.status());
                        onScanDevicesUpdate(jimmyDevice);

                    }


                    break;
                case "com.landario.jimmy.ble.BROADCAST_ERROR":
                    final String throwable = intent.getStringExtra("com.landario.jimmy.ble.EXTRA_ERROR_MESSAGE");
                    final int status = intent.getIntExtra("com.landario.jimmy.ble.EXTRA_ERROR_CODE", 0);
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Location permission is checked at creation, before this activity can issue any scan
        // through the binder.
        checkLocationPermission("BLEJimmyActivity.onCreate");
        _initBLEComp();
        // The receiver lives from onCreate to onDestroy, longer than the binding from onStart to
        // onStop. Callbacks can therefore run while the activity is stopped and isServiceReady is
        // false.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());

    }

    @Override
    protected void onResume()
    {
        _initBLEComp();
        // bindService in onStart completes asynchronously, so the binder may still be null here;
        // onBLEInit cannot assume isServiceReady.
        onBLEInit();
        super.onResume();
    }

    private void _initBLEComp()
    {
    }

    protected void startScan()
    {
        if(isServiceReady())
        {
            mServiceBinder.startScan();
        }
        else
        {
            // The scan request is dropped rather than queued; callers must retry once the service
            // is bound.
            OrangeLogger.errorBle("startScan forbidden because isServiceReady false");
        }
    }

    protected void stopScan()
    {
        if(isServiceReady())
        {
            mServiceBinder.stopScan();
        }
    }

    protected boolean isScanning()
    {
        if(isServiceReady())
        {
            return mServiceBinder.isScanning();
        }
        else
        {
            // An unbound service reads the same as "not scanning".
            return false;
        }
    }
    
    protected String getStandaloneDisplayMacAddress()
    {
        if(isServiceReady())
        {
            return mServiceBinder.getStandaloneDisplayMacAddress();
        }
        else
        {
            return null;
        }
    }

    public void closeConnect()
    {
        // The reconnect flag is turned off before disconnecting. setReconnect stores it locally
        // even when the service is not bound.
        setReconnect(false);
        disconnect();
    }

    /**
     * 連線JIMMY裝置
     *
     * @param bluetoothDevice
     */
    protected void connect(final BluetoothDevice bluetoothDevice)
    {
        if(isServiceReady())
        {
            OrangeLogger.debugBle(" connect(), state = " + Tag.getBleStateCode(mServiceBinder.getConnectionState()));
            // The device's own name is passed as the connection name; bluetoothDevice must be
            // non-null because getName is called on it. Nothing happens when unbound.
            mServiceBinder.connect(bluetoothDevice,bluetoothDevice.getName());
        }
    }

    protected void disconnect()
    {

        if(isServiceReady())
        {
            mServiceBinder.disconnect();
           OrangeLogger.debugBle(", disconnect() , service is ready serviceBinder disconnect");
        }
        else
        {
           OrangeLogger.debugBle(", disconnect() , service is not ready");
        }

    }

    /**
     *  是否自動重新連線
     * @param flag
     */
    protected void setReconnect(final boolean flag)
    {

        // Stored locally but pushed to the binder only while bound. onServiceConnected does not
        // resend it, so a call made while unbound does not reach the service.
        m_bIsReconnectOn = flag;
        if(isServiceReady())
        {
            mServiceBinder.setAutoConnectFlag(m_bIsReconnectOn);
        }
    }

    public boolean isConnected()
    {
        // 還要判斷 連線狀態
        return isServiceReady() && mServiceBinder.isConnected();

    }

    /**
     * The binder's BluetoothProfile state; -1 while the service is not bound.
     */
    public int getConnectionState()
    {
        return isServiceReady() ? mServiceBinder.getConnectionState() : -1;
    }

    protected void setAutoScan(boolean flag)
    {
        OrangeLogger.debugBle("setAutoScan " + flag);
        // Only starts or stops the scan; the flag itself is not kept.
        if(flag)
        {
            startScan();
        }
        else
        {
            stopScan();
        }
    }

    protected boolean isServiceReady()
    {
        // Checks only that the binder is held, not that a scale is linked; use isConnected for the
        // link.
        return mServiceBinder != null;
    }

    protected BluetoothDevice getConnectedDevice()
    {
        if(isServiceReady())
        {
            // The device can be non-null while not connected; the bind-time branch reports
            // DISCONNECTED exactly when this returns a device.
            return mServiceBinder.getBluetoothDevice();
        }
        else
        {
            return null;
        }
    }

    public String getConnectedMacAddress()
    {
        BluetoothDevice deviceInfo = getConnectedDevice();
        if(deviceInfo == null)
        {
            // Returns null when unbound or when there is no device.
            return null;
        }
        else
        {
            return deviceInfo.getAddress();
        }
    }

    protected String getConnectedDeviceAddress()
    {
        // Returns an empty string rather than null, unlike getConnectedMacAddress.
        return (getConnectedDevice() == null ? "" : getConnectedDevice().getAddress());
    }


    protected boolean isBluetoothAdapaterOn()
    {
        // Reads the system adapter directly, so the result does not depend on the service binding.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Invoked on every onResume, possibly before the binder has arrived.
     */
    public abstract void onBLEInit();

    public abstract void onScanDevicesUpdate(JimmyDevice jimmyDevice);

    /**
     * Receives CONNECTED, CONNECTING, DISCONNECTING or DISCONNECTED from the receiver and from
     * bind time, or any int passed to onConnectionStateChange.
     */
    public abstract void onConnectionStateUpdate(int connectionState);

    public abstract void onJimmyInfoUpdate(JimmyInfo jimmyInfo);

    /**
     * Default does nothing; subclasses override it to act once the binder is stored.
     */
    protected void onServiceBound(final JimmyBLEService.LocalBinder localBinder)
    {

    }

    /**
     * Runs on normal unbinding in onStop and on unexpected service loss; the binder is already
     * null when it is called.
     */
    protected void onServiceUnbound()
    {

    }

    protected void notifyJimmyInfo()
    {
        if(isServiceReady())
        {
            // Only enables these notifications; nothing in this class turns them off.
            mServiceBinder.shouldEnableJimmyInfoNotifications(true);
        }

    }

    protected void notifyBatteryLevel()
    {
        if(isServiceReady())
        {
            mServiceBinder.shouldEnableBatteryLevelNotifications(true);
        }

    }
    
    // ====================================================================================================
    //// JIMMY Function
    protected void resetTimeAndWeight()
    {
        // Two separately guarded binder calls, time reset first and then tare, whereas resetBothTW
        // makes a single binder call.
        resetJimmyTime();
        tareJimmyWeight();
    }

    public void resetBothTW()
    {
        if(isServiceReady())
        {
            mServiceBinder.resetBothTW();
        }
    }

    public void callJimmy()
    {
        if(isServiceReady())
        {
            mServiceBinder.buzzer();
        }
    }

    // 電子秤歸零
    public void tareJimmyWeight()
    {
        if(isServiceReady())
        {
            mServiceBinder.tareWeight();
        }
    }

    // Time Reset
    public void resetJimmyTime()
    {
        if(isServiceReady())
        {
            mServiceBinder.resetTime();
        }
    }

    public void powerOff(JimmyManager.SettingDefineCallback settingDefineCallback)
    {
        if(isServiceReady())
        {
            // When unbound, the callback is never invoked, so callers waiting on it get no result.
            mServiceBinder.powerOff(settingDefineCallback);
        }
    }

    public void calSingleMode()
    {
        if(isServiceReady())
        {
            mServiceBinder.calSingleMode();
        }
    }

    public void calTwoMode()
    {
        if(isServiceReady())
        {
            mServiceBinder.calTwoMode();
        }
    }

    public void calMultiMode()
    {
        if(isServiceReady())
        {
            mServiceBinder.calMultiMode();
        }
    }

    public void returnToNormalMode()
    {
        if(isServiceReady())
        {
            mServiceBinder.returnToNormalMode();
        }
    }

    public void switchUnit()
    {
        if(isServiceReady())
        {
            mServiceBinder.switchUnit();
        }
    }

    public void resetToDefault(JimmyManager.SettingDefineCallback settingDefineCallback)
    {
        if(isServiceReady())
        {
            // Same rule as powerOff: with no binder the callback is not called.
            mServiceBinder.resetToDefault(settingDefineCallback);
        }
    }

    public void setOnDataSettingCallback(JimmyManager.OnSettingDataCharacteristicCallback onSettingDataCharacteristicCallback)
    {
        if(isServiceReady())
        {
            mServiceBinder.setOnDataSettingCallback(onSettingDataCharacteristicCallback);
        }
    }

    public void autoPowerOff(byte[] byData)
    {
        if(isServiceReady())
        {
            // Setting bytes are forwarded unchanged; their layout is defined by the binder's side.
            mServiceBinder.autoPowerOff(byData);
        }
    }

    public void zeroTareRange(byte[] byData)
    {
        if(isServiceReady())
        {
            mServiceBinder.zeroTareRange(byData);
        }
    }

    public void zeroTracking(byte[] byData)
    {
        if(isServiceReady())
        {
            mServiceBinder.zeroTracking(byData);
        }
    }

    public void standByMode(byte[] byData)
    {
        if(isServiceReady())
        {
            mServiceBinder.standByMode(byData);
        }
    }

    public void switchCountry(byte[] byData)
    {
        if(isServiceReady())
        {
            mServiceBinder.switchCountry(byData);
        }
    }

    public void modeSetting(byte[] byData)
    {
        if(isServiceReady())
        {
            mServiceBinder.modeSetting(byData);
        }
    }

    protected void switchJimmyMode()
    {
        if(isServiceReady())
        {
           OrangeLogger.debugBle("switch jimmy mode");
            mServiceBinder.switchMode();
        }
    }

    // ====================================================================================================
    //// DeviceInformationService
    protected void readDisplayFirmwareVersion()
    {
        if(isServiceReady())
        {
            mServiceBinder.readDisplayFMVersionCharacteristic();
        }

    }

    protected void sendPasswordToJIMMY(String str, JimmyManager.SendPasswordType sendPasswordType)
    {
        if(isServiceReady())
        {
            mServiceBinder.sendPasswordToJIMMY(str, sendPasswordType);
        }
    }


    // ====================================================================================================
    //// BatteryLevelService
    protected void setBatteryLevelOn(final boolean flag)
    {
        if(isServiceReady())
        {
            // Asks the binder to read the battery level.
            mServiceBinder.readBatteryLevel();
        }

    }


    // ====================================================================================================
    //// GenericAccessService
    protected void readDeviceName()
    {
        if(isServiceReady())
        {
            mServiceBinder.readDeviceNameCharacteristic();
        }
    }

    protected void updateDeviceName(final String deviceName, SuccessCallback successCallback, FailCallback failCallback)
    {
        if(isServiceReady())
        {
            // Neither callback runs when the service is not bound.
            mServiceBinder.updateDeviceName(deviceName, successCallback, failCallback);
        }
    }

    protected boolean isDfuDevice()
    {
        if(isServiceReady())
        {
            return mServiceBinder.isDfuDevice();
        }
        else
        {
            // An unbound service reads as not a DFU device.
            return false;
        }
    }

    public JimmyFmVerManager.ModelVersion getCurrentFirmwareModelVersion()
    {
        if(isServiceReady())
        {
            return mServiceBinder.getCurrentFirmwareModelVersion();
        }
        else
        {
            // Returns null when unbound, so callers must check for null before reading the model
            // version.
            return null;
        }
    }

    public String getDeviceName()
    {
        if(isServiceReady())
        {
            return mServiceBinder.getDeviceName();
        }
        else
        {
            return null;
        }
    }

    // ====================================================================================================
    //// DFU and OTA

    /**
     * 準備更新韌體
     * @param flag
     */
    public void setUpgradeFirmwareMode(final boolean flag)
    {
        if(isServiceReady())
        {
            mServiceBinder.setUpgradeFirmware(flag);
        }
    }

    /**
     * 執行更新韌體
     * @param versionCode
     * @param mDevice
     * @param inputUpdateCallBack
     * @param currentMacAddress
     */
    public void doUpload(String versionCode, int mDevice, BleUpdateCallBack inputUpdateCallBack, String currentMacAddress)
    {
        if(isServiceReady())
        {
            // This activity is passed to the binder as the Context for the upload, together with
            // the caller's arguments.
            mServiceBinder.doUpload(versionCode, this, mDevice, inputUpdateCallBack, currentMacAddress);
        }

    }

    public void registerDfuProgressListener(final Context context)
    {
        if(isServiceReady())
        {
            // Registration happens on the caller's context only while bound; a call made while
            // unbound registers nothing.
            mServiceBinder.registerDfuProgressListener(context);
        }
    }

    public void unregisterDfuProgressListener(final Context context)
    {
        if(isServiceReady())
        {
            mServiceBinder.unregisterDfuProgressListener(context);
        }
    }

    protected void setOnConnectionChangeListener(final OnConnectionUpdateListener updateListener)
    {
        // Replaces any earlier listener; passing null stops notifications.
        m_onConnectionUpdateListener = updateListener;
    }

    public interface OnConnectionUpdateListener
    {
        void stateUpdate(int state);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
       OrangeLogger.debugLifecycle(TAG, "onStart");
        final Intent bindIntent = new Intent(this, JimmyBLEService.class);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From API 26 a background-started service must use startForegroundService and must
            // then call startForeground itself shortly after.
            getApplicationContext().startForegroundService(bindIntent);
        }
        else
        {
            // Starting the service before binding keeps it running after onStop unbinds, until it
            // is stopped.
            startService(bindIntent);
        }
        // onServiceConnected is delivered later on the main thread, not during this call.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    protected void onStop()
    {
        super.onStop();
        OrangeLogger.debugLifecycle(TAG, "onStop");
        try
        {
            if(isServiceReady())
            {
                // Sent while the binder is still held. isChangingConfigurations is true when the
                // activity is being recreated, for example on rotation.
                mServiceBinder.setActivityIsChangingConfiguration(isChangingConfigurations());
            }

            // unbindService throws IllegalArgumentException if the connection is not bound. In
            // that case the catch below skips the clearing lines, and onServiceUnbound is not
            // called.
            unbindService(mServiceConnection);

            // Cleared by hand because the platform does not call onServiceDisconnected after
            // unbindService.
            mServiceBinder = null;
            onServiceUnbound();
            mDeviceName = null;
            mBluetoothDevice = null;
        }
         catch (IllegalArgumentException ignored)
        {
        }

    }

    public void onConnectionStateChange(int state)
    {
        // For callers outside the receiver: the subclass callback runs first, then the optional
        // listener.
        onConnectionStateUpdate(state);

        if (m_onConnectionUpdateListener != null)
        {
            m_onConnectionUpdateListener.stateUpdate(state);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        OrangeLogger.debugLifecycle(this, "onDestroy");
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
    }

    private static IntentFilter makeIntentFilter()
    {
        // DEVICE_READY and BROADCAST_BATTERY_LEVEL are admitted, but the receiver's switch has no
        // case for them, so they produce no callback.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_DEVICE_SCAN_RESULT_UPDATED");
        intentFilter.addAction("com.landario.jimmy.ble.DEVICE_READY");
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_BOND_STATE");
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_BATTERY_LEVEL");
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_ERROR");
        intentFilter.addAction("com.landario.jimmy.ble.BROADCAST_JIMMY_INFO");
        return intentFilter;
    }
}
