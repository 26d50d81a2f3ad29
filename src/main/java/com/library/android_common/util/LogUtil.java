package com.library.android_common.util;

import android.util.Log;

/**
 * Logcat wrapper tagged with the caller's simple class name. Needs no context, so it works before
 * the Application is created.
 */
public class LogUtil {

    public static void d(Class<?> cls, String msg) {
        // The tag is the simple class name. An anonymous class has an empty simple name and so
        // gets an empty tag.
        Log.d(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    /**
     * Logs only when the condition holds and returns the condition, for use as
     * {@code if (LogUtil.Check.e(x == null, Foo.class, "x is null")) return;}.
     */
    public static class Check {

        public static boolean d(boolean condition, Class<?> cls, String msg) {
            if (condition) {
                LogUtil.d(cls, msg);
            }
            // The condition is returned unchanged, so a call can stand in an if and log and branch
            // in one step.
            return condition;
        }

        public static boolean e(boolean condition, Class<?> cls, String msg) {
            if (condition) {
                LogUtil.e(cls, msg);
            }
            return condition;
        }
    }
}
