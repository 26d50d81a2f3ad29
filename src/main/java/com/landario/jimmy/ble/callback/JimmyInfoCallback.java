package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.landario.jimmy.ble.comp.JimmyInfo;

/**
 * Receives the characteristic value parsed into a JimmyInfo.
 */
public interface JimmyInfoCallback {
	/**
	 * Called when Jimmy Info characteristic has been read.
	 *
	 * @param device the target device.
	 */
	void onJimmyInfoChanged(@NonNull final BluetoothDevice device, JimmyInfo jimmyInfo);
}
