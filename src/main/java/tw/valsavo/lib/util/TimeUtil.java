/*
 * Measures elapsed wall-clock time and formats seconds as minutes and seconds. markStartTime
 * stores a start per name in a shared static Hashtable that printTimeElasted(String, ...) later
 * reads, so it must first be called with the same name, or unboxing the missing entry throws
 * NullPointerException; a null name stores the start in ts instead.
 */
package tw.valsavo.lib.util;

import java.util.Hashtable;
import java.util.Locale;

import tw.valsavo.lib.log.OrangeLogger;

public class TimeUtil {
    private final static Hashtable hashtable = new Hashtable();

    public static void printTimeElasted(long ts) {
        long exec_ts = System.currentTimeMillis() - ts;
        OrangeLogger.debugModule(String.format(Locale.getDefault(), "Time elasted: %d.%d s", exec_ts / 1000, exec_ts % 1000));
    }

    static long ts;

    public static void markStartTime(String threadName) {
        if (threadName != null) {
            long l = System.currentTimeMillis();
            hashtable.put(threadName, l);
        } else {
            ts = System.currentTimeMillis();
        }
    }

    /**
     * Only the first msg element is logged; any further ones are ignored.
     */
    public static void printTimeElasted(String threadName, String... msg) {
        long start = (long) hashtable.get(threadName);
        long exec_ts = System.currentTimeMillis() - start;
        if (msg.length > 0) {
            OrangeLogger.debugModule(String.format(Locale.getDefault(), "[" + threadName + "](%s) Time elasted: %d.%d s", msg[0], exec_ts / 1000, exec_ts % 1000));
        } else {
            OrangeLogger.debugModule(String.format(Locale.getDefault(), "[" + threadName + "] Time elasted: %d.%d s", exec_ts / 1000, exec_ts % 1000));
        }

    }

    //seconds to mm:ss
    public static String secondsToMS(int seconds) {
        // Hours are dropped from the output: 3725 gives min 2, sec 5 and "02:05".
        int sec = seconds % 60;
        int min = (( seconds -sec) / 60) % 60;
        int hour = (seconds-sec-(min*60))/3600;

        return String.format(Locale.getDefault(),"%02d:%02d", min, sec);
    }
}
