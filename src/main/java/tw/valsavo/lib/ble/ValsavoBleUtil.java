/*
 * Debug helpers for the BLE code. One writes a permission-request result line by line through
 * OrangeLogger.debugBle, and the other turns a GATT connection state into a readable name.
 */
package tw.valsavo.lib.ble;

import android.bluetooth.BluetoothGatt;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * BLE utility
 */
public class ValsavoBleUtil {

    public static void debugRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        OrangeLogger.debugBle("******* onRequestPermissionsResult **********");
        OrangeLogger.debugBle("   requestCode = " + requestCode);
        OrangeLogger.debugBle("   permissions : ");
        // A null permissions or grantResults array throws a NullPointerException here, because the
        // for-each loop reads its length.
        for (String permission : permissions) {
            OrangeLogger.debugBle("      " + permission);
        }

        OrangeLogger.debugBle("   grantResults : ");
        for (int result : grantResults) {
            OrangeLogger.debugBle("      " + result);
        }
    }


    public static String getBleStateCode(final int state) {
        switch (state) {
            case BluetoothGatt.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";

            case BluetoothGatt.STATE_CONNECTING:
                return "STATE_CONNECTING";

            case BluetoothGatt.STATE_CONNECTED:
                return "STATE_CONNECTED";

            case BluetoothGatt.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";

            // Any value outside the four BluetoothGatt states still returns a string, with the raw
            // number appended, so callers never get null.
            default:
                return " Unknown State code, state = " + state;
        }
    }

}
