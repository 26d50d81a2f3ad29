/*
 * Wraps a non-empty Jimmy-info read in a JimmyInfo built from the raw bytes and passes it to
 * onJimmyInfoChanged, which subclasses implement. An empty payload goes to onInvalidDataReceived.
 */
package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.landario.jimmy.ble.comp.JimmyInfo;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

public abstract class JimmyInfoDataCallback extends ProfileReadResponse implements JimmyInfoCallback {
	/**
	 * Creates a new instance of Jimmy Info callback.
	 */
	public JimmyInfoDataCallback() {
		// empty default constructor
	}

	protected JimmyInfoDataCallback(@NonNull final Parcel in) {
		super(in);
	}

	@Override
	@CallSuper
	public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
		super.onDataReceived(device, data);
		if (data.size() > 0) {
			// The whole payload goes to JimmyInfo unchanged. This method checks only that it is
			// non-empty, not its length.
			JimmyInfo jimmyInfo = new JimmyInfo(data.getValue());
			onJimmyInfoChanged(device, jimmyInfo);
		} else {
			onInvalidDataReceived(device, data);
		}

	}
}
