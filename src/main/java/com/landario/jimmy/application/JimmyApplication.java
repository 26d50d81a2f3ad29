/*
 * Starts the app: when the process is created it keeps the application context in a static field
 * and passes it to the database, preferences, network, toast, location, firmware-version, record
 * and phone helpers in a fixed order. It also holds a process-wide flag, set and read through
 * static methods, that tells screens whether the home activity must be rebuilt.
 */
package com.landario.jimmy.application;

import android.app.Application;
import android.content.Context;

import com.landario.jimmy.ble.JimmyFmVerManager;
import com.landario.jimmy.db.RecordManager;
import com.landario.jimmy.db.sp.SpManager;
import com.landario.jimmy.db.sql.JimmySQLHelper;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.manager.PhoneManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.library.android_common.util.ToastUtil;

import tw.valsavo.lib.log.OrangeLogger;

public class JimmyApplication extends Application
{
    /**
     * Null until onCreate runs, so any code that reads it before application creation gets null.
     */
    public static Context sm_ctx = null;

    // 是否須重新建立Home Activity
    private static boolean shouldRecreateHomeActivity = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sm_ctx = getApplicationContext();
        JimmySQLHelper.init(sm_ctx);
        SpManager.init(sm_ctx);
        NetworkManager.init(sm_ctx);
        ToastUtil.init(sm_ctx);
        LocationTrackerManager.init(sm_ctx);
        new JimmyFmVerManager().init(sm_ctx);
        new RecordManager().init(sm_ctx);
        PhoneManager.init(sm_ctx);
    }

    public static void setShouldRecreateHome(boolean recreate)
    {
        OrangeLogger.debug("shouldRecreateHomeActivity = "+recreate);
        // Static, so the value lasts only as long as the process and resets to false on a fresh
        // start.
        shouldRecreateHomeActivity = recreate;
    }

    public static boolean shouldRecreateHome() {
        return shouldRecreateHomeActivity;
    }
}
