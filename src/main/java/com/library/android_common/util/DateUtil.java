/*
 * Formats the current local time as strings, or as one long built from date and time digits. The
 * now variants share one helper that builds a new SimpleDateFormat on each call, so no formatter
 * is shared between threads.
 */
package com.library.android_common.util;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.hms.HMS;
import com.library.android_common.component.date.ymd.YMD;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * Date 相關 Util
 *
 */
public class DateUtil {

    enum DateFormat {
        yyyyMMdd("yyyyMMdd"),
        yyyyMMdd_slash("yyyy/MM/dd"),
        yyyyMMdd_dash("yyyy-MM-dd"),
        yyyyMMdd_HH_mm("yyyyMMdd_HH:mm");

        private String m_sFormat;

        DateFormat(String sFormat) {
            m_sFormat = sFormat;
        }

        public String format() {
            return m_sFormat;
        }
    }

    public static String now() {
        return now(DateFormat.yyyyMMdd_HH_mm.format());
    }

    public static String dashNow() {
        return now(DateFormat.yyyyMMdd_dash.format());
    }

    public static String now(String sFormat) {
        // Calendar.getInstance uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(sFormat);
        return dateFormat.format(date);
    }

    public static String currentTime() {
        Calendar calendar = Calendar.getInstance();
        // Fields are not zero-padded: 9:05:07 gives "9-5-7".
        return calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE) + "-" + calendar.get(Calendar.SECOND);
    }

    public static long timeStamp() {
        // An empty separator leaves only digits, so the joined date and time text can be parsed as
        // a long through Opt.
        String ymdStr = YMD.nowYMD().toSymbolString("");
        String hmsStr = HMS.nowHMS().toPureString();
        String strTimeStamp = ymdStr.concat(hmsStr);
        return Opt.of(strTimeStamp).parseToLong().get();
    }


    public static void main(String[] argc) {
        System.out.println(" time : " + DateUtil.timeStamp());
    }
}
