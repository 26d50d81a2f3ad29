/*
 * Maps each scale command to the byte sequence to write over BLE, taken from the constants in
 * BLEJimmyGattAttributes. A BLECmd holds one firmware version, NEW unless set through the
 * constructor or setFMVersion, and each version-dependent getter reads it at call time to choose
 * between an OLD_FM and a NEW_FM constant. Buzzer, zero-tracking, zero-range, tremor-resist,
 * standby and reset-to-default commands return one fixed sequence whatever the version. Nothing is
 * cached, so a version change affects every later getter call.
 */
package com.landario.jimmy.ble.cmd;

import com.landario.jimmy.ble.BLEJimmyGattAttributes;

public class BLECmd {
    public enum CmdOpt {
        OPT_1,
        OPT_2,
        OPT_3,
        OPT_4,
        OPT_5,
        OPT_6,
    }

    /**
     * Chooses between the two families of byte constants; the getters test only for OLD, so NEW is
     * the branch taken otherwise.
     */
    public enum FMVersion {
        OLD,
        NEW,
    };

    /**
     * NEW by default, so an instance from the no-argument constructor produces the new-firmware
     * sequences.
     */
    private FMVersion m_fmVersion = FMVersion.NEW;

    public BLECmd() {
    }

    public BLECmd(FMVersion fmVersion) {
        m_fmVersion = fmVersion;
    }

    public void setFMVersion(FMVersion fmVersion) {
        m_fmVersion = fmVersion;
    }

    /**
     * true selects OLD and false selects NEW, then delegates to the enum setter.
     */
    public void setFMVersion(boolean isOldFM) {
        setFMVersion(isOldFM ? FMVersion.OLD : FMVersion.NEW);
    }

    /**
     * Returns the constant array itself rather than a copy, so a caller that modifies it changes
     * what every later call returns; the same holds for each getter here.
     */
    public byte[] cmdBuzzer() {
        return BLEJimmyGattAttributes.CMD_BUZZER;
    }

    /**
     * Any value other than OLD, including a null passed to setFMVersion, selects the NEW_FM
     * constant.
     */
    public byte[] cmdTareWeight() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_TARE_WEIGHT_OLD_FM : BLEJimmyGattAttributes.CMD_TARE_WEIGHT_NEW_FM;
    }

    public byte[] cmdResetTime() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_RESET_TIME_OLD_FM : BLEJimmyGattAttributes.CMD_RESET_TIME_NEW_FM;
    }

    public byte[] cmdSwitchMode() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_SWITCH_MODE_OLD_FM : BLEJimmyGattAttributes.CMD_SWITCH_MODE_NEW_FM;
    }

    public byte[] cmdResetBoth() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_RESET_BOTH_TIME_AND_WEIGHT_OLD_FM : BLEJimmyGattAttributes.CMD_RESET_BOTH_TIME_AND_WEIGHT_NEW_FM;
    }

    public byte[] cmdPowerOff() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_POWER_OFF_OLD_FM : BLEJimmyGattAttributes.CMD_POWER_OFF_NEW_FM;
    }

    public byte[] cmdSingleCalMode() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_SINGLE_CALIBRATION_OLD_FM : BLEJimmyGattAttributes.CMD_SINGLE_CALIBRATION_NEW_FM;
    }

    public byte[] cmdTwoCalMode() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_MULTIPLE_CALIBRATION_OLD_FM : BLEJimmyGattAttributes.CMD_TWO_CALIBRATION_NEW_FM;
    }

    public byte[] cmdMultiCalMode() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_MULTIPLE_CALIBRATION_OLD_FM : BLEJimmyGattAttributes.CMD_MULTIPLE_CALIBRATION_NEW_FM;
    }

    public byte[] cmdReturnToNormalMode() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_RETURN_TO_NORMAL_MODE_OLD_FM : BLEJimmyGattAttributes.CMD_RETURN_TO_NORMAL_MODE_NEW_FM;
    }

    public byte[] cmdSwitchUnit() {
        return m_fmVersion == FMVersion.OLD ? BLEJimmyGattAttributes.CMD_SWITCH_UNIT_OLD_FM : BLEJimmyGattAttributes.CMD_SWITCH_UNIT_NEW_FM;
    }

    public byte[] cmdZeroTrackingOff() {
        return BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF;
    }
    public byte[] cmdZeroTrackingOffOpt1() {
        return BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF_OPT1;
    }
    public byte[] cmdZeroTrackingOffOpt2() {
        return BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF_OPT2;
    }
    public byte[] cmdZeroTrackingOffOpt3() {
        return BLEJimmyGattAttributes.CMD_ZERO_TRACKING_OFF_OPT3;
    }

    public byte[] cmdZeroRange2Percentage() {
        return BLEJimmyGattAttributes.CMD_ZERO_RANGE_2_PERCENTAGE;
    }

    public byte[] cmdZeroRange5Percenatge() {
        return BLEJimmyGattAttributes.CMD_ZERO_RANGE_5_PERCENTAGE;
    }

    public byte[] cmdTremorResistOpt1() {
        return BLEJimmyGattAttributes.CMD_TREMOR_RESIST_OPT1;
    }
    public byte[] cmdTremorResistOpt2() {
        return BLEJimmyGattAttributes.CMD_TREMOR_RESIST_OPT2;
    }
    public byte[] cmdTremorResistOpt3() {
        return BLEJimmyGattAttributes.CMD_TREMOR_RESIST_OPT3;
    }
    public byte[] cmdTremorResistOpt4() {
        return BLEJimmyGattAttributes.CMD_TREMOR_RESIST_OPT4;
    }
    public byte[] cmdTremorResistOpt5() {
        return BLEJimmyGattAttributes.CMD_TREMOR_RESIST_OPT5;
    }

    public byte[] cmdStandByMode5Min() {
        return BLEJimmyGattAttributes.CMD_STANDBY_MODE_5_MIN;
    }
    public byte[] cmdStandByMode10Min() {
        return BLEJimmyGattAttributes.CMD_STANDBY_MODE_10_MIN;
    }
    public byte[] cmdStandByMode15Min() {
        return BLEJimmyGattAttributes.CMD_STANDBY_MODE_15_MIN;
    }
    public byte[] cmdStandByMode30Min() {
        return BLEJimmyGattAttributes.CMD_STANDBY_MODE_30_MIN;
    }

    public byte[] cmdResetToDefault() {
        return BLEJimmyGattAttributes.CMD_RETURN_TO_DEFAULT;
    }
}
