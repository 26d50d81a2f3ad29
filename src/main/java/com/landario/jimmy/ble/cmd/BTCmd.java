/*
 * Describes one Bluetooth operation as a Type plus, for writes, its payload. The byte[]
 * constructor makes a WRITE carrying data, the String constructor a WRITE_UPDATE_DEVICE_NAME
 * carrying the new name, and the Type constructor any other kind with an empty payload. Callers
 * branch on the is... predicates or type(). isEqual compares only types, so two writes with
 * different payloads count as equal.
 */
package com.landario.jimmy.ble.cmd;

import com.library.android_common.component.date.hms.MS;

public class BTCmd {
    public enum Type {
        EMPTY               ("EMPTY"),
        WRITE               ("W1"),
        WRITE_UPDATE_DEVICE_NAME    ("W2"),
        NOTIFY_INFO         ("N1"),
        NOTIFY_BATTERY      ("N2"),
        READ_DISPLAY_FIRMWARE       ("R1"),
        READ_SCALE_FIRMWARE         ("R2"),
        READ_DEVICE_NAME           ("R3"),

        ;

        private String m_desc = "";

        Type(String desc) {
            m_desc = desc;
        }

        public String desc() {
            return m_desc;
        }

        /**
         * Bracketed code, e.g. "[W1]" for WRITE; timeStamp inserts the current time from MS after
         * an underscore.
         */
        public String p() {
            return "[" +desc()+ "]";
        }

        public String timeStamp() {
            return "[" +desc()+ "_" + MS.nowMS().formatString() + "]";
        }

    }

    private Type m_type;
    /**
     * Starts empty, so data() returns a non-null array unless a null payload was passed in.
     */
    private byte []m_data = new byte[]{};
    private String m_cmdUpdateDeviceName = "";

    public BTCmd() {
        m_type = Type.EMPTY;
    }

    public BTCmd(Type type) {
        m_type = type;
    }

    public BTCmd(String updateDeviceName) {
        m_type = Type.WRITE_UPDATE_DEVICE_NAME;
        m_cmdUpdateDeviceName = updateDeviceName;
    }

    public BTCmd(byte[] data) {
        m_type = Type.WRITE;
        m_data = data;
    }

    public byte[] data() {
        return m_data;
    }

    public boolean isWriteCmd() {
        return m_type == Type.WRITE;
    }

    public boolean isNotifyBatteryLevel() {
        return m_type == Type.NOTIFY_BATTERY;
    }

    /**
     * Tests the stored name rather than the type, so a name command built with an empty string
     * reports false, and the result stays true after clear().
     */
    public boolean isUpdateDeviceNameCmd() {
        return !m_cmdUpdateDeviceName.isEmpty();
    }

    public boolean isWrite() {
        return m_type == Type.WRITE;
    }

    public String getUpdateDeviceNameValue() {
        return m_cmdUpdateDeviceName;
    }

    public Type type() {
        return m_type;
    }

    public String name() {
        return m_type.name();
    }

    public boolean isEqual(BTCmd cmd) {
        return this.m_type == cmd.type();
    }

    /**
     * Resets only the type to EMPTY; the payload and any device name are kept.
     */
    public void clear() {
        m_type = Type.EMPTY;
    }
}
