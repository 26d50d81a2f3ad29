/*
 * Passes a non-empty read response's raw Data unparsed to onDefineDataCallback, which subclasses
 * supply. An empty payload goes to onInvalidDataReceived.
 */
package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class SettingDefineDataCallback extends ProfileReadResponse implements SettingDefineCallback {
	@Override
	public void onDataReceived(BluetoothDevice device, Data data) {
		super.onDataReceived(device, data);
		if (data.size() > 0) {
			onDefineDataCallback(data);
		} else {
			onInvalidDataReceived(device, data);
		}
	}
}
