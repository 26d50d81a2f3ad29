/*
 * Wraps a minute value and checks only its upper bound; 60 is stored as 0. Factories take int,
 * long or String, and output is padded to two digits and converts to seconds, milliseconds or an
 * HMS with zero hours and seconds. The current minute comes from the second hyphen-separated field
 * of DateUtil.currentTime().
 */
package com.library.android_common.component.date.hms;

import com.library.android_common.component.common.Opt;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.LogUtil;

public class Min {

    /**
     * These constants are built when the class loads, through the same constructor check as any
     * other value.
     */
    public static final Min MIN_10 = Min.of(10);
    public static final Min MIN_20 = Min.of(20);
    public static final Min MIN_30 = Min.of(30);
    public static final Min MIN_40 = Min.of(40);
    public static final Min MIN_50 = Min.of(50);

    private final int MAX_MIN = 60;
    private int m_min = 0;

    public Min(int m) {
        // Only values above 60 throw, so negative minutes are stored as given.
        if (m > MAX_MIN){
            throw new ErrorMinuteException(" Error Minute input, please check minute value input.");
        }
        // 60 becomes 0 with no carry into the hour, so Min.of(60).toSec() is 0.
        m_min = m == MAX_MIN ? 0 : m;
    }

    /**
     * min
     * @param h 分
     * @return Min
     */
    public static Min of(long h){
        return of(((int) h));
    }

    /**
     * min
     * @param m 分
     * @return Min
     */
    public static Min of(int m){
        return new Min(m);
    }

    public static Min of(String m){
        // Throws a null error when the string does not parse to an integer.
        return new Min(Opt.of(m).parseToInt().get());
    }


    public String strMin() {
        String s = String.valueOf(m_min);
        // Single digits are padded, e.g. 5 becomes "05".
        return m_min<=9?"0"+s:s;
    }

    @Override
    public String toString() {
        return strMin();
    }

    public int mintue(){
        return m_min;
    }


    public int toSec(){
        return m_min * 60;
    }

    public long toMillis(){
        // The multiplication is done in int and then widened; 30 minutes gives 1800000.
        return toSec() * 1000;
    }

    public HMS toHMS(){
        return HMS.of(H.zero(),Min.of(m_min),S.zero());
    }


    public static String nowStr() {
        String[] split = DateUtil.currentTime().split("-");
        // Index 1 is the text between the first and second hyphens of DateUtil.currentTime(),
        // which now() parses through Opt.
        return split[1];
    }

    public static int now() {
        return Opt.of(nowStr()).parseToInt().get();
    }

    public static Min nowMin() {
        return of(now());
    }

    public static Min zero() {
        return of(0);
    }

    public static Min oneMin() {
        return of(1);
    }

    public static Min random() {
        return of(IntUtil.rangeRandom(0,59).intValue());
    }


    public void println() {
        System.out.print(toString());
    }

    public void println_d(String tag) {
        LogUtil.d(getClass(),tag.concat(toString()));
    }

    public void println_d() {
        println_d("");
    }


    public class ErrorMinuteException extends RuntimeException{

        public ErrorMinuteException(String message) {
            super(message);
        }
    }

    public static void main(String[] args) {
        // Prints MIN_30 in milliseconds, which is 1800000.
        JavaTools.println(" time stamp = " + MIN_30.toMillis());
    }
}
