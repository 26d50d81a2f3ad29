package com.landario.jimmy.ble.callback;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * <p>JimmyManagerCallbacks implement Jimmy list of callbacks.
 */
public interface JimmyManagerCallbacks extends BleManagerCallbacks, ScaleFirmwareCallback, DisplayFirmwareCallback, JimmyInfoCallback, BatteryLevelCallback, DeviceNameCallback, DisplayMacAddressCallback, ScaleMacAddressCallback {

}
