/*
 * Serves as the app's home screen: it sends the user to the E, P, T and J mode screens, the device
 * list or the settings. On each resume it checks the login stored in shared preferences. If there
 * is none, it opens login; otherwise it loads the account and, after a short delay, syncs it with
 * the server. An expired token makes it ask for confirmation, then wipe all local account data and
 * return to login. A progress dialog shown in onCreate is closed by the sync callbacks, or by a
 * five-second fallback. It also starts the record service on resume and releases it in onDestroy.
 */
package com.landario.jimmy.view.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landario.jimmy.R;
import com.landario.jimmy.application.JimmyApplication;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;
import com.landario.jimmy.db.RecordManager;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecordTModelManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.login.LoginActivity;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModeManager;
import com.landario.jimmy.view.mode_j.JModeActivity;
import com.landario.jimmy.view.mode_p.PModeActivity2;
import com.landario.jimmy.view.mode_p.PModeManager;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.landario.jimmy.view.setting.SettingActivity;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.date.hms.Millis;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.ActivityUtil;
import com.library.android_common.util.LogUtil;

import tw.valsavo.lib.log.OrangeLogger;

public class HomeActivity extends BLEJimmyActivity
		implements
		View.OnClickListener {
	private static HomeActivity homeActivityInstance = null;
	/**
	 * Returns the most recently created instance, which onCreate stores.
	 */
	public static HomeActivity getInstance() {
		return homeActivityInstance;
	}

	// used to print logs in this Activity
    private int instanceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// for debugging of Activity lifecycle
		instanceID = (int) (Math.random()*10000.0);
		OrangeLogger.debugLifecycle("HomeActivity", "onCreate", instanceID);

		/* component setup */
		setContentView(R.layout.activity_home, true);
		homeActivityInstance = this;

		/* item init */
		m_llvEMode = findViewById(R.id.activity_home_e_mode_llv);
		m_llvPMode = findViewById(R.id.activity_home_p_mode_llv);
		ConstraintLayout tModeLayout = findViewById(R.id.activity_home_t_mode_llv);
		ConstraintLayout jModeLayout = findViewById(R.id.activity_home_j_mode_llv);
		m_llvJimmyTab = findViewById(R.id.activity_home_jimmy_devices_llv);
		m_llvSetTab = findViewById(R.id.activity_home_setting_llv);

		/* page function setup */
		m_llvEMode.setOnClickListener(this);
		m_llvPMode.setOnClickListener(this);
		tModeLayout.setOnClickListener(this);
		jModeLayout.setOnClickListener(this);
		m_llvJimmyTab.setOnClickListener(this);
		m_llvSetTab.setOnClickListener(this);

		// The dialog dismisses itself after 15 seconds unless the account sync closes it first.
		showAutoDismissProgressDialog(S.Ptv.SEC_15);
		registerLocationService();
	}


	/**
	 * Logs the coordinates the tracker already has, then asks it to refresh them.
	 */
	private void registerLocationService(){
		LocationTrackerManager locationTrackerManager = new LocationTrackerManager();
		double longitude = locationTrackerManager.getLongitude();
		double latitude = locationTrackerManager.getLatitude();
		LogUtil.d(HomeActivity.class, "[GPS_SYSTEM] Longitude = " + longitude + " , latitude = " + latitude);
		locationTrackerManager.updateLocation();
	}

	/***
	 * Sync account from cloud server in the background
	 */
    static String TOKEN_NOT_FOUND = "TOKEN_NOT_FOUND";
	private void syncAccountFromCloud() {
		/* sync account info from server */
		OrangeLogger.verboseLogin("syncAccountFromCloud 1");
		// The user info request waits until this 500 ms counter finishes.
		Millis.MSEC_500.setOnCountingListener(new TimeCounter.OnCountingListener() {
			@Override
			public void onTick(long tickMillis) {
			}
			@Override
			public void onFinish() {
				OrangeLogger.verboseLogin("calling AccountManager.syncUserInfo");
				AccountManager.syncUserInfo(new AccountManager.OnSyncUserInfoListener() {
					@Override
					public void onFinish() {
						dismissProgressDialog();
					}
					@Override
					public void onError(String errorMsg) {
						dismissProgressDialog();
                        // Only an expired token gets a dialog; any other error just closes the
                        // progress dialog.
                        if (TOKEN_NOT_FOUND.equals(errorMsg))
                            runOnUiThread(()->new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle(R.string.logout)
                                    .setMessage(R.string.login_session_expired)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // reset all user account info
                                            SpAccount.clear();
                                            AccountManager.clear();
                                            EModeManager.clear();
                                            JRecordTModelManager.clear();
                                            PModeManager.clear();
                                            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                                            // CLEAR_TOP together with finish() removes this
                                            // screen, so Back from login does not return to a
                                            // logged-out home.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show());
					}

				});
				// This close is requested when the sync starts, not when it finishes, so the
				// dialog cannot stay up if no callback ever arrives.
				dismissProgressDialog(S.Ptv.SEC_5);
			}
		});

	}

	/**
	 * onClickListener
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_home_e_mode_llv:
			ActivityUtil.of(this).start(EModeActivity.class).retrieve();
			break;
		case R.id.activity_home_p_mode_llv:
			ActivityUtil.of(this).start(PModeActivity2.class).retrieve();
			break;
        case R.id.activity_home_t_mode_llv:
            ActivityUtil.of(this).start(TModeActivity.class).retrieve();
            break;
        case R.id.activity_home_j_mode_llv:
            ActivityUtil.of(this).start(JModeActivity.class).retrieve();
            break;
		case R.id.activity_home_jimmy_devices_llv:
			ActivityUtil.of(this).start(DevicesActivity.class).retrieve();
			break;
		case R.id.activity_home_setting_llv :
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		OrangeLogger.debugLifecycle("HomeActivity", "onResume", instanceID);

		/* 如果尚未登入則導向登入頁面，並且結束本頁面 */
		if (!SpAccount.isAlreadyLogin()) {
            // The rest of onResume still runs after this redirect, including the record service
            // registration.
            getActManager().start(LoginActivity.class).finish().retrieve();
		}
		else {
			OrangeLogger.verboseLogin("syncAccountModel 4");
			// The cached account model is loaded from preferences before the cloud sync, so the
			// Crashlytics user id below is read from local data.
			AccountManager.syncAccountModel(SpAccount.get());
			syncAccountFromCloud();
			FirebaseCrashlytics.getInstance().setUserId(AccountManager.getAccountModel().getEmail());
		}

		if (JimmyApplication.shouldRecreateHome()) {
			OrangeLogger.debugLifecycle(this, "shouldRecreateHome");
			// The flag is cleared before recreate(), because the new instance runs onResume again
			// and would otherwise recreate itself in a loop.
			JimmyApplication.setShouldRecreateHome(false);
			recreate();
		}

        RecordManager rm = RecordManager.getInstance();
        // This runs on every resume; it is released only in onDestroy.
        rm.registerService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		OrangeLogger.debugLifecycle("HomeActivity", "onPause", instanceID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OrangeLogger.debugLifecycle("HomeActivity", "onDestroy", instanceID);
        // release the record service
        RecordManager rm = RecordManager.getInstance();
        rm.releaseService();
	}

	/**
	 * The home screen does not react to BLE events, so the callbacks required by BLEJimmyActivity
	 * do nothing.
	 */
	@Override
	public void onConnectionStateUpdate(int count) {}

	@Override
	public void onScanDevicesUpdate(JimmyDevice device) {}

	@Override
	public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {}

	@Override
	public void onBLEInit() {}

	private LinearLayout m_llvEMode;
	private LinearLayout m_llvPMode;
	private LinearLayout m_llvJimmyTab;
	private LinearLayout m_llvSetTab;

}
