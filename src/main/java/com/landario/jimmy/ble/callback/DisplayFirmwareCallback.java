package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Receives the display firmware version decoded as ASCII text.
 */
public interface DisplayFirmwareCallback {
	/**
	 * Called when Display FirmwareVersion characteristic has been read.
	 *
	 * @param device the target device.
	 */
	void onDisplayFirmwareVersionChanged(@NonNull final BluetoothDevice device, String displayFirmwareVersion);
}
