/*
 * Static helpers that report the device's connectivity through Android's ConnectivityManager. init
 * must run first with a non-null context to store the manager. Each query then calls the manager
 * again and refreshes the shared sm_netInfo, so results reflect the current active network rather
 * than the one cached at init. isOffLineLog_e combines the offline check with a log line naming
 * the caller.
 */
package tw.valsavo.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tw.valsavo.lib.log.OrangeLogger;

public class NetworkManager {

    /**
     * Null until init obtains the service; every query dereferences it, so all of them require
     * init to have run first.
     */
    private static ConnectivityManager sm_cm;
    private static NetworkInfo sm_netInfo;

    /**
     * Initializes the connectivity manager and caches the active network info.
     * @param context context used to obtain the connectivity service
     */
    public static void init(Context context){

        OrangeLogger.debugModule("Initializing NetworkManager.... ");

        if( context != null)
            sm_cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if( sm_cm != null ) {
            sm_netInfo = sm_cm.getActiveNetworkInfo();
            OrangeLogger.debugModule("Initializing NetworkManager.... OK.");
        }
        else {
            OrangeLogger.errorModule("Initializing NetworkManager failed.");
        }
    }

    public static boolean isConnected() {
        sm_netInfo = sm_cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, and no active network means
        // false.
        return sm_netInfo != null && sm_netInfo.isConnectedOrConnecting();
    }

    public static boolean isOffLine() {
        return !isConnected();
    }

    public static boolean isWifi() {
        sm_netInfo = sm_cm.getActiveNetworkInfo();
        return ( sm_netInfo != null && sm_netInfo.getType() == ConnectivityManager.TYPE_WIFI) ;
    }

    public static boolean isMobileNetWork() {
        sm_netInfo = sm_cm.getActiveNetworkInfo();
        return ( sm_netInfo != null && sm_netInfo.getType() == ConnectivityManager.TYPE_MOBILE) ;
    }

    public static void println_offLine_e(String callerName) {
        // The caller name is joined without a separator, so "Sync" logs "SyncNetwork connection
        // loss."
        OrangeLogger.debugModule("NetworkManager", callerName.concat("Network connection loss."));
    }

    public static boolean isOffLineLog_e(String callerName) {

        boolean flag = isOffLine();
        if (flag) {
            println_offLine_e(callerName);
        }
        return flag;
    }
}
