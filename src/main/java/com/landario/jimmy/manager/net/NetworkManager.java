/*
 * Reports the device's connectivity through static state that every caller shares. init stores a
 * Context, gets the ConnectivityManager from it and takes a first network snapshot. Each query
 * then re-reads the active network info before testing whether it is connected or whether it is
 * Wi-Fi or mobile. The query methods call sm_cm directly, so init must have run with a non-null
 * Context first. isOffLineLog_e pairs the offline test with a log line.
 */
package com.landario.jimmy.manager.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.library.android_common.util.LogUtil;

/**
 * NetworkManager is to manage network status including
 *   - Network connection
 *   - OffLine network status
 *   - Mobile network or Wi-Fi
 *
 */
public class NetworkManager {

    private static Context sm_ctx;

    private static ConnectivityManager sm_cm;
    /**
     * Last active-network snapshot. Each query overwrites it, so it reflects only the most recent
     * call.
     */
    private static NetworkInfo sm_netInfo;

    public static void init(Context context) {
        sm_ctx = context;

        // A null context leaves sm_cm unset, and the later queries then have no manager to call.
        if (sm_ctx != null)
            sm_cm = (ConnectivityManager) sm_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (sm_cm != null)
            sm_netInfo = sm_cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        // Re-read on every call, because connectivity can change after init; the snapshot from
        // init is not reused.
        sm_netInfo = sm_cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected. A link that is still
        // connecting counts as connected.
        return sm_netInfo != null && sm_netInfo.isConnectedOrConnecting();
    }

    public static boolean isOffLine() {
        return !isConnected();
    }

    public static boolean isWifi() {
        sm_netInfo = sm_cm.getActiveNetworkInfo();
        // Tests only the active network's type, so a Wi-Fi link that is not active reports false.
        return (sm_netInfo != null && sm_netInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileNetWork() {
        sm_netInfo = sm_cm.getActiveNetworkInfo();
        return (sm_netInfo != null && sm_netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }


    public static void println_offLine_e(String TAG) {
        // TAG is joined to the message with no separator, and the line is written at debug level
        // through LogUtil.d.
        LogUtil.d(NetworkManager.class, TAG + "Network connection loss.");
    }

    /**
     * Logs only when offline and returns the same result as isOffLine, so it can replace that call
     * inside a guard.
     */
    public static boolean isOffLineLog_e(String TAG) {
        boolean isOffLine = isOffLine();
        if (isOffLine) println_offLine_e(TAG);
        return isOffLine;
    }

}
