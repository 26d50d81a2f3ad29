/*
 * Implements the device screen, which lists nearby JIMMY devices, connects to one, and then
 * handles its name, its password and its firmware updates. A background pulse thread, switched by
 * pulseAlive, starts and stops scanning every two seconds while nothing is connected. Scan results
 * and BLE callbacks from BLEJimmyActivity feed m_jimmyDevices, which is shared with
 * DevicesAdapter. A row tap goes through connectTo, then updateStatusWithConnecting with its
 * retries, then onConnectionStateUpdate. Once connected, the last device and its password are
 * recorded, a non-default password is verified after service discovery, and a firmware check runs
 * once device info arrives.
 */
package com.landario.jimmy.view.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyBLEService;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.JimmyFmVerManager;
import com.landario.jimmy.ble.JimmyManager;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.comp.view.dialog.IOSConfirmDialog;
import com.landario.jimmy.comp.view.dialog.IOSTextInputDialog;
import com.landario.jimmy.db.sp.SpJimmyConnectRecord;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.tool.Tag;
import com.landario.jimmy.view.home.HomeActivity;
import com.landario.jimmy.view.login.LoginActivity;
import com.landario.jimmy.view.ota.FirmwareUpdateActivity;
import com.landario.jimmy.view.setting.SettingActivity;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.Millis;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.view.ios_style.IOSItemDialog;
import com.library.android_common.util.ActivityUtil;
import com.library.android_common.util.LogUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Hashtable;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

import tw.valsavo.lib.dialog.ValsavoDialogUtil;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.MemoryUtil;

/**
 * The activity receives click and list-row events itself, and learns of BLE events through the
 * overridden BLEJimmyActivity hooks (onBLEInit, onScanDevicesUpdate, onConnectionStateUpdate,
 * onJimmyInfoUpdate).
 */
public class DevicesActivity extends BLEJimmyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DevicesActivity";
    /**
     * Set but never read in this class.
     */
    private final String CONNECT_STATE_TAG = "[ CONNECT_STATE_TAG ]";
    /**
     * Holds an English fallback until onCreate replaces it with the localized string.
     */
    private String SELECT_JIMMY_TITLE = "Select a JIMMY";

    //tabs
    private LinearLayout m_llvHomeTab;
    private LinearLayout m_llvJimmyTab;
    private LinearLayout m_llvSetTab;

    private TextView m_tvSubTitle;
    private Button m_btnCallJimmy;
    private ImageView m_imgBluetoothIcon;
    private LinearLayout m_llvDeviceListInfo;
    private LinearLayout m_llvInfo;
    private LinearLayout m_llvBleConnIcon;
    private TextView m_tvBattery;
    private TextView m_tvFmVersion;
    private ListView m_lvDeviceListView;
    private DevicesAdapter m_devicesAdapter;
    private AVLoadingIndicatorView m_progressView;

    /**
     * The device most recently tapped or auto-connected. Password callbacks update its password
     * flag, and the disconnect handler sets it back to null.
     */
    private JimmyDevice m_tmpJimmyDevice = null;

    /**
     * Read in onResume from the AFTER_CONNECTION_FINISH_PAGE extra. When it is true,
     * checkFirmwareVersion finishes the screen if the firmware is already current.
     */
    private boolean m_bFinishAfterConnectionSucc = false;
    /**
     * Makes onJimmyInfoUpdate run the firmware check only once per connection. State code 4 in
     * onConnectionStateUpdate clears it.
     */
    private boolean mFirmwareUpdateChecked = false;

    /**
     * Set while switching devices, so that the general disconnect handler skips its reset of the
     * UI and the adapter during the switch.
     */
    private boolean m_isSwitchDeviceToDisconnected = false;

    /**
     * Runs for 5 * 60 * 1000 = 300000 ms with a 1000 ms interval, so callJimmy() fires about once
     * a second for up to five minutes, unless callingJimmy(false) cancels it first.
     */
    CountDownTimer mJimmyTimer = new CountDownTimer(
        5 * 60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            callJimmy();
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Marks a disconnect that the user chose from the menu. The disconnect handler then keeps the
     * stored password even if verification is still running, and clears the flag afterwards.
     */
    private boolean m_bIsDisconnectByUser = false;
    /**
     * True only inside the 15-second window opened by startToVerifyPassword. A disconnect inside
     * that window erases the stored password for m_currDeviceMac.
     */
    private boolean m_bIsVerifyPassword = false;
    /**
     * Seconds left in the verify window, refreshed on each tick and set to 0 when the window ends.
     */
    private int m_verifyTimer = 0;
    private boolean m_bHavePassword = false;
    /**
     * Counts retries made while the link is still busy (connecting, connected or disconnecting).
     * It is post-incremented against 3, so three retries happen before the attempt is given up.
     */
    private int m_stateErrorRetry = 0;
    /**
     * Counts reconnect attempts after the 15-second connect watchdog expires. It is reset to 0 on
     * success or once three retries are used up.
     */
    private int m_connectFailRetry = 0;
    private TimeCounter m_connectTimeCounter = new TimeCounter();

    /**
     * The visibility last requested for the scan spinner, used by showScanProgress to skip
     * repeated calls. It starts false, so the first showScanProgress(false) does nothing.
     */
    private boolean m_bIsProgressSameStatus = false;
    /**
     * Limits auto-connect to the last used device to once per resume. It is set after an
     * auto-connect or a successful connection, and cleared in onResume.
     */
    private boolean m_isNotFirstTimeAutoConn = false;
    /**
     * Devices keyed by MAC address. Scan results add to it, stale entries are removed after 30 s,
     * and the list adapter is built on this same table.
     */
    private Hashtable<String, JimmyDevice> m_jimmyDevices = new Hashtable<>();
    private String m_currDeviceMac = "";
    /**
     * The password for the connection in progress. The string "0000" stands for "no password"
     * throughout this class. It is saved to the connect record on connection and reset to "0000"
     * once a VERIFY has been sent.
     */
    private String m_inputPassword = "0000";

    /**
     * The pulse thread loops while this is true. enableScanPulse sets it and killScanPulse clears
     * it.
     */
    boolean pulseAlive = false;
    /**
     * The pulse thread sleeps this long between ticks, so SCAN_START = 2 means scanning begins on
     * the second tick, about 2 s after the pulse starts.
     */
    final int PULSE_INTERVAL_MS = 2000;
    int scanCounter = 0;
    int m_resetCounter = 0;
    /**
     * Tick counts used by the pulse: it starts a scan when the counter equals SCAN_START, stops it
     * at SCAN_END or later, and prunes stale devices every SCAN_RESET ticks.
     */
    final int SCAN_START = 2;
    final int SCAN_END = 6;

    final int SCAN_RESET = 15;

    /**
     * Sets up the layout and listeners. Scanning itself starts later, once the BLE service is
     * bound and onBLEInit runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrangeLogger.debugLifecycle(TAG,"onCreate");
        setContentView(R.layout.activity_devices, true);
        // Both checks run before any scanning, because scanning needs Bluetooth and, on Android,
        // location to be enabled.
        checkBluetoothAdapterOn();
        checkLocationAdapterOn();
        SELECT_JIMMY_TITLE = this.getString(R.string.select_a_jimmy);
        /** 初始化Sub Title*/
        m_tvSubTitle = (TextView) findViewById(R.id.activity_device_sub_title);
        /** 初始化 JIMMY 內電 */
        m_tvBattery = (TextView) findViewById(R.id.activity_device_battery_level_tv);
        /** 韌體版號*/
        m_tvFmVersion = (TextView) findViewById(R.id.activity_devices_fm_version_tv);
        /** 初始化progress */
        m_progressView = (AVLoadingIndicatorView) findViewById(R.id.activity_device_progress_avi);
        /** DEVICE LIST 資訊內容*/
        m_llvDeviceListInfo = (LinearLayout) findViewById(R.id.activity_devices_ble_device_list_info_llv);
        /** BLUETOOTH 顯示 icon*/
        m_llvBleConnIcon = (LinearLayout) findViewById(R.id.activity_devices_ble_connection_icon_llv);
        /** ICON HOME 元件*/
        m_llvHomeTab = (LinearLayout) findViewById(R.id.activity_devices_home_llv);
        /** ICON SETTING 元件*/
        m_llvSetTab = (LinearLayout) findViewById(R.id.activity_devices_setting_llv);
        /** LIST VIEW 元件 */
        m_lvDeviceListView = (ListView) findViewById(R.id.activity_devices_list_lv);
        /** BLUETOOTH ICON */
        m_imgBluetoothIcon = (ImageView) findViewById(R.id.activity_devices_blue_img);
        /** CALL JIMMY Button */
        m_btnCallJimmy = (Button) findViewById(R.id.activity_device_call_Jimmy);
        /** DEVICE LIST 資訊內容下的所有 TXT 元件 */
        m_llvInfo = (LinearLayout) findViewById(R.id.activity_devices_ble_device_txt_info_llv);
        /** 初始化LISTVIEW*/
        m_devicesAdapter = new DevicesAdapter(getActManager().getActivity(), m_jimmyDevices);
        m_lvDeviceListView.setAdapter(m_devicesAdapter);
        m_lvDeviceListView.setOnItemClickListener(this);
        m_tvSubTitle.setText(SELECT_JIMMY_TITLE);
        /** 註冊監聽 */
        m_imgBluetoothIcon.setOnClickListener(this);
        m_llvHomeTab.setOnClickListener(this);
        m_llvSetTab.setOnClickListener(this);
        m_llvBleConnIcon.setOnClickListener(this);
        m_imgBluetoothIcon.setOnClickListener(this);
        m_btnCallJimmy.setOnClickListener(this);
        // Long-pressing the firmware version text opens the firmware_list menu, which lets the
        // user force a firmware image by hand.
        registerForContextMenu(findViewById(R.id.activity_devices_fm_version_tv));
        // Has no visible effect at this point, since m_bIsProgressSameStatus already starts false.
        showScanProgress(false);

        // The bottom firmware notice opens the same update dialog again, even for a MAC whose
        // update prompt was declined earlier.
        findViewById(R.id.layout_fw_update).setOnClickListener(v -> {
            launchFwUpdateDialog();
        });
    }

    /**
     * Handles the call button, the Bluetooth icon and the two navigation tabs. The home and
     * settings tabs also finish this activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts the repeating call timer before showing the dialog. Only the dialog's confirm
            // button stops the timer, apart from onDestroy.
            case R.id.activity_device_call_Jimmy:
                callingJimmy(true);
                String message = getResources().getString(R.string.calling_jimmy) + "\n" + getResources().getString(R.string.jimmy_playing_sound);
                final IOSConfirmDialog dialog = new IOSConfirmDialog(this, message, false);
                dialog.show(new IOSConfirmDialog.OnClickEvent() {
                    @Override
                    public void confirm() {
                        callingJimmy(false);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            // Stops the current connection with auto-reconnect turned off, then asks the base
            // class to scan automatically.
            case R.id.activity_devices_blue_img:
                stopConnectAction();
                setAutoScan(true);
                break;
            case R.id.activity_devices_home_llv:
                ActivityUtil.of(this)
                    .start(HomeActivity.class)
                    .finish()
                    .retrieve();
                break;
            case R.id.activity_devices_setting_llv:

                // Opens the settings page when the user is logged in, and the login page
                // otherwise.
                Class<?> settingCls = AccountManager.isLogin() ? SettingActivity.class : LoginActivity.class;
                ActivityUtil.of(this)
                    .start(settingCls)
                    .finish()
                    .retrieve();
                break;
            default:
                break;
        }
    }

    /**
     * Starts or cancels mJimmyTimer. Cancelling when the timer is not running is harmless, which
     * lets onDestroy call this without checking.
     */
    private void callingJimmy(boolean shouldPlay) {
        if (shouldPlay) {
            mJimmyTimer.start();
        } else {
            mJimmyTimer.cancel();
        }
    }

    //scan from BleJimmyActivity
    @Override
    public void onBLEInit() {
        // Restores the screen to match the link state once the service is ready. When a device is
        // already connected, it shows the info panel, stops all scanning and inserts that device
        // into the table so it appears as connected. Otherwise it makes sure the scan pulse is
        // running.
        OrangeLogger.debugBle(" onBLEInit(), isConnected = " + isConnected());
        if (isConnected()) {
            setBatteryLevelOn(true);
            killScanPulse(1);
            showScanProgress(false);
            stopScan();
            updateView(BluetoothProfile.STATE_CONNECTED);
            m_currDeviceMac = getConnectedDevice().getAddress();
            // The device is stored under the connected address, with a null second argument, so
            // the list can show it even though no scan result produced it.
            m_jimmyDevices.put(getConnectedDeviceAddress(),
                new JimmyDevice(getConnectedDevice(), null));
            m_devicesAdapter.notifyChangeWithConnected(getConnectedDevice().getAddress());
        } else {
            stopScan();
            enableScanPulse(1);
        }
    }

    /**
     * Any service binding, including a new one after the service restarts, resyncs the UI through
     * onBLEInit.
     */
    @Override
    protected void onServiceBound(final JimmyBLEService.LocalBinder binder) {
        onBLEInit();
    }

    /**
     * Re-enables the one-time auto-connect for this visit and reads the finish-after-connect extra
     * from the launch intent.
     */
    @Override
    protected void onResume() {
        OrangeLogger.debugLifecycle(TAG,"onResume");
        super.onResume();
        m_isNotFirstTimeAutoConn = false;
        m_bFinishAfterConnectionSucc = getIntent().getBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", false);
    }

    /**
     * Scanning, battery polling and the call timer are stopped here. The scan pulse thread is
     * stopped earlier, in onPause.
     */
    @Override
    protected void onDestroy() {
        OrangeLogger.debugLifecycle(TAG,"onDestroy");

        stopScan();
        setBatteryLevelOn(false);
        super.onDestroy();

        callingJimmy(false);
    }

    /**
     * Clearing pulseAlive ends the pulse thread after its current sleep, so at most about one
     * PULSE_INTERVAL_MS passes before it exits.
     */
    @Override
    public void onPause() {
        OrangeLogger.debugLifecycle(TAG,"onPause");
        super.onPause();
        killScanPulse(2);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.firmware_list, menu);
    }

    /**
     * Every listed firmware entry opens the update page in forced mode, using the menu item's
     * title as the version code.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_fw_1_2_0:
            case R.id.menu_fw_1_2_0a:
            case R.id.menu_fw_1_2_0b:
            case R.id.menu_fw_1_3_1:
            case R.id.menu_fw_1_3_5:
            case R.id.menu_fw_2_0_0:
            case R.id.menu_fw_2_0_1:
            case R.id.menu_fw_2_0_2:
            case R.id.menu_fw_2_0_3:
                Intent startFwUdpateIntent = new Intent(this, FirmwareUpdateActivity.class);
                startFwUdpateIntent.putExtra("scaleName", getDeviceName());
                startFwUdpateIntent.putExtra("versionCode", item.getTitle());
                startFwUdpateIntent.putExtra("forceUpdate", true);
                startActivity(startFwUdpateIntent);
                dismissProgressDialog();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses one of three paths for the tapped row. On the connected device it shows a menu
     * (disconnect, rename, change password). On another device while connected it asks before
     * switching. With no connection it connects directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int devicePos, long l) {
        // Returns immediately if the position no longer maps to a device, since the table can
        // shrink between drawing the row and the tap.
        JimmyDevice jimmyDevice = getJimmyDeviceByPos(devicePos);
        if (jimmyDevice == null) {
            LogUtil.e(DevicesActivity.class, " onItemClick(), Jimmy Device is null");
            return;
        }

        // Stored so that the password callbacks and the debug logs can refer to the device that
        // was tapped.
        m_tmpJimmyDevice = jimmyDevice;
        final BluetoothDevice device = jimmyDevice.getBluetoothDevice();
        final boolean hasPassword = jimmyDevice.havePassword();

        final String name = device.getName();
        LogUtil.d(DevicesActivity.class, " onItemClick , pos = " + devicePos + " , device = " + name + " , have password = " + hasPassword);
        // The device counts as current only when its MAC equals m_currDeviceMac, which connectTo
        // and onBLEInit set.
        if (isConnected() && jimmyDevice.getMacAddress().equals(m_currDeviceMac)) {
            final IOSItemDialog dialog = new IOSItemDialog(this,
                Lst.of(new String[]{getResources().getString(com.landario.jimmy.R.string.devices_disconnect),
                    getResources().getString(com.landario.jimmy.R.string.devices_change_name),
                    getResources().getString(com.landario.jimmy.R.string.change_jimmy_password)}
                ).toList());
            dialog.show(new IOSItemDialog.OnItemClicklistener() {
                @Override
                public void onItemClick(int pos, View view) {
                    switch (pos) {
                        case 0: // disconnect
                            OrangeLogger.debugBle(" disconnected from " + device.getName());
                            // Set before closeConnect, so that the disconnect handler does not
                            // treat this drop as a failed password check.
                            m_bIsDisconnectByUser = true;
                            closeConnect();
                            // Scanning resumes at once, so other devices appear again after the
                            // user disconnects.
                            enableScanPulse(2);
                            break;
                        case 1: // change name
                            OrangeLogger.debugBle(" change device name, original name =  " + device.getName());
                            final IOSTextInputDialog nameDialog = new IOSTextInputDialog(DevicesActivity.this);
                            nameDialog.setMsg(getResources().getString(R.string.devices_change_name));
                            nameDialog.setTextType();
                            // Limits the new device name to 12 characters.
                            nameDialog.setMaxLength(12);
                            nameDialog.show(new IOSTextInputDialog.OnButtonClickListener() {
                                @Override
                                public void onConfirm(String updateName) {
                                    OrangeLogger.debugBle(" change device name, original name =  " + device.getName() + " , new name = " + updateName);
                                    // The progress dialog shown here closes when either update
                                    // callback runs, or by itself after 15 seconds.
                                    showAutoDismissProgressDialog(S.Ptv.SEC_15);
                                    updateDeviceName(updateName,
                                        new SuccessCallback() {
                                            @Override
                                            public void onRequestCompleted(BluetoothDevice device) {
                                                // Only the row update is posted to the UI thread.
                                                // The alert dialogs below are built directly inside
                                                // the callback.
                                                runOnUiThread(() -> {
                                                    m_devicesAdapter.updateDeviceName(updateName, jimmyDevice.getMacAddress());
                                                });
                                                dismissProgressDialog();
                                                new AlertDialog.Builder(DevicesActivity.this)
                                                    .setTitle(R.string.device_name)
                                                    .setMessage(R.string.devices_name_update_successed)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .show();
                                            }
                                        },
                                        new FailCallback() {
                                            @Override
                                            public void onRequestFailed(BluetoothDevice device, int status) {
                                                dismissProgressDialog();
                                                new AlertDialog.Builder(DevicesActivity.this)
                                                    .setTitle(R.string.device_name)
                                                    .setMessage(R.string.devices_name_update_failed)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .show();
                                            }
                                        }
                                    );
                                    dismissProgressDialog(S.Ptv.SEC_15);
                                    nameDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    nameDialog.dismiss();
                                }
                            });
                            break;
                        case 2: { // change password
                            final IOSTextInputDialog passwordDialog = new IOSTextInputDialog(DevicesActivity.this);
                            passwordDialog.setNumberType();
                            // Empty input is allowed here because an empty password, like "0000",
                            // means that the password should be erased.
                            passwordDialog.setEmptyInputAllow(true);
                            passwordDialog.setHint("0000");
                            passwordDialog.setMaxLength(4);
                            passwordDialog.setMsg(getString(R.string.please_input_password));
                            passwordDialog.show(new IOSTextInputDialog.OnButtonClickListener() {
                                @Override
                                public void onConfirm(String inputMsg) {
                                    OrangeLogger.debugBle(" change device password, device = " + device.getName());
                                    // Stored before sending, because
                                    // registerSendJimmyPasswordCallback writes m_inputPassword
                                    // into the connect record when the device answers.
                                    m_inputPassword = inputMsg;
                                    showAutoDismissProgressDialog(S.Ptv.SEC_15);
                                    // The send is delayed by a one-second countdown. Both outcomes
                                    // go through registerSendJimmyPasswordCallback, with ERASE or
                                    // WRITE as the type.
                                    S.SEC_1.setOnCountDownListener(new TimeCounter.OnCountingListener() {
                                        @Override
                                        public void onFinish() {
                                            //如果使用者輸入為空 || 0000 =>清空密碼
                                            if (inputMsg.equals("") || inputMsg.equals("0000")) {
                                                // For example, input "" or "0000" sends ERASE and
                                                // records "0000", which later makes connectTo treat
                                                // the device as having no saved password. Input
                                                // "1234" sends WRITE instead.
                                                registerSendJimmyPasswordCallback(inputMsg, JimmyManager.SendPasswordType.ERASE);
                                                //更新DB
                                                SpJimmyConnectRecord.put(m_currDeviceMac, "0000");
                                                passwordDialog.dismiss();
                                                return;
                                            }
                                            registerSendJimmyPasswordCallback(inputMsg, JimmyManager.SendPasswordType.WRITE);
                                        }

                                        @Override
                                        public void onTick(long l) {
                                        }
                                    });
                                    passwordDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    passwordDialog.dismiss();
                                }
                            });
                        }
                        break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
        } else if (isConnected() && !jimmyDevice.getMacAddress().equals(m_currDeviceMac)) {
            // Switching runs in order: close the current link, wait for the disconnect callback,
            // and only then connect to the new device, so that the two connections never overlap.
            final IOSAlertDialog dialog = new IOSAlertDialog();
            dialog.setContent(this, getString(R.string.switch_jimmy_device), getString(R.string.connect_another_jimmy));
            dialog.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    closeConnect();
                    // Must be true before the disconnect arrives, so that the general handler
                    // registered in onConnectionStateUpdate returns early.
                    m_isSwitchDeviceToDisconnected = true;
                    // Registers a one-off disconnect callback on the current manager. It is
                    // assumed to fire after closeConnect above.
                    JimmyManager.getJimmyManager(DevicesActivity.this, false)
                        .onDeviceDisconnected(new JimmyManager.OnDeviceDisConnectedCallback() {
                            @Override
                            public void onDisconnected() {
                                OrangeLogger.debugBle(" Switch connected device, origin device = " + (m_tmpJimmyDevice == null ? "" : m_tmpJimmyDevice.getName())
                                    + " , new device = " + device.getName()
                                );
                                connectTo(device, hasPassword);
                                // Cleared after connectTo starts, so later disconnects go through
                                // the normal reset again.
                                m_isSwitchDeviceToDisconnected = false;
                            }
                        });
                    dialog.dismiss();
                }

                @Override
                public void cancel() {
                    dialog.dismiss();
                }
            });

        } else {
            // No device is connected, so connecting needs no teardown first.
            OrangeLogger.debugBle(" Start to connect to = "+ device.getName());
            connectTo(device, hasPassword);
        }
    }

    /**
     * Opens a 15-second window during which m_bIsVerifyPassword is true. If the device disconnects
     * inside the window and the user did not ask for it, the stored password is cleared. When the
     * countdown ends, the flag is cleared.
     */
    private void startToVerifyPassword() {
        m_bIsVerifyPassword = true;
        LogUtil.d(DevicesActivity.class, " startToVerifyPassword(), Start !");
        S.SEC_15.setOnCountDownListener(new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long l) {
                // Converts the remaining milliseconds to whole seconds, so a tick of 14000 ms
                // stores 14.
                m_verifyTimer = Millis.of(l).toSec().sec();
                LogUtil.d(DevicesActivity.class, " startToVerifyPassword(), onTick time = " + m_verifyTimer);
            }

            @Override
            public void onFinish() {
                LogUtil.d(DevicesActivity.class, " startToVerifyPassword(), verify JIMMY password success = " + m_bIsVerifyPassword);
                m_verifyTimer = 0;
                m_bIsVerifyPassword = false;
            }
        });
    }

    /**
     * Finds the password to use, then hands off to updateStatusWithConnecting. Scanning and the
     * pulse are stopped first, so they do not compete with the connection attempt.
     */
    private void connectTo(final BluetoothDevice device, boolean hasPassword) {
        showScanProgress(false);
        stopScan();
        killScanPulse(3);
        // Recorded now, because the connected-state handler saves the password under
        // m_currDeviceMac and the list highlights that MAC.
        m_currDeviceMac = device.getAddress();
        m_bHavePassword = hasPassword;
        if (hasPassword) {
            OrangeLogger.debugBle(" device =" + device.getName() + " connection of device have password !");
            // The stored value "0000" means that no password is known for this MAC, so the user is
            // asked for one.
            String password = SpJimmyConnectRecord.getPassword(m_currDeviceMac);
            if (!password.equals("0000")) {
                OrangeLogger.debugBle(" device = " + device.getName() + " connection of device have password , there is saved password in database");
                updateStatusWithConnecting(device, password);
            } else {
                OrangeLogger.debugBle(" device = " + device.getName() + " connection of device have password , there is \"not\" saved password");
                // The prompt accepts up to four digits. Cancelling it drops the attempt and
                // restarts the scan pulse and the spinner.
                final IOSTextInputDialog dialog = new IOSTextInputDialog(this);
                dialog.setNumberType();
                dialog.setMaxLength(4);
                dialog.setMsg(getString(R.string.please_input_password));
                dialog.show(new IOSTextInputDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(String password) {
                        //如果使用者沒有輸入密碼，預設為:0000
                        if (password.isEmpty()) password = "0000";
                        // Empty input was already turned into "0000" above, so the connection
                        // attempt then runs without verification.
                        dialog.dismiss();
                        updateStatusWithConnecting(device, password);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        dismissProgressDialog();
                        enableScanPulse(3);
                        showScanProgress(true);
                    }
                });
            }
        } else {
            OrangeLogger.debugBle(" device = " + device.getName() + " connection of device no password connect !!");
            // Devices that report no password connect with "0000", so no VERIFY is sent after
            // service discovery.
            updateStatusWithConnecting(device, "0000");
        }
    }

    /**
     * Starts a connection attempt when the link is idle. While the link is busy, it closes the
     * link and calls itself again after 3 s. Both paths allow three retries before giving up.
     * After a failed connect, the screen returns to scanning.
     */
    private void updateStatusWithConnecting(BluetoothDevice device, String password) {
        showProgressDialog();
        // The state is read fresh on every call, including each retry, so a link that has since
        // reached DISCONNECTED goes down the connect path.
        int connectState = getConnectionState();
        switch (connectState) {
            case BluetoothProfile.STATE_DISCONNECTED:
                OrangeLogger.debugBle(" updateStatusWithConnection(), state is disconnected start to connect");
                // Saved so that the connected-state handler can record it and verify it once
                // services are discovered.
                m_inputPassword = password;
                // The verify window opens before connect(), so a disconnect during the handshake
                // already counts as a failed password.
                startToVerifyPassword();
                killScanPulse(4);
                // 3 is the code that updateView treats as "connecting": the info panel and the
                // call button are hidden while the list stays visible.
                updateView(3); // connecting
                // Reconnect is enabled only for this attempt. The connected-state handler,
                // stopConnectAction and the disconnect handler turn it off again.
                setReconnect(true);
                connect(device);
                // A new counter for each attempt, so the watchdog of one attempt never cancels the
                // watchdog of the next.
                m_connectTimeCounter = new TimeCounter();
                // A 15-second watchdog. On each tick it checks whether the device has connected,
                // and when time runs out it decides between retrying and giving up.
                m_connectTimeCounter.setOnCountingListener(S.SEC_15.milliSec(), new TimeCounter.OnCountingListener() {
                    @Override
                    public void onTick(long l) {
                        OrangeLogger.debugBle(" is connecting, onTick =  " + Millis.of(l).toSec().sec());
                        // An early success stops the watchdog and the progress dialog, without
                        // waiting for the full 15 seconds.
                        if (getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                            m_connectFailRetry = 0;
                            OrangeLogger.debugBle(" is already connect , reset retry times = " + m_connectFailRetry);
                            m_connectTimeCounter.cancel();
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                            OrangeLogger.debugBle(" is already connect reset retry times = " + m_connectFailRetry);
                            m_connectFailRetry = 0;
                            m_stateErrorRetry = 0;
                            dismissProgressDialog();
                        } else {
                            // Post-increment: attempts after counts 0, 1 and 2 retry, and the
                            // fourth failure (count 3) falls through to the else branch. For
                            // example, four 15-second timeouts with 3-second gaps take about 69 s
                            // before scanning resumes.
                            if (m_connectFailRetry++ < 3) {
                                // Passing true replaces the JimmyManager instance, so each retry
                                // starts from a new manager before the link is closed.
                                JimmyManager.getJimmyManager(DevicesActivity.this, true);
                                OrangeLogger.debugBle(" connect fail start to retry = " + m_connectFailRetry + " , replace JimmyManager instance ");
                                closeConnect();
                                // The 3-second wait gives closeConnect time to finish before the
                                // recursive attempt reads the state again.
                                S.SEC_3.setOnCountDownListener(new TimeCounter.OnCountingListener() {
                                    @Override
                                    public void onTick(long l) {
                                        OrangeLogger.debugBle(" wait to retry = " + (l / 1000));

                                    }

                                    @Override
                                    public void onFinish() {
                                        updateStatusWithConnecting(device, password);
                                    }
                                });
                            } else {
                                // Out of retries: the counter is reset so the next tap starts from
                                // 0, and scanning resumes so the device can be found again.
                                dismissProgressDialog();
                                //連線失敗 ，當前的狀態可能未知，初始化retry次數
                                m_connectFailRetry = 0;
                                //如果上一次連線失敗，就重新再掃描
                                startScan();
                                showScanProgress(true);
                                enableScanPulse(4);
                            }
                        }
                    }
                });

                break;
            // A busy link cannot accept connect(), so it is closed and the whole method runs again
            // after 3 s, up to three times.
            case BluetoothProfile.STATE_CONNECTING:
            case BluetoothProfile.STATE_CONNECTED:
            case BluetoothProfile.STATE_DISCONNECTING:

                OrangeLogger.debugBle(" updateStatusWithConnection(), state = " + Tag.getBleStateCode(connectState) + " wait state trans to disconnected !");
                if (m_stateErrorRetry++ < 3) {
                    OrangeLogger.debugBle(" updateStatusWithConnection(), state = " + Tag.getBleStateCode(connectState) + ", state error retry = " + m_stateErrorRetry);
                    closeConnect();
                    S.SEC_3.setOnCountDownListener(new TimeCounter.OnCountingListener() {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            updateStatusWithConnecting(device, password);
                        }
                    });
                } else {
                    // After three tries with the link still busy, the attempt is dropped and the
                    // counter reset. Scanning is not restarted on this path.
                    dismissProgressDialog();
                    m_stateErrorRetry = 0;
                    closeConnect();
                    OrangeLogger.debugBle(" updateStatusWithConnection(),  retry over 3 times fail, cancel action = " + m_stateErrorRetry);
                }
                break;
            // Any other state value means the BLE service is not ready, and only an error is
            // logged.
            default:
                LogUtil.e(DevicesActivity.class, " State error , Ble service is not ready");
                break;
        }
    }

    /**
     * Maps a link state to the visibility of the info panel, the list and the call button. The
     * list stays visible in every known state, and unknown codes leave the views as they are.
     */
    private void updateView(int bleConnectionState) {
        switch (bleConnectionState) {
            case BluetoothProfile.STATE_CONNECTED:
                m_llvDeviceListInfo.setVisibility(View.VISIBLE);
                m_lvDeviceListView.setVisibility(View.VISIBLE);
                m_btnCallJimmy.setVisibility(View.VISIBLE);
                refreshListViewItem();
                break;
            case 3: // connecting
                m_llvDeviceListInfo.setVisibility(View.GONE);
                m_lvDeviceListView.setVisibility(View.VISIBLE);
                m_btnCallJimmy.setVisibility(View.INVISIBLE);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                m_llvDeviceListInfo.setVisibility(View.GONE);
                m_lvDeviceListView.setVisibility(View.VISIBLE);
                m_devicesAdapter.notifyChangeWithDisconnected();
                m_btnCallJimmy.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the UI thread because the connected path can arrive from BLE callbacks.
     */
    private void refreshListViewItem() {
        runOnUiThread(() -> {
            m_devicesAdapter.notifyChangeWithConnected(m_currDeviceMac);
            m_tvSubTitle.setText(SELECT_JIMMY_TITLE);
        });
    }

    /**
     * Turns auto-reconnect off before disconnecting, so the base class does not immediately
     * reconnect the link being dropped.
     */
    private void stopConnectAction() {
        setReconnect(false);
        updateView(BluetoothProfile.STATE_DISCONNECTED);
        if (isConnected()) {
            disconnect();
        }
    }

    /**
     * Skips calls that repeat the last requested state, and posts to the UI thread because the
     * pulse thread calls this too.
     */
    private void showScanProgress(final boolean isShow) {
        if (m_bIsProgressSameStatus == isShow) return;
        m_bIsProgressSameStatus = isShow;
        runOnUiThread(() -> m_progressView.setVisibility(isShow ? View.VISIBLE : View.GONE));
    }

    /**
     * Auto-connects once per resume when a scanned device's MAC matches the last connected device
     * that SpJimmyConnectRecord stored. Nothing happens if no device has been recorded yet.
     */
    private void checkConnectedRecord(JimmyDevice device) {
        if (m_isNotFirstTimeAutoConn) {
            OrangeLogger.debugBle(" checkConnectedRecord(), is already auto connected ");
            return;
        }
        // Stored before the checks, so m_tmpJimmyDevice follows the latest scanned device even
        // when no auto-connect happens.
        m_tmpJimmyDevice = device;
        final String currDeviceMac = device.getMacAddress();
        final boolean haveDevicePassword = device.havePassword();
        final String previousMac = SpJimmyConnectRecord.getLastTimeConnectDevice();
        OrangeLogger.debugBle(" checkConnectedRecord(), Device Name = " + device.getName() + "  Curr mac = " + currDeviceMac + " , have password = "+ haveDevicePassword);
        if (previousMac.isEmpty()) {
            OrangeLogger.debugBle(" checkConnectedRecord(), previous is empty");
            return;
        }
        if (previousMac.equals(currDeviceMac)) {
            OrangeLogger.debugBle(" checkConnectedRecord(), Curr is equals Previous, curr = " + currDeviceMac + " , previous = " + previousMac);
            connectTo(device.getBluetoothDevice(), haveDevicePassword);
            // Set only after a match, so every scan result is checked until the remembered device
            // shows up.
            m_isNotFirstTimeAutoConn = true;
        }
    }

    /**
     * Looks the row position up in the current iteration order of the table's values. The caller
     * treats a null result as "no device".
     */
    public JimmyDevice getJimmyDeviceByPos(int pos) {
        return Lst.of(m_jimmyDevices.values()).optGet(pos).getNullable();
    }

    /**
     * Each scan result replaces any entry with the same MAC, which refreshes its timestamp for the
     * 30-second pruning, and may then trigger auto-connect.
     */
    @Override
    public void onScanDevicesUpdate(final JimmyDevice device) {
        OrangeLogger.debugBle(" scan , onScanDeviceUpdate(), jimmyDevice = " + device);
        m_jimmyDevices.put(device.getMacAddress(), device);
        m_devicesAdapter.notifyDataSetChanged();
        checkConnectedRecord(device);
    }

    //onConnectionStateChange 狀態改變
    @Override
    public void onConnectionStateUpdate(final int bleConnectionState) {
        // Handles the connected, disconnected and code-4 states, then always passes the same state
        // to updateView. The handlers registered on connect run later, after service discovery and
        // after disconnection.
        switch (bleConnectionState) {
            case BluetoothProfile.STATE_CONNECTED:
                JimmyDevice dbgDevice = m_tmpJimmyDevice;
                OrangeLogger.debugBle("CONNECTION SUCCESS : (" + (dbgDevice == null ? "" : dbgDevice.getName()) + ")!");
                // Runs first, so a device in firmware-recovery mode goes straight to the update
                // page.
                checkDfuDevice();
                setReconnect(false);
                // The password and the last-device record are written on every successful
                // connection. A later failed verification removes the password again through the
                // disconnect handler.
                SpJimmyConnectRecord.put(m_currDeviceMac, m_inputPassword);
                SpJimmyConnectRecord.recordConnectedDevice(m_currDeviceMac);
                // Prevents scan results that arrive after a manual connection from starting a
                // second auto-connect.
                m_isNotFirstTimeAutoConn = true;
                m_llvInfo.setVisibility(View.GONE);
                JimmyManager.getJimmyManager(DevicesActivity.this, false)
                    .onServiceDiscover(new JimmyManager.OnServiceDiscoverCallback() {
                        @Override
                        public void onFinish() {
                            // Only non-default passwords are verified. m_inputPassword is then
                            // reset, so a later connection without a password does not send the
                            // old one again.
                            if (!m_inputPassword.equals("0000")) {
                                registerSendJimmyPasswordCallback(m_inputPassword, JimmyManager.SendPasswordType.VERIFY);
                                m_inputPassword = "0000";
                            }
                            dismissProgressDialog();
                        }
                    });
                JimmyManager.getJimmyManager(this, false).onDeviceDisconnected(new JimmyManager.OnDeviceDisConnectedCallback() {
                    @Override
                    public void onDisconnected() {
                        // During a device switch, the switch's own disconnect callback handles
                        // reconnecting, so this reset is skipped.
                        if (m_isSwitchDeviceToDisconnected) return;
                        showScanProgress(true);
                        m_tmpJimmyDevice = null;
                        m_tvBattery.setText("---%");
                        m_tvFmVersion.setText("---");
                        m_llvInfo.setVisibility(View.VISIBLE);
                        //如果密碼驗證中，發生斷線，清空密碼
                        if (m_bIsVerifyPassword && !m_bIsDisconnectByUser) {
                            OrangeLogger.debugBle(" verify JIMMY password fail = " + m_bIsVerifyPassword + " , clear device = [" + m_currDeviceMac + "] password in db ");
                            SpJimmyConnectRecord.clear(m_currDeviceMac);
                            m_bIsVerifyPassword = false;
                        }
                        m_bIsDisconnectByUser = false;
                        setReconnect(false);
                        updateView(BluetoothProfile.STATE_DISCONNECTED);
                        // The adapter is detached and rebuilt over the same table, so no row keeps
                        // its connected highlight.
                        m_lvDeviceListView.setAdapter(null);
                        m_devicesAdapter = new DevicesAdapter(getActManager().getActivity(), m_jimmyDevices);
                        m_lvDeviceListView.setAdapter(m_devicesAdapter);
                        runOnUiThread(() -> m_devicesAdapter.notifyChangeWithDisconnected());
                    }
                });
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                showBottomUpgradeButton(false);
                break;
            // State code 4 allows the firmware check to run again and shows the info placeholders.
            case 4:
                mFirmwareUpdateChecked = false;
                m_llvInfo.setVisibility(View.VISIBLE);
                break;
        }
        updateView(bleConnectionState);
    }

    /**
     * A battery value of 0 shows "---%". The firmware check runs once, and only above 10%: a
     * report of 11% triggers it, while 10% does not.
     */
    @Override
    public void onJimmyInfoUpdate(final JimmyInfo jimmyInfo) {
        m_tvBattery.setText(jimmyInfo.getPowerPercentage() == 0 ? "---%" : jimmyInfo.getPowerPercentage() + "%");
        m_tvFmVersion.setText(jimmyInfo.getModelVersion().isEmpty() ? "---" : jimmyInfo.getModelVersion().getVersion());
        if (jimmyInfo.getPowerPercentage() > 10 && !mFirmwareUpdateChecked) {
            checkFirmwareVersion();
        }
    }

    /**
     * When the connected device reports the DFU device name, it opens a forced firmware update and
     * passes both the device address and the display address.
     */
    private void checkDfuDevice() {
        if (JimmyBLEService.DFU_DEVICE.equals(getDeviceName())) {

            Intent startFwUdpateIntent = new Intent(this, FirmwareUpdateActivity.class);
            startFwUdpateIntent.putExtra("scaleName", getDeviceName());
            startFwUdpateIntent.putExtra("isDfu", true);
            startFwUdpateIntent.putExtra("scaleMacAddress", getConnectedDeviceAddress());
            startFwUdpateIntent.putExtra("displayMacAddress", getStandaloneDisplayMacAddress());
            startFwUdpateIntent.putExtra("forceUpdate", true);
            startActivity(startFwUdpateIntent);
            dismissProgressDialog();
        }
    }

    /**
     * Marks the check as done first, so further info updates do not repeat it. It then chooses one
     * outcome: no model match opens the update page in not-matched mode; an available update shows
     * the notice and usually the dialog; a current version may finish the screen.
     */
    private void checkFirmwareVersion() {
        OrangeLogger.debugFwUpdate("checkFirmwareVersion");
        mFirmwareUpdateChecked = true;
        // always clear these views
        showBottomUpgradeButton(false);
        JimmyFmVerManager.ModelVersion currentVersion = getCurrentFirmwareModelVersion();
        if (currentVersion == null) {
            OrangeLogger.errorFwUpdate("checkFirmwareVersion: model version not found!!! scaleName: " + getDeviceName());
            Intent startIntent = new Intent(this, FirmwareUpdateActivity.class);
            startIntent.putExtra("scaleName", getDeviceName());
            startIntent.putExtra("isNotMatch", true);
            startActivity(startIntent);
            dismissProgressDialog();
            return;
        }
        // A non-null result means a newer firmware exists for the current version code.
        JimmyFmVerManager.UpdateVersionInfo newVersion = JimmyFmVerManager.getInstance().getUpdateVersionByVersionCode(currentVersion.getVersion());
        if (newVersion != null) {
            dismissProgressDialog();
            OrangeLogger.debugFwUpdate("checkFirmwareVersion: need update to new ver:" + newVersion.getNewVersion());
            OrangeLogger.debugFwUpdate("checkFirmwareVersion: new version info:" + newVersion.getVersionInfo());
            showBottomUpgradeButton(true);
            String macAddressUpdateCancel = getConnectedMacAddress();
            // if the user already cancelled the update for this MAC address, only the bottom notice is shown
            if ((macAddressUpdateCancel != null) && macAddressUpdateCancel.equals(MemoryUtil.loadString("FW_UPDATE_CANCEL", ""))) {
                return;
            }
            launchFwUpdateDialog();
        } else {
            OrangeLogger.debugFwUpdate("checkFirmwareVersion: already latest version...");
            if (m_bFinishAfterConnectionSucc) {
                finish();
            }
        }
    }

    /**
     * Does nothing when the current model version is unknown. OK opens a non-forced update for the
     * current version. Cancel saves the connected MAC under FW_UPDATE_CANCEL, which suppresses the
     * automatic prompt for that device.
     */
    private void launchFwUpdateDialog() {
        JimmyFmVerManager.ModelVersion currentVersion = getCurrentFirmwareModelVersion();
        if (currentVersion == null) {
            return;
        }
        ValsavoDialogUtil.showOkCancelDialog(this,
            "Firmware Update",
            "For better user experience, we encourage you to upgrade JIMMY firmware.",
            true, // cancelable
            "OK",
            "Cancel",
            confirmed -> {
                OrangeLogger.debugModule("OK? : " + confirmed);
                if (confirmed) {
                    OrangeLogger.debugFwUpdate("switching to update firmware");
                    if (getConnectedMacAddress() != null) {
                        OrangeLogger.debugFwUpdate("Connected MAC:" + getConnectedMacAddress());
                    } else {
                        OrangeLogger.errorFwUpdate("Connected MAC null!");
                    }
                    runOnUiThread(() -> {
                        Intent startIntent = new Intent(this, FirmwareUpdateActivity.class);
                        startIntent.putExtra("scaleName", getDeviceName());
                        startIntent.putExtra("versionCode", currentVersion.getVersion());
                        startIntent.putExtra("forceUpdate", false);
                        startActivity(startIntent);
                    });
                } else {
                    if (getConnectedMacAddress() != null) {
                        MemoryUtil.save("FW_UPDATE_CANCEL", getConnectedMacAddress());
                    }
                }

            });
    }

    /**
     * The button and its notice text are always shown or hidden together.
     */
    private void showBottomUpgradeButton(boolean show) {
        if (show) {
            findViewById(R.id.layout_fw_update).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_update_notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_fw_update).setVisibility(View.GONE);
            findViewById(R.id.layout_update_notice).setVisibility(View.GONE);
        }
    }

    /**
     * The pulse loop. While connected it only makes sure scanning is off. While disconnected it
     * counts ticks and, whenever no scan is running, starts one at tick SCAN_START, stops at
     * SCAN_END or later, or otherwise prunes stale devices once 15 ticks have passed.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            OrangeLogger.debugBle("start scanning pulse");
            // These locals shadow the fields of the same name, so every new pulse thread starts
            // counting from 0.
            int scanCounter = 0;
            int scanResetCounter = 0;
            while (pulseAlive) {
                try {
                    // isConnected is checked on every tick, so a link that comes up while the
                    // pulse runs stops any scan in progress.
                    if (isConnected()) {
                        if (isScanning()) {
                            stopScan();
                            showScanProgress(false);
                        }
                    } else {
                        // Both counters rise on every disconnected tick, even while a scan is
                        // running. The branches below act only once scanning has stopped.
                        ++scanCounter;
                        ++scanResetCounter;
                        if (!isScanning()) {
                            OrangeLogger.verboseBle("pulse alive ? " + pulseAlive + ", isScanning = " + isScanning() + ", scan counter = " + scanCounter
                                + " , scan reset counter = " + scanResetCounter);
                            // The else-if chain means only one action runs per tick: a tick that
                            // starts a scan cannot also prune devices.
                            if (scanCounter == SCAN_START) {
                                startScan();
                                showScanProgress(true);
                            } else if (scanCounter >= SCAN_END) {
                                // Resetting to 1 means the next tick reaches SCAN_START again, so
                                // an idle pulse starts a new scan 2 s later.
                                scanCounter = 1;
                                stopScan();
                                showScanProgress(false);
                            } else if (scanResetCounter >= SCAN_RESET) {
                                // Pruning is reached only when the scan counter is neither 2 nor 6
                                // or more. The reset counter then starts again from 0.
                                scanResetCounter = 0; //reset it
                                // Pruning touches the adapter, so it is posted to the UI thread.
                                runOnUiThread(() -> checkJimmyDeviceCreateTimeStamp());
                            }
                        }
                    }
                    Thread.sleep(PULSE_INTERVAL_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            OrangeLogger.debugBle("scanning pulse stopped");
        }
    };

    /**
     * tagNo only marks the caller in the log.
     */
    private void enableScanPulse(int tagNo) {
        // Only one pulse thread is started while pulseAlive is true; the flag is set before
        // start(), so the thread's first loop check sees it.
        if (!pulseAlive) {
            OrangeLogger.debugBle("enableScanPulse(" + tagNo + ")");
            pulseAlive = true;
            new Thread(runnable).start();
            // Resets the field. The running thread uses its own local counter.
            scanCounter = 0;
        }
    }

    /**
     * Only clears the flag. The thread exits at its next loop check, and an active scan is left
     * running unless the caller stops it.
     */
    private void killScanPulse(int tagNo) {
        OrangeLogger.debugBle("stopping scan(" + tagNo + ")");
        pulseAlive = false;
    }

    /**
     * Sends the password, then listens for the device's reply. ERASE and WRITE update the device's
     * password flag and store m_inputPassword for m_currDeviceMac. Every type then puts
     * m_tmpJimmyDevice back into the table and dismisses the progress dialog.
     */
    private void registerSendJimmyPasswordCallback(String password, final JimmyManager.SendPasswordType type) {
        // Has a 15-second auto-dismiss, so the dialog closes even if no reply arrives.
        showAutoDismissProgressDialog(S.Ptv.SEC_15);
        sendPasswordToJIMMY(password, type);
        JimmyManager.getJimmyManager(this, false)
            .setOnPasswordSendCallback(new JimmyManager.OnPasswordSendCallback() {
                @Override
                public void onFinish(boolean isSuccess) {
                    if (type == JimmyManager.SendPasswordType.ERASE) {
                        m_tmpJimmyDevice.updateDevicePasswordStatus(false);//update it
                        //更新DB
                        SpJimmyConnectRecord.put(m_currDeviceMac, m_inputPassword);
                    } else if (type == JimmyManager.SendPasswordType.WRITE) {
                        m_tmpJimmyDevice.updateDevicePasswordStatus(true);//update it
                        //更新DB
                        SpJimmyConnectRecord.put(m_currDeviceMac, m_inputPassword);
                    }
                    if (m_tmpJimmyDevice != null) {
                        m_jimmyDevices.put(m_tmpJimmyDevice.getMacAddress(), m_tmpJimmyDevice);
                    }
                    dismissProgressDialog();
                }
            });
    }

    /**
     * Removes every device whose entry was created more than 30 s ago, then refreshes the list.
     * The age is in whole seconds, so 31000 ms gives 31 and is removed, while exactly 30000 ms is
     * kept.
     */
    private void checkJimmyDeviceCreateTimeStamp() {
        OrangeLogger.verboseBle(" checkJimmyDeviceCreateTimeStamp(), start to check JIMMY device alive time ");
        Lst.of(m_jimmyDevices.values()).forEach((index, jimmyDevice) -> {
            // Scanning again refreshes an entry, because onScanDevicesUpdate replaces it with a
            // new object for the same MAC.
            int aliveTime = (int)((System.currentTimeMillis() - jimmyDevice.getCreateTimeMillis()) / 1000);
            OrangeLogger.verboseBle(" checkJimmyDeviceCreateTimeStamp(), JIMMY Name = " + jimmyDevice.getName() + " , alive time " + aliveTime + "s");
            //設定活躍時間為 30s , 如果超過就移除掉
            if (aliveTime > 30) {
                OrangeLogger.verboseBle(" checkJimmyDeviceCreateTimeStamp(), Over alive time remove device = " + jimmyDevice.getName());
                m_jimmyDevices.remove(jimmyDevice.getMacAddress());
            }
        });
        m_devicesAdapter.notifyDataSetChanged();
    }

}
