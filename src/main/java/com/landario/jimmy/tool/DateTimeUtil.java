package com.landario.jimmy.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtil
{
    /**
     * Epoch milliseconds of 00:00 local time on the given day, e.g. "2024-03-05".
     */
    public static long getStartOfDayInMillis(String yyyyMMdd) throws ParseException
    {
        // Parses in the device's default time zone. A new format is made on each call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.parse(yyyyMMdd).getTime();
    }
}
