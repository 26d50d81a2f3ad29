package com.landario.jimmy.tool;

import com.landario.jimmy.tool.exception.Parse8601Exception;
import com.library.android_common.component.date.YMDHMS;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO-8601 date text as exchanged with the server.
 */
public class ValsavoTools
{
    /**
     * Local time with its offset, to the second, e.g. "2024-03-05T00:00:00+0800". ASCII digits
     * whatever the device language.
     */
    public static String getDateString8601(long millis)
    {
        // TimeZone.getDefault() is read on each call, so a change of device zone shows in the next
        // string.
        return YMDHMS.getDateString8601(new Date(millis), TimeZone.getDefault(), Locale.US, true);
    }

    /**
     * Accepts the forms YMDHMS.parseISO8601 reads, e.g. "2018-01-02T11:10:20+08:00".
     */
    public static Date getDateFromIso8601(String iso8601) throws Parse8601Exception
    {
        Date date = YMDHMS.parseISO8601(iso8601);
        // A null result becomes a checked exception, so no caller goes on with a null date.
        if (date == null)
        {
            throw new Parse8601Exception("Not an ISO-8601 date: " + iso8601);
        }
        return date;
    }
}
