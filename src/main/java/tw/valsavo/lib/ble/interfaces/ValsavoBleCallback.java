package tw.valsavo.lib.ble.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanResult;

import java.util.List;

/**
 * ValsaVo BLE callback
 */
public interface ValsavoBleCallback {

    /**
     * Start scan
     */
    void onStartScan();

    /**
     * Stop scan
     */
    void onStopScan();

    /**
     * BLE scan result callback
     *
     * @param callbackType integer
     * @param scanResult scan result
     */
    void onScanResult(final int callbackType, final ScanResult scanResult);


    /**
     * Batch scan result
     *
     * @param results scan result
     */
    void onBatchScanResults(final List<ScanResult> results);


    /**
     * On scan failed callback
     *
     * @param errorCode Error code (one of SCAN_FAILED_*) for scan failure.
     */
    void onScanFailed(final int errorCode);


    /**
     * Connecting
     */
    void onConnecting();

    /**
     * Connected
     *
     * @param gatt BluetoothGatt
     */
    void onConnected(final BluetoothGatt gatt);


    /**
     * Disconnecting
     *
     */
    void onDisconnecting();

    /**
     * Disconnected
     *
     * @param gatt BluetoothGatt
     */
    void onDisconnected(final BluetoothGatt gatt);


    /**
     * Called once service discovery on the given connection finishes; characteristics are only
     * reachable through the gatt after this point.
     */
    void onServiceDiscovered(final BluetoothGatt gatt);

    /**
     * Delivers a characteristic whose value was read on request, as opposed to onNotify, which
     * carries values the device pushed unasked.
     */
    void onRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic);


    /**
     * Delivers a characteristic value pushed by the device after notifications were enabled for
     * it.
     */
    void onNotify(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic);

    /**
     * Reports the outcome of a descriptor write, such as enabling notifications; status carries
     * the GATT result code.
     */
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

}
