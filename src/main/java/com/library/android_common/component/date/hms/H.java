/*
 * Wraps an hour count that must not be negative. Factories build it from int, long or String, and
 * 12 is the split point between AM and PM. It converts to seconds, milliseconds or an HMS with
 * zero minutes and seconds, and pads to two digits for display. The current hour is the first
 * hyphen-separated field of DateUtil.currentTime().
 */
package com.library.android_common.component.date.hms;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.ymd.D;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;

public class H {

    /**
     * Only the lower bound is checked, so hours of 24 or more are accepted; hours24 depends on
     * that.
     */
    private final int MIN_HOUR = 0;
    private int m_h = MIN_HOUR;

    public H(int h) {
        if (h < MIN_HOUR){
            // ErrorHourException is an inner, non-static class, so it is created bound to the
            // instance that is being constructed.
            throw new ErrorHourException(" Error hour input, please check hour value input.");
        }
        m_h = h;
    }

    /**
     * H
     * @param h 小时
     * @return H
     */
    public static H of(int h){
        return new H(h);
    }

    public static H of(long h){
        return of((int)h);
    }

    public static H of(String h){
        // Throws a null error when the string does not parse to an integer.
        return new H(Opt.of(h).parseToInt().get());
    }


    /**
     * ===========
     * <pre>
     *  上午
     * </pre>
     * @param am 上午
     * @return H
     */
    public static H ofAM(int am){
        // Values above 12 are rejected here. Negative values get past this check and then fail in
        // the constructor with ErrorHourException.
        if (am > 12){
            throw new RuntimeException(" AM is range of 0 - 12");
        }
        return new H(am);
    }

    /**
     * ===========
     * <pre>
     *  下午
     * </pre>
     * @param pm 下午
     * @return H
     */
    public static H ofPM(int pm){
        // Only values above 12 pass this check.
        if (pm <= 12){
            throw new RuntimeException(" PM is range of 13 - 23");
        }
        return new H(pm);
    }


    public D day() {
        return new D(of(m_h));
    }

    public HMS toHMS(){
        return HMS.of(of(m_h),Min.zero(),S.zero());
    }

    /**
     * 12 counts as AM here, so isAM and isPM split every value at 12: 12 is AM and 13 is PM.
     */
    public boolean isAM(){
        return m_h <= 12;
    }

    public boolean isPM(){
        return m_h > 12;
    }

    public String strHour() {
        String s = String.valueOf(m_h);
        // Single digits are padded, e.g. 7 becomes "07"; 10 and above are unchanged.
        return m_h<=9?"0"+s:s;
    }

    @Override
    public String toString() {
        return strHour();
    }

    public int hour(){
        return m_h;
    }

    public int toSec(){
        return m_h * 60 * 60;
    }

    public long toMilliSec(){
        // The multiplication is done in int before widening to long, so hours of 597 or more
        // overflow.
        return toSec() * 1000;
    }

    public static H oneHour(){
        return of(1);
    }

    public static String nowStr() {
        // Returns the text before the first hyphen; now() and nowHour() parse it through Opt.
        String[] split = DateUtil.currentTime().split("-");
        return split[0];
    }

    public static int now() {
        return Opt.of(nowStr()).parseToInt().get();
    }

    public static H nowHour() {
        return of(now());
    }

    public static H zero() {
        return of(0);
    }

    public static H hours12() {
        return of(12);
    }

    public static H hours24() {
        return of(24);
    }

    public static H random() {
        return of(IntUtil.rangeRandom(0,23).intValue());
    }


    public void println() {
        System.out.print(toString());
    }

    /**
     * A null tag throws on concat.
     */
    public void println_d(String tag) {
        LogUtil.d(getClass(),tag.concat(toString()));
    }

    public void println_d() {
        println_d("");
    }

    public class ErrorHourException extends RuntimeException{

        public ErrorHourException(String message) {
            super(message);
        }
    }
}
