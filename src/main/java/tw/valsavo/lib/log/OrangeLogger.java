/*
 * Routes log messages to Android's Log under fixed channel tags, one per subsystem, with optional
 * bracketed tags prepended to the text. Most verbose, debug and warning methods are gated by
 * isDebugVersion, which returns false, so they log nothing. Error methods, the verbose API and
 * login methods, the thread-ID lifecycle methods, the pour methods and debugDatabase call Log
 * directly and always emit. The file path goes through logFile, which writes via FileUtil and
 * records the result in filePath, but it is gated the same way. apiErrorToast couples an error log
 * with a user-visible toast.
 */
package tw.valsavo.lib.log;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import tw.valsavo.lib.util.FileUtil;
import tw.valsavo.lib.util.StringUtil;

public class OrangeLogger {

    /**
     * Public and mutable, this name is passed to FileUtil.addLineToTextFile along with "log" on
     * each logFile call.
     */
    public static String logFileName = "valsavo.log";
    /**
     * Holds what addLineToTextFile returned on the latest logFile call; it stays null while
     * isDebugVersion returns false.
     */
    public static String filePath;

    /**
     * These strings are the Log tags, so filtering logcat by one of them isolates a subsystem; the
     * pour methods use their own literal tag.
     */
    private static final String CHANNEL_FLOW = "CHANNEL_FLOW";
    private static final String CHANNEL_THREAD = "CHANNEL_THREAD";
    private static final String CHANNEL_BLE = "CHANNEL_BLE";
    private static final String CHANNEL_ORANGE = "CHANNEL_ORANGE";
    private static final String CHANNEL_MODULE = "CHANNEL_MODULE";
    private static final String CHANNEL_API = "CHANNEL_API";
    private static final String CHANNEL_LOGIN = "CHANNEL_LOGIN";
    private static final String CHANNEL_DB = "CHANNEL_DB";
    private static final String CHANNEL_LIFECYCLE = "CHANNEL_LIFECYCLE";
    private static final String CHANNEL_UI = "CHANNEL_UI";
    private static final String CHANNEL_LANG = "CHANNEL_LANG";
    private static final String CHANNEL_FW_UPDATE = "CHANNEL_FW_UPDATE";


    /**
     * Like each isDebugVersion-gated method, this emits nothing, since the gate returns false.
     */
    public static void verboseFlow(String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_FLOW, log);
        }
    }

    public static void debugFlow(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_FLOW, log);
        }
    }

    public static void debugBle(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_BLE, log);
        }
    }

    /**
     * Tagged variants put no space after the bracket: debugBle("scan", "start") logs [scan]start,
     * while the module variants insert a space.
     */
    public static void debugBle(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_BLE, "[" + tag + "]" + log);
        }
    }

    /**
     * The file write sits inside the debug gate, so saveFile has no effect while the gate is off.
     */
    public static void debugBle(String log, boolean saveFile) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_BLE, log);
            if (saveFile)
                logFile(CHANNEL_BLE, log);
        }
    }

    public static void verboseBle(String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_BLE, log);
        }
    }

    public static void verboseBle(String log, boolean saveFile) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_BLE, log);
            if (saveFile)
                logFile(CHANNEL_BLE, log);
        }
    }

    public static void verboseBle(String tag, String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_BLE, "[" + tag + "]" + log);
        }
    }

    public static void warningBle(String tag, String log) {
        if (isDebugVersion()) {
            Log.w(CHANNEL_BLE, "[" + tag + "]" + log);
        }
    }

    /**
     * Error methods skip the gate and always reach Log.e.
     */
    public static void errorBle(String log) {
        Log.e(CHANNEL_BLE, log);
    }

    /**
     * Log.e always runs, but logFile is itself gated, so saveFile writes nothing while
     * isDebugVersion returns false.
     */
    public static void errorBle(String log, boolean saveFile) {
        Log.e(CHANNEL_BLE, log);
        if (saveFile)
            logFile(CHANNEL_BLE, log);
    }

    public static void errorBle(String tag, String log) {
        Log.e(CHANNEL_BLE, "[" + tag + "]" + log);
    }

    public static void debugLifecycle(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LIFECYCLE, log);
        }
    }

    /**
     * The Object overload wraps the short class name in angle brackets, and the Fragment and
     * activity overloads use square brackets.
     */
    public static void debugLifecycle(Object object, String message) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LIFECYCLE,
                    "<" + StringUtil.getLastClassName(object.getClass()) +
                            "> " + message);
        }
    }

    /**
     * This accepts only android.app.Fragment; an androidx Fragment resolves to the Object overload
     * instead.
     */
    public static void debugLifecycle(Fragment fragment, String message) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LIFECYCLE,
                    "[" + StringUtil.getLastClassName(fragment.getClass()) +
                            "] " + message);
        }
    }

    public static void debugLifecycle(AppCompatActivity activity, String message) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LIFECYCLE,
                    "[" + StringUtil.getLastClassName(activity.getClass()) +
                            "] " + message);
        }
    }

    /**
     * Ungated, this prints the full getClass() text, so a thread ID of 7 gives (class
     * x.MainActivity)7: message.
     */
    public static void debugLifecycle(AppCompatActivity activity, String message, int threadID) {
        Log.d(CHANNEL_LIFECYCLE,
                "(" + activity.getClass() + ")" + threadID + ": " + message);

    }
    public static void debugLifecycle(String className , String message, int threadID) {
        Log.d(CHANNEL_LIFECYCLE,
                "(" + className + ")" + threadID + ": " + message);

    }

    /**
     * Ungated, unlike the single-argument debugLifecycle, so it always emits (className) :
     * message.
     */
    public static void debugLifecycle(String className , String message) {
        Log.d(CHANNEL_LIFECYCLE,
                "(" + className + ") : " + message);
    }

    public static void debug(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_ORANGE, log);
        }
    }

    public static void v(String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_ORANGE, log);
        }
    }

    public static void err(String log) {
        Log.e(CHANNEL_ORANGE, log);
    }

    public static void verboseModule(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_MODULE, "[" + tag + "] " + log);
        }
    }

    public static void debugModule(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_MODULE, log);
        }
    }

    public static void debugModule(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_MODULE, "[" + tag + "] " + log);
        }
    }

    /**
     * Two tags are stacked, so ("BLE", "scan", "ok") logs [BLE][scan] ok.
     */
    public static void debugModule(String tag1, String tag2, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_MODULE, "[" + tag1 + "][" + tag2 + "] " + log);
        }
    }

    public static void warningModule(String log) {
        if (isDebugVersion()) {
            Log.w(CHANNEL_MODULE, log);
        }
    }

    public static void warningModule(String tag, String log) {
        if (isDebugVersion()) {
            Log.w(CHANNEL_MODULE, "[" + tag + "] " + log);
        }
    }

    public static void warningModule(String tag1, String tag2, String log) {
        if (isDebugVersion()) {
            Log.w(CHANNEL_MODULE, "[" + tag1 + "][" + tag2 + "] " + log);
        }
    }

    public static void errorModule(String log) {
        Log.e(CHANNEL_MODULE, log);
    }

    public static void errorModule(String tag, String log) {
        Log.e(CHANNEL_MODULE, "[" + tag + "]" + log);
    }

    /**
     * Both verboseApi overloads are ungated, so they emit regardless of build.
     */
    public static void verboseApi(String log) {
        Log.v(CHANNEL_API, log);
    }

    public static void verboseApi(String apiName, String log) {
        Log.v(CHANNEL_API, " [" + apiName + "] " + log);
    }

    public static void debugApi(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_API, log);
        }
    }

    /**
     * isRelease true bypasses the gate and always logs; false logs only when isDebugVersion
     * allows, which is never while it returns false.
     */
    public static void debugApi(String log, boolean isRelease) {
        if (isRelease) {
            Log.d(CHANNEL_API, log);
        } else {
            if (isDebugVersion()) {
                Log.d(CHANNEL_API, log);
            }
        }
    }

    public static void debugApi(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_API, "[" + tag + "]" + log);
        }
    }

    public static void errorApi(String log) {
        Log.e(CHANNEL_API, log);
    }

    public static void errorApi(String tag, String log) {
        Log.e(CHANNEL_API, "[" + tag + "]" + log);
    }

    /**
     * Logs the position, code and message through errorApi, then shows only hint and position in a
     * long toast: hint "Network error" at position 3 shows Network error(3). Toast.show needs a
     * thread with a Looper, normally the UI thread.
     */
    public static void apiErrorToast(Context context, String tag, int errorPosition,
                                     int errCode, String errMsg, String hint) {
        OrangeLogger.errorApi(tag, "(" + errorPosition + ")" + " errMsg= " + errMsg + ",errCode = " + errCode);
        Toast.makeText(context, hint + "(" + errorPosition + ")", Toast.LENGTH_LONG).show();
    }

    public static void debugUI(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_UI, log);
        }
    }

    public static void debugUI(AppCompatActivity activity, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_UI, "(" + activity.getClass() + ") " + log);
        }
    }

    public static void errorUI(String log) {
        Log.e(CHANNEL_UI, log);
    }

    /**
     * Both errorUI overloads taking an object log at debug level on CHANNEL_UI with the short
     * class name in square brackets.
     */
    public static void errorUI(Fragment activity, String log) {
        Log.d(CHANNEL_UI,
                "[" + StringUtil.getLastClassName(activity.getClass()) + "] " + log);
    }

    public static void errorUI(Object object, String log) {
        Log.d(CHANNEL_UI,
                "[" + StringUtil.getLastClassName(object.getClass()) + "] " + log);
    }

    /**
     * Ungated, unlike the debugLogin overloads.
     */
    public static void verboseLogin(String log) {
        Log.v(CHANNEL_LOGIN, log);
    }

    public static void debugLogin(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LOGIN, log);
        }
    }

    public static void debugLogin(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LOGIN, "[" + tag + "]" + log);
        }
    }

    public static void errorLogin(String log) {
        Log.e(CHANNEL_LOGIN, log);
    }

    public static void errorLogin(String tag, String log) {
        Log.e(CHANNEL_LOGIN, "[" + tag + "]" + log);
    }

    public static void debugDB(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_DB, log);
        }
    }

    public static void debugDB(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_DB, "[" + tag + "]" + log);
        }
    }
    /**
     * field is inserted in parentheses after the tag, so ("Users", "name", "=bob") logs
     * [Users](name)=bob.
     */
    public static void debugDB(String tag, String field, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_DB, "[" + tag + "](" + field + ")" + log);
        }
    }

    public static void errDB(String log) {
        Log.e(CHANNEL_DB, log);
    }

    public static void errDB(String tag, String log) {
        Log.e(CHANNEL_DB, "[" + tag + "]" + log);
    }


    public static void vbDB(String tag, String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_DB, "[" + tag + "]" + log);
        }
    }

    public static void vbDB(String tag, String field , String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_DB, "[" + tag + "](" + field + ")" + log);
        }
    }

    /**
     * Appends one line per call, and the returned path replaces filePath each time.
     */
    public static void logFile(String log){
        if (isDebugVersion()) {
            filePath = FileUtil.addLineToTextFile("log",
                    logFileName, log);
        }
    }

    /**
     * Locale.getDefault() formats the text as "[tag] log", with a space after the bracket, unlike
     * the Log tag variants.
     */
    public static void logFile(String tag, String log){
        if (isDebugVersion()) {
            filePath = FileUtil.addLineToTextFile("log",
                    logFileName, String.format(Locale.getDefault(),"[%s] %s",tag, log));
        }
    }


    public static void debugThread(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_THREAD, log);
        }
    }

    public static void verboseThread(String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_THREAD, log);
        }
    }

    public static void verboseThread(String tag, String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_THREAD, "[" + tag + "]" + log);
        }
    }

    /**
     * The int and long overloads let callers pass numbers directly, and ("count", 42) logs [count]
     * 42.
     */
    public static void verboseThread(String tag, int log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_THREAD, "[" + tag + "] " + log);
        }
    }
    public static void verboseThread(String tag, long log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_THREAD, "[" + tag + "] " + log);
        }
    }

    public static void errorThread(String log) {
        Log.e(CHANNEL_THREAD, log);
    }

    public static void debugLang(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LANG, log);
        }
    }

    public static void debugLang(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_LANG, "[" + tag + "]" + log);
        }
    }


    public static void verboseLang(String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_LANG, log);
        }
    }

    public static void verboseLang(String tag, String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_LANG, "[" + tag + "]" + log);
        }
    }

    public static void verboseLang(String tag, int log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_LANG, "[" + tag + "] " + log);
        }
    }

    public static void verboseLang(String tag, long log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_LANG, "[" + tag + "] " + log);
        }
    }

    public static void errorLang(String log) {
        Log.e(CHANNEL_LANG, log);
    }

    public static void debugFwUpdate(String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_FW_UPDATE, log);
        }
    }

    public static void debugFwUpdate(String tag, String log) {
        if (isDebugVersion()) {
            Log.d(CHANNEL_FW_UPDATE, "[" + tag + "]" + log);
        }
    }

    public static void verboseFwUpdate(String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_FW_UPDATE, log);
        }
    }

    public static void verboseFwUpdate(String tag, String log) {
        if (isDebugVersion()) {
            Log.v(CHANNEL_FW_UPDATE, "[" + tag + "]" + log);
        }
    }

    public static void errorFwUpdate(String log) {
        Log.e(CHANNEL_FW_UPDATE, log);
    }

    public static void errorFwUpdate(String tag, String log) {
        Log.e(CHANNEL_FW_UPDATE, "[" + tag + "]" + log);
    }

    /**
     * The three pour methods use the literal tag CHANNEL_POUR and are ungated.
     */
    public static void debugPour(String message) {
        Log.d("CHANNEL_POUR", message);
    }

    public static void errorPour(String message) {
        Log.e("CHANNEL_POUR", message);
    }

    public static void debugPour(String tag, String message) {
        Log.d("CHANNEL_POUR", tag+" "+message);
    }

    /**
     * Ungated, unlike debugDB, though both use CHANNEL_DB.
     */
    public static void debugDatabase(String message) {
        Log.d(CHANNEL_DB, message);
    }


    /**
     * The gate for every verbose, debug and warning method above, and for file logging, always
     * returns false, so those calls never emit.
     */
    private static boolean isDebugVersion() {
        return false;
    }
}
