/*
 * Decodes the first seven bytes of a status packet into mode, unit, resolution, elapsed time and
 * signed weight, and passes the result between Android components as a Parcelable. setData keeps
 * byte 0 both as a signed int and as an eight-character bit string, and every mode, unit and
 * resolution getter parses that string. Until setData or the Parcel constructor has run, those
 * getters report T1, non-gram and low resolution. Callers supply battery level, firmware build
 * dates and mode-enable flags separately, and switchModeTo combines those flags with the decoded
 * mode to count steps around the mode cycle.
 */
package com.landario.jimmy.ble.comp;

import android.os.Parcel;
import android.os.Parcelable;

import com.landario.jimmy.ble.JimmyFmVerManager;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.MS;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;

import tw.valsavo.lib.log.OrangeLogger;

public class JimmyInfo implements Parcelable {
    private String m_sDeviceName = "LANDARIO JIMMY";
    /**
     * Status byte as read, sign-extended, so 0x90 is stored as -112; mode, unit and resolution are
     * read from mStatusByteString instead.
     */
    private int m_lStatus;
    private double mWeightDouble;
    private int m_nTime = 0;
    private int m_nWeight = 0;
    private String mStatusByteString;
    /**
     * Kept so it can be parcelled; m_batteryLevel is rebuilt from it.
     */
    private int rawBatteryLevel = 0;
    private BatteryLevel m_batteryLevel = new BatteryLevel();
    private String m_displayBuildDate = "";
    private String m_scaleBuildDate = "";
    /**
     * Enable flags for T2, T3, E1, E2 and E3 at indices 0 to 4, one below each Mode value; T1 has
     * no flag. They are not parcelled, so a copy read from a Parcel starts with all five false.
     */
    private boolean[] modeEnabled = new boolean[5];

    public JimmyInfo(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field. The battery setter runs last to rebuild m_batteryLevel from the raw
     * value.
     */
    public JimmyInfo(Parcel parcel){
        m_sDeviceName = parcel.readString();
        m_lStatus = parcel.readInt();
        m_nTime = parcel.readInt();
        m_nWeight = parcel.readInt();
        rawBatteryLevel = parcel.readInt();
        m_displayBuildDate = parcel.readString();
        m_scaleBuildDate = parcel.readString();
        mWeightDouble = parcel.readDouble();
        mStatusByteString = parcel.readString();
        setBatteryLevel(rawBatteryLevel);
    }
    /**
     * Same as setData, so the array needs at least seven bytes.
     */
    public JimmyInfo(byte bData[]){
        setData(bData);
    }

    /**
     * Counts the false flags, so the result is 0 to 5.
     */
    public int getDisabledModeCount(){
        int count = 0;
        if(!modeEnabled[0]){
            count++;
        }
        if(!modeEnabled[1]){
            count++;
        }
        if(!modeEnabled[2]){
            count++;
        }
        if(!modeEnabled[3]){
            count++;
        }
        if(!modeEnabled[4]){
            count++;
        }
        return count;
    }

    /**
     * Arguments fill modeEnabled indices 0 to 4 in order, which switchModeTo reads.
     */
    public void setModeEnable(boolean t2, boolean t3, boolean e1, boolean e2, boolean e3){
        OrangeLogger.verboseBle("setModeDisable(" + t2 + " ,  "
                + "t3 : " + t3 + ", "
                + "boolean e1: " + e1 + ", "
                + "boolean e2:" + e2 + ", "
                + "boolean e3:" + e3 + ")");
        modeEnabled[0] = t2;
        modeEnabled[1] = t3;
        modeEnabled[2] = e1;
        modeEnabled[3] = e2;
        modeEnabled[4] = e3;
    }

    /**
     * Logs the bit string of each byte from -127 to 126; the loop stops before 127 because of n <
     * 127.
     */
    public static void testFunction(){
        OrangeLogger.debug("********************************");
        OrangeLogger.debug(" JimmyInfo function test ");
        OrangeLogger.debug("********************************");
        for(byte n = -127; n < 127; n++){
            OrangeLogger.debug(toBinaryString(n));
        }
    }

    /**
     * Masking with 0xFF drops the sign extension and the format left-pads to eight digits, so -1
     * gives 11111111 and 5 gives 00000101.
     */
    private static String toBinaryString(byte n) {
        return String.format("%8s", Integer.toBinaryString(n & 0xFF)).replace(' ', '0');
    }

    /**
     * Needs at least seven bytes; fewer throws ArrayIndexOutOfBoundsException at the first missing
     * index. Byte 0 is status, bytes 1 to 3 are time and bytes 4 to 6 are weight, each
     * little-endian with the low byte first.
     */
    public void setData(byte bData[]){
        //註冊行為代碼
        m_lStatus = bData[0];
        // Must be set before the weight branch below, because isHighResolution and isGram read
        // this string.
        mStatusByteString = toBinaryString(bData[0]);
        //註冊時間
        int nValue = (bData[1] & 0xFF) + ((bData[2] & 0xFF) << 8) + ((bData[3] & 0xFF) << 16);
        m_nTime = nValue;

        //註冊重量
        nValue = (bData[4] & 0xFF) + ((bData[5] & 0xFF) << 8) + ((bData[6] & 0xFF) << 16);
        m_nWeight = nValue;
        // Values above 2^20 are taken as negative by subtracting 2^24, so bytes FF FF FF give
        // 16777215 - 16777216 = -1.
        if( m_nWeight > 1048576) {
            m_nWeight = m_nWeight - 16777216;
        }

        // Integer division truncates, so raw 1239 becomes 123.
        m_nTime /= 10;
        mWeightDouble = (double)m_nWeight;
        mWeightDouble = mWeightDouble / 10;

        // High resolution gives raw/100; otherwise grams become raw/10 and ounces raw/1000.
        // Example: raw 1234 gives 12.34, 123.4 g or 1.234 oz.
        if(isHighResolution()){
            mWeightDouble = (double)m_nWeight;
            mWeightDouble = mWeightDouble / 100;
        } else if(isGram()){
            mWeightDouble = (double) m_nWeight / 10;
        } else {
            mWeightDouble = (double) m_nWeight / 1000;
        }
    }

    public int getPowerPercentage(){
        return m_batteryLevel.getPercentage();
    }

    public void setDisplayFirmwareVersion(String buildDate){
        this.m_displayBuildDate = buildDate;
    }

    public void setScaleFirmwareVersion(String buildDate){
        this.m_scaleBuildDate = buildDate;
    }

    /**
     * The lookup uses both build dates, so setDisplayFirmwareVersion and setScaleFirmwareVersion
     * should be called first.
     */
    public JimmyFmVerManager.ModelVersion getModelVersion(){
        JimmyFmVerManager.ModelVersion modelVersion = JimmyFmVerManager.getInstance().getByDisplayAndScaleBuildDate(
                m_displayBuildDate, m_scaleBuildDate
        );
        return modelVersion;
    }

    /**
     * Each value is the constant's declaration position; the three mode bits of the status byte
     * equal value plus one.
     */
    public enum Mode{
        T1(0),
        T2(1),
        T3(2),
        E1(3),
        E2(4),
        E3(5);

        private int value;
        Mode(int value) {
            this.value=value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue for 0 to 5; any other index falls back to T1.
         */
        public static Mode getModeWithNumber(int nIdx){
            Mode mode;
            switch(nIdx){
                case 0:
                    mode = Mode.T1;
                    break;
                case 1:
                    mode = Mode.T2;
                    break;
                case 2:
                    mode = Mode.T3;
                    break;
                case 3:
                    mode = Mode.E1;
                    break;
                case 4:
                    mode = Mode.E2;
                    break;
                case 5:
                    mode = Mode.E3;
                    break;
                default:
                    mode = Mode.T1;
                    break;
            }
            return mode;
        }
    }

    /**
     * switchModeTo treats the result as a position from 0 to 5 in declaration order, matching
     * Mode.getValue.
     */
    private int getModeIndex(JimmyInfo.Mode mode) {
        return Lst.ofArray(JimmyInfo.Mode.class.getEnumConstants())
                .find(mode);
    }

    /**
     * Keeps the raw value for parcelling and forwards it to BatteryLevel, which getPowerPercentage
     * reads.
     */
    public void setBatteryLevel(int nBattery){
        rawBatteryLevel = nBattery;
        m_batteryLevel.setBatteryLevel(nBattery);
    }
    public boolean isTimeAndWeightDefault(){
        return (getTime() == 0 && getWeight() == 0);
    }

    /**
     * Characters 5 to 7 are the three low bits of the status byte. Example: status 0x1A is
     * 00011010, and its low bits 010 give T2. Patterns 000 and 111, and an unset or short string,
     * all give T1.
     */
    public Mode getCurrMode(){
        Mode mode;
        if(mStatusByteString == null){
            OrangeLogger.errorBle("mStatusByteString not inited");
            return Mode.T1;
        }
        if(mStatusByteString.length() < 8){
            OrangeLogger.errorBle("mStatusByteString length error: " + mStatusByteString.length());
            return Mode.T1;
        }
        switch(mStatusByteString.substring(5, 8)){
            case "001":
                mode = Mode.T1;
                break;
            case "010":
                mode = Mode.T2;
                break;
            case "011":
                mode = Mode.T3;
                break;
            case "100":
                mode = Mode.E1;
                break;
            case "101":
                mode = Mode.E2;
                break;
            case "110":
                mode = Mode.E3;
                break;
            default:
                mode = Mode.T1;
                break;
        }
        return mode;
    }

    /**
     * Counts forward steps through the cycle T1, T2, T3, E1, E2, E3 and back to T1. Each landing
     * on T1 or an enabled mode counts, and disabled modes are skipped. Returns 0 when the target
     * is already current or is disabled.
     */
    public int switchModeTo(JimmyInfo.Mode mode){
        int currPos = getModeIndex(getCurrMode());
        int targetPos = getModeIndex(mode);
        if(targetPos == currPos){
            return 0;
        }
        OrangeLogger.debugBle("currPos: " + currPos);
        OrangeLogger.debugBle("targetPos: " + targetPos);
        int nLen = JimmyInfo.Mode.class.getEnumConstants().length;
        // T1 at position 0 has no flag, so it can always be a target.
        if(targetPos != 0 && modeEnabled[targetPos - 1] == false){
            OrangeLogger.errorBle("switch to mode: " + targetPos);
            return 0;
        }
        int nRet = 0;
        OrangeLogger.debugBle("disabledModes: " + getDisabledModeCount());
        // Example with T3 disabled and the rest enabled, from T1 to E1: T2 counts, T3 is skipped
        // and E1 counts, giving 2. From E2 to T2, E3, T1 and T2 all count, giving 3.
        while(targetPos != currPos){
            currPos += 1;
            if(currPos > 5){
                currPos = 0;
            }
            if(currPos == 0){
                nRet++;
            }
            if(currPos > 0 && modeEnabled[currPos - 1]){
                OrangeLogger.debugBle("count mode: " + currPos);
                nRet++;
            }
        }
        OrangeLogger.debugBle("switch times : " + nRet);
        return nRet;
    }

    /**
     * Bit 3 of the status byte (character 4) is 0 for grams; in 0x1A it is 1, so that status reads
     * as ounces.
     */
    public boolean isGram(){
        if(mStatusByteString == null){
            OrangeLogger.errorBle("mStatusByteString not inited");
            return false;
        }
        if(mStatusByteString.length() < 8){
            OrangeLogger.errorBle("mStatusByteString length error: " + mStatusByteString.length());
            return false;
        }
        return mStatusByteString.substring(4, 5).equals("0");
    }

    /**
     * Reads the same bit as isGram, but both return false when the string is unset or short, so
     * they are not always opposites.
     */
    public boolean isOz(){
        if(mStatusByteString == null){
            OrangeLogger.errorBle("mStatusByteString not inited");
            return false;
        }
        if(mStatusByteString.length() < 8){
            OrangeLogger.errorBle("mStatusByteString length error: " + mStatusByteString.length());
            return false;
        }
        return mStatusByteString.substring(4, 5).equals("1");
    }

    /**
     * Bit 4 (character 3), which is set in 0x1A; when set, setData divides the raw weight by 100
     * whatever the unit.
     */
    public boolean isHighResolution(){
        if(mStatusByteString == null){
            OrangeLogger.errorBle("mStatusByteString not inited");
            return false;
        }
        if(mStatusByteString.length() < 8){
            OrangeLogger.errorBle("mStatusByteString length error: " + mStatusByteString.length());
            return false;
        }
        return mStatusByteString.substring(3, 4).equals("1");
    }

    public enum Unit{
        GRAM("g"),
        OZ("Oz");
        private String m_unit;
        Unit(String unit){
            this.m_unit = unit;
        }
        public String get(){
            return m_unit;
        }
    }
    /**
     * Anything not gram, including an unset status, reports OZ.
     */
    public Unit getCurrUnit(){
        if(isGram()){
            return Unit.GRAM;
        }
        return Unit.OZ;
    }
    public void setDeviceName(String s){
        m_sDeviceName = s;
    }

    public String getDeviceName(){
        return m_sDeviceName;
    }
    /**
     * 傳回耗時 與 getTimeInfo 一致
     */
    public int getTime(){
        return m_nTime;
    }
    /**
     * Mode T1 always reports zero time, whatever the time field holds.
     */
    public MS getMs(){
        int timeValue = getTime();
        if(getCurrMode() == Mode.T1){
            timeValue = 0;
        }
        return MS.of(timeValue);
    }
    public String getTimeInfo(){
        return StrUtil.convertTimeToLabel(m_nTime);
    }
    public double getWeight(){
        return mWeightDouble;
    }
    /**
     * Non-gram readings are treated as ounces at 28.3495 grams each, so 1.234 oz gives about 34.98
     * g.
     */
    public double getWeightInGram(){
        if(isGram()){
            return getWeight();
        }
        return getWeight() * 28.3495;
    }
    /**
     * 取得目前重量資訊, 依據 oz / g 提供格式化資訊
     */
    public String getWeightInfo(){
        // One decimal for grams and three otherwise, so a high-resolution gram weight of 12.34
        // shows as 12.3; String.format uses the default locale, which can change the decimal
        // separator.
        if(isGram()){
            return String.format("%.1f", getWeight());
        }
        return String.format("%.3f", getWeight());
    }

    /**
     * A status that decodes to T1 by fallback counts as T1 here.
     */
    public boolean isModeSwitch(JimmyInfo.Mode mode){
        return (mode != getCurrMode());
    }

    /**
     * Writes a short line through LogUtil and a fuller one through OrangeLogger, adding raw
     * weight, unit, resolution and the bit string.
     */
    public void printDebug(Class<?> clazz, String tag){
        LogUtil.d(clazz, tag + "JimmyInfo: " +
                getWeightInfo() + ", "
                + getTimeInfo() + ", "
                + getCurrMode().name()
        );

        OrangeLogger.debugBle("JimmyInfo: " +
                getWeight() + ", "
                + getWeightInfo() + getCurrUnit() + " "
                + getTimeInfo() + " "
                + getCurrMode().name() + " " +
                "highRes = " + isHighResolution() + " "
                + "mStatusByteString: " + mStatusByteString
        );
    }

    @Override
    public String toString(){
        String s = "weight:" + getWeightInfo()+ " "
                + "time:" + getTimeInfo() + " "
                + "mode:" + getCurrMode().name() + " "
                + "power:" + getPowerPercentage();
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order must match the Parcel constructor. modeEnabled and the BatteryLevel object
        // are not written; the latter is rebuilt from rawBatteryLevel.
        parcel.writeString(m_sDeviceName);
        parcel.writeInt(m_lStatus);
        parcel.writeInt(m_nTime);
        parcel.writeInt(m_nWeight);
        parcel.writeInt(rawBatteryLevel);
        parcel.writeString(m_displayBuildDate);
        parcel.writeString(m_scaleBuildDate);
        parcel.writeDouble(mWeightDouble);
        parcel.writeString(mStatusByteString);
    }
    public static final Parcelable.Creator<JimmyInfo> CREATOR = new Parcelable.Creator<JimmyInfo>() {
        @Override
        public JimmyInfo createFromParcel(Parcel in) {
            return new JimmyInfo(in);
        }
        @Override
        public JimmyInfo[] newArray(int size) {
            return new JimmyInfo[size];
        }
    };

    /**
     * Each value equals the three mode bits of the status byte, so T1 (001) maps to WeighingState
     * 1 and E3 (110) to Espresso3Status 6.
     */
    public enum JimmyState {
        NotDefined(0),
        WeighingState(1),
        TimerWeighingStatus(2),
        PourOverStatus(3),
        Espresso1Status(4),
        Espresso2Status(5),
        Espresso3Status(6);
        private int value;
        JimmyState(int value) {
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }
    public JimmyState getJimmyState(){
        Mode currMode=getCurrMode();
        switch(currMode){
            case T1:
                return JimmyState.WeighingState;
            case T2:
                return JimmyState.TimerWeighingStatus;
            case T3:
                return JimmyState.PourOverStatus;
            case E1:
                return JimmyState.Espresso1Status;
            case E2:
                return JimmyState.Espresso2Status;
            case E3:
                return JimmyState.Espresso3Status;
        }
        // Java requires a return after a switch with no default; getCurrMode never returns null,
        // so with the six current modes this line is not reached.
        return JimmyState.NotDefined;
    }


}
