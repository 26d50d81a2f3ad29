/*
 * Initializes the four preference stores with one context; call it once before any of their
 * methods, since each store works through the static fields set here.
 */
package com.landario.jimmy.db.sp;

import android.content.Context;

public class SpManager {
    public static void init(Context context) {
        SpDeviceName.init(context);
        SpAccount.init(context);
        SpCurrentLanguage.init(context);
        SpJimmyConnectRecord.init(context);
    }

}
