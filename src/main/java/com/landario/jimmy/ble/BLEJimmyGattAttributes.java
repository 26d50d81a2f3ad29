/*
 * Fixed values the app uses to talk to the scale over Bluetooth Low Energy: an address prefix,
 * timeout constants, service, characteristic and descriptor UUID strings, and raw command byte
 * arrays. The class has no state or behaviour; other classes read these constants, and BLEUtil,
 * for example, builds its address filter from the prefix.
 */
package com.landario.jimmy.ble;

public class BLEJimmyGattAttributes {

    /**
     * BLEUtil appends ":B" to this prefix and accepts only addresses that start with the result.
     */
    public final static String JIMMY_MAC_ADDRESS_HEAD = "98:F9:C7";
    /**
     * The timeouts share one unit set by their callers; connection and reconnection get the
     * longest value (600) and the wait before service discovery the shortest (200).
     */
    public final static long TIME_OUT_CONNECTION = 600; // 連線 time out 時間
    public final static long TIME_OUT_RECONNETION = 600; // 重新連線 time out 時間
    public final static long TIME_OUT_DATA_HANDLE = 300; // 接收到 bluetooth scan 資料 time out 時間
    public final static long TIME_OUT_STOP_SCAN = 500;
    public final static long TIME_OUT_DATA_AFTER_DRAIN_CALL_P5 = 500;
    public static final long TIME_OUT_DATA_SET_RECIPE_STEP = 500;
    public static final long TIME_OUT_BEFORE_DISCOVER_SERVICE = 200;
    public static final long TIME_OUT_SWITCH_JIMMY_MODE = 300;
    /**
     * A string key rather than a timeout; its value is its own name.
     */
    public static final String AFTER_CONNECTION_FINISH_PAGE = "AFTER_CONNECTION_FINISH_PAGE";


    /**
     * These are standard Generic Access service and characteristic UUIDs, written in full 128-bit
     * form on the Bluetooth base UUID.
     */
    public final static String JIMMY_GENERIC_ACCESS_SERVICE = "00001800-0000-1000-8000-00805f9b34fb";
    public final static String JIMMY_GENERIC_DEVICE_NAME_CHARACTERISTIC = "00002a00-0000-1000-8000-00805f9b34fb";
    public final static String JIMMY_GENERIC_APPERARANCE_CHARACTERISTIC = "00002a01-0000-1000-8000-00805f9b34fb";
    public final static String JIMMY_GENERIC_CONNECTION_PAAMETERS_CHARACTERISTIC = "00002a04-0000-1000-8000-00805f9b34fb";


    /**
     * Three distinct scan-service UUIDs; unlike the vendor UUIDs below, they share no common
     * suffix.
     */
    public static final String JIMMY_SCAN_SERVICE_UUID = "4c3c11fe-25e5-369c-93f5-fb4eda1593b6";
    public static final String JIMMY_SCAN_SERVICE_UUID_LATEST_VERSION = "b95199ba-2476-3314-9bd0-9b78f24ed583";
    public static final String JIMMY_SCAN_SERVICE_UUID_LATEST_VERSION_2_2 = "9d625846-e3ee-3340-99d4-573c72c44a1d";

    /**
     * The vendor UUIDs differ only in their first group.
     * JIMMY_CHARACTERISTIC_RESET_TIME_AND_WEIGHT holds the same string as the status UUID, so both
     * names refer to one characteristic.
     */
    public static final String JIMMY_SERVICE_UUID = "06c31822-8682-4744-9211-febc93e3bece";
    public static final String JIMMY_CHARACTERISTIC_STATUS_UUID = "06c31823-8682-4744-9211-febc93e3bece"; // Indicate 用UUID
    public static final String JIMMY_CHARACTERISTIC_INFO_UUID = "06c31824-8682-4744-9211-febc93e3bece"; // Indicate 用UUID
    public static final String JIMMY_CHARACTERISTIC_RESET_TIME_AND_WEIGHT = "06c31823-8682-4744-9211-febc93e3bece";

    /**
     * This is the standard client characteristic configuration descriptor, the one written to turn
     * indications or notifications on, and it is the same string as JIMMY_BATTERY_DESCRIPTOR.
     */
    public static final String JIMMY_DESCRIPTOR_INFO_UUID = "00002902-0000-1000-8000-00805f9b34fb"; // config descriptor

    public static final String JIMMY_CHARACTERISTIC_DISPLAY_MAC_ADDRESS_UUID = "06c31825-8682-4744-9211-febc93e3bece"; // read用
    public static final String JIMMY_CHARACTERISTIC_SCALE_MAC_ADDRESS_UUID = "06c31826-8682-4744-9211-febc93e3bece"; // read用

    public static final String JIMMY_CHARACTERISTIC_DISPLAY_FM_VERSION = "06c31827-8682-4744-9211-febc93e3bece";
    public static final String JIMMY_CHARACTERISTIC_SCALE_FM_VERSION = "06c31828-8682-4744-9211-febc93e3bece";

    /**
     * Its first group breaks the 1822 to 1830 run shared by the other vendor characteristics.
     */
    public static final String JIMMY_CHARACTERISTIC_CLIENT_CONFIG_UUID = "06c32902-8682-4744-9211-febc93e3bece"; // Indicate 用UUID CONFIG MODE

    public static final String JIMMY_CHARACTERISTIC_SETTING_DEFINE = "06c31830-8682-4744-9211-febc93e3bece"; // read用

    // Characteristic
    public static final String JIMMY_SCALE_SERVICE = "06c31822-8682-4744-9211-febc93e3bece";
    public static final String JIMMY_SCALE_CMD_CHARACTERISTIC = "06c31823-8682-4744-9211-febc93e3bece"; // Write  重設 Time and weight
    public static final String JIMMY_SCALE_MEASUREMENT_CHARACTERISTIC = "06c31824-8682-4744-9211-febc93e3bece"; // Read/Indicate
    public static final String JIMMY_SCALE_DISPLAY_MAC_CHARACTERISTIC = "06c31825-8682-4744-9211-febc93e3bece"; // read用
    public static final String JIMMY_SCALE_SCALE_MAC_CHARACTERISTIC = "06c31826-8682-4744-9211-febc93e3bece";
    public static final String JIMMY_SCALE_DISPLAY_FM_VERSION_CHARACTERISTIC = "06c31827-8682-4744-9211-febc93e3bece";
    public static final String JIMMY_SCALE_SCALE_FM_VERSION_CHARACTERISTIC = "06c31828-8682-4744-9211-febc93e3bece";
    public static final String JIMMY_SCALE_SCALE_PASSWORD_CHARACTERISTIC = "06c31829-8682-4744-9211-febc93e3bece";
    public static final String JIMMY_SCALE_SCALE_SETTING_CHARACTERISTIC = "06c31830-8682-4744-9211-febc93e3bece";

    // OTA Service
    public static final String JIMMY_OTA_SERVICE = "8e400001-f315-4f60-9fb8-838830daea50";

    // BATTERY SERVICE
    public static final String JIMMY_BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    /**
     * This is the standard Battery Level characteristic, and the descriptor below is the same
     * configuration descriptor as JIMMY_DESCRIPTOR_INFO_UUID.
     */
    public static final String JIMMY_BATTERY_LEVEL_CHARACTERISTIC = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String JIMMY_BATTERY_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Within each group of commands the first byte stays fixed and only the second byte changes
     * with the option. The auto power-off group, for example, keeps 0x15 and counts its second
     * byte from 0x00 to 0x05.
     */
    public static final byte[] CMD_BUZZER = { 0x13 , 0x00 }; // 蜂鳴提醒

    /**
     * Each OLD_FM array is a single byte, and its NEW_FM partner is the same byte followed by
     * 0x00, so a pair differs only in length.
     */
    public static final byte[] CMD_TARE_WEIGHT_OLD_FM = { 0x07 };
    public static final byte[] CMD_TARE_WEIGHT_NEW_FM = { 0x07 , 0x00 };

    public static final byte[] CMD_RESET_TIME_OLD_FM = { 0x05 };
    public static final byte[] CMD_RESET_TIME_NEW_FM = { 0x05 , 0x00 };

    public static final byte[] CMD_POWER_OFF_OLD_FM = { 0x1C };
    public static final byte[] CMD_POWER_OFF_NEW_FM = { 0x1C , 0x00 };

    public static final byte[] CMD_SWITCH_UNIT_OLD_FM = { 0x0B };
    public static final byte[] CMD_SWITCH_UNIT_NEW_FM = { 0x0B , 0x00 };

    /**
     * The old-firmware single and multiple calibration commands are the same one byte, 0x0F. Only
     * the new-firmware forms tell single, multiple and two calibration apart, by a second byte of
     * 0x00, 0x01 or 0x02.
     */
    public static final byte[] CMD_SINGLE_CALIBRATION_OLD_FM = { 0x0F };
    public static final byte[] CMD_SINGLE_CALIBRATION_NEW_FM = { 0x0F , 0x00 };

    public static final byte[] CMD_TWO_CALIBRATION_NEW_FM = { 0x0F , 0x02 };

    public static final byte[] CMD_MULTIPLE_CALIBRATION_OLD_FM = { 0x0F };
    public static final byte[] CMD_MULTIPLE_CALIBRATION_NEW_FM = { 0x0F , 0x01 };

    public static final byte[] CMD_RETURN_TO_NORMAL_MODE_OLD_FM = { 0x12 };
    public static final byte[] CMD_RETURN_TO_NORMAL_MODE_NEW_FM = { 0x12 , 0x00 };

    public static final byte[] CMD_AUTO_POWER_OFF = { 0x15 , 0x00 };
    public static final byte[] CMD_AUTO_POWER_OFF_5_MIN = { 0x15 , 0x01 };
    public static final byte[] CMD_AUTO_POWER_OFF_10_MIN = { 0x15 , 0x02 };
    public static final byte[] CMD_AUTO_POWER_OFF_15_MIN = { 0x15 , 0x03 };
    public static final byte[] CMD_AUTO_POWER_OFF_30_MIN = { 0x15 , 0x04 };
    public static final byte[] CMD_AUTO_POWER_OFF_60_MIN = { 0x15 , 0x05 };

    public static final byte[] CMD_ZERO_TRACKING_OFF = { 0x16 , 0x00 };
    public static final byte[] CMD_ZERO_TRACKING_OFF_OPT1 = { 0x16 , 0x01 };
    public static final byte[] CMD_ZERO_TRACKING_OFF_OPT2 = { 0x16 , 0x02 };
    public static final byte[] CMD_ZERO_TRACKING_OFF_OPT3 = { 0x16 , 0x03 };

    public static final byte[] CMD_ZERO_RANGE_2_PERCENTAGE = { 0x17 , 0x00 };
    public static final byte[] CMD_ZERO_RANGE_5_PERCENTAGE = { 0x17 , 0x01 };

    public static final byte[] CMD_TREMOR_RESIST_OPT1 = { 0x18 , 0x00 };
    public static final byte[] CMD_TREMOR_RESIST_OPT2 = { 0x18 , 0x01 };
    public static final byte[] CMD_TREMOR_RESIST_OPT3 = { 0x18 , 0x02 };
    public static final byte[] CMD_TREMOR_RESIST_OPT4 = { 0x18 , 0x03 };
    public static final byte[] CMD_TREMOR_RESIST_OPT5 = { 0x18 , 0x04 };

    public static final byte[] CMD_STANDBY_MODE_5_MIN = { 0x1A , 0x00 };
    public static final byte[] CMD_STANDBY_MODE_10_MIN = { 0x1A , 0x01 };
    public static final byte[] CMD_STANDBY_MODE_15_MIN = { 0x1A , 0x02 };
    public static final byte[] CMD_STANDBY_MODE_30_MIN = { 0x1A , 0x03 };

    /**
     * A single byte with no NEW_FM partner, unlike every other one-byte command here.
     */
    public static final byte[] CMD_RETURN_TO_DEFAULT = { 0x1B };

    public static final byte[] CMD_RESET_BOTH_TIME_AND_WEIGHT_OLD_FM = { 0x06 };
    public static final byte[] CMD_RESET_BOTH_TIME_AND_WEIGHT_NEW_FM = { 0x06 , 0x00 };

    public static final byte[] CMD_SWITCH_MODE_OLD_FM = { 0x04 };
    public static final byte[] CMD_SWITCH_MODE_NEW_FM = { 0x04 , 0x00 };

    /**
     * Two separate country command families with different first bytes; the first has three
     * options and the second has two.
     */
    public static final byte[] CMD_SWITCH_COUNTRY_INTERNATIONAL = { 0x20 , 0x00 };
    public static final byte[] CMD_SWITCH_COUNTRY_JAPAN = { 0x20 , 0x01 };
    public static final byte[] CMD_SWITCH_COUNTRY_KOREA = { 0x20 , 0x02 };

    public static final byte[] CMD_SWITCH_COUNTRY_VERSION1 = { 0x23 , 0x00 };
    public static final byte[] CMD_SWITCH_COUNTRY_VERSION2 = { 0x23 , 0x01 };

}
