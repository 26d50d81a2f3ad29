/*
 * App-wide static helpers that rely on init storing the application context, which MemoryUtil and
 * the local broadcast wrappers read. init loads the settings file, logs device and locale details,
 * creates the TranslateDB singleton and names the log file. The rest are standalone helpers:
 * byte-to-hex text, Celsius and Fahrenheit conversion, a toast shown on the UI thread through
 * shared static fields, and send, register and unregister calls over LocalBroadcastManager.
 */
package tw.valsavo.lib.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import tw.valsavo.lib.data.database.TranslateDB;
import tw.valsavo.lib.log.OrangeLogger;

public class ValsavoUtil {

    static public void init(Activity activity){
        OrangeLogger.debugModule("ValsavoUtil init");

        // Must be set before readFileSettting below, which reads its cache folder through this
        // context.
        applicationContext = activity.getApplicationContext();

        if( applicationContext == null ){
            OrangeLogger.errorModule("ValsavoUtil init failed.");
        }

        // load the settings stored in the setting file
        MemoryUtil.readFileSettting();

        printHardwareInfo( activity );
        printSystemInfo( activity );

        TranslateDB.singleton = new TranslateDB(activity);

        // Millisecond timestamp keeps each run's log file separate, e.g. "valsavo1700000000000.log".
        OrangeLogger.logFileName = String.format(Locale.getDefault(), "valsavo%d.log", System.currentTimeMillis());
    }




    /**
     * Null until init runs; the other getters log an error or return defaults while it is null.
     */
    private static Context applicationContext = null;

    static public Context getApplicationContext(){
        return applicationContext;
    }


    static public String bytesToHex(byte[] bytes) {
        String hex = "";
        for(int i=0; i<bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each
            // byte yields exactly two digits; byte 0x0A gives 266, which is "10a" in hex, then
            // "0a".
            hex += Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return hex;
    }

    //temperature
    static public int tempCtoF(int c, boolean isDecimal) {
        float c2 = c;
        if (isDecimal) {
            c2 = c/10f;
        }

        float f = 9*c2/5+32;

        if (isDecimal) {
            f = f*10;
            return Math.round(f);
        } else {
            return Math.round(f);
        }

    }
    static public int tempFtoC(int f, boolean isDecimal) {
        float f2 = f;
        if (isDecimal) {
            f2 = f/10f;
        }

        // The cast makes the whole expression float math; with isDecimal, 779 becomes 77.9 °F,
        // which is 25.5 °C, returned as 255.
        float c = (float)5*(f2-32)/9;

        if (isDecimal) {
            c = c*10;
            return Math.round(c);
        } else {
            return Math.round(c);
        }
    }



    static public void printHardwareInfo( Context context ){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Dividing pixels by density gives dp; 1080 pixels at density 2.75 is about 392.7 dp.
        float dpHeight = metrics.heightPixels / metrics.density;
        float dpWidth = metrics.widthPixels / metrics.density;

        OrangeLogger.debugModule("Hardware Info", "Model : " + getDeviceName());
        OrangeLogger.debugModule("Hardware Info", "density  : " + metrics.density);
        OrangeLogger.debugModule("Hardware Info", "dpHeight : " + dpHeight);
        OrangeLogger.debugModule("Hardware Info", "dpWidth  : " + dpWidth);

        OrangeLogger.logFile("Hardware Info", "Model : " + getDeviceName());
        OrangeLogger.logFile("Hardware Info", "density  : " + metrics.density);
        OrangeLogger.logFile("Hardware Info", "dpHeight : " + dpHeight);
        OrangeLogger.logFile("Hardware Info", "dpWidth  : " + dpWidth);
    }


    static public void printSystemInfo( Context context ) {

        // The first entry of getLocales is the user's preferred locale; getLocales requires API
        // level 24 or higher.
        Locale currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        String currentLanguage = currentLocale.getDisplayName();



        OrangeLogger.debugModule("System Info", "locale  : " + currentLocale.toLanguageTag());
        OrangeLogger.debugModule("System Info", "locale.getDisplayName  : " + currentLanguage );

        OrangeLogger.logFile("System Info", "locale  : " + currentLocale.toLanguageTag());
        OrangeLogger.logFile("System Info", "locale.getDisplayName  : " + currentLanguage );
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already starts with the manufacturer, only the model is returned,
        // upper-cased; otherwise the upper-cased manufacturer is joined to the unchanged model by
        // a space.
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }


    static Toast toastMessage = null;
    static AppCompatActivity toastActivity = null;
    static String toastMsg = null;
    /**
     * Reads the static fields when it runs, so it shows the most recent message and activity set
     * before it ran; it cancels any toast still on screen so only one is shown.
     */
    final static Runnable runnableToast = new Runnable() {//SHOW AS TOASTS
        public void run() {
            if (toastActivity != null) {
                if (toastMessage != null) {
                    toastMessage.cancel();
                    toastMessage = null;
                }
                toastMessage = Toast.makeText(toastActivity, toastMsg, Toast.LENGTH_LONG);
                toastMessage.show();
            }
        }
    };

    /**
     * The fields are set first and the runnable is posted to the UI thread, so this may be called
     * from any thread.
     */
    static public void makeUiToast(AppCompatActivity activity, String message){
        toastMsg = message;
        toastActivity = activity;
        activity.runOnUiThread( runnableToast );
    }

    static public LocalBroadcastManager getLocalBroadcastManager(){
        if( applicationContext != null ){
            return LocalBroadcastManager.getInstance(applicationContext);
        } else {
            OrangeLogger.errorModule("ERROR: getLocalBroadcastManager null. Possible ValsavoUtil not initialized.");
        }
        // Callers get null when init has not run and must check for it, as the three helpers below
        // do.
        return null;
    }

    static public void registerReceiver( BroadcastReceiver receiver, String channel ){
        if( getLocalBroadcastManager() == null ){
            OrangeLogger.errorModule("ERROR: getLocalBroadcastManager null. Possible ValsavoUtil not initialized.");
        } else {
            // The channel string is the intent action the filter matches, so this receiver gets
            // only broadcasts sent to the same channel name.
            getLocalBroadcastManager().registerReceiver(receiver, new IntentFilter( channel ));
        }
    }

    static public void unregisterReceiver( BroadcastReceiver receiver ){
        if( getLocalBroadcastManager() == null ){
            OrangeLogger.errorModule("ERROR: getLocalBroadcastManager null. Possible ValsavoUtil not initialized.");
        }else {
            getLocalBroadcastManager().unregisterReceiver(receiver);
        }
    }


    static public void broadcast( String targetChannelName, String key, String payload ){
        if( getLocalBroadcastManager() == null ){
            OrangeLogger.errorModule("ERROR: getLocalBroadcastManager null. Possible ValsavoUtil not initialized.");
        } else {
            OrangeLogger.verboseModule("broadcast", "sending message: " + targetChannelName + "> [" + key + "] " + payload);
            // The channel name becomes the intent action and the payload travels as a String extra
            // under key, so receivers read it with that same key.
            Intent intent = new Intent(targetChannelName);
            intent.putExtra(key, payload);
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

}
