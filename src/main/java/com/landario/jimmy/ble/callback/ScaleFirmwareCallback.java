package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Receives the scale firmware version decoded as ASCII text.
 */
public interface ScaleFirmwareCallback {
	/**
	 * Called when Scale FirmwareVersion characteristic has been read.
	 *
	 * @param device the target device.
	 */
	void onScaleFirmwareVersionChanged(@NonNull final BluetoothDevice device, String scaleFirmwareVersion);
}
