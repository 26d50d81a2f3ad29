/*
 * Changes how opaque an Activity's whole window is. Each method reads the window's current
 * attributes, sets only alpha, and writes them back with setAttributes, so the other window
 * settings are kept. An alpha of 1 is fully opaque and 0 is fully transparent.
 */
package com.library.android_common.component.view;

import android.app.Activity;
import android.view.WindowManager;

public class AlphaBackground {

    public static void half(Activity act) {
        WindowManager.LayoutParams layoutParams = act.getWindow().getAttributes();
        layoutParams.alpha = (float) 0.5;
        act.getWindow().setAttributes(layoutParams);
    }

    public static void normal(Activity act) {
        WindowManager.LayoutParams layoutParams = act.getWindow().getAttributes();
        layoutParams.alpha = (float) 1;
        act.getWindow().setAttributes(layoutParams);
    }

    public static void custom(Activity act, float alpha) {
        WindowManager.LayoutParams layoutParams = act.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        act.getWindow().setAttributes(layoutParams);
    }
}
