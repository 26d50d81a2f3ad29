/*
 * Static helpers that format integers as clock, minute-second and tenths strings, scale decimal
 * text into fixed-point integers, read, trim and compare EditText contents, and decode bytes by
 * charset name. The methods share no mutable state; the only fields are string constants, reused
 * by isEmpty, getLastClassName and bracketsOf. getDecimalFromString logs parse failures through
 * OrangeLogger and returns 0 rather than throwing, and the test methods only log results for a
 * fixed set of inputs.
 */
package tw.valsavo.lib.util;

import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import tw.valsavo.lib.log.OrangeLogger;

@SuppressWarnings("unused")
public class StringUtil {
    //*************
    // Static constants
    // ************
    public static final String EMPTY = "";
    public static final String SPACE_LEFT_BRACKET = " [ ";
    public static final String SPACE_RIGHT_BRACKET = " ] ";

    // **************
    // Static methods
    // **************

    public static String getTimeStringFromMinutes(int totalMinutes) {
        int nHour, nMinute;
        boolean bIsNegative = false;
        // The sign is removed first so division and remainder work on the magnitude; -75 splits
        // into 1 and 15, then the minus is prefixed to give "-01:15".
        if (totalMinutes < 0) {
            bIsNegative = true;
            totalMinutes = -totalMinutes;
        }

        nHour = totalMinutes / 60;
        nMinute = totalMinutes - nHour * 60;
        if (bIsNegative == false) {
            return String.format("%02d", nHour) + ":" + String.format("%02d", nMinute);
        } else {
            return "-" + String.format("%02d", nHour) + ":" + String.format("%02d", nMinute);
        }
    }
    public static String getTimeStringFromBCDHourMinute(int nBCDTime) {
        int nHour, nMinute;
        if ( nBCDTime<0) {
            return "00:00";
        }

        // The value holds hours and minutes as decimal digits hhmm, so 930 splits into 9 and 30
        // and gives "09:30"; neither part is range-checked.
        nHour = nBCDTime / 100;
        nMinute = nBCDTime % 100;
        return String.format("%02d", nHour) + ":" + String.format("%02d", nMinute);
    }

    // ******************
    // UI operations
    // ******************
    public static String bracketsOf(String sData) {
        // A null sData is concatenated as the text null; "x" gives " [ x ] ".
        return SPACE_LEFT_BRACKET + sData + SPACE_RIGHT_BRACKET;
    }


    /**
     * Check if an editText is empty.
     *
     * @param editText
     * @return true if editText is null or its text is empty.
     */
    public static boolean isEmpty(EditText editText) {
        if (editText == null) {
            return true;
        } else if (editText.getText().length() == 0) {
            return true;
        } else {
            return EMPTY.contentEquals(editText.getText());
        }
    }
    public static void trimEditText(EditText editText) {
        if (editText == null) {
            // A null field is only logged, not treated as an error.
            OrangeLogger.debugModule("trimEditText with null editText");
        } else {
            // Writing the trimmed text back replaces the field's content, so any attached
            // TextWatcher callbacks fire.
            editText.setText(editText.getText().toString().trim());
        }
    }

    public static String stringOf(EditText editText) {
        if (editText == null) {
            return null;
        } else {
            return editText.getText().toString();
        }
    }

    /**
     * Two null fields count as equal and exactly one null as unequal; otherwise the texts are
     * compared with case and whitespace significant.
     */
    public static boolean isEditTextEqual(EditText editText1, EditText editText2) {
        if ((editText1 == null) && (editText2 == null)) {
            return true;
        } else if (editText1 == null) {
            return false;
        } else if (editText2 == null) {
            return false;
        } else {
            return stringOf(editText1).equals(stringOf(editText2));
        }
    }

    // value in tenths, decimal digit shown only when non-zero
    public static String get1or0DigitInt ( int i ) {
        String sTemp ;

        // Only a positive last digit adds the decimal part: 125 gives "12.5", while 120 gives
        // "12".
        if ( (i%10)>0) {
            sTemp = "" + i/10 + "." + (i%10) ;
        } else {
            sTemp = i/10 + "" ;
        }
        return sTemp ;
    }

    // value in tenths, always one decimal digit
    public static String get1DigitInt ( int i ) {
        String sTemp ;
        boolean bNegative = false ;
        // The sign is stripped first because -5/10 is 0 and -5%10 is -5, which would print "0.-5";
        // this way -5 gives "-0.5", and 123 gives "12.3".
        if (i<0) {
            bNegative = true ;
            i = -i ;
        }

        if ( bNegative == false){
            sTemp = i/10 + "." + (i%10) ;
        } else {
            sTemp = "-"+i/10 + "." + (i%10) ;
        }
        return sTemp ;
    }

    /**
     * Expected logged values in order are 0, 10, 100, 1, 0 (0.01 scaled by 10 truncates to 0),
     * 12340 and -123400.
     */
    public static void testgetDecimalFromString () {
        OrangeLogger.debugModule ( "********* getDecimalFromString **********") ;
        callgetDecimalFromString ("0",1) ;
        callgetDecimalFromString ("1.0",1) ;
        callgetDecimalFromString ("1.0",2) ;
        callgetDecimalFromString ("0.1",1) ;
        callgetDecimalFromString ("0.01",1) ;
        callgetDecimalFromString ("12.34",3) ;
        callgetDecimalFromString ("-12.34",4) ;
    }

    // call getDecimalFromString and trace it
    static void callgetDecimalFromString ( String str, int MULTIPLIER) {
        int nTemp ;

        nTemp = getDecimalFromString(str, MULTIPLIER);
        OrangeLogger.debugModule ( "callgetDecimalFromString(" + str + "," + MULTIPLIER + ") = " + nTemp) ;
    }

    /**
     * Reads the field's current text and delegates to the String overload; the field must not be
     * null, as getText is called on it directly.
     */
    public static int getDecimalFromString(EditText editText, int MULTIPLIER) {
        String str ;

        str = editText.getText().toString() ;
        return getDecimalFromString ( str, MULTIPLIER ) ;
    }
    /**
     * Converts decimal text to a fixed-point int with MULTIPLIER implied decimal places; null or
     * unparsable text gives 0, which cannot be told apart from a real zero.
     */
    public static int getDecimalFromString(String str, int MULTIPLIER) {
        float fTemp ;
        int nResult = 0 ;
        int m = 1 ;

        if ( str == null) return 0 ;
        // m becomes 10 to the power MULTIPLIER; a zero or negative MULTIPLIER leaves m at 1.
        for ( int i = 0 ; i < MULTIPLIER ; i++ ) {
            m = m * 10 ;
        }

        // Text without a point is parsed exactly as an integer, so "12" with 2 gives 1200; text
        // with surrounding spaces such as " 12" cannot be parsed and yields 0.
        if ( str.contains(".") == false ) {
            try {
                nResult = Integer.parseInt(str);
            } catch ( NumberFormatException ex ) {
                OrangeLogger.err ( "getDecimalFromString(" + str + ") : " + ex.toString());
                return 0 ;
            }
            return (nResult * m ) ;
        } else {
            try {
                fTemp = Float.parseFloat(str);
                // The shortest decimal form of the parsed value is scaled exactly and truncated
                // toward zero, so "12.34" with 2 gives 1234.
                return new BigDecimal(Float.toString(fTemp)).multiply(BigDecimal.valueOf(m)).intValue() ;
            } catch ( NumberFormatException ex ) {
                OrangeLogger.err ( "getDecimalFromString(" + str + ") : " + ex.toString()) ;
                return 0 ;
            }
        }
    }

    // -----------------
    // debugEditText
    // Purpose: log the text of the EditText and its size to log output
    //-----------------
    public static void debugEditText(EditText editText) {
        String sTemp ;
        OrangeLogger.debugModule ( "*** debugEditText ***");
        if ( editText ==null) {
            OrangeLogger.debugModule("  editText is null!") ;
            return ;
        }
        sTemp = editText.getText().toString() ;
        OrangeLogger.debugModule(" editText: (" + sTemp + "), size=" + sTemp.length());
    }



    /**
     * Logs n from -1 to 11 over a ten-digit string, covering both out-of-range ends and the digit
     * 0 at position 10.
     */
    public static void test_getDigitOf () {
        test_getDigitOf("1234567890", -1) ;
        test_getDigitOf("1234567890", 0) ;
        test_getDigitOf("1234567890", 1) ;
        test_getDigitOf("1234567890", 2) ;
        test_getDigitOf("1234567890", 3) ;
        test_getDigitOf("1234567890", 4) ;
        test_getDigitOf("1234567890", 5) ;
        test_getDigitOf("1234567890", 6) ;
        test_getDigitOf("1234567890", 7) ;
        test_getDigitOf("1234567890", 8) ;
        test_getDigitOf("1234567890", 9) ;
        test_getDigitOf("1234567890", 10) ;
        test_getDigitOf("1234567890", 11) ;
    }
    public static void test_getDigitOf ( String str, int n ) {
        int i ;
        i = getDigitOf(str,n) ;
        OrangeLogger.debugModule ( "getDigitOf(" + str + "," + n + ") = " + i ) ;
    }
    // n-th digit of str, 1-based; 0 when out of range
    public static int getDigitOf ( String str, int n ) {
        String temp ;
        // Non-positive and past-end positions give 0, as does a real 0 digit such as position 10
        // of "1234567890"; a non-digit character makes Integer.parseInt throw
        // NumberFormatException.
        if ( n<= 0 ) return 0 ;
        if ( n > str.length() ) return 0 ;
        temp = str.substring(n-1,n) ;
        return Integer.parseInt(temp) ;
    }

    public static String delSpace(String str) {
        // Only the space character is removed; tabs and other whitespace remain.
        return str.replace(" ", "");
    }


    ///////////////////////////////////
    // Get class name without package prefix
    // e.g. abc.def.ghi ==> ghi
    ///////////////////////////////////
    public static String getLastClassName ( Class<?> c ) {
        String str, temp ;
        int pos;
        // Class.toString prefixes "class " or "interface ", and a null c concatenates to "null",
        // which is returned as is.
        str = c + "";
        if ( c == null ) {
            return str;
        }
        // Everything after the last dot is kept, so a.b.Outer$Inner gives "Outer$Inner"; a class
        // with no package has no dot and keeps its "class " prefix.
        pos = str.lastIndexOf(".") ;
        if ( pos < 0 ) return str ;
        temp = StringUtil.EMPTY ;
        for ( int i = pos + 1 ; i < str.length() ; i++ ) {
            temp += str.substring(i,i+1) ;
        }
        return temp ;
    }

    //==============================
    // convertTimeToLabel ()
    // formats min,sec as two digits each, e.g. 01'05''
    //==============================
    static public String convertTimeToLabel(int totalSeconds) {
        // Minutes are not wrapped at 60, so 65 gives "01'05''" and 3725 gives "62'05''".
        long sMinute = totalSeconds / 60;
        long sSec = totalSeconds % 60;
        String sMinuteString;
        String sSecString;
        // Checking the string length pads a single digit with one zero, matching %02d for
        // non-negative values.
        if (String.valueOf(sSec).length() == 1)
            sSecString = "0" + sSec;
        else
            sSecString = sSec + "";
        if (String.valueOf(sMinute).length() == 1)
            sMinuteString = "0" + sMinute;
        else
            sMinuteString = sMinute + "";

        return sMinuteString + "'" + sSecString + "''";
    }

    public enum CHARSET {
        /**
         * Each constant carries the charset name that encode passes to the String constructor.
         */
        BIG5("Big5"), UTF8("utf-8"), UTF16("utf-16"), ASCII("ASCII");

        private String m_sCode;

        private CHARSET(String str) {
            m_sCode = str;
        }

        public String code() {
            return m_sCode;
        }
    }

    /**
     * decode a byte array content with specific character encoding.
     *
     * @param buffer  raw data, in bytes
     * @param charset character encoding, defined in <code>StringUtil.CHARSET</code>
     * @return decoded String
     */
    public static String encode(byte[] buffer, CHARSET charset) {
        // Bytes are decoded with the named charset; if the name is unsupported the stack trace is
        // printed and the empty string is returned.
        String result = "";
        try {
            result = new String(buffer, charset.code());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
