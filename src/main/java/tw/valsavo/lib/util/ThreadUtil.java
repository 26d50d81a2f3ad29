package tw.valsavo.lib.util;

import android.os.Looper;

import tw.valsavo.lib.log.OrangeLogger;

public class ThreadUtil {

    public static void sleep(long millis, String tag) {
        try {
            OrangeLogger.verboseThread(tag, "sleep:" + millis);
            // An interrupt is swallowed here and the interrupted flag is not restored, so callers
            // cannot see it.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Current thread is UI thread or not
     *
     * @return true when current thread is UI thread
     */
    public static boolean isUiThread() {
        // On a thread without a Looper, myLooper is null, so this returns false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
