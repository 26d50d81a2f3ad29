package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Bytes appear in the order they arrived in the characteristic.
 */
public interface ScaleMacAddressCallback {
	/**
	 * Called when Scale MAC Address characteristic has been read.
	 *
	 * @param device the target device.
	 * @param macAddress the MAC address as colon-separated hex bytes.
	 */
	void onScaleMacAddressRecevied(@NonNull final BluetoothDevice device, String macAddress);
}
