/*
 * Holds a calendar date and a time of day as one value, built from YMD and HMS parts or from six
 * numbers. The value turns into a java.util.Date by setting Calendar fields in the default time
 * zone, and formatISO8601 and equals both work through that Date. For parsing, parseISO8601 counts
 * colons to pick a SimpleDateFormat pattern. parseByISO8601 then reads the parsed Date back into
 * local Calendar fields, and it falls back to the current time when parsing yields null.
 */
package com.library.android_common.component.date;

import android.util.Log;

import com.library.android_common.component.date.hms.H;
import com.library.android_common.component.date.hms.HMS;
import com.library.android_common.component.date.hms.Min;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.date.ymd.D;
import com.library.android_common.component.date.ymd.M;
import com.library.android_common.component.date.ymd.Y;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.JavaTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class YMDHMS {

    private YMD m_ymd;
    private HMS m_hms;

    public YMDHMS(Y year, M monthOfYear, D dayOfMonth,
                  H hour, Min min, S second){
        this(YMD.of(year,monthOfYear,dayOfMonth),
                HMS.of(hour,min,second));
    }

    public YMDHMS(YMD ymd, HMS hms){
        m_ymd = ymd;
        m_hms = hms;
    }

    public static YMDHMS of(YMD ymd, HMS hms){
        return new YMDHMS(ymd,hms);
    }

    public static YMDHMS of(Y year, M monthOfYear, D dayOfMonth,
                     H hour, Min min, S second){
        return new YMDHMS(year,monthOfYear,dayOfMonth,hour,min,second);
    }

    /**
     * The month is handled as 1-based (1 to 12): parseByISO8601 adds 1 to Calendar.MONTH before
     * calling here, and toDate subtracts 1 again.
     */
    public static YMDHMS of(int y,int m, int d, int h, int min, int s){
        return of(Y.of(y),M.of(m),D.of(d),
                H.of(h),Min.of(min),S.of(s));
    }

    /**
     * Each long is narrowed with a plain int cast, so values outside the int range wrap around
     * instead of failing.
     */
    public static YMDHMS of(long y,long m, long d, long h, long min, long s){
        return of(((int) y),((int) m),((int) d),
                ((int) h),((int) min),((int) s));
    }

    /**
     * 从如下格式：
     * [2025-09-01T11:10:20+00:00]或[2026-02-27T07:13:30Z]
     * @param dateStr 日期字符串
     * @return YMDHMS
     */
    public static YMDHMS parseByISO8601(String dateStr) {
        // A null result comes from either null input or a ParseException, and both cases give the
        // current time, so a caller cannot tell a bad string from the present moment.
        Date date = parseISO8601(dateStr);
        if (date == null){
            return nowYMDHMS();
        }
        // The fields are read in the default zone, so a UTC instant shows as local wall-clock
        // time: in a UTC+8 zone, 2026-02-27T07:13:30Z becomes 15:13:30.
        Calendar   c  = Calendar.getInstance(TimeZone.getDefault());
        c.setTime(date);
        // Calendar.MONTH runs from 0 to 11, so adding 1 gives the 1-based month that M.of
        // receives.
        return of(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
    }

    public YMD ymd() {
        return m_ymd;
    }

    public HMS hms() {
        return m_hms;
    }
    public static YMDHMS nowYMDHMS() {
        return YMDHMS.of(YMD.nowYMD(),HMS.nowHMS());
    }

    public static YMDHMS random() {
        return YMDHMS.of(YMD.random(),HMS.random());
    }

    public static long timeStamp() {
        return DateUtil.timeStamp();
    }

    /**
     * The result is the YMD slash string, then a hyphen, then the HMS text in its
     * hour:minute'second'' form.
     */
    public String date() {
        return ymd().toSlashString()+"-"+hms().toString();
    }

    public String formatISO8601() {
        // The pattern includes seconds, and the Z pattern letter writes the offset without a
        // colon, e.g. 2018-01-02T11:10:20+0800.
        return getDateString8601(toDate(), TimeZone.getDefault(), Locale.getDefault(),true);
    }

    public Date toDate() {
        // getInstance starts at the current moment, so every field has to be overwritten. The
        // month is reduced by 1 because Calendar months start at 0.
        Calendar c = Calendar.getInstance();
        c.set(m_ymd.y().year(), m_ymd.m().month().num() - 1, m_ymd.d().day(),
                m_hms.hour().hour(),
                m_hms.min().mintue(),
                m_hms.sec().sec());
        // drop the current milliseconds so equal values give equal dates
        c.set(Calendar.MILLISECOND, 0);
        c.setTimeZone(TimeZone.getDefault());
        return c.getTime();
    }

    /**
     * The parameter type is YMDHMS, so this overloads rather than overrides Object.equals. It
     * compares the instants from toDate, down to the whole second, and a null argument throws a
     * NullPointerException.
     */
    public boolean equals(YMDHMS ymdhms) {
        return toDate().equals(ymdhms.toDate());
    }



    /**
     * 格式化日期为ISO8601
     *
     * @param d       日期
     * @param tz      时区
     * @param locale  国际化
     * @param second  是否过滤到秒（true:yyyy-MM-dd'T'HH:mm:ssZ|false:yyyy-MM-dd'T'HH:mmZ）
     * @return 返回：ISO8601日期
     */
    public static String getDateString8601(Date d, TimeZone tz, Locale locale, boolean second) {
        SimpleDateFormat df;
        // true selects the yyyy-MM-dd'T'HH:mm:ssZ pattern, e.g. 2018-01-02T11:10:20+0800. false
        // drops the seconds, giving 2018-01-02T11:10+0800. A new formatter is built on every call.
        if (second) {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
            df.setTimeZone(tz);
            return df.format(d);
        }

        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", locale);
        df.setTimeZone(tz);
        return df.format(d);
    }


    /**
     * 解析日期字符串，如将下面格式字符串：2018-01-02T11:10:20+08:00和2018-01-02T11:10+08:00
     *
     * @return 返回Date类型日期
     */
    public static Date parseISO8601(String time) {

        // Returning null here makes parseByISO8601 fall back to the current time.
        if (time == null) {
            return null;
        }

        boolean isZ = time.contains("Z");
        boolean isPlus = time.contains("+");
        int num = 0;
        // len stops at the first '+', so only the date and time part is scanned. For
        // 2018-01-02T11:10:20+08:00, len is 19 and the scan finds 2 colons, which selects seconds.
        // For 2018-01-02T11:10+08:00 it finds 1 colon. For 2026-02-27T07:13:30Z the whole string
        // is scanned and 2 colons are found.
        int len = isPlus ? time.indexOf('+') : time.length();
        for (int i = 0; i < len; i++) {
            char c = time.charAt(i);
            if (c == ':') {
                num++;
            }
        }

        String sdfStart;
        // Only colons before a "+" offset are counted, so the colon in +08:00 does not select the
        // seconds pattern.
        if (num >= 2) {
            // yyyy-MM-dd'T'HH:mm:ss
            sdfStart = "yyyy-MM-dd'T'HH:mm" + ":ss";
        } else {
            // yyyy-MM-dd'T'HH:mm
            sdfStart = "yyyy-MM-dd'T'HH:mm";
        }

        // yyyy-MM-dd'T'HH:mmZ
        if (isPlus) {
            sdfStart += "Z";
        }

        // yyyy-MM-dd'T'HH:mm'Z' 或 yyyy-MM-dd'T'HH:mm:ss'Z'
        if (isZ) {
            // "Z" is matched as a literal; the formatter zone is set to UTC below.
            sdfStart += "'Z'";
        }

        // Without a trailing Z, the formatter uses the default zone and locale.
        DateFormat sdf = new SimpleDateFormat(sdfStart);
        if (isZ) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            // The Z pattern reads an offset written as +0800, so +08:00 loses its colon first.
            return sdf.parse(isPlus ? time.substring(0, len) + time.substring(len).replace(":", "") : time);
        } catch (ParseException e) {
            // A ParseException is printed to stderr and turned into null; it is not rethrown.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a sample string and logs the result through android.util.Log, so this needs the
     * Android runtime.
     */
    public static void testCases() {
        nowYMDHMS();
        testDateString("2019-01-31T10:43:03+00:00");
    }

    private static void testDateString(String dateStr) {
        Log.d("YMDHMS","parseISO8601('"+dateStr+"') = "+parseByISO8601(dateStr).date());
    }

    /**
     * Runs the same sample as testCases, but prints through JavaTools instead of Log.
     */
    public static void main(String[] args) {
        JavaTools.println(" YMDHMS = "+parseByISO8601("2019-01-31T10:43:03+00:00").date());
    }
}
