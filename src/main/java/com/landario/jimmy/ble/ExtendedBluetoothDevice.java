package com.landario.jimmy.ble;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A scanned device as BLEUtil's filter sees it: the MAC address of the scan result.
 */
public class ExtendedBluetoothDevice
{
    /**
     * Set once from the scan result's device, so this object always names the same device.
     */
    public final String address;

    public ExtendedBluetoothDevice(ScanResult scanResult)
    {
        address = scanResult.getDevice().getAddress();
    }
}
