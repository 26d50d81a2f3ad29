package com.library.android_common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts through the application context given to init(); show() may be called from any
 * thread, the toast is posted to the main looper.
 */
public class ToastUtil {
    private static Context sm_ctx;

    public static void init(Context ctx) {
        // Only the application context is kept, so no Activity is held by this static field.
        sm_ctx = ctx.getApplicationContext();
    }

    /**
     * Does nothing before init().
     */
    public static void show(final String msg) {
        if (sm_ctx == null) {
            return;
        }
        // A Handler on the main looper lets worker threads call show(), since a toast has to be
        // made on a thread with a Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sm_ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
