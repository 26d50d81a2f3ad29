/*
 * Wraps one scanned scale: its Bluetooth device, scan result, advertisement bytes, creation time
 * and an optional name override. It makes the whole bundle Parcelable so it can pass between
 * Android components. createJimmyDevices turns a scan list into these wrappers and keeps only
 * named scale units. The password flag lives at byte 9 of the record and can be read or rewritten
 * in place, and getName prefers the override when one is set.
 */
package com.landario.jimmy.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.library.android_common.component.common.lst.StrLst;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class JimmyDevice implements Parcelable
{
    private BluetoothDevice m_device;
    private ScanResult m_scanResult;
    private byte[] m_scanRecord;
    /**
     * Each constructor sets this again; the Parcel constructor restores the stored value, so the
     * original creation time survives parcelling.
     */
    private long m_createdTimeMillis = System.currentTimeMillis();
    /**
     * Empty means no override, and getName then falls back to the device's own name.
     */
    private String m_updatedTmpName = "";


    public JimmyDevice(
            BluetoothDevice device,
            ScanResult scanResult)
    {
        m_createdTimeMillis = System.currentTimeMillis();
        m_updatedTmpName = "";
        // A null argument leaves its fields null. havePassword copes with that, but getMacAddress,
        // getName, getUuids and status need a device.
        if (device != null) {
            this.m_device = device;
        }
        if (scanResult != null) {
            this.m_scanResult = scanResult;
            this.m_scanRecord = scanResult.getScanRecord().getBytes();
        }

        LogUtil.d(JimmyDevice.class, " [PARCELABLE_MAKER]  JimmyDevice(BluetoothDevice, ScanResult)");
    }

    protected JimmyDevice(Parcel in)
    {
        // Reads must follow writeToParcel's order exactly: time, device, record, result, name.
        // Changing the order on one side misreads every field after that point.
        m_createdTimeMillis = in.readLong();
        m_device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        m_scanRecord = in.createByteArray();
        m_scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        m_updatedTmpName = in.readString();

        LogUtil.d(JimmyDevice.class, " [PARCELABLE_MAKER]  JimmyDevice(Parcel)");
    }

    public static final Creator<JimmyDevice> CREATOR = new Creator<JimmyDevice>()
    {
        @Override
        public JimmyDevice createFromParcel(Parcel in)
        {
            return new JimmyDevice(in);
        }

        @Override
        public JimmyDevice[] newArray(int size)
        {
            return new JimmyDevice[size];
        }
    };

    public static ArrayList<JimmyDevice> createJimmyDevices(List<ScanResult> scanResult)
    {
        ArrayList<JimmyDevice> jimmyDevices = new ArrayList<JimmyDevice>();

        Iterator<ScanResult> scanResultLst = scanResult.iterator();
        while (scanResultLst.hasNext()) {
            ScanResult result = scanResultLst.next();
            BluetoothDevice device = result.getDevice();
            // Drops devices with no name and any whose address fails the scale-only parity check,
            // so display units and unrelated devices are never wrapped.
            if (device == null || device.getName() == null
                    || !BLEUtil.isJimmyScaleDevice(result, BLEUtil.JIMMY_FILTER_MODE.SCALE_ONLY)) {
                continue;
            }
            jimmyDevices.add(new JimmyDevice(device, result));
        }

        return jimmyDevices;
    }

    public boolean havePassword()
    {
        if (m_scanRecord == null) {
            return false;
        }

        // No length check here, unlike updateDevicePasswordStatus, so a non-null record must have
        // at least ten bytes.
        return m_scanRecord[9] == 1;
    }

    public void updateDevicePasswordStatus(boolean havePassword)
    {
        if (m_scanRecord == null) {
            return;
        }

        // A record too short to hold byte 9 is left unchanged, and the flag stays as it was.
        if (m_scanRecord.length < 10) {
            return;
        }

        if (havePassword) {
            m_scanRecord[9] = 1;
        }
        else {
            m_scanRecord[9] = 0;
        }

    }

    public void updateDeviceName(String deviceName)
    {
        m_updatedTmpName = deviceName;
    }

    public BluetoothDevice getBluetoothDevice()
    {
        return m_device;
    }

    // 對應 掃描到的 device Mac Address
    public String getMacAddress()
    {
        return m_device.getAddress();
    }

    public String getName()
    {
        // With no override the system name is returned. After updateDeviceName("Kitchen") the
        // result is "Kitchen", and updateDeviceName("") brings back the system name.
        return m_updatedTmpName.equals("") == true ? m_device.getName() : m_updatedTmpName;
    }

    public ParcelUuid[] getUuids()
    {
        return m_device.getUuids();
    }

    public String status()
    {
        return " Name = " + getName() + " , Mac Address = " + m_device.getAddress() + " , have password = " + havePassword();
    }

    public long getCreateTimeMillis()
    {
        return m_createdTimeMillis;
    }

    public void println_d(String ... captions)
    {
        // The captions are joined with " ,  ", and the status text is appended right after the
        // last caption with no separator.
        LogUtil.d(JimmyDevice.class, StrLst.of(captions).toString(" ,  ").concat(status()));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        LogUtil.d(JimmyDevice.class, " [PARCELABLE_MAKER]  writeToParcel()");

        // 寫入順序須與 JimmyDevice(Parcel) 讀取順序一致
        dest.writeLong(m_createdTimeMillis);
        dest.writeParcelable(m_device, 0);
        dest.writeByteArray(m_scanRecord);
        dest.writeParcelable(m_scanResult, 1);
        dest.writeString(m_updatedTmpName);
    }
}
