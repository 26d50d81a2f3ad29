package tw.valsavo.lib.ble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Runtime permissions needed to scan for and connect to BLE devices.
 */
public class ValsavoBleService {

    /**
     * True when fine and coarse location are granted and, on API 31 and later, Bluetooth scan and
     * connect too.
     */
    public static boolean hasBlePermission(Context context) {
        String[] permissions;
        // API 31 (Android 12) added BLUETOOTH_SCAN and BLUETOOTH_CONNECT as runtime permissions.
        // Older versions only need location for scanning.
        if (Build.VERSION.SDK_INT >= 31) {
            permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
            };
        } else {
            permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        }
        // Returns false at the first permission not granted, so the order of the array does not
        // change the result.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the request returned results and every one is granted; a cancelled request gives
     * an empty array, which counts as denied.
     */
    public static boolean blePermissionGranted(int[] grantResults) {
        // Null counts as denied, the same as the empty array of a cancelled request.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
