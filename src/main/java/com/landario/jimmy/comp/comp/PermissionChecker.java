/*
 * Static permission checks that compare ContextCompat.checkSelfPermission with PERMISSION_GRANTED
 * for storage writing and camera.
 */
package com.landario.jimmy.comp.comp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import tw.valsavo.lib.ble.ValsavoBleService;

public class PermissionChecker {
    public static final int REQUEST_BLE_CODE = 1001;
    public static final int REQUEST_EXTERNAL_STORAGE = 1002;
    public static final int REQUEST_CAMERA = 1003;

    public static Context sm_ctx;

    public static boolean hasStroagePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes entirely from ValsavoBleService.hasBlePermission; this class checks no
     * location permission itself.
     */
    public static boolean hasLocationPermission(Context context) {
        return ValsavoBleService.hasBlePermission(context);
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
