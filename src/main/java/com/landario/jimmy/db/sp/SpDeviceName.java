/*
 * Keeps a display name for each device, keyed by its MAC address, in a private preference file;
 * init has to run before put or get.
 */
package com.landario.jimmy.db.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SpDeviceName {
    private static final String JIMMY_DEVICE_NAME = "=JIMMY_DEVICE_NAME=";
    private static final String MAC_ADDRESS = "MAC_ADDRESS";
    private static SharedPreferences sm_sp;
    private static SharedPreferences.Editor sm_editor;

    public static void init(Context ctx) {
        sm_sp = ctx.getSharedPreferences(JIMMY_DEVICE_NAME, Context.MODE_PRIVATE);
        sm_editor = sm_sp.edit();
    }


    public static void put(String deviceName, String macAddress){
        // The key is the fixed prefix joined to the address, so "AA:BB" gives the key
        // "MAC_ADDRESSAA:BB"; a null macAddress makes concat throw NullPointerException.
        sm_editor.putString(MAC_ADDRESS.concat(macAddress), deviceName);
        sm_editor.commit();
    }

    public static String get(String macAddress){
        // Unknown devices get the name "LANDARIO_JIMMY".
        return sm_sp.getString(MAC_ADDRESS.concat(macAddress), "LANDARIO_JIMMY");
    }
}
