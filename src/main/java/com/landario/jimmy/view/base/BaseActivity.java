/*
 * Serves as the common base for the app's screens: it keeps the screen on, drops the title bar,
 * inflates a debug layout to look up two floating buttons and a number field, and builds one
 * progress, alert and confirm dialog that subclasses reuse. Most show and dismiss helpers post
 * their work through runOnUiThread, so they can be called from background callbacks. Timed
 * dismissal goes through one shared TimeCounter and one shared callback field, so a later call can
 * extend or replace an earlier one. It also checks the location and Bluetooth adapters, requests
 * runtime permissions and handles their results, and wraps the base context with the stored
 * language.
 */
package com.landario.jimmy.view.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.landario.jimmy.R;
import com.landario.jimmy.comp.callback.OnPermissionCheckListener;
import com.landario.jimmy.comp.comp.PermissionChecker;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.comp.view.dialog.IOSConfirmDialog;
import com.landario.jimmy.comp.view.dialog.IOSProgressDialog;
import com.landario.jimmy.db.sp.SpCurrentLanguage;
import com.landario.jimmy.tool.exception.LangUtils;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.date.hms.Millis;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.ActivityUtil;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.ToastUtil;

import tw.valsavo.lib.ble.ValsavoBleService;
import tw.valsavo.lib.ble.ValsavoBleUtil;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.ValsavoUtil;

public class BaseActivity extends AppCompatActivity  {

    /**
     * Last value passed to the dismiss counter's onTick; while that counter runs, a new dismiss
     * request whose time is not greater than this value is dropped.
     */
    private long m_currTimeMillis;
    private EditText m_edNumInput;
    private FloatingActionButton m_fab, m_fab2;

    private FrameLayout m_baseLayout;
    private LinearLayout m_fabLayout;
    public final int GRAVITY_FAB_TOP = Gravity.TOP;
    public final int GRAVITY_FAB_BOTTOM = Gravity.BOTTOM;

    /**
     * Built in the field initializer, before onCreate runs; getActManager falls back to a fresh
     * instance if this is ever null.
     */
    private ActivityUtil m_actManager = ActivityUtil.of(this);

    public ActivityUtil getActManager() {
        return m_actManager == null ? ActivityUtil.of(this) : m_actManager;
    }

    private IOSConfirmDialog m_confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag stays on this window for the activity's whole life.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before any content is added to the window, so subclasses have to call
        // super.onCreate before their own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Inflated with no parent and not attached to this activity here; its views are reachable
        // only through the getters below.
        View v = LayoutInflater.from(this).inflate(R.layout.comp_debug_fab, null);

        m_baseLayout = v.findViewById(R.id.comp_debug_fab_base_view_flt);

        m_fab = v.findViewById(R.id.comp_debug_fab_base_fab);
        m_fab2 = v.findViewById(R.id.comp_debug_fab_base_fab2);
        m_edNumInput = v.findViewById(R.id.comp_debug_fab_base_inputView_ed);

        m_fabLayout = v.findViewById(R.id.comp_debug_fab_view_llv);


        // Created once per activity and made non-cancelable, so only the dismiss helpers close it.
        m_progressDialog = new IOSProgressDialog(this);
        m_progressDialog.setCancelable(false);

        m_alertDialog = new IOSAlertDialog();
        m_confirmDialog = new IOSConfirmDialog();

    }


    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog so its window is not left on a destroyed activity; nulling it
        // makes every later progress helper return early, since each checks for null.
        if(m_progressDialog != null){
            if(m_progressDialog.isShowing()){
                m_progressDialog.dismiss();
            }
            m_progressDialog = null;
        }


        super.onDestroy();
    }

    public void setContentView(@LayoutRes int id, boolean needDebugFab){
        // Inflates with no parent, so the root's layout params from XML are not applied before the
        // view is handed on.
        View layout = LayoutInflater.from(this).inflate(id, null);
        setContentView(layout, needDebugFab);
    }

    public void setContentView(View baseView, boolean needDebugFab){
        // Hands the view straight to the platform setContentView.
        super.setContentView(baseView);
    }

    public FloatingActionButton getFab(){
        return m_fab;
    }

    public FloatingActionButton getFab2() {
        return m_fab2;
    }

    public EditText getNumInput(){
        return m_edNumInput;
    }

    public String getSimpleClassName(){
        return getClass().getSimpleName();
    }

    private IOSProgressDialog m_progressDialog;
    private IOSAlertDialog m_alertDialog;

    public void showToastNetWorkOff(){
        showToast(getString(R.string.network_offline));
    }

    public void showToast(final String msg){
        // Posted to the UI thread so this can be called from worker threads as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }


    public void showLongToast(String msg) {
        // Not posted like showToast, so it must be called on the UI thread.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 顯示pregress dialog
     */
    public void showProgressDialog(@NonNull final S.Ptv delaySecondPreset){
        // Returns at once if already showing; otherwise waits the preset delay with a new
        // TimeCounter and then shows the dialog with an empty message.
        if(isProgressDialogShowing()){
            return;
        }
        new TimeCounter().setOnCountingListener(delaySecondPreset.sec().milliSec(), new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                BaseActivity.this.showProgressDialog("");
            }
        });
    }

    public void showProgressDialog() {
        if(isProgressDialogShowing()){
            return;
        }
        showProgressDialog("");
    }

    public void showProgressDialog(final String msg){
        // The showing check runs on the caller's thread, before the show is posted.
        if(isProgressDialogShowing()){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setProgressDialogMsg posts its own runnable; on the UI thread runOnUiThread runs
                // it at once, so the text is set before show.
                setProgressDialogMsg(msg);
                if(m_progressDialog != null){
                    m_progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog(@NonNull S.Ptv delaySeconds){
        dismissProgressDialog(delaySeconds, "");
    }

    public void dismissProgressDialog(@NonNull S.Ptv delaySeconds, String toastMsg){
        // Converts the preset to milliseconds with sec().milliSec() and goes to the private timed
        // dismiss.
        dismissProgressDialog(delaySeconds.sec().milliSec(), toastMsg);
    }

    /**
     * The dismiss is only scheduled if the dialog already shows; both steps run on the UI thread
     * so the show completes before the dismiss is scheduled.
     */
    public void showAutoDismissProgressDialog(String msg, @NonNull S.Ptv delaySecondPreset){
        runOnUiThread(() -> {
            showProgressDialog(msg);
            // An empty toast message means no toast is shown when the dialog closes.
            dismissProgressDialog(delaySecondPreset.sec().milliSec(), "");
        });
    }

    public void showAutoDismissProgressDialog(@NonNull S.Ptv delaySeconds) {
        runOnUiThread(() -> {
            showProgressDialog();
            dismissProgressDialog(delaySeconds.sec().milliSec(), "");
        });
    }

    /**
     * Called on the UI thread once a timed dismissal has closed the progress dialog.
     */
    public interface OnDismissProgressDialogCallback {
        void onDismiss();
    }
    /**
     * One slot shared by all timed dismissals: each new callback replaces the stored one, and the
     * slot is cleared after it fires.
     */
    private BaseActivity.OnDismissProgressDialogCallback m_onDismissProgressDialogCallback;

    public void showAutoDismissProgressDialog(@NonNull S.Ptv delaySeconds, OnDismissProgressDialogCallback callback) {
        // Stored here and again inside dismissProgressDialog(long, callback), so the newest
        // caller's callback is the one that fires.
        m_onDismissProgressDialogCallback = callback;
        runOnUiThread(() -> {
            showProgressDialog();
            dismissProgressDialog(delaySeconds.sec().milliSec(), callback);
        });
    }

    /**
     * Same as the preset form, but the delay is given directly in milliseconds.
     */
    public void showAutoDismissProgressDialog(long timeMilis, OnDismissProgressDialogCallback callback) {
        m_onDismissProgressDialogCallback = callback;
        runOnUiThread(() -> {
            showProgressDialog();
            dismissProgressDialog(timeMilis, callback);
        });
    }


    public void setProgressDialogMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_progressDialog != null){
                    m_progressDialog.setMessage(msg);
                }
            }
        });

    }

    /**
     * The callback fires only if the dialog is still showing when the counter finishes; otherwise
     * it stays stored until a later call replaces it.
     */
    public void dismissProgressDialog(long dismissTime, OnDismissProgressDialogCallback callback) {
        m_onDismissProgressDialogCallback = callback;
        dismissProgressDialog(dismissTime, "");
    }

    /**
     * Created lazily on the first timed dismiss and set back to null when a tick finds the dialog
     * already closed.
     */
    private TimeCounter m_tc = null;
    private void dismissProgressDialog(long dismissTime, final String toastMsg){
        // Nothing is scheduled when the dialog is not showing, so neither the toast nor the
        // callback will run.
        if(!isProgressDialogShowing()){
            return;
        }

        if(m_tc == null) {
            m_tc = new TimeCounter();
            LogUtil.d(BaseActivity.class, "[CONNECTION] dismissProgressDialog(), new Time counter");
        }
        // While counting, the request is compared with the last tick value: last tick 3000 and
        // request 2000 returns here; request 5000 calls addTime(5000) and then re-sets the
        // listener with 5000.
        if(m_tc.isCounting()) {
            LogUtil.d(BaseActivity.class, "[CONNECTION] dismissProgressDialog(), isCounting");
            if(dismissTime <= m_currTimeMillis) {
                return;
            }

            m_tc.addTime(dismissTime);
        }

        m_tc.setOnCountingListener(dismissTime, new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long l) {
                // Kept for the comparison above when a later dismiss request arrives.
                m_currTimeMillis = l;
                // Converted to seconds only for the log line.
                int sec = Millis.of(l).toSec().sec();
                LogUtil.d(BaseActivity.class, "[CONNECTION] dismissProgressDialog(), on tick = " + sec);

                // If the dialog was closed some other way, the counter is cancelled and dropped,
                // so the next timed dismiss starts with a fresh one.
                if(!isProgressDialogShowing()) {
                    LogUtil.d(BaseActivity.class, "[CONNECTION] dismissProgressDialog(), progress dialog cancel,  stop to tick ");
                    m_tc.cancel();
                    m_tc = null;
                }
            }

            @Override
            public void onFinish() {

                // Checked again at finish: if the dialog is already gone, no toast is shown and
                // the stored callback is left in place.
                if(isProgressDialogShowing()){
                    runOnUiThread(() -> {
                        // The public dismiss checks isShowing again on the UI thread before
                        // closing.
                        dismissProgressDialog();
                        if(! toastMsg.isEmpty()){
                            showToast(toastMsg);
                        }

                        // Cleared right after it runs, so one callback fires at most once.
                        if(m_onDismissProgressDialogCallback != null) {
                            m_onDismissProgressDialogCallback.onDismiss();
                            m_onDismissProgressDialogCallback = null;
                        }
                        m_onDismissProgressDialogCallback = null;
                    });
                }

            }
        });
    }

    public void dismissProgressDialog(){
        // After onDestroy the dialog is null, so this does nothing.
        if(m_progressDialog == null){
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the dialog may have closed between
                // posting and running.
                if(m_progressDialog.isShowing()){
                    m_progressDialog.dismiss();
                }
            }
        });


    }

    public boolean isProgressDialogShowing() {
        return m_progressDialog != null && m_progressDialog.isShowing();
    }

    public IOSProgressDialog getProgressDialog(){
        return m_progressDialog;
    }

    public void showAlertDialog(String title, String msg, IOSAlertDialog.OnClickEvent clickEventListener){
        // Fills the button labels with the confirm and cancel strings from resources.
        showAlertDialog(title, msg, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel), clickEventListener);
    }


    public void showAlertDialog(String title, String msg, String txtConfirm, String txtCancel, IOSAlertDialog.OnClickEvent clickEventListener){
        runOnUiThread(() -> {
            // The same alert instance is reused, so a second call replaces the text of the first.
            m_alertDialog.setContent(this, title, msg, txtConfirm, txtCancel);
            m_alertDialog.show(clickEventListener);
        });
    }

    public void showConfirmDialog(String msg){
        runOnUiThread(() -> {
            m_confirmDialog.setContent(this, msg, false);
            m_confirmDialog.show();
        });
    }

    public IOSAlertDialog getAlertDialog(){
        return m_alertDialog;
    }

    public void dismissAlertDialog(){
        // Not posted to the UI thread like the show helpers, so it must be called on the UI
        // thread.
        m_alertDialog.dismiss();
    }

    protected void checkLocationAdapterOn() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = false;
        boolean isNetWorkEnable= false;
        // Each provider is queried in its own try block, so a failure in one still lets the other
        // count; a failed query is treated as disabled.
        try {
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            LogUtil.e(BaseActivity.class, " checkLocationAdapterOn(), Error isGPSEnable ");
        }
        try {
            isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            LogUtil.e(BaseActivity.class, " checkLocationAdapterOn(), Error isNetWorkEnable ");
        }

        // The prompt appears only when both GPS and network location are off.
        if(!isGPSEnable && !isNetWorkEnable) {
            final IOSAlertDialog dialog = new IOSAlertDialog(this, getString(R.string.check_location_service_title), getString(R.string.check_location_service_msg));
            dialog.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }

                @Override
                public void cancel() {
                    dialog.dismiss();
                }
            });
        }
    }

    protected void checkBluetoothAdapterOn() {
        boolean hasBLE = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without BLE only a toast is shown and no dialog follows.
        if (!hasBLE) {
            ToastUtil.show(getString(R.string.device_ble_not_support));
            return;
        } else {
            // A missing default adapter is handled the same as a disabled one, by sending the user
            // to Bluetooth settings.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                final IOSAlertDialog dialog = new IOSAlertDialog(this, getString(R.string.device_ble_is_turn_off_title), getString(R.string.device_ble_is_turn_off_msg));
                dialog.show(new IOSAlertDialog.OnClickEvent() {
                    @Override
                    public void confirm() {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });

            }
        }
    }

    public void showDebugToast(String debugMsg) {
    }

    public boolean _checkWritePermission() {
        // Returns the current state; when false it also starts a request whose result arrives in
        // onRequestPermissionsResult under PERMISSION_STROAGE.
        boolean hasStroagePermission = PermissionChecker.hasStroagePermission(this);
        if (!hasStroagePermission) {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STROAGE);
        }
        return hasStroagePermission;
    }

    /**
     * Request codes that onRequestPermissionsResult uses to tell the three permission requests
     * apart.
     */
    private static final int PERMISSION_BLUTOOTH = 1001;
    private static final int PERMISSION_STROAGE = 1002;
    private static final int PERMISSION_CAMERA = 1003;

    private OnPermissionCheckListener m_onPermissionCheckListner = null;

    public void checkLocationPermission(String debugMsg) {
        OrangeLogger.debugBle("checkLocationPermission from : " + debugMsg);
        // An explanation dialog is shown first; the system request is made only after the user
        // confirms, and cancel does nothing.
        if (!PermissionChecker.hasLocationPermission(this)) {
            IOSAlertDialog dialog = new IOSAlertDialog();
            dialog.setContent(this, getString(R.string.permission_location_title), getString(R.string.permission_location_msg), getString(R.string.btn_ok), null);
            dialog.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    dialog.dismiss();

                    // API 31+ also asks for the Bluetooth scan and connect permissions
                    if(Build.VERSION.SDK_INT >= 31) {
                        String[] requestPermissions = new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                        };
                        // Both branches use PERMISSION_BLUTOOTH, so their results go through the
                        // same case below.
                        requestPermissions(requestPermissions, PERMISSION_BLUTOOTH);
                    } else {
                        String[] requestPermissions = new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION};
                        requestPermissions(requestPermissions, PERMISSION_BLUTOOTH);
                    }
                }

                @Override
                public void cancel() {


                }
            });
        }
    }

    public void _checkQRPermission() {
        // Returns nothing; a denial is handled in the PERMISSION_CAMERA case below.
        boolean hasPermission = PermissionChecker.hasCameraPermission(this);
        if(! hasPermission) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_BLUTOOTH:
                ValsavoBleUtil.debugRequestPermissionsResult(requestCode, permissions, grantResults);
                // A denied result only shows a toast; a grant does nothing further here.
                if (ValsavoBleService.blePermissionGranted(grantResults)) {
                } else {
                    ValsavoUtil.makeUiToast(this, getString(R.string.permission_check_location_permission));
                }
                break;
            case PERMISSION_CAMERA: {
                // Only the first result is checked; an empty array, as when the request is
                // interrupted, counts as denied.
                boolean isGrantCamera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(isGrantCamera) {
                } else {
                    boolean shouldProvideRationale = shouldShowRequestPermissionRationale(
                            Manifest.permission.CAMERA);
                    // A denial with no rationale to show usually means the user chose not to be
                    // asked again, so the dialog sends them to this app's settings page instead.
                    if (!shouldProvideRationale) {
                        IOSAlertDialog dialog = new IOSAlertDialog();
                        dialog.setContent(this, getString(R.string.camera_permission), getString(R.string.camera_permission_msg));
                        dialog.show(new IOSAlertDialog.OnClickEvent() {
                            @Override
                            public void confirm() {
                                Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                // Starts the settings screen as a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                                dialog.dismiss();
                            }

                            @Override
                            public void cancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
            }
            case PERMISSION_STROAGE: {
                // Same pattern as the camera case, for the storage permission.
                boolean isGrant = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGrant) {

                } else {
                    boolean shouldProvideRationale = shouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!shouldProvideRationale) {
                        IOSAlertDialog dialog = new IOSAlertDialog();
                        dialog.setContent(this, getString(R.string.storage_permission), getString(R.string.storage_permission_msg));
                        dialog.show(new IOSAlertDialog.OnClickEvent() {
                            @Override
                            public void confirm() {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel() {
                                dialog.dismiss();
                            }
                        });

                    }
                }
                break;
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with the stored language before any resources load, so every getString
        // in this activity uses that language.
        super.attachBaseContext(LangUtils.getAttachBaseContext(newBase, SpCurrentLanguage.getInt()));
    }
}
