/*
 * Pairs an H with a Min. It can also be built from a total second count, which goes through HMS to
 * split into hours, minutes and seconds, with the seconds then dropped. toHMS adds zero seconds
 * back.
 */
package com.library.android_common.component.date.hms;

import com.library.android_common.util.LogUtil;

public class HM {

    private H m_hour;
    private Min m_min;

    public HM(H h,Min m){
        m_hour = h;
        m_min = m;
    }

    public HM(int h,int m) {
        this(H.of(h),Min.of(m));
    }

    public HM(String h,String m) {
        this(H.of(h),Min.of(m));
    }

    /**
     * For example, 3725 splits into 1 hour, 2 minutes and 5 seconds, and the 5 seconds are
     * discarded.
     */
    public HM(int second) {
        HMS hms = new HMS(second);
        m_hour = hms.hour();
        m_min = hms.min();
    }

    public static HM of(H h, Min m) {
        return new HM(h,m);
    }

    public static HM of(int h,int m) {
        return new HM(h,m);
    }

    public static HM of(long h,long m) {
        return of(((int) h),((int) m));
    }

    /**
     * This overload takes seconds, while of(long, long) takes hour and minute; the value is cast
     * to int and sent to the seconds constructor.
     */
    public static HM of(long second) {
        return of(((int) second));
    }

    public static HM of(int second){
        return new HM(second);
    }

    public H hour() {
        return m_hour;
    }

    public Min min() {
        return m_min;
    }

    public HMS toHMS(){
        return HMS.of(m_hour,m_min,S.zero());
    }


    @Override
    public String toString() {
        // H and Min each pad to two digits, so hour 9 and minute 5 print as "09:05".
        return m_hour+":"+m_min;
    }


    public static HM nowHM() {
        return HMS.nowHMS().hm();
    }

    public static HM random() {
        return of(H.random(),Min.random());
    }

    public static HM zero() {
        return of(0,0);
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
}
