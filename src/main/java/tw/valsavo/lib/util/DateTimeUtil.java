/*
 * Converts clock-time text into total minutes or packed hhmm integers, checks those integers, and
 * reads or writes calendar fields. Text such as "h:mm" becomes either a minute count or a number
 * like 1234, and validBCDtime can check such a number; the Editable and EditText overloads convert
 * their text to a String and reuse the string versions. The date helpers parse a string with a
 * SimpleDateFormat pattern in the default locale and read one field through a GregorianCalendar,
 * logging and returning 0 when parsing fails. The Date overloads read fields without parsing, and
 * getDateString formats a given day or the current instant.
 */
package tw.valsavo.lib.util;

import android.text.Editable;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import tw.valsavo.lib.log.OrangeLogger;

public class DateTimeUtil {

  //convert hh:mm to minutes

  public static int getMinutesFromTimeString(String hhmmTimeString) {
    // Null and empty input are logged and treated as zero minutes rather than thrown.
    if (hhmmTimeString == null) {
      OrangeLogger.errorModule("getMinutesFromTimeString with null string.");
      return 0;
    }
    if (hhmmTimeString.length() == 0) {
      OrangeLogger.errorModule("getMinutesFromTimeString with empty string.");
      return 0;
    }
    // Only the first two colon-separated parts are used, so "1:02:03" gives 62; a non-numeric part
    // makes parseInt throw NumberFormatException, which is not caught here.
    String[] ss = hhmmTimeString.split(":");
    // Text with no colon is read as a bare minute count, so "45" returns 45 even though it is
    // logged as an error.
    if (ss.length == 1) {
      OrangeLogger.errorModule("getMinutesFromTimeString with only minute.");
      return Integer.parseInt(ss[0].trim());
    }
    // Hours times 60 plus minutes, e.g. "01:30" gives 1 * 60 + 30 = 90; neither part is
    // range-checked, so "00:75" gives 75.
    return (Integer.parseInt(ss[0].trim()) * 60 + Integer
        .parseInt(ss[1].trim()));
  }

  public static int getMinutesFromTimeString(Editable hhmmTimeText) {
    return getMinutesFromTimeString(String.valueOf(hhmmTimeText));
  }

  public static int getMinutesFromTimeString(EditText hhmmEditText) {
    return getMinutesFromTimeString(hhmmEditText.getText());
  }

  //validate a BCD time (hhmm), 2400 is allowed

  public static boolean validBCDtime(int bcdTime) {
    // Negative values are rejected before the digit split, because % and / on a negative number
    // would give negative parts.
    if (bcdTime < 0)
      return false;
    // The last two decimal digits are the minutes and the rest are the hours, e.g. 2359 gives hour
    // 23 and minute 59.
    int minute = bcdTime % 100;
    int hour = bcdTime / 100;
    // Minute values 60 to 99 fail here, so both 60 and 2261 return false.
    if (minute > 59)
      return false;
    // An hour above 23 passes only as exactly 2400, the single end-of-day value accepted; 2401 and
    // 10000, which splits into hour 100 and minute 0, return false.
    if (hour > 23)
      return bcdTime == 2400;
    return true;
  }

  /**
   * Logs validBCDtime for boundary cases: zero, a 1 in each digit position, a negative, minutes 59
   * to 61, the last valid minute 2359, 2400 and a bad minute 2261.
   */
  public static void test_validBCDtime() {
    OrangeLogger.debugModule("*********** test **************");
    test_validBCDtime(0);
    test_validBCDtime(10);
    test_validBCDtime(100);
    test_validBCDtime(1000);
    test_validBCDtime(10000);
    test_validBCDtime(-10);
    test_validBCDtime(59);
    test_validBCDtime(60);
    test_validBCDtime(61);
    test_validBCDtime(2359);
    test_validBCDtime(2400);
    test_validBCDtime(2261);
  }

  public static void test_validBCDtime(int time) {
    OrangeLogger.debugModule("validBCDtime(" + time + ") : " + validBCDtime(time));
  }

  public static int getBcdTimeFromTimeString(String hhmmTimeString) {
    // Null, empty and leading-minus input are logged and mapped to 0, which is also the value for
    // midnight.
    if (hhmmTimeString == null) {
      OrangeLogger.errorModule("getBcdTimeFromTimeString with null string.");
      return 0;
    }
    if (hhmmTimeString.length() == 0) {
      OrangeLogger.errorModule("getBcdTimeFromTimeString with empty string.");
      return 0;
    }
    if (hhmmTimeString.charAt(0) == '-') {
      OrangeLogger.errorModule("getBcdTimeFromTimeString with negatjve time string: " + hhmmTimeString);
      return 0;
    }
    // Text without a colon is rejected here and gives 0, unlike getMinutesFromTimeString, which
    // reads it as minutes.
    String[] ss = hhmmTimeString.split(":");
    if (ss.length == 1) {
      OrangeLogger.errorModule("getBcdTimeFromTimeString with only minute: " + hhmmTimeString);
      return 0;
    }
    // Packs the hours into the hundreds and the minutes into the last two digits, e.g. "12:34"
    // gives 12 * 100 + 34 = 1234; the result is not passed through validBCDtime, so "24:01"
    // returns 2401.
    return (Integer.parseInt(ss[0].trim()) * 100 + Integer
        .parseInt(ss[1].trim()));
  }

  /**
   * Logs conversions for a bare number, zero, two negative strings, ordinary times, and the 24:00
   * and 24:01 edge values.
   */
  public static void test_getBcdTimeFromTimeString() {
    OrangeLogger.debugModule("*********** test **************");
    test_getBcdTimeFromTimeString("0");
    test_getBcdTimeFromTimeString("00:00");
    test_getBcdTimeFromTimeString("00:10");
    test_getBcdTimeFromTimeString("-00:10");
    test_getBcdTimeFromTimeString("-10:00");
    test_getBcdTimeFromTimeString("10:00");
    test_getBcdTimeFromTimeString("12:34");
    test_getBcdTimeFromTimeString("23:59");
    test_getBcdTimeFromTimeString("24:00");
    test_getBcdTimeFromTimeString("24:01");
  }

  public static void test_getBcdTimeFromTimeString(String hhmmTime) {
    OrangeLogger.debugModule("getBcdTimeFromTimeString(" + hhmmTime + ") : " + getBcdTimeFromTimeString(hhmmTime));
  }

  public static int getBcdTimeFromTimeString(Editable hhmmTimeText) {
    return getBcdTimeFromTimeString(String.valueOf(hhmmTimeText));
  }

  public static int getBcdTimeFromTimeString(EditText hhmmEditText) {
    return getBcdTimeFromTimeString(hhmmEditText.getText());
  }

  /**
   * SimpleDateFormat.parse throws ParseException when the start of the text does not match the
   * pattern; that case and a NullPointerException, such as one from a null pattern, are logged and
   * give 0.
   */
  public static int getYear(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      Date parseDate = format.parse(dateString);
      if (parseDate == null) {
        OrangeLogger.errorModule("getYear(" + dateString + "," + formatString + "): parse failed");
        return 0;
      }
      // The calendar uses the same default time zone the formatter parsed in, so the field read
      // back matches the text.
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parseDate);
      return calendar.get(Calendar.YEAR);
    } catch (ParseException | NullPointerException e) {
      OrangeLogger.errorModule("getYear(" + dateString + "," + formatString + "): " + e.toString());
      return 0;
    }
  }

  public static int getMonth(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      Date parseDate = format.parse(dateString);
      if (parseDate == null) {
        OrangeLogger.errorModule("getMonth(" + dateString + "," + formatString + "): parse failed");
        return 0;
      }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parseDate);
      // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12: March is 2 in the calendar and is
      // returned as 3.
      return calendar.get(Calendar.MONTH) + 1;
    } catch (ParseException e) {
      OrangeLogger.errorModule("getMonth(" + dateString + "," + formatString + "): " + e.toString());
      return 0;
    }
  }

  /**
   * Returns the calendar's own 0-based month, the form getDateString(int, int, int, String)
   * expects; a parse failure also gives 0, which cannot be told apart from January.
   */
  public static int getMonthFrom0(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      Date parseDate = format.parse(dateString);
      if (parseDate == null) {
        OrangeLogger.errorModule("getMonth(" + dateString + "," + formatString + "): parse failed");
        return 0;
      }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parseDate);
      return calendar.get(Calendar.MONTH);
    } catch (ParseException e) {
      OrangeLogger.errorModule("getMonth(" + dateString + "," + formatString + "): " + e.toString());
      return 0;
    }
  }

  /**
   * The day of the month starts at 1, so a 0 return here only comes from a failed parse.
   */
  public static int getDay(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      Date parseDate = format.parse(dateString);
      if (parseDate == null) {
        OrangeLogger.errorModule("getDay(" + dateString + "," + formatString + "): parse failed");
        return 0;
      }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parseDate);
      return calendar.get(Calendar.DAY_OF_MONTH);
    } catch (ParseException e) {
      OrangeLogger.errorModule("getDay(" + dateString + "," + formatString + "): " + e.toString());
      return 0;
    }
  }

  /**
   * HOUR_OF_DAY is the 24-hour value 0 to 23, so 0 may mean midnight or a failed parse.
   */
  public static int getHour(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      Date parseDate = format.parse(dateString);
      if (parseDate == null) {
        OrangeLogger.errorModule("getDay(" + dateString + "," + formatString + "): parse failed");
        return 0;
      }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parseDate);
      return calendar.get(Calendar.HOUR_OF_DAY);
    } catch (ParseException e) {
      OrangeLogger.errorModule("getHour(" + dateString + "," + formatString + "): " + e.toString());
      return 0;
    }
  }

  public static int getMinute(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      Date parseDate = format.parse(dateString);
      if (parseDate == null) {
        OrangeLogger.errorModule("getDay(" + dateString + "," + formatString + "): parse failed");
        return 0;
      }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parseDate);
      return calendar.get(Calendar.MINUTE);
    } catch (ParseException e) {
      OrangeLogger.errorModule("getMinute(" + dateString + "," + formatString + "): " + e.toString());
      return 0;
    }
  }

  /**
   * Fields missing from the pattern are not taken from the text; a pattern without seconds leaves
   * SECOND at 0.
   */
  public static int getSecond(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      Date parseDate = format.parse(dateString);
      if (parseDate == null) {
        OrangeLogger.errorModule("getSecond(" + dateString + "," + formatString + "): parse failed");
        return 0;
      }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parseDate);
      return calendar.get(Calendar.SECOND);
    } catch (ParseException e) {
      OrangeLogger.errorModule("getSecond(" + dateString + "," + formatString + "): " + e.toString());
      return 0;
    }
  }

  /**
   * Returns null when the text cannot be parsed, so callers must check the result before passing
   * it to the Date overloads below.
   */
  public static Date getDate(String dateString, String formatString) {
    try {
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
      return format.parse(dateString);
    } catch (ParseException e) {
      OrangeLogger.errorModule("DateTimeUtil.getDate", "getDate(" + dateString + "," + formatString + "): " + e.toString());
      return null;
    }

  }

  /**
   * Reads the minute in the default time zone; the other Date getters below work the same way.
   */
  public static int getMinute(Date date) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar.get(Calendar.MINUTE);
  }

  public static int getHour24(Date date) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  public static int getDayOfMonth(Date date) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * fromZero selects the calendar's 0 to 11 numbering; otherwise 1 is added to give 1 to 12.
   */
  public static int getMonth(Date date, boolean fromZero) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    if (fromZero)
      return calendar.get(Calendar.MONTH);
    else
      return calendar.get(Calendar.MONTH) + 1;
  }

  public static int getYear(Date date) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar.get(Calendar.YEAR);
  }

  public static String getDateString(int year, int month, int day, String formatString) {
    SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
    // month is 0-based, as the GregorianCalendar constructor expects, so 0 is January; the
    // calendar is lenient, so month 12 rolls into January of the next year and day 0 into the last
    // day of the month before.
    return sdf.format(new GregorianCalendar(year, month, day).getTime());
  }

  // format example - "yyyy-MM-dd"
  public static String getDateString(String formatString) {
    // Formats the current instant in the device's default time zone, unlike the no-argument
    // overload below, which uses UTC.
    SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
    return sdf.format(new Date());
  }

  /**
   * The time is formatted in UTC, so the literal 'Z' marker matches the value.
   */
  public static String getDateString() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(new Date());
  }
}
