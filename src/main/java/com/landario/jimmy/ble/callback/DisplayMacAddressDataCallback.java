/*
 * Turns a display MAC-address read into uppercase hex bytes joined by colons and passes the result
 * to onDisplayMacAddressRecevied. An empty payload goes to onInvalidDataReceived.
 */
package com.landario.jimmy.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

/**
 * Callback for Display MAC Address characteristic.
 */
public abstract class DisplayMacAddressDataCallback extends ProfileReadResponse implements DisplayMacAddressCallback {
	/**
	 * Creates a new instance of Display MAC Address callback.
	 */
	public DisplayMacAddressDataCallback() {
		// empty default constructor
	}

	protected DisplayMacAddressDataCallback(@NonNull final Parcel in) {
		super(in);
	}

	@Override
	@CallSuper
	public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
		super.onDataReceived(device, data);
		if (data.size() > 0) {
			byte[] bd_byte = data.getValue();
			StringBuilder address = new StringBuilder(bd_byte.length);
			for (Byte bd_b : bd_byte) {
				// %02X prints each Byte as two hex digits; Java adds 256 to negative bytes, so
				// 0x0A and 0xFF give "0A:FF:".
				address.append(String.format("%02X:", bd_b));
			}
			// Removes the trailing colon. The size check above ensures at least one "XX:" was
			// appended.
			address.setLength(address.length() - 1);
			onDisplayMacAddressRecevied(device, address.toString());
		} else {
			onInvalidDataReceived(device, data);
		}

	}
}
