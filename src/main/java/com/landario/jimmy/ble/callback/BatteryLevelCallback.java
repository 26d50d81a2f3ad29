package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Interface notified when Battery Level characteristic has been read.
 */
public interface BatteryLevelCallback {
	/**
	 * Called when Battery Level characteristic has been read.
	 *
	 * @param device the target device.
	 * @param batteryLevel the Battery Level characteristic value.
	 */
	void onBatteryLevelChanged(@NonNull final BluetoothDevice device, final int batteryLevel);
}
