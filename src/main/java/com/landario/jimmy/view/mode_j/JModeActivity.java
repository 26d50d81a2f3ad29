/*
 * Hosts the espresso-state fragment and keeps checking the BLE connection. On create it stores
 * itself in a static field so the fragment can reach it, then places the fragment in the layout
 * container under the tag "espressoStateFragment". On resume, and on every connection-state
 * change, it calls ifDisconnectConnectIt, which opens the device list when no device is connected.
 * If the service is not ready at resume, a HUD is shown while a background thread waits one second
 * before running the check.
 */
package com.landario.jimmy.view.mode_j;

import android.app.Fragment;
import android.os.Bundle;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;
import com.landario.jimmy.view.device.DevicesActivity;

import tw.valsavo.lib.dialog.ValsavoDialogUtil;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.ThreadUtil;

public class JModeActivity extends BLEJimmyActivity {

	private static final String TAG = "JModeActivity";
	private JModeEspressoStateFragment m_espressoFragment;

	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created instance.
	 * The fragment uses it to reach this activity.
	 */
	public static JModeActivity sm_self;

	@Override
	public void onBLEInit() {

	}

	@Override
	public void onConnectionStateUpdate(int state) {
		OrangeLogger.debugLifecycle(this, "onConnectionStateUpdate = " + state);
		ifDisconnectConnectIt();
	}

	@Override
	public void onScanDevicesUpdate(JimmyDevice currBTDevice) {
	}

	@Override
	public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		OrangeLogger.debugLifecycle(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jmode, false);

		sm_self = this;
		init();
		// The fragment's state loop looks up this same tag with findFragmentByTag, so the two
		// strings must match.
		switchFragment(m_espressoFragment);
	}

	@Override
	protected void onStart() {
		OrangeLogger.debugLifecycle(this, "JMode onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		OrangeLogger.debugLifecycle(this, "onResume");
		super.onResume();

		// When the service is not ready, getConnectedDevice is read only after a one-second wait
		// on a new thread, not straight away.
		if (!isServiceReady()) {
			ValsavoDialogUtil.launchHUD(this);
			new Thread(() -> {
				ThreadUtil.sleep(1000L, TAG);
				ValsavoDialogUtil.dismissHUD(this);

				ifDisconnectConnectIt();
			}).start();
		} else {
			ifDisconnectConnectIt();
		}
	}

	@Override
	protected void onPause() {
		OrangeLogger.debugLifecycle(this, "onPause");
		super.onPause();
	}

	public void ifDisconnectConnectIt() {

		OrangeLogger.debugBle("Checking if disconnected");
		// A null connected device counts as disconnected. DevicesActivity is started with the
		// extra "AFTER_CONNECTION_FINISH_PAGE" set to true.
		if (getConnectedDevice() == null) {
			OrangeLogger.debugBle("Yes disconnected!");
			getActManager().
					putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true).
					start(DevicesActivity.class).retrieve();
		} else {
			OrangeLogger.debugBle("No it said it's okay??");
			OrangeLogger.debugBle("isServiceReady() ? " + isServiceReady());
			OrangeLogger.debugBle("getConnectedDevice() ? " + getConnectedDevice());
		}
	}

	private void init() {
		m_espressoFragment = new JModeEspressoStateFragment();
	}

	private void switchFragment(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.replace(R.id.activity_jmode_flt, fragment, "espressoStateFragment").commit();
	}

	public static JModeActivity getInstance() {
		return sm_self;
	}
}
