/*
 * Decides from a scan result whether a device belongs to the scale family and, when asked, whether
 * it is the scale unit or the display unit. It also reads the password flag from the raw
 * advertisement bytes and logs a device together with a UUID derived from its scan record.
 */
package com.landario.jimmy.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.os.ParcelUuid;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.LogUtil;

import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BLEUtil {
    private static String JIMMY_MAC_HEADER = BLEJimmyGattAttributes.JIMMY_MAC_ADDRESS_HEAD + ":B";

    public enum JIMMY_FILTER_MODE
    {
        NONE, SCALE_ONLY, DISPLAY_ONLY
    }
    
    public static boolean isJimmyScaleDevice(ScanResult scanResult, JIMMY_FILTER_MODE scale_mode)
    {
        ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(scanResult);
        // Index 16 is the last hex digit of a 17-character "XX:XX:XX:XX:XX:XX" address. Letters
        // get +1 so that parity follows the hex value: '8' is 56, which is even, and 'B' is 66,
        // which becomes 67, odd, matching hex B = 11. An address shorter than 17 characters throws
        // here, before the prefix check runs.
        int macAddressLastCharInt = device.address.codePointAt(16) > 57 ? (device.address.codePointAt(16)+1):device.address.codePointAt(16);
        if (!device.address.substring(0, JIMMY_MAC_HEADER.length()).equals(JIMMY_MAC_HEADER)) {
            return false; // 過濾 MAC Address 開頭不符的裝置
        }

        switch (scale_mode) {
            case SCALE_ONLY: // scale BLE MAC Address 最後一個 char 會是偶數
                if (macAddressLastCharInt % 2 == 1) {
                    return false;
                }
                break;
            case DISPLAY_ONLY: // Display BLE MAC Address 最後一個 char 會是單數
                if (macAddressLastCharInt % 2 == 0) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    public static boolean hasPassword(ScanResult scanResult)
    {
        // Byte 9 of the raw advertisement holds the password flag, so the record must have at
        // least ten bytes.
        return scanResult.getScanRecord().getBytes()[9] == 1;
    }

    public static void println_record(
            final BluetoothDevice bluetoothDevice,
            final byte[] scanRecord)
    {
        final String deviceName = bluetoothDevice.getName();
        final String macAddress = bluetoothDevice.getAddress();


        // nameUUIDFromBytes hashes the whole record into one name-based UUID, so the single UUID
        // logged below is that hash, not a service UUID parsed from the advertisement.
        AdvertiseData advertiseData = new AdvertiseData
                .Builder()
                .addServiceUuid(ParcelUuid.fromString(UUID.nameUUIDFromBytes(scanRecord).toString()))
                .build();

        Lst<ParcelUuid> uuidLst = Lst.of(advertiseData.getServiceUuids());
        uuidLst.forEach(
                new Lst.IConsumer<ParcelUuid>() {
                    @Override
                    public void runEach(int index, ParcelUuid item)
                    {
                        String uuid = item.getUuid().toString();
                        LogUtil.d(BLEUtil.class, " Device = " + deviceName + " , Mac Address = " + macAddress + " UUID = " + uuid);
                    }
                });

    }
    
}
