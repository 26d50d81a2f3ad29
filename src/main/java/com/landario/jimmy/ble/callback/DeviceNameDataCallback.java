/*
 * Decodes a device-name read as ASCII text and hands it to onDeviceNameChanged, which subclasses
 * implement. An empty payload goes to onInvalidDataReceived.
 */
package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.library.android_common.constant.Cs;
import com.library.android_common.util.StrUtil;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class DeviceNameDataCallback extends ProfileReadResponse implements DeviceNameCallback {
	/**
	 * Creates a new instance of Device Name callback.
	 */
	public DeviceNameDataCallback() {
		// empty default constructor
	}

	protected DeviceNameDataCallback(@NonNull final Parcel in) {
		super(in);
	}

	@Override
	@CallSuper
	public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
		// The super call runs first so the base read response holds this device and data before
		// the subclass callback fires.
		super.onDataReceived(device, data);
		if (data.size() > 0) {
			// The whole payload is turned into text with the Cs.ASCII charset constant, and no
			// trimming or length limit is applied.
			String deviceName = StrUtil.encode(data.getValue(), Cs.ASCII);
			onDeviceNameChanged(device, deviceName);
		} else {
			onInvalidDataReceived(device, data);
		}

	}
}
