/*
 * Reports a battery-level read through onBatteryLevelChanged, which subclasses implement, and
 * sends an empty payload to onInvalidDataReceived.
 */
package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class BatteryLevelDataCallback extends ProfileReadResponse implements BatteryLevelCallback {
	/**
	 * Creates a new instance of Battery Level callback.
	 */
	public BatteryLevelDataCallback() {
		// empty default constructor
	}

	protected BatteryLevelDataCallback(@NonNull final Parcel in) {
		super(in);
	}

	@Override
	@CallSuper
	public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
		super.onDataReceived(device, data);
		if (data.size() > 0) {
			// With two or more bytes, the lower of the first two is reported: bytes 80 and 65 give
			// 65. With one byte, that byte is reported. An unsigned 8-bit read always lies in
			// 0..255, so every non-empty payload passes the range check.
			final int batteryLevel = data.getIntValue(Data.FORMAT_UINT8, 0);
			final int batteryLevel2 = (data.size() > 1) ? data.getIntValue(Data.FORMAT_UINT8, 1) : batteryLevel;
			if (batteryLevel >= 0 && batteryLevel <= 255) {
				onBatteryLevelChanged(device, Math.min(batteryLevel, batteryLevel2));
				return;
			}
		}
		onInvalidDataReceived(device, data);
	}
}
