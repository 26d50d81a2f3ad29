package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Receives the Device Name characteristic decoded as ASCII text.
 */
public interface DeviceNameCallback {
	/**
	 * Called when Device Name characteristic has been read.
	 *
	 * @param device the target device.
	 * @param deviceName the Device Name characteristic value.
	 */
	void onDeviceNameChanged(@NonNull final BluetoothDevice device, String deviceName);
}
