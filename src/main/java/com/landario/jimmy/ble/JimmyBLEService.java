/*
 * Runs as a bound Android service that owns one BLE manager connection to a single scale device
 * and relays each manager callback to the app as an in-process local broadcast. Clients bind and
 * call LocalBinder.connect. That call replaces the manager and queues a connection, and the
 * manager's callbacks then come back into the JimmyManagerCallbacks methods here. Those methods
 * cache the firmware build dates, MAC addresses, battery level and device name, and broadcast
 * state changes under the EXTRA_ keys. The cached values fill JimmyInfo broadcasts and choose the
 * target of a firmware upload, which starts a DFU service whose progress goes to the
 * BleUpdateCallBack given to that upload.
 */
package com.landario.jimmy.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.jimmy.ble.callback.JimmyManagerCallbacks;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.tool.Tag;
import com.landario.jimmy.view.ota.BleUpdateCallBack;
import com.landario.jimmy.view.ota.JimmyDfuService;
import com.library.android_common.component.common.lst.Lst;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Subclasses customise behaviour by overriding the empty protected hooks near the end, such as
 * onBluetoothEnabled, onRebind and stopWhenDisconnected. The binder methods delegate every device
 * command to the current mBleManager.
 */
public class JimmyBLEService extends Service implements JimmyManagerCallbacks {
    private final static String TAG = "JimmyBLEService";

    /**
     * These codes use this service's own numbering for EXTRA_CONNECTION_STATE. Only DISCONNECTED
     * (0) and CONNECTED (2) match BluetoothProfile values; CONNECTING and DISCONNECTING are
     * swapped. Receivers must therefore compare against these constants, not the platform ones.
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_DISCONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_CONNECTING = 3;
    public static final int CONNECTION_STATE_SERVICE_DISCOVERD = 4;
    /**
     * Sent in the same EXTRA_CONNECTION_STATE extra as the codes above. A negative value keeps it
     * apart from the ordinary states.
     */
    public static final int STATE_LINK_LOSS = -1;

    /** 更新秤 */
    public static final int UPDATE_SCALE = 0;
    /** 更新顯示器 */
    public static final int UPDATE_DISPLAY = 1;

    public static String JIMMY_NEED_TO_UPDATE = "JIMMY(need to update)";

    /**
     * Id of the ongoing foreground notification posted by startJimmyForeground.
     */
    private static int NOTIFICATION_ID = 1;

    /**
     * Advertised name that isDfuDevice compares against the connected device's name.
     */
    public static String DFU_DEVICE = "DfuTarg";

    /**
     * Action strings for broadcasts sent through LocalBroadcastManager. Only receivers registered
     * in this app's process see them.
     */
    public static final String BROADCAST_CONNECTION_STATE = "com.landario.jimmy.ble.BROADCAST_CONNECTION_STATE";
    public static final String BROADCAST_SERVICES_DISCOVERED = "com.landario.jimmy.ble.BROADCAST_SERVICES_DISCOVERED";
    public static final String BROADCAST_DEVICE_READY = "com.landario.jimmy.ble.DEVICE_READY";
    public static final String BROADCAST_BOND_STATE = "com.landario.jimmy.ble.BROADCAST_BOND_STATE";
    public static final String BROADCAST_BATTERY_LEVEL = "com.landario.jimmy.ble.BROADCAST_BATTERY_LEVEL";
    public static final String BROADCAST_ERROR = "com.landario.jimmy.ble.BROADCAST_ERROR";
    public static final String BROADCAST_JIMMY_INFO = "com.landario.jimmy.ble.BROADCAST_JIMMY_INFO";
    public static final String BROADCAST_DEVICE_SCAN_RESULT_UPDATED = "com.landario.jimmy.ble.BROADCAST_DEVICE_SCAN_RESULT_UPDATED";

    /**
     * Extra keys that go with the actions above. EXTRA_DEVICE holds the device stored by connect
     * in most broadcasts.
     */
    public static final String EXTRA_DEVICE = "com.landario.jimmy.ble.EXTRA_DEVICE";
    public static final String EXTRA_DEVICE_NAME = "com.landario.jimmy.ble.EXTRA_DEVICE_NAME";
    public static final String EXTRA_DEVICE_ADDRESS = "com.landario.jimmy.ble.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_CONNECTION_STATE = "com.landario.jimmy.ble.EXTRA_CONNECTION_STATE";
    public static final String EXTRA_SERVICE_PRIMARY = "com.landario.jimmy.ble.EXTRA_SERVICE_PRIMARY";
    public static final String EXTRA_SERVICE_SECONDARY = "com.landario.jimmy.ble.EXTRA_SERVICE_SECONDARY";
    public static final String EXTRA_JIMMY_INFO = "com.landario.jimmy.ble.EXTRA_JIMMY_INFO";
    public static final String EXTRA_BATTERY_LEVEL = "com.landario.jimmy.ble.EXTRA_BATTERY_LEVEL";
    public static final String EXTRA_ERROR_CODE = "com.landario.jimmy.ble.EXTRA_ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.landario.jimmy.ble.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_BOND_STATE = "com.landario.jimmy.ble.EXTRA_BOND_STATE";
    public static final String EXTRA_DEVICE_LIST = "com.landario.jimmy.ble.EXTRA_DEVICE_LIST";
    public static final String EXTRA_DEVICE_LIST_STATUS = "com.landario.jimmy.ble.EXTRA_DEVICE_LIST_STATUS";

    /**
     * Replaced on each connect and set to null in onDestroy. Callers other than isConnected assume
     * it is non-null.
     */
    private JimmyManager mBleManager;
    private BluetoothDevice mBluetoothDevice;
    private String mDeviceName;
    /**
     * Set true by onBind and onRebind, and false by onUnbind. Nothing in this service reads it.
     */
    protected boolean mBound;

    /**
     * Returned by shouldAutoConnect and changed through LocalBinder.setAutoConnectFlag.
     */
    protected boolean mIsReconnectOn = true;
    /**
     * While true, the onRebind and onUnbind hooks are skipped, so an activity that is only
     * rotating does not trigger them.
     */
    private boolean mActivityIsChangingConfiguration;
    /**
     * While a client marks a firmware upgrade in progress, a disconnect also wipes the cached
     * device info.
     */
    private boolean m_isFirmwareUpgrading = false;

    /**
     * Stored by innerDoUpload and used by mDfuProgressListener to pass DFU events back to the
     * caller of the latest upload.
     */
    private BleUpdateCallBack mBleUpdateCallBack;
    /**
     * Created in onCreate, so it posts to the main thread. cleanUpCachedInfo nulls it.
     */
    private Handler mHandler;

    /**
     * Values cached from characteristic callbacks. They start as 0 or empty strings and
     * cleanUpCachedInfo resets them to those values.
     */
    private int    mBatteryLevelCached = 0;
    private String mDisplayBuildDateCached = "";
    private String mScaleBuildDateCached = "";
    private String mDisplayMacAddressCached = "";
    private String mScaleMacAddressCached = "";

    /*
     * The BroadcastReceiver that listens for bluetooth broadcasts
     */
    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        // A missing EXTRA_STATE counts as STATE_OFF. STATE_TURNING_ON is only logged, while
        // TURNING_OFF is handled the same as OFF, so the hook fires before the adapter is fully
        // down.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final String stateString = state2String(state);
            final String info = "[Broadcast] Action received: " + BluetoothAdapter.ACTION_STATE_CHANGED + ", state changed to " + stateString;
            Log.d(TAG, "BroadcastReceiver onReceive: " + info);

            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    onBluetoothEnabled();
                    break;
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    onBluetoothDisabled();
                    break;
            }
        }

        // Used only to build the log message. Unexpected codes show as, for example, "UNKNOWN
        // (42)".
        private String state2String(final int state) {
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    return "TURNING ON";
                case BluetoothAdapter.STATE_ON:
                    return "ON";
                case BluetoothAdapter.STATE_TURNING_OFF:
                    return "TURNING OFF";
                case BluetoothAdapter.STATE_OFF:
                    return "OFF";
                default:
                    return "UNKNOWN (" + state + ")";
            }
        }
    };

    /**
     * Initialize DfuListener
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        // Each forwarding method dereferences mBleUpdateCallBack, so it depends on innerDoUpload
        // having stored a callback first.
        @Override
        public void onDfuCompleted(final String deviceAddress) {
            mBleUpdateCallBack.onUpdateCompleted(deviceAddress);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            mBleUpdateCallBack.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            mBleUpdateCallBack.onError(deviceAddress, error, errorType, message);
        }

        // The remaining DFU phase events are accepted and ignored; only completion, progress and
        // errors reach the callback.
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }
    };

    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * A new binder is made on each bind, but every instance acts on this one service's fields.
     * This is why the service supports only one device.
     */
    protected LocalBinder getBinder() {
        return new LocalBinder();
    }

    /**
     * Marks the service as bound and hands the client a fresh LocalBinder.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        mBound = true;
        return getBinder();
    }

    /**
     * Final, so subclasses react through the onRebind() hook, which runs only when the rebind is
     * not caused by a configuration change.
     */
    @Override
    public final void onRebind(final Intent intent) {
        mBound = true;
        if (!mActivityIsChangingConfiguration)
            onRebind();
    }

    /**
     * Returning true makes the system call onRebind instead of onBind when clients come back.
     */
    @Override
    public final boolean onUnbind(final Intent intent) {
        mBound = false;
        if (!mActivityIsChangingConfiguration)
            onUnbind();
        return true; // Return true if you would like to have the service's onRebind method later called when new clients bind to it.
    }

    /**
     * The order of steps matters: foreground promotion first, then the handler, the manager, the
     * adapter receiver and the creation hook. The final explicit check covers an adapter that was
     * already on, because ACTION_STATE_CHANGED is sent only on transitions.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // On Android 8.0 and later the service goes to the foreground straight away with an
        // ongoing notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startJimmyForeground();
        }

        // Must exist before any showToast call, since both overloads post through it.
        mHandler = new Handler();

        // initialize the manager
        initializeManager(false);

        // Register broadcast receivers
        registerReceiver(mBluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        onServiceCreated();

        // the service may have been started when the bluetooth was enabled
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            onBluetoothEnabled();
        }
    }

    /**
     * Creates the channel, with no importance so it makes no sound or peek, and then starts the
     * foreground state. Creating a channel that already exists leaves it unchanged, so repeated
     * service creation is harmless.
     */
    private void startJimmyForeground() {

        String CHANNEL_ID = "com.landario.jimmy.ble";

        NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                "jimmy_ble", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true).build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Passes replace through to JimmyManager.getJimmyManager (false from onCreate, true from
     * connect). It then registers this service as the callbacks target so the returned manager
     * reports back here. Synchronized so two callers cannot interleave the swap and the
     * registration.
     */
    protected synchronized void initializeManager(final boolean replace) {
        mBleManager = JimmyManager.getJimmyManager(this, replace);
        mBleManager.setGattCallbacks(this);
    }

    /**
     * Reports the flag set through setAutoConnectFlag. It defaults to true.
     */
    protected boolean shouldAutoConnect() {
        return mIsReconnectOn;
    }

    /**
     * Stops the service when the user removes the app's task, so the BLE connection does not
     * outlive the app.
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stopSelf();
    }

    /**
     * Unregisters the receiver that onCreate registered, closes and drops the manager so
     * isConnected returns false afterwards, and then clears every cached value.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBluetoothStateBroadcastReceiver);

        mBleManager.close();
        mBleManager = null;

        cleanUpCachedInfo();
    }

    /**
     * Also nulls the device, the name and mHandler. After this call, getDeviceAddress and
     * showToast have nothing to act on until connect and onCreate set them again.
     */
    protected void cleanUpCachedInfo() {
        OrangeLogger.debugFwUpdate(" cleanUpCachedInfo() ");
        mBluetoothDevice = null;
        mDeviceName = null;
        mHandler = null;
        mBatteryLevelCached = 0;
        mDisplayBuildDateCached = "";
        mScaleBuildDateCached = "";
        mDisplayMacAddressCached = "";
        mScaleMacAddressCached = "";
    }

    /**
     * Connection broadcasts carry mBluetoothDevice, the device given to connect, rather than the
     * callback's device argument.
     */
    @Override
    public void onDeviceConnecting(final BluetoothDevice device) {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, CONNECTION_STATE_CONNECTING);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_CONNECTION_STATE] onDeviceConnecting");

    }

    /**
     * Only the CONNECTED broadcast adds the device name. That name is the one given to connect, or
     * a newer one read by onDeviceNameChanged.
     */
    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, CONNECTION_STATE_CONNECTED);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        intent.putExtra(EXTRA_DEVICE_NAME, mDeviceName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_CONNECTION_STATE] onDeviceConnected");
    }

    @Override
    public void onDeviceDisconnecting(final BluetoothDevice device) {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, CONNECTION_STATE_DISCONNECTING);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_CONNECTION_STATE] onDeviceDisconnecting");
    }

    /**
     * Broadcasts first, then clears the cache only while the firmware-upgrade flag is set. It
     * stops the service only if a subclass makes stopWhenDisconnected return true.
     */
    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, CONNECTION_STATE_DISCONNECTED);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if(m_isFirmwareUpgrading)
            cleanUpCachedInfo();
        if(stopWhenDisconnected())
            stopService();

        Log.d(TAG, "[BROADCAST_CONNECTION_STATE] onDeviceDisconnected");
    }

    protected void stopService() {
        Log.d(TAG, "stopService: ");
        stopSelf();
    }

    /**
     * Reported with STATE_LINK_LOSS (-1) in the same connection-state broadcast, so a receiver can
     * tell an unexpected loss apart from a requested disconnect.
     */
    @Override
    public void onLinkLossOccurred(final BluetoothDevice device) {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, STATE_LINK_LOSS);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_CONNECTION_STATE] onLinkLossOccurred");
    }

    /**
     * EXTRA_SERVICE_PRIMARY is true here. onDeviceNotSupported sends the same action with both
     * flags false, and receivers tell the two cases apart by that flag.
     */
    @Override
    public void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound) {
        final Intent intent = new Intent(BROADCAST_SERVICES_DISCOVERED);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        intent.putExtra(EXTRA_SERVICE_PRIMARY, true);
        intent.putExtra(EXTRA_SERVICE_SECONDARY, optionalServicesFound);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_SERVICES_DISCOVERED] onServicesDiscovered primaryService:true secondaryService:" + optionalServicesFound);
    }

    /**
     * Tells clients that initialisation is done and commands may be sent.
     */
    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        final Intent intent = new Intent(BROADCAST_DEVICE_READY);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_DEVICE_READY]");
    }


    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {
        final Intent intent = new Intent(BROADCAST_SERVICES_DISCOVERED);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        intent.putExtra(EXTRA_SERVICE_PRIMARY, false);
        intent.putExtra(EXTRA_SERVICE_SECONDARY, false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_SERVICES_DISCOVERED] onDeviceNotSupported primaryService:false secondaryService:false");
    }

    /**
     * Sent both for direct reads and, through onBatteryLevelChanged, after the level is cached.
     */
    @Override
    public void onBatteryValueReceived(final BluetoothDevice device, final int value) {
        final Intent intent = new Intent(BROADCAST_BATTERY_LEVEL);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        intent.putExtra(EXTRA_BATTERY_LEVEL, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The three bond callbacks map to the platform constants BOND_BONDING, BOND_BONDED and
     * BOND_NONE in EXTRA_BOND_STATE.
     */
    @Override
    public void onBondingRequired(final BluetoothDevice device) {
        Log.d(TAG, "onBondingRequired: jimmy device");
        final Intent intent = new Intent(BROADCAST_BOND_STATE);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        intent.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_BOND_STATE] onBondingRequired");
    }

    @Override
    public void onBonded(final BluetoothDevice device) {
        Log.d(TAG, "onBonded: jimmy device");
        final Intent intent = new Intent(BROADCAST_BOND_STATE);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        intent.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_BOND_STATE] onBonded");
    }

    @Override
    public void onBondingFailed(final BluetoothDevice device) {
        Log.d(TAG, "onBondingFailed: jimmy device");
        final Intent intent = new Intent(BROADCAST_BOND_STATE);
        intent.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        intent.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d(TAG, "[BROADCAST_BOND_STATE] onBondingFailed");
    }

    /**
     * Forwards the manager's message and code unchanged in a BROADCAST_ERROR intent.
     */
    @Override
    public void onError(final BluetoothDevice device, final String errorMessage, final int errorCode) {
        final Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcast.putExtra(EXTRA_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        Log.d(TAG, "[BROADCAST_ERROR] message:" + errorMessage + " errorCode:" + errorCode);
    }

    /**
     * This method will show a toast on a screen with given text. The text must be defined in the app's resources.
     * This method is thread-safe.
     *
     * @param messageResId a resource id of the message. Must be defined in the app's resources
     */
    protected void showToast(final int messageResId) {
        // Posting to mHandler shows the toast on the main thread whatever thread calls this. It
        // needs mHandler to be non-null.
        mHandler.post(() -> Toast.makeText(JimmyBLEService.this, messageResId, Toast.LENGTH_SHORT).show());
    }

    /**
     * This method will show a toast on a screen with given text.
     * This method is thread-safe.
     *
     * @param message the message
     */
    protected void showToast(final String message) {
        mHandler.post(() -> Toast.makeText(JimmyBLEService.this, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Requires connect to have set mBluetoothDevice first.
     */
    protected String getDeviceAddress() {
        return mBluetoothDevice.getAddress();
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Null-checks the manager, so it is false before creation and after onDestroy.
     */
    public boolean isConnected() {
        return mBleManager != null && mBleManager.isConnected();
    }

    /**
     * 此 Service 未支援多台設備, 只能單一設備連接
     */
    public class LocalBinder extends Binder {

        /**
         * Acts according to the manager's current state. Nothing happens when the manager is
         * already disconnected. A connected link gets a queued disconnect request. The states
         * matched in the last branch close the manager outright. In both active branches the
         * DISCONNECTED broadcast is sent straight away instead of waiting for the link to drop.
         */
        public final void disconnect() {
            int currentConnnectionState = mBleManager.getConnectionState();
            if (currentConnnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                OrangeLogger.debugBle(", disconnect(), is already disconnected state = " + Tag.getBleStateCode(currentConnnectionState));
            } else if (currentConnnectionState == BluetoothProfile.STATE_CONNECTED) {
                OrangeLogger.debugBle(", disconnect(), start to disconnected !!");
                mBleManager.disconnect().enqueue();
                OrangeLogger.debugBle(", disconnect(), after disconnect cmd in queue , state = " + Tag.getBleStateCode(mBleManager.getConnectionState()));
                // Broadcast right after queuing, so listeners update at once even though the
                // disconnect request may not have run yet.
                onDeviceDisconnected(mBluetoothDevice);
            } else if (currentConnnectionState == BluetoothAdapter.STATE_CONNECTING || currentConnnectionState == BluetoothAdapter.STATE_DISCONNECTING) {
                OrangeLogger.debugBle(", disconnect(), start to BLEManager.close() , state = " + Tag.getBleStateCode(mBleManager.getConnectionState()));
                mBleManager.close();
                OrangeLogger.debugBle(", disconnect(), after close bleManager , state = " + Tag.getBleStateCode(mBleManager.getConnectionState()));
                onDeviceDisconnected(mBluetoothDevice);
            }
        }

        /**
         * Scanning is stopped on the old manager before it is replaced. The name and device are
         * stored before the connect request is queued, so the connection callbacks that follow
         * broadcast the new device.
         */
        public final void connect(final BluetoothDevice device  , final String deviceName) {

            mBleManager.stopScanAWhile();

            // create a new manager
            initializeManager(true);
            mDeviceName = deviceName;

            mBluetoothDevice = device;
            Log.d(TAG, "connect: to device" + device.toString());
            mBleManager.connect(mBluetoothDevice).enqueue();
        }

        /**
         * Clients set this around configuration changes so that onRebind and onUnbind do not fire
         * their hooks.
         */
        public void setActivityIsChangingConfiguration(final boolean changing) {
            mActivityIsChangingConfiguration = changing;
        }

        public String getDeviceAddress() {
            return mBluetoothDevice.getAddress();
        }

        public String getDeviceName(){
            return mDeviceName;
        }

        public BluetoothDevice getBluetoothDevice() {
            return mBluetoothDevice;
        }

        public boolean isConnected() {
            return mBleManager.isConnected();
        }

        public int getConnectionState() {
            return mBleManager.getConnectionState();
        }

        public boolean isScanning() {
            return mBleManager.isScanning();
        }

        public void startScan() {
            mBleManager.startScan();
        }

        public void stopScan() {
            mBleManager.stopScan();
        }

        /**
         * 回傳最近一次Scan結果
         *
         * @return 泛型使用[BluetoothDevice]
         */
        public Lst<BluetoothDevice> getDeviceScanResults() {
            return mBleManager.getDeviceScanResults();
        }

        /**
         * Turns on the cache wipe that onDeviceDisconnected performs while an upgrade is in
         * progress.
         */
        public void setUpgradeFirmware(boolean isUpGrading) {
            m_isFirmwareUpgrading = isUpGrading;
        }

        public void setAutoConnectFlag(boolean enableAutoReConnect){
            mIsReconnectOn = enableAutoReConnect;
        }


        // ===== ===== =====   APIs Start  ===== ===== =====

        /**
         * Set shouldEnable all Characteristic Notifications (char: Jimmy Info).
         *
         * @param enableNotify true -> enable / false -> disable.
         */
        public void shouldEnableJimmyInfoNotifications(boolean enableNotify) {
            if (enableNotify) {
                mBleManager.enableJimmyInfoCharacteristicNotifications();
            } else {
                mBleManager.disableJimmyInfoCharacteristicNotifications();
            }
        }

        /**
         * Enable or disable Battery Level Notifications.
         */
        public void shouldEnableBatteryLevelNotifications(boolean enableNotify) {
            if (enableNotify) {
                mBleManager.enableBatteryLevelCharacteristicNotifications();
            } else {
                mBleManager.disableBatteryLevelCharacteristicNotifications();
            }
        }

        /**
         * Send command: Produce the alarm.
         */
        public void buzzer() {
            mBleManager.buzzer();
        }

        /**
         * Send command: Tare.
         */
        public void tareWeight() {
            mBleManager.tareWeight();
        }

        /**
         * Send command: Reset timer.
         */
        public void resetTime() {
            mBleManager.resetTime();
        }

        /**
         * Send command: Power off.
         */
        public void powerOff(JimmyManager.SettingDefineCallback callback) {
            mBleManager.powerOff(callback);
        }

        /**
         * Send command: 單點校正 (Single Mode Calibration)
         */
        public void calSingleMode() {
            mBleManager.calSingleMode();
        }

        /**
         * Send command: 兩點校正 (Two Points Mode Calibration)
         */
        public void calTwoMode() {
            mBleManager.calTwoMode();
        }

        /**
         * Send command: 多點校正 (Multi Mode Calibration)
         */
        public void calMultiMode() {
            mBleManager.calMultiMode();
        }

        /**
         * Send command: Return to normal mode.
         */
        public void returnToNormalMode() {
            mBleManager.returnToNormalMode();
        }

        /**
         * Send command: Switch the unit on Jimmy
         */
        public void switchUnit() {
            mBleManager.switchUnit();
        }

        /**
         * Send command: Reset to the default settings
         */
        public void resetToDefault(JimmyManager.SettingDefineCallback callback) {
            mBleManager.resetToDefault(callback);
        }

        /**
         * Read all characteristic (Define) of contants.
         */
        public void setOnDataSettingCallback(JimmyManager.OnSettingDataCharacteristicCallback callback) {
            mBleManager.readJimmySettingDefine(callback);
        }

        /**
         * These setting commands pass the caller's byte array to the manager unchanged. Building
         * the command bytes is left to the caller.
         */
        public void autoPowerOff(byte[] cmd) {
            mBleManager.autoPowerOff(cmd);
        }

        public void zeroTracking(byte[] cmd) {
            mBleManager.zeroTracking(cmd);
        }

        public void standByMode(byte[] cmd) {
            mBleManager.standByMode(cmd);
        }

        public void switchCountry(byte[] cmd) {
            mBleManager.switchCountry(cmd);
        }

        public void modeSetting(byte[] cmd) {
            mBleManager.modeSetting(cmd);
        }

        public void zeroTareRange(byte[] cmd) {
            mBleManager.zeroTareRange(cmd);
        }

        /**
         * Send command: Switch the mode on Jimmy
         */
        public void switchMode() {
            mBleManager.switchMode();
        }

        /**
         * Send command: Reset Z & T to weight 零點+去皮重 歸零為0
         */
        public void resetBothTW() {
            mBleManager.resetBothTW();
        }

        /**
         * Send command: Read battery level
         */
        public void readBatteryLevel() {
            mBleManager.readBatteryLevelCharacteristic();
        }

        // ===== ===== =====   APIs END  ===== ===== =====

        public void updateDeviceName(String deviceName, SuccessCallback successCallback, FailCallback failCallback) {
            if (deviceName != null) {
                mBleManager.updateDeviceName(deviceName, successCallback, failCallback);
            }
        }

        public void sendPasswordToJIMMY(String password, JimmyManager.SendPasswordType sendPasswordType) {
            mBleManager.sendJimmyPassword(password, sendPasswordType);
        }

        public void readDisplayFMVersionCharacteristic() {
            mBleManager.readDisplayFMVersionCharacteristic();
        }

        /**
         * Read Scale Firmware Version Characteristic.
         */
        public void readScaleFMVersionCharacteristic() {
            mBleManager.readScaleFMVersionCharacteristic();
        }

        /**
         * Read Device Name Characteristic.
         */
        public void readDeviceNameCharacteristic() {
            mBleManager.readDeviceNameCharacteristic();
        }

        /**
         * 判斷是否為DFU Mode裝置 : 是,回傳true / 非,回傳false
         */
        public boolean isDfuDevice() {
            // A device counts as a DFU device when its advertised name equals DFU_DEVICE. getName
            // can throw SecurityException when the Bluetooth connect permission is not granted,
            // and that case is reported as false.
            try {
                if (mBluetoothDevice != null && DFU_DEVICE.equals(mBluetoothDevice.getName())) {
                    Log.d(TAG, "is DfuDevice: " + mDeviceName);
                    return true;
                } else {
                    Log.d(TAG, "not DfuDevice: "+ mDeviceName);
                    return false;
                }
            } catch (SecurityException e) {
                OrangeLogger.errorBle("isDfuDevice : " + e.toString());
                return false;
            }
        }

        /**
         * 取得目前裝置版本的中控版號
         *
         * @return 對應的版本, 找不到時回傳 null
         */
        public JimmyFmVerManager.ModelVersion getCurrentFirmwareModelVersion() {
            // Looks up the model version from both cached build dates, which start as empty
            // strings rather than null. An empty lookup result is returned as null.
            if(mDisplayBuildDateCached == null || mScaleBuildDateCached == null)
                return null;
            JimmyFmVerManager.ModelVersion modelVersion = JimmyFmVerManager.getInstance().getByDisplayAndScaleBuildDate(mDisplayBuildDateCached, mScaleBuildDateCached);
            if(modelVersion.isEmpty())
                return null;
            else
                return modelVersion;
        }

        /**
         * 針對裝置進行上傳韌體動作
         *
         * @param newFirmwareVersionCode 新韌體號碼
         * @param context                {@link Context} 目前所執行的Activity
         * @param type                   {@link JimmyBLEService#UPDATE_SCALE} or {@link JimmyBLEService#UPDATE_DISPLAY}
         * @param callback               {@link BleUpdateCallBack}
         * @param macAddress             目標裝置 MAC Address, 為 null 時使用已快取的位址
         */
        public void doUpload(final String newFirmwareVersionCode, final Context context, final int type, final BleUpdateCallBack callback, final String macAddress) {
            // A null macAddress makes the upload use the display or scale MAC address cached from
            // the device, depending on type.
            innerDoUpload(newFirmwareVersionCode, context , type, callback, macAddress);
        }

        /**
         * Register the DfuProgress listener. Do this before starting the dfu service.
         *
         * @param context Caller Context.
         */
        public void registerDfuProgressListener(Context context) {
            innerRegisterDfuProgressListener(context);
        }

        /**
         * Unregister the DfuProgress listener.
         *
         * @param context Caller Context.
         */
        public void unregisterDfuProgressListener(Context context) {
            innerUnregisterDfuProgressListener(context);
        }


        /**
         * @return 回傳中控當中 記憶體所儲存的, Standalone Display MAC Address
         * */
        public String getStandaloneDisplayMacAddress() {
            return mBleManager.getStandaloneDisplayMacAddress();
        }

    }
    // ===== ===== =====   Characteristic Callback START  ===== ===== =====

    @Override
    public void onScaleFirmwareVersionChanged(BluetoothDevice device, String value) {
        mScaleBuildDateCached = value;
    }

    @Override
    public void onDisplayFirmwareVersionChanged(BluetoothDevice device, String value) {
        mDisplayBuildDateCached = value;
    }

    /**
     * Fills the incoming data with the cached name, battery level and both firmware dates before
     * broadcasting it. Unlike the connection broadcasts, EXTRA_DEVICE here is the callback's own
     * device argument.
     */
    @Override
    public void onJimmyInfoChanged(BluetoothDevice device, JimmyInfo data) {
        data.setDeviceName(mDeviceName);
        data.setBatteryLevel(mBatteryLevelCached);
        data.setDisplayFirmwareVersion(mDisplayBuildDateCached);
        data.setScaleFirmwareVersion(mScaleBuildDateCached);

        Intent intent = new Intent(BROADCAST_JIMMY_INFO);
        intent.putExtra(EXTRA_JIMMY_INFO, data);
        intent.putExtra(EXTRA_DEVICE, device);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Caching before broadcasting means later JimmyInfo broadcasts also carry this level.
     */
    @Override
    public void onBatteryLevelChanged(BluetoothDevice device, int value) {
        mBatteryLevelCached = value;
        onBatteryValueReceived(device, value);
    }

    /**
     * A name read from the device replaces the one given to connect. A scale upload later uses it
     * as the DFU display name.
     */
    @Override
    public void onDeviceNameChanged(BluetoothDevice device, String value) {
        mDeviceName = value;
    }

    /**
     * These cached addresses are the default targets for display and scale uploads in
     * innerDoUpload.
     */
    @Override
    public void onDisplayMacAddressRecevied(BluetoothDevice device, String macAddress) {
        Log.d(TAG, "onDisplayMacAddressRecevied: " + macAddress);
        mDisplayMacAddressCached = macAddress;
    }

    @Override
    public void onScaleMacAddressRecevied(BluetoothDevice device, String macAddress) {
        Log.d(TAG, "onScaleMacAddressRecevied: " + macAddress);
        mScaleMacAddressCached = macAddress;
    }

    // ===== ===== =====   Characteristic Callback END  ===== ===== =====

    /**
     * region DFU RELATIVE APIs
     * */

    protected void innerRegisterDfuProgressListener(Context context) {
        // The listener is registered against the given context, so unregistering must use a
        // matching context.
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
    }

    protected void innerUnregisterDfuProgressListener(Context context) {
        DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener);
    }

    /**
     * Stores the callback, resolves the target version, picks the zip resource, DFU name and
     * address for the chosen part, and then starts the DFU service. For example, with type
     * UPDATE_DISPLAY, a null updateDeviceAddress and an empty cached display MAC, the callback
     * gets onError with "update device address is null" and no DFU starts.
     */
    protected void innerDoUpload(String iotFwVersionCode, Context context, int type, BleUpdateCallBack callback , String updateDeviceAddress) {

        Log.d(TAG, "innerDoUpload: mDevice:" + type);

        // The callback is checked first because every later failure is reported through it.
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        mBleUpdateCallBack = callback;

        // Packet receipt notifications are used only below API 23. When they are used, the device
        // confirms every 12 packets.
        boolean packetsReceiptNotificationsEnabled = (Build.VERSION.SDK_INT < 23);
        boolean forceDfu = false;

        boolean keepBond = false;

        Uri firmwareUri;
        boolean enableUnsafeExperimentalButtonlessServiceInSecureDfu = true;

        // An unknown version code throws, even though the callback has already been stored.
        JimmyFmVerManager.ModelVersion dstModelVer = JimmyFmVerManager.getInstance().getByVersionCode(iotFwVersionCode);
        if (dstModelVer == null) {
            throw new IllegalArgumentException("New Firmware Version not found:" + iotFwVersionCode);
        }

        String dfuDisplayName;
        String deviceAddress;

        // Any type other than UPDATE_DISPLAY is treated as a scale update.
        if (type == UPDATE_DISPLAY) {
            // The zip is looked up by resource name in the app's raw folder, and its numeric id
            // becomes an android.resource URI.
            final int firmwareRawSource = context.getResources().getIdentifier(dstModelVer.getDisplay_zip(), "raw", context.getPackageName());
            firmwareUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + firmwareRawSource);
            // The display is given the name "disp" followed by its build; the scale keeps the
            // current device name.
            dfuDisplayName  = "disp" + dstModelVer.getDisplay_build();
            deviceAddress   = mDisplayMacAddressCached;
            OrangeLogger.debugFwUpdate("UPDATE DISPLAY MAC = " +  mDisplayMacAddressCached);
        } else {
            final int firmwareRawSource = context.getResources().getIdentifier(dstModelVer.getScale_zip(), "raw", context.getPackageName());
            firmwareUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + firmwareRawSource);
            dfuDisplayName  = this.mDeviceName;
            deviceAddress   = mScaleMacAddressCached;
            OrangeLogger.debugFwUpdate("UPDATE SCALE: " + this.mDeviceName + " MAC: " +  mScaleMacAddressCached);
        }

        // An explicit address takes priority over the cached one. An explicit empty string is not
        // replaced and leads to the error below.
        String targetDeviceAddress = updateDeviceAddress == null ? deviceAddress : updateDeviceAddress;

        if (targetDeviceAddress == null || targetDeviceAddress.isEmpty()) {
            OrangeLogger.debugFwUpdate("udpate_device_address is null = " + ((targetDeviceAddress == null )) + " , or is Empty =  " + (targetDeviceAddress != null && targetDeviceAddress.isEmpty()));
            mBleUpdateCallBack.onError(null, 0, 0, "update device address is null");
        } else {
            // The DFU library posts its own progress notification, which needs its channel on
            // Android 8.0 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                DfuServiceInitiator.createDfuNotificationChannel(getApplicationContext());

            final DfuServiceInitiator starter = new DfuServiceInitiator(targetDeviceAddress)
                    .setDeviceName(dfuDisplayName)
                    .setKeepBond(keepBond)
                    .setForceDfu(forceDfu)
                    .disableResume()
                    .setPacketsReceiptNotificationsEnabled(packetsReceiptNotificationsEnabled)
                    .setPacketsReceiptNotificationsValue(12)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(enableUnsafeExperimentalButtonlessServiceInSecureDfu);

            // The firmware comes from the URI, so no file path is given.
            starter.setZip(firmwareUri, null);

            // Runs the upload in JimmyDfuService. Progress comes back through listeners registered
            // with DfuServiceListenerHelper.
            starter.start(context, JimmyDfuService.class);
        }
    }

    // Service lifecycle methods

    /**
     * Called when the service has been created. This includes also binding from an Activity. Will not be called if service was already running (even if it was unbound).
     */
    protected void onServiceCreated() {
    }

    /**
     * Like the other hooks below, this is empty here and meant to be overridden by subclasses.
     */
    protected void onServiceStarted() {
    }

    protected void onRebind() {
    }

    protected void onUnbind() {
    }

    /**
     * Called from the adapter receiver on STATE_ON, and from onCreate when the adapter is already
     * on.
     */
    protected void onBluetoothEnabled() {
    }

    /**
     * Called for both STATE_TURNING_OFF and STATE_OFF, so it can run twice for a single shutdown.
     */
    protected void onBluetoothDisabled() {
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // if this service is killed when the app is inactive it should be restarted but without the last intent.
        return START_STICKY;
    }

    /**
     * Returning false keeps the service alive after a disconnect; overriding it to return true
     * makes onDeviceDisconnected call stopService.
     */
    protected boolean stopWhenDisconnected() {
        return false;
    }



    // endregion

}
