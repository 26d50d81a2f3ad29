/*
 * Receives the raw Data of a settings read, left unparsed for the implementer.
 */
package com.landario.jimmy.ble.callback;

import no.nordicsemi.android.ble.data.Data;

public interface SettingDefineCallback {
	void onDefineDataCallback(Data data);
}
