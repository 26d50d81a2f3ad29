/*
 * Manages a Bluetooth LE connection to a Jimmy scale and its display, and scans for such devices.
 * There is one process-wide instance. When a connection is made, service discovery caches the
 * device's characteristics and picks a command table. After that, initialize queues reads and
 * turns on info notifications. Parsed values reach the JimmyManagerCallbacks held by the base
 * manager. Command methods write byte arrays to the status characteristic, and passwords go to
 * their own characteristic as a five-byte packet. Scanning runs on a timer driven by a Handler.
 * Matching scale results are sent out as local broadcasts, and the last standalone display address
 * is kept. The disconnect, discovery and password listeners each fire once and are then cleared.
 */
package com.landario.jimmy.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.jimmy.ble.callback.BatteryLevelDataCallback;
import com.landario.jimmy.ble.callback.DeviceNameDataCallback;
import com.landario.jimmy.ble.callback.DisplayFirmwareDataCallback;
import com.landario.jimmy.ble.callback.DisplayMacAddressDataCallback;
import com.landario.jimmy.ble.callback.JimmyInfoDataCallback;
import com.landario.jimmy.ble.callback.JimmyManagerCallbacks;
import com.landario.jimmy.ble.callback.ScaleFirmwareDataCallback;
import com.landario.jimmy.ble.callback.ScaleMacAddressDataCallback;
import com.landario.jimmy.ble.callback.SettingDefineDataCallback;
import com.landario.jimmy.ble.cmd.BLECmd;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;
import com.library.android_common.util.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Built on the library's LegacyBleManager. Every read, write and notification setup below is
 * enqueued there and runs in the order it was enqueued. Results are handed to mCallbacks, which
 * this class uses but does not declare.
 */
public class JimmyManager extends LegacyBleManager<JimmyManagerCallbacks> {
    /**
     * Handles scanner events for startScan. startScan sets a report delay above zero, so results
     * arrive in batches through onBatchScanResults, and that path does all the filtering.
     * onScanResult only logs a scale match.
     */
    private class JimmyDeviceScanCallback extends ScanCallback {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            if (BLEUtil.isJimmyScaleDevice(result, BLEUtil.JIMMY_FILTER_MODE.SCALE_ONLY)) {
                OrangeLogger.errorBle("Found JIMMY in single device update");
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            handleScanResult(results);
        }

        @Override
        public void onScanFailed(final int errorCode) {
        }
    }

    /**
     * Fired by the GATT disconnection handler and then cleared, so it must be registered again for
     * each connection.
     */
    public interface OnDeviceDisConnectedCallback {
        void onDisconnected();
    }

    /**
     * Fired once at the end of service discovery, and only if the Jimmy service was found; cleared
     * afterwards.
     */
    public interface OnServiceDiscoverCallback {
        void onFinish();
    }

    /**
     * Called only after the library reports a successful write in powerOff or resetToDefault. It
     * is not called on failure or when disconnected.
     */
    public interface SettingDefineCallback {
        void success();
    }

    /**
     * Receives the raw Data read from the setting define characteristic. Unlike the listeners
     * above, it stays registered after it fires.
     */
    public interface OnSettingDataCharacteristicCallback {
        void ack(final Data data);
    }

    /**
     * Reports the result of the next password write, true from the done handler and false from the
     * fail handler, and is then cleared.
     */
    public interface OnPasswordSendCallback {
        void onFinish(boolean sendSuccess);
    }

    public interface OnJimmyDeviceScanCallback {
        void onScan(final JimmyDevice jimmyDevice);
    }

    private static final String TAG = "JimmyManager";
    /**
     * The Jimmy vendor service. The vendor characteristic UUIDs below share its suffix and differ
     * only in their first segment.
     */
    public static final UUID JIMMY_SERVICE_UUID                 = UUID.fromString("06c31822-8682-4744-9211-febc93e3bece");
    private static final UUID JIMMY_INFO_CHARACTERISTIC_UUID    = UUID.fromString("06c31824-8682-4744-9211-febc93e3bece");
    private static final UUID JIMMY_STATUS_CHARACTERISTIC_UUID  = UUID.fromString("06c31823-8682-4744-9211-febc93e3bece");
    private static final UUID JIMMY_SETTING_DEFINE_CHARACTERISTIC_UUID = UUID.fromString("06c31830-8682-4744-9211-febc93e3bece");

    /**
     * Holds the same UUID string as JIMMY_SERVICE_UUID, so a lookup through either constant
     * returns the same GATT service.
     */
    private static final UUID JIMMY_SCALE_SERVICE_UUID  = UUID.fromString("06c31822-8682-4744-9211-febc93e3bece");
    /**
     * The standard Generic Access service (0x1800); the Device Name characteristic (0x2A00) on the
     * next line belongs to it.
     */
    private static final UUID JIMMY_GENERIC_SERVICE_CHARACTERISTIC_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_NAME_CHARACTERISTIC = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final UUID SEND_PASSWORD_CHARACTERISTIC = UUID.fromString("06c31829-8682-4744-9211-febc93e3bece");

    /**
     * The standard Battery Service (0x180F) and its Battery Level characteristic (0x2A19), both
     * looked up in isOptionalServiceSupported.
     */
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static final UUID DISPLAY_MAC_ADDRESS_UUID = UUID.fromString("06c31825-8682-4744-9211-febc93e3bece");
    private static final UUID DISPLAY_FM_VERSION_UUID = UUID.fromString("06c31827-8682-4744-9211-febc93e3bece");
    private static final UUID SCALE_MAC_ADDRESS_UUID = UUID.fromString("06c31826-8682-4744-9211-febc93e3bece");
    private static final UUID SCALE_FM_VERSION_UUID = UUID.fromString("06c31828-8682-4744-9211-febc93e3bece");

    /**
     * Time in milliseconds that stopScanAWhile keeps startScan blocked: 30000 ms, or 30 s.
     */
    private static final long PAUSH_SCAN_DURATION = 30000;
    /**
     * Delay in milliseconds between startScan and the posted runnable that ends the scan: 5 s.
     */
    private static final long SCAN_DURATION = 5000;
    /**
     * Report delay given to ScanSettings. Any value above zero makes the scanner collect results
     * and deliver them about once every 1000 ms through onBatchScanResults.
     */
    private static final long REPORT_DELAY_MS = 1000;

    /**
     * The shared instance handed out by getJimmyManager. It is only read and written inside that
     * synchronized method.
     */
    private static JimmyManager managerInstance = null;

    /**
     * The first call creates the instance. Later calls return it, unless replaceInstance is true;
     * then the old manager is closed and a new one is built from the given context. Any caller
     * still holding the old reference keeps a closed manager. The method is synchronized on the
     * class, so concurrent first calls build only one instance.
     */
    public static synchronized JimmyManager getJimmyManager(Context context, boolean replaceInstance) {
        if (managerInstance == null) {
            managerInstance = new JimmyManager(context);
        } else if (replaceInstance) {
            managerInstance.close();
            managerInstance = new JimmyManager(context);
        }
        return managerInstance;
    }

    /**
     * Characteristics cached during service discovery and used by every read and write below. Most
     * of them are set back to null in onDeviceDisconnected.
     */
    private BluetoothGattCharacteristic
            mJimmyInfoCharacteristic,
            mJimmyStatusCharacteristic,
            m_defineSettingCharacteristic,
            mBatteryLevelCharacteristic,
            mDisplayFMVersionCharacteristic,
            mDisplayMacAddressCharacteristic,
            mScaleMacAddressCharacteristic,
            mScaleFMVersionCharacteristic,
            mDeviceNameCharacteristic,
            m_sendPasswordCharacteristic;

    /**
     * Builds the fixed command byte arrays. Its table is chosen through setFMVersion in
     * isRequiredServiceSupported, so it is only settled once service discovery has run.
     */
    private BLECmd m_bleCmd = new BLECmd();

    /**
     * Device scan related
     */
    private Handler mHandler = new Handler();
    /**
     * Set by a startScan that passes its guard and cleared by stopScan. While it is true,
     * startScan does nothing.
     */
    private boolean mIsScanning = false;
    /**
     * Set by stopScanAWhile and cleared by a runnable posted PAUSH_SCAN_DURATION later. While it
     * is set, startScan does nothing.
     */
    private boolean mPauseScanAction = false;
    private Lst<BluetoothDevice> m_devices = Lst.of();
    private Lst<Boolean> m_hasPasswordList = Lst.of();
    /**
     * MAC address of the last standalone display seen in the current scan. startScan resets it to
     * null.
     */
    private String mStandaloneDisplayDeviceAddress = null;

    /**
     * The library asks for this object, and each call returns a new JimmyGattCallback. Every one
     * of them writes into this manager's shared characteristic fields.
     */
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new JimmyGattCallback();
    }

    /**
     * Private so that instances only come from getJimmyManager. The mHandler field initializer
     * runs during construction and uses the no-argument Handler constructor, which needs a Looper
     * on the constructing thread.
     */
    private JimmyManager(final Context context) {
        super(context);
    }

    /**
     * Stores a one-shot disconnect listener. Calling it again before a disconnection replaces the
     * earlier listener.
     */
    public void onDeviceDisconnected(OnDeviceDisConnectedCallback callback){
        m_onDeviceCallback = callback;
    }

    /**
     * Stores a one-shot listener for the end of discovery. It is read only in
     * isRequiredServiceSupported, so register it before connecting.
     */
    public void onServiceDiscover(OnServiceDiscoverCallback callback){
        m_onServiceDiscoverCallback = callback;
    }

    /**
     * Stores a one-shot listener for the next password write result, replacing any earlier one.
     */
    public void setOnPasswordSendCallback(OnPasswordSendCallback callback){
        m_onPasswordSendCallback = callback;
    }

    // Jimmy ble gatt callbacks
    private class JimmyGattCallback extends BleManagerGattCallback {
        /**
         * Runs after service discovery. The calls below enqueue requests that run one at a time in
         * this order: both MAC addresses, both firmware versions, Jimmy info, the setting define
         * value, Jimmy info notification setup, and finally the battery level. Battery
         * notifications and the device name are not requested here.
         */
        @Override
        protected void initialize() {
            super.initialize();

            readScaleMacAddressCharacteristic();
            readDisplayMacAddressCharacteristic();
            readScaleFMVersionCharacteristic();
            readDisplayFMVersionCharacteristic();
            readJimmyInfoCharacteristic();
            readJimmySettingDefine();
            enableJimmyInfoCharacteristicNotifications();
            readBatteryLevelCharacteristic();
        }

        /**
         * Caches the vendor characteristics and selects the command table. The result is true in
         * every case, so the library goes on with the connection even when the Jimmy service is
         * absent. In that case the fields stay null and the discovery listener does not fire.
         */
        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService info = gatt.getService(JIMMY_SERVICE_UUID);
            if (info != null) {
                mDisplayMacAddressCharacteristic = info.getCharacteristic(DISPLAY_MAC_ADDRESS_UUID);
                mScaleMacAddressCharacteristic = info.getCharacteristic(SCALE_MAC_ADDRESS_UUID);
                mDisplayFMVersionCharacteristic = info.getCharacteristic(DISPLAY_FM_VERSION_UUID);
                mScaleFMVersionCharacteristic = info.getCharacteristic(SCALE_FM_VERSION_UUID);
                mJimmyInfoCharacteristic = info.getCharacteristic(JIMMY_INFO_CHARACTERISTIC_UUID);
                mJimmyStatusCharacteristic = info.getCharacteristic(JIMMY_STATUS_CHARACTERISTIC_UUID);
                m_defineSettingCharacteristic = info.getCharacteristic(JIMMY_SETTING_DEFINE_CHARACTERISTIC_UUID);

                // the command table depends on whether the setting define characteristic exists
                if (m_defineSettingCharacteristic != null) {
                    m_bleCmd.setFMVersion(false);
                } else {
                    m_bleCmd.setFMVersion(true);
                }

                // Because both constants hold one UUID, this finds the same service as info above.
                // Its characteristic UUIDs are only written to the log.
                final BluetoothGattService scaleService = gatt.getService(JIMMY_SCALE_SERVICE_UUID);
                for (BluetoothGattCharacteristic ble : scaleService.getCharacteristics()) {
                    final String uuid = ble.getUuid().toString();
                    LogUtil.d(JimmyManager.class," Characteristic = " + uuid);
                }
                if(scaleService != null){

                    // The password characteristic is also looked up in isOptionalServiceSupported.
                    // Both lookups write the same field from the same service.
                    m_sendPasswordCharacteristic = scaleService.getCharacteristic(SEND_PASSWORD_CHARACTERISTIC);
                    if(m_sendPasswordCharacteristic == null){
                        OrangeLogger.errorBle(" Send Password Characteristic == null ");
                    }else{
                        OrangeLogger.errorBle(" Send Password Characteristic != null ");
                    }
                }else{
                    OrangeLogger.errorBle(" Scale Service == null ");
                }

                // Fires the discovery listener and clears it, so each connection needs a new
                // registration.
                if (m_onServiceDiscoverCallback != null) {
                    m_onServiceDiscoverCallback.onFinish();
                    m_onServiceDiscoverCallback = null;
                }
            }
            return true;
        }

        /**
         * Caches the standard battery and device name characteristics, and looks up the password
         * characteristic again. Returns true only when the Battery Level characteristic was found.
         */
        @Override
        protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService battery = gatt.getService(BATTERY_SERVICE_UUID);
            if (battery != null) {
                mBatteryLevelCharacteristic = battery.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);
            }
            final BluetoothGattService generic = gatt.getService(JIMMY_GENERIC_SERVICE_CHARACTERISTIC_UUID);
            if (generic != null) {
                mDeviceNameCharacteristic = generic.getCharacteristic(DEVICE_NAME_CHARACTERISTIC);
            }

            final BluetoothGattService scaleService = gatt.getService(JIMMY_SCALE_SERVICE_UUID);
            if (scaleService != null) {
                m_sendPasswordCharacteristic = scaleService.getCharacteristic(SEND_PASSWORD_CHARACTERISTIC);
                if (m_sendPasswordCharacteristic == null) {
                    OrangeLogger.errorBle(" Send Password Characteristic == null ");
                } else {
                    OrangeLogger.errorBle(" Send Password Characteristic != null ");
                }
            } else {
                OrangeLogger.errorBle(" Scale Service == null ");
            }

            return mBatteryLevelCharacteristic != null;
        }

        /**
         * Clears the cached characteristics from the connection that just ended. Then fires the
         * one-shot disconnect listener, if one is set, and clears it.
         */
        @Override
        protected void onDeviceDisconnected() {
            mBatteryLevelCharacteristic = null;
            mDisplayMacAddressCharacteristic = null;
            mScaleMacAddressCharacteristic = null;
            mScaleFMVersionCharacteristic = null;
            mDisplayFMVersionCharacteristic = null;
            mJimmyInfoCharacteristic = null;
            mJimmyStatusCharacteristic = null;
            m_defineSettingCharacteristic = null;
            mDeviceNameCharacteristic = null;

            if (m_onDeviceCallback != null) {
                OrangeLogger.errorBle(" on device disconnected !");
                m_onDeviceCallback.onDisconnected();
                m_onDeviceCallback = null;
            }
        }
    }

    private OnDeviceDisConnectedCallback m_onDeviceCallback = null;
    private OnServiceDiscoverCallback m_onServiceDiscoverCallback = null;
    private OnPasswordSendCallback m_onPasswordSendCallback = null;
    /**
     * Counter used by the resend branches in sendJimmyPassword. It is an instance field, so its
     * value carries over from one call to the next.
     */
    private int m_reSend=0;

    /**
     * Writes the buzzer command to the status characteristic. Like the other command methods
     * below, it does nothing when disconnected. split() lets the library cut the payload into
     * MTU-sized packets, and all results are only logged.
     */
    public void buzzer() {
        Log.d(TAG, "buzzer: ");
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdBuzzer()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] buzzer")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to buzzer")
            ).enqueue();
        }
    }

    /**
     * Same write pattern as buzzer, using the tare weight command.
     */
    public void tareWeight() {
        Log.d(TAG, "tareWeight: ");
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdTareWeight()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] tareWeight")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to tareWeight")
            ).enqueue();
        }
    }

    /**
     * Same write pattern as buzzer, using the reset time command.
     */
    public void resetTime() {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdResetTime()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] resetTime")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to resetTime")
            ).enqueue();
        }
    }

    /**
     * Calls callback.success() only after the write completes successfully, so the callback must
     * be non-null. Nothing is reported on failure or when disconnected.
     */
    public void powerOff(final SettingDefineCallback callback) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdPowerOff()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> {
                        Log.d(TAG, "[writeCharacteristic] power off");
                        callback.success();
                    }
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to power off")
            ).enqueue();
        }
    }

    /**
     * The three calibration methods differ only in the BLECmd builder they use: single, two-point
     * or multi mode.
     */
    public void calSingleMode() {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdSingleCalMode()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Single Calibration")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to calibrate")
            ).enqueue();
        }
    }

    public void calTwoMode() {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdTwoCalMode()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Two Calibration")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to calibrate")
            ).enqueue();
        }
    }

    public void calMultiMode() {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdMultiCalMode()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Multiple Calibration")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to calibrate")
            ).enqueue();
        }
    }

    /**
     * Sends the return-to-normal command. Its failure log reuses the calibration message.
     */
    public void returnToNormalMode() {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdReturnToNormalMode()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Return to normal mode")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to calibrate")
            ).enqueue();
        }
    }

    /**
     * Unlike the other command methods, this one logs an error when called while disconnected
     * instead of returning silently.
     */
    public void switchUnit() {

        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdSwitchUnit()).
                    split().with(
                            (device, data) -> Log.d(TAG, data.size() + "switchUnit(), bytes were sent")
                    ).done(
                            device -> Log.d(TAG, "switchUnit(), [writeCharacteristic] switchUnit ")
                    ).fail(
                            (device, status) -> Log.w(TAG, "switchUnit(), [writeCharacteristic] switchUnit ")
                    ).enqueue();
        } else {
            OrangeLogger.errorBle("JimmyManager" + "switchUnit(), switch unit fail, cause is disconnected !!");
        }
    }

    /**
     * Writes the caller's bytes exactly as given. This method and the next four take a complete
     * command array and skip BLECmd, so the caller must supply the exact format.
     */
    public void autoPowerOff(byte[] cmd) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, cmd).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Auto Power Off")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to setting auto power off")
            ).enqueue();
        }
    }

    public void zeroTareRange(byte[] cmd) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, cmd).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Zero Tare Range")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to zero tare range.")
            ).enqueue();
        }
    }

    public void zeroTracking(byte[] cmd) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, cmd).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Zero Tracking")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to zero tracking")
            ).enqueue();
        }
    }

    /**
     * Success and failure both log "Standby Mode", so only the log level tells them apart.
     */
    public void standByMode(byte[] cmd) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, cmd).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Standby Mode")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Standby Mode")
            ).enqueue();
        }
    }

    public void switchCountry(byte[] cmd) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, cmd).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Switch Country")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Switch Country")
            ).enqueue();
        }
    }

    /**
     * Also logs the command in hex, which shows exactly which caller-built bytes were sent.
     */
    public void modeSetting(byte[] cmd) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, cmd).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent, cmd = " + StrUtil.bytesToHex(cmd))
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] Mode Setting")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Fail to mode setting")
            ).enqueue();
        }
    }

    /**
     * Same contract as powerOff: callback.success() runs only after a successful write, and the
     * callback must be non-null.
     */
    public void resetToDefault(final SettingDefineCallback callback) {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdResetToDefault()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> {
                        Log.d(TAG, "[writeCharacteristic] Reset to default ");
                        callback.success();
                    }
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to reset setting to default ")
            ).enqueue();
        }
    }

    /**
     * Same write pattern as buzzer, using the switch mode command.
     */
    public void switchMode() {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdSwitchMode()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] switchMode")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to switchMode")
            ).enqueue();
        }
    }

    /**
     * Same write pattern as buzzer, using the reset-both command.
     */
    public void resetBothTW() {
        if (isConnected()) {
            writeCharacteristic(mJimmyStatusCharacteristic, m_bleCmd.cmdResetBoth()).
                    split().with(
                    (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                    device -> Log.d(TAG, "[writeCharacteristic] resetBothTW")
            ).fail(
                    (device, status) -> Log.w(TAG, "[writeCharacteristic] Failed to resetBothTW")
            ).enqueue();
        }
    }

    /**
     * Writes the name's bytes, in the platform default charset, to the standard Device Name
     * characteristic. The caller's success and fail callbacks are attached to the request
     * unchanged; when disconnected, neither one is called.
     */
    public void updateDeviceName(String deviceName, SuccessCallback successCallback, FailCallback failCallback) {
        Log.d(TAG, "updateDeviceName: ");
        if (isConnected()) {
            writeCharacteristic(mDeviceNameCharacteristic, deviceName.getBytes()).
                    split().with(
                    (device, data) -> {
                        Log.d(TAG, data.size() + " bytes were sent");
                    }
            ).done(
                    successCallback
            ).fail(
                    failCallback
            ).enqueue();
        }
    }

    /**
     * Sets the first byte of the password packet: VERIFY gives 0, WRITE gives 1 and ERASE gives 2.
     */
    public enum SendPasswordType {
        VERIFY,
        WRITE,
        ERASE
        ;
    }

    /**
     * Builds a five-byte packet and writes it to the password characteristic. The packet is built
     * before the connection check, so a non-numeric password throws NumberFormatException even
     * while disconnected. ERASE never parses the password.
     */
    public void sendJimmyPassword(final String password, SendPasswordType sendPasswordType) {
        // Without a discovered password characteristic, no packet is built and nothing is written.
        if (m_sendPasswordCharacteristic == null) {
            OrangeLogger.errorBle(" Send Password characteristic is null !");

            if(m_reSend <= 3){
                m_reSend=0;
                return;
            }
            m_reSend++;

            LogUtil.d(JimmyManager.class, " Start to resend password type = [ " + sendPasswordType.name() + " ], times = " + m_reSend);
            sendJimmyPassword(password, sendPasswordType);
            ThreadUtil.sleep(S.SEC_1);
            return;
        }

        final String uuid = m_sendPasswordCharacteristic.getUuid().toString();
        LogUtil.d(JimmyManager.class, " UUID = " + uuid);

        // byte 0 is the operation (0 verify, 1 write, 2 erase), bytes 1..4 the password as a little-endian int
        byte[] fiveBytes = new byte[5];
        if (sendPasswordType == SendPasswordType.ERASE) {
            fiveBytes[0] = (byte) 0x02;
            fiveBytes[1] = (byte) 0x00;
            fiveBytes[2] = (byte) 0x00;
            fiveBytes[3] = (byte) 0x00;
            fiveBytes[4]= (byte) 0x00;
        } else {
            // Worked example: VERIFY with "1234" gives 1234 = 0x000004D2. reverseBytes turns that
            // into 0xD2040000, and the packet becomes 00 D2 04 00 00.
            fiveBytes[0] = sendPasswordType == SendPasswordType.WRITE ? (byte)1 : (byte)0;
            // Accepts any decimal int, including negative ones. Input with non-digits, or beyond
            // the int range such as 2147483648, throws NumberFormatException.
            int i = Integer.parseInt(password);
            i = Integer.reverseBytes(i);
            // ByteBuffer writes big-endian, so after the reverse above the password's least
            // significant byte comes first.
            byte fourBytes[] = ByteBuffer.allocate(4).putInt(i).array();
            for( int index = 1, loopSize=5; index < loopSize; ++index) {
                fiveBytes[index] = fourBytes[index-1];
            }
        }

        // When disconnected, the packet is dropped and the listener is not called, so a registered
        // OnPasswordSendCallback stays pending.
        if (isConnected()) {

            LogUtil.d(JimmyManager.class,"is connected, start to resend password type = " + sendPasswordType.name() + ", times = " + m_reSend);
            writeCharacteristic(
                    m_sendPasswordCharacteristic,
                    fiveBytes)
            .split()
            .with(
                (device, data) -> Log.d(TAG, data.size() + " bytes were sent")
            ).done(
                (device) -> {

                    // Reports success to the listener and clears it. A later password write
                    // reports nothing unless a listener is set again.
                    if (m_onPasswordSendCallback != null) {
                        m_onPasswordSendCallback.onFinish(true);
                        m_onPasswordSendCallback = null;
                    }

                    Log.d(TAG, sendPasswordType.name() + " Password Success");
                    if(sendPasswordType == SendPasswordType.WRITE){

                       if(m_reSend <= 3){
                           m_reSend=0;
                           return;
                       }
                       m_reSend++;

                       LogUtil.d(JimmyManager.class, " Start to resend password type = " + sendPasswordType.name() + ", times = " + m_reSend);

                       sendJimmyPassword(password, SendPasswordType.VERIFY);
                       ThreadUtil.sleep(S.SEC_1);
                   }
                }
            )
            .fail(
                (device, status) -> {

                    // Reports failure to the listener and clears it, matching the done branch
                    // above.
                    if (m_onPasswordSendCallback != null) {
                        m_onPasswordSendCallback.onFinish(false);
                        m_onPasswordSendCallback = null;
                    }

                    Log.d(TAG, " Fail to send Jimmy password !!, status = " + status);
                    if(m_reSend <= 3){
                        m_reSend=0;
                        return;
                    }
                    m_reSend++;

                    LogUtil.d(JimmyManager.class, " Start to resend password type = " + sendPasswordType.name() + ", times = " + m_reSend);
                    sendJimmyPassword(password, sendPasswordType);
                    ThreadUtil.sleep(S.SEC_1);
                }
            ).enqueue();

        } else {
            OrangeLogger.errorBle(" Fail to send password, cause is disconnected ");
        }
    }

    /**
     * Logs the setting define bytes in hex, then passes the raw Data to the registered
     * OnSettingDataCharacteristicCallback. When none is registered, the value is only logged.
     */
    private SettingDefineDataCallback m_settingDefineCallBack = new SettingDefineDataCallback() {
        @Override
        public void onDefineDataCallback(Data data) {
            final byte[] bytes = data.getValue();
            final String STRING = StrUtil.bytesToHex(bytes);
            int SIZE = bytes.length;
            final String STRING_DATA = data.toString();
            LogUtil.d(JimmyManager.class, "settingDefineCallBack, data = " + STRING + " , size = " + SIZE + " , string = " + STRING_DATA );
            if (m_onSettingDataCallback != null) {
                m_onSettingDataCallback.ack(data);
            }
        }
    };

    private OnSettingDataCharacteristicCallback m_onSettingDataCallback = null;

    /**
     * Stores the listener, which stays in place for later reads, including the one initialize
     * issues, and then enqueues a read.
     */
    public void readJimmySettingDefine(OnSettingDataCharacteristicCallback callback) {
        m_onSettingDataCallback = callback;
        readJimmySettingDefine();
    }

    /**
     * Enqueues a read of the setting define characteristic. The result goes through
     * m_settingDefineCallBack, and a failed read is only logged.
     */
    public void readJimmySettingDefine() {
        if (isConnected()) {
            readCharacteristic(m_defineSettingCharacteristic).with(m_settingDefineCallBack).fail(
                    (device, status) -> Log.d(TAG, "readJimmySettingDefine: characteristic not found")).enqueue();
        }
    }

    /**
     * Used for both the single read and the notifications, so both paths send parsed JimmyInfo to
     * mCallbacks.onJimmyInfoChanged. Data reported as invalid is only logged.
     */
    private DataReceivedCallback mJimmyInfoDataCallback = new JimmyInfoDataCallback(){
        @Override
        public void onJimmyInfoChanged(final BluetoothDevice device, final JimmyInfo data) {
            mCallbacks.onJimmyInfoChanged(device, data);
        }

        @Override
        public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
            Log.w(TAG, "Invalid Jimmy Info data received: " + data);
        }
    };

    public void readJimmyInfoCharacteristic() {
        if (isConnected()) {
            readCharacteristic(mJimmyInfoCharacteristic).with(mJimmyInfoDataCallback).fail(
                    (device, status) -> Log.d(TAG, "readJimmyInfoCharacteristic: characteristic not found")).enqueue();
        }
    }

    /**
     * Attaches the parser before the enable request is enqueued, so notifications that arrive
     * after enabling already have a handler.
     */
    public void enableJimmyInfoCharacteristicNotifications() {
        if (isConnected()) {
            setNotificationCallback(mJimmyInfoCharacteristic).with(mJimmyInfoDataCallback);
            enableNotifications(mJimmyInfoCharacteristic)
                    .done((device) -> Log.i(TAG, "Jimmy Info notifications enabled"))
                    .fail((device, status) -> Log.w(TAG, "Jimmy Info characteristic not found")).enqueue();
        }
    }

    /**
     * No fail handler is attached, so a failure to disable notifications goes unreported.
     */
    public void disableJimmyInfoCharacteristicNotifications() {
        if (isConnected()) {
            disableNotifications(mJimmyInfoCharacteristic)
                    .done((device) -> Log.i(TAG, "Jimmy Info notifications disabled"))
                    .enqueue();
        }
    }

    // --- Battery Level Characteristic ---
    private DataReceivedCallback mBatteryLevelDataCallback = new BatteryLevelDataCallback() {
        @Override
        public void onBatteryLevelChanged(final BluetoothDevice device, final int batteryLevel) {
            Log.d(TAG, "Battery Level received: " + batteryLevel + "%");
            mCallbacks.onBatteryLevelChanged(device, batteryLevel);
        }

        @Override
        public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
            Log.w(TAG, "Invalid Battery Level data received: " + data);
        }
    };

    /**
     * Reads the level once. Ongoing updates need enableBatteryLevelCharacteristicNotifications,
     * which initialize does not call.
     */
    public void readBatteryLevelCharacteristic() {
        if (isConnected()) {
            readCharacteristic(mBatteryLevelCharacteristic).with(mBatteryLevelDataCallback).fail(
                    (device, status) -> Log.d(TAG, "readBatteryLevelCharacteristic: characteristic not found")).enqueue();
        }
    }

    /**
     * Same order as the Jimmy info setup: the handler is attached first, then the enable request
     * is enqueued.
     */
    public void enableBatteryLevelCharacteristicNotifications() {
        if (isConnected()) {
            setNotificationCallback(mBatteryLevelCharacteristic).with(mBatteryLevelDataCallback);

            enableNotifications(mBatteryLevelCharacteristic)
                    .done((device) -> Log.i(TAG, "Battery Level notifications enabled"))
                    .fail((device, status) -> Log.w(TAG, "Battery Level characteristic not found")).enqueue();
        }
    }

    /**
     * Like the Jimmy info version, it has no fail handler.
     */
    public void disableBatteryLevelCharacteristicNotifications() {
        if (isConnected()) {
            disableNotifications(mBatteryLevelCharacteristic)
                    .done((device) -> Log.i(TAG, "Battery Level notifications disabled"))
                    .enqueue();
        }
    }


    /**
     * This read method and the four below each attach a new anonymous parser per call and forward
     * the decoded value to the matching mCallbacks method. Invalid data is only logged.
     */
    public void readScaleFMVersionCharacteristic() {
        if (isConnected()) {
            readCharacteristic(mScaleFMVersionCharacteristic).with(new ScaleFirmwareDataCallback(){
                @Override
                public void onScaleFirmwareVersionChanged(final BluetoothDevice device, final String firmwareVersion) {
                    mCallbacks.onScaleFirmwareVersionChanged(device, firmwareVersion);
                }
                @Override
                public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
                    Log.w(TAG, "Invalid Scale Firmware data received: " + data);
                }
            }).fail(
                    (device, status) -> Log.d(TAG, "readScaleFMVersionCharacteristic: characteristic not found")).enqueue();
        }
    }

    /**
     * initialize does not call this, so the device name is read only when a caller asks for it.
     */
    public void readDeviceNameCharacteristic() {
        if (isConnected()) {
            readCharacteristic(mDeviceNameCharacteristic).with(new DeviceNameDataCallback(){
                @Override
                public void onDeviceNameChanged(final BluetoothDevice device, final String firmwareVersion) {
                    mCallbacks.onDeviceNameChanged(device, firmwareVersion);
                }
                @Override
                public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
                    Log.w(TAG, "Invalid Device Name received: " + data);
                }
            }).fail(
                    (device, status) -> Log.d(TAG, "readreadDeviceNameCharacteristic: characteristic not found")).enqueue();
        }
    }


    public void readDisplayFMVersionCharacteristic() {
        if (isConnected()) {
            readCharacteristic(mDisplayFMVersionCharacteristic).with(new DisplayFirmwareDataCallback(){
                @Override
                public void onDisplayFirmwareVersionChanged(final BluetoothDevice device, final String firmwareVersion) {
                    mCallbacks.onDisplayFirmwareVersionChanged(device, firmwareVersion);
                }

                @Override
                public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
                    Log.w(TAG, "Invalid Display Firmware data received: " + data);
                }
            }).fail(
                    (device, status) -> Log.d(TAG, "readDisplayFMVersionCharacteristic: characteristic not found")).enqueue();
        }
    }

    public void readDisplayMacAddressCharacteristic() {
        if (isConnected()) {
            readCharacteristic(mDisplayMacAddressCharacteristic).with(new DisplayMacAddressDataCallback( ){

                @Override
                public void onDisplayMacAddressRecevied(final BluetoothDevice device, final String macAddress) {
                    mCallbacks.onDisplayMacAddressRecevied(device, macAddress);
                }

                @Override
                public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
                    Log.w(TAG, "Invalid Display MAC Address data received: " + data);
                }
            }).fail(
                    (device, status) -> Log.d(TAG, "readDisplayMacAddressCharacteristic: characteristic not found")).enqueue();
        }
    }

    public void readScaleMacAddressCharacteristic() {
        if (isConnected()) {
            readCharacteristic(mScaleMacAddressCharacteristic).with(new ScaleMacAddressDataCallback( ){

                @Override
                public void onScaleMacAddressRecevied(final BluetoothDevice device, final String macAddress) {
                    mCallbacks.onScaleMacAddressRecevied(device, macAddress);
                }

                @Override
                public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
                    Log.w(TAG, "Invalid Scale MAC Address data received: " + data);
                }
            }).fail(
                    (device, status) -> Log.d(TAG, "readScaleMacAddressCharacteristic: characteristic not found")).enqueue();
        }
    }

    /**
     * Kept as one instance because stopScan must pass the same callback object that startScan
     * registered.
     */
    private final ScanCallback scanCallback = new JimmyDeviceScanCallback();
    /**
     * Counts startScan retries after an IllegalArgumentException. It goes back to 0 once three
     * retries have failed.
     */
    private int m_retryScan = 0;

    /**
     * Starts a low-latency scan with batched reports and no filter list, unless a scan is already
     * running or paused. Devices are sorted out later in handleScanResult.
     */
    public void startScan() {
        if (!mIsScanning && !mPauseScanAction) {
            // Scanning settings
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // setLegacy(false) lets extended advertisements be reported where supported. Hardware
            // batching is off, so the library batches results itself and reports them every
            // REPORT_DELAY_MS.
            final ScanSettings settings = new ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(REPORT_DELAY_MS)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();

            try {
                OrangeLogger.verboseBle("scan", " startScan(), Start to scan ble device.");
                scanner.startScan(null, settings, scanCallback);
            }catch (final IllegalArgumentException e) {
                // Stops the callback before trying again. Retries run synchronously on the calling
                // thread after a 300 ms sleep. Trace: three failures in a row raise the counter to
                // 3, and on the fourth failure the counter returns to 0 and no further retry is
                // made.
                scanner.stopScan(scanCallback);
                if (m_retryScan < 3) {
                    OrangeLogger.errorBle(" startScan(), scanner start scan error, start retry = " + m_retryScan +
                            " , error msg =  "+ e.getMessage());

                    ++m_retryScan;
                    ThreadUtil.sleep(300);
                    startScan();
                } else {
                    m_retryScan = 0;
                }
            }catch(final IllegalStateException e) {
                OrangeLogger.errorBle(" startScan(), scanner start scan error, start retry = " + m_retryScan +
                        " , error msg =  "+ e.getMessage());
            }catch(final SecurityException e) {
                OrangeLogger.errorBle(" startScan() :  " + e.getMessage());
            }

            OrangeLogger.verboseBle("scan", " startScan() 2");
            mIsScanning = true;
            // Forgets the previous scan's standalone display, so getStandaloneDisplayMacAddress
            // reflects only this scan.
            mStandaloneDisplayDeviceAddress = null;

            // Stop scanning after defined scan duration
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the stop when the scan has already been stopped.
                    if (mIsScanning) {
                        stopScan();
                        OrangeLogger.verboseBle("scan", " stopScan() !");
                    }
                }
            }, SCAN_DURATION);
        }
    }

    /**
     * On IllegalStateException the flag is still cleared, so a scanner that fails to stop does not
     * leave startScan blocked.
     */
    public void stopScan() {
        if (mIsScanning) {
            // Stop scanning
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                OrangeLogger.verboseBle("scan", " stopScan() , scanner fail to stop!");
                mIsScanning = false;
                return;
            }

            OrangeLogger.verboseBle("scan", " stopScan() 3");
            mIsScanning = false;
        }
    }

    /**
     * Stops any running scan and blocks startScan for 30 s. Each call posts its own runnable, and
     * the earliest one clears the pause. Two calls 10 s apart therefore unblock 30 s after the
     * first call.
     */
    public void stopScanAWhile() {
        mPauseScanAction = true;
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mPauseScanAction = false;
                    }
                }, PAUSH_SCAN_DURATION);
        stopScan();
    }

    private OnJimmyDeviceScanCallback m_onJimmyDeviceScanCallback = null;
    public void setOnJimmyDeviceScanCallback ( OnJimmyDeviceScanCallback callback) {
        m_onJimmyDeviceScanCallback = callback;
    }

    /**
     * Handles one batch. Results with no device or no name are skipped. A display match may record
     * a standalone address, and a scale match is wrapped in JimmyDevice and broadcast. The two
     * checks are independent, so one result can pass both.
     */
    private void handleScanResult(final List<ScanResult> results) {
        Lst.of(results).forEach(new Lst.IConsumer<ScanResult>() {
            @Override
            public void runEach(int i, ScanResult result) {
                // getName can throw SecurityException when the Bluetooth permission is missing.
                // The catch sits inside each result, so the rest of the batch is still processed.
                try {
                    final BluetoothDevice device = result.getDevice();

                    OrangeLogger.verboseBle("scan result: ", result.toString());
                    if (device == null || device.getName() == null) {
                        return;
                    }

                    // Jimmy Display Only
                    if (BLEUtil.isJimmyScaleDevice(result, BLEUtil.JIMMY_FILTER_MODE.DISPLAY_ONLY)) {
                        // The name must be "disp" followed only by digits: "disp7" matches, while
                        // "disp" and "display1" do not.
                        if (device.getName().matches("^disp[0-9]+$")) {
                            // Standalone Display
                            Log.d(TAG, "handleScanResult: Standalone Display: " + device.getName());
                            // A later match in the same scan overwrites this, so the getter
                            // returns the last standalone display seen.
                            mStandaloneDisplayDeviceAddress = device.getAddress();
                        } else {
                            Log.d(TAG, "handleScanResult: Jimmy Display: " + device.getName());
                        }
                    }

                    // Jimmy Scale Only
                    if (BLEUtil.isJimmyScaleDevice(result, BLEUtil.JIMMY_FILTER_MODE.SCALE_ONLY)) {
                        OrangeLogger.errorBle("Found JIMMY in batch devices update");
                        JimmyDevice jimmyDevice = new JimmyDevice(device, result);
                        jimmyDevice.println_d(JimmyManager.class.getSimpleName(), "[SCAN_UPDATING]");

                        OrangeLogger.errorBle(" OnJimmyDeviceScanCallback is null = " + (m_onJimmyDeviceScanCallback == null) + " , mIsScanning = " + mIsScanning);

                        // Broadcast scan result
                        Intent scanIntent = new Intent("com.landario.jimmy.ble.BROADCAST_DEVICE_SCAN_RESULT_UPDATED");
                        // Each scale match gets its own broadcast, so a batch holding two scales
                        // sends two intents. LocalBroadcastManager delivers them only inside this
                        // app's process.
                        scanIntent.putExtra("com.landario.jimmy.ble.EXTRA_DEVICE_LIST", jimmyDevice);
                        final LocalBroadcastManager bradcastManager = LocalBroadcastManager.getInstance(getContext());
                        bradcastManager.sendBroadcast(scanIntent);
                    }
                } catch(final SecurityException e) {
                    OrangeLogger.errorBle("handleScanResult : " + e.toString());
                }
            }
        });
    }

    public boolean isScanning() { return mIsScanning; }
    public Lst<BluetoothDevice> getDeviceScanResults() { return m_devices; }
    /**
     * Null until a standalone display is seen during the current scan.
     */
    public String getStandaloneDisplayMacAddress() { return mStandaloneDisplayDeviceAddress; }
}
