/*
 * Wraps a count of milliseconds and offers preset constants for common counts. It converts the
 * count to whole seconds and can start a TimeCounter for that length of time. The static now
 * helpers read only the millisecond-of-second field of the current time and attach it to HMS text.
 */
package com.library.android_common.component.date.hms;

import com.library.android_common.component.TimeCounter;

import java.util.Calendar;
import java.util.Date;

public class Millis {

    /**
     * 1毫秒
     */
    public static Millis MSEC_1 = of(1L);

    /**
     * 10毫秒
     */
    public static Millis MSEC_10 = of(10L);

    /**
     * 100毫秒
     */
    public static Millis MSEC_100 = of(100L);

    /**
     * 200毫秒
     */
    public static Millis MSEC_200 = of(200L);

    /**
     * 300毫秒
     */
    public static Millis MSEC_300 = of(300L);

    /**
     * 400毫秒
     */
    public static Millis MSEC_400 = of(400L);

    /**
     * 500毫秒
     */
    public static Millis MSEC_500 = of(500L);

    /**
     * 600毫秒
     */
    public static Millis MSEC_600 = of(600L);

    /**
     * 700毫秒
     */
    public static Millis MSEC_700 = of(700L);

    /**
     * 800毫秒
     */
    public static Millis MSEC_800 = of(800L);

    /**
     * 900毫秒
     */
    public static Millis MSEC_900 = of(900L);


    private long m_millis = 0L;
    public Millis(long millis) {
        m_millis = millis;
    }

    public static Millis of(long millis) {
        return new Millis(millis);
    }

    /**
     * Returns only the milliseconds within the current second (0 to 999), not a timestamp.
     */
    public static int now() {
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        return ca.get(Calendar.MILLISECOND);
    }

    public static String nowStr() {
        return ""+ now();
    }

    public static String nowTag() {
        return "["+ nowStr() + "]";
    }

    public static String nowHMSMs() {
        // The milliseconds are appended with no separator or padding, so 5 ms adds just "5" after
        // the HMS text.
        return HMS.nowHMS().toString()+ nowStr();
    }

    public static String nowTagHMSMs() {
        return "["+ nowHMSMs() + "]";
    }


    public long millis() {
        return m_millis;
    }

    public S toSec() {
        // Zero or negative counts map to zero seconds; positive counts are truncated, e.g. 1500
        // gives one second, and 90000 gives 90.
        if (m_millis <= 0L){
            return S.SEC_0;
        }
        // The long is passed to S.span after integer division by 1000.
        return S.span(m_millis/1000L);
    }

    public void setOnCountingListener(TimeCounter.OnCountingListener listen) {
        // A new TimeCounter is created on each call and no reference to it is kept.
        new TimeCounter().setOnCountingListener(m_millis,listen);
    }
}
