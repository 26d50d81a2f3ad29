/*
 * Static string helpers: symbol constants, wrappers that pad or enclose text, joiners over
 * collections and varargs, hex and byte conversions, and minute-second labels written as mm'ss''.
 * The call-text methods work as a pair. buildMutiMsg quotes a list of arguments into the form
 * name("a","b"), and mutiMsgDecode and mutiMsg2List parse that shape back. They rely on the comma
 * joiner builder and on removeSyms. No method keeps mutable state, so the calls need no order.
 */
package com.library.android_common.util;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.constant.Cs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

public class StrUtil {

    // -- 轉義字符
    public static final String SEMICOLON = ";";
    public static final String COLON = ":";
    public static final String COMMA = ","; // 逗號
    public static final String DOT = ".";
    public static final String EMPTY = "";
    public static final String ZERO = "0";
    public static final String WRAP = "\n";
    public static final String SPACE = " ";
    public static final String DOUBLE_SPACE = "  ";
    public static final String TRIPLE_SPACE = "   ";
    public static final String SLASH = "/";
    public static final String UNDER_LINE = "_";
    public static final String SINGLE_QUOTE = "'";
    public static final String QUOTE = "\""; // 雙引號
    public static final String DASH = "-"; // 減號
    public static final String PLUS = "+";
    public static final String EQUAL = "=";
    public static final String QUESTION_MARK = "?";
    public static final String AT = "@";
    public static final String LEFT_BRACKET = "[";
    public static final String RIGHT_BRACKET = "]";
    public static final String LEFT_S_BRACKET = "(";
    public static final String RIGHT_S_BRACKET = ")";
    public static final String LEFT_CURLY_BRACKET = "{";
    public static final String RIGHT_CURLY_BRACKET = "}";
    public static final String HASH_TAG = "#"; // 井字號
    /**
     * MINUTE_SYMBOL and SECOND_SYMBOL mark minutes and seconds in the time labels below, so 65
     * seconds reads 01'05''.
     */
    public static final String MINUTE_SYMBOL = "'";
    public static final String MINTUNE_SYMBOL = "'";
    public static final String SECOND_SYMBOL = "''";
    public static final String DEGREE_F = "°F";
    public static final String DEGREE_C = "℃";
    public static final String LINE_FEED = "\n";
    public static final String DECIMAL_ZERO = "0.0";
    public static final String TAB_SAPCE = "    ";
    public static final String DIVIDER = "------------------------------------------\n";
    public static final String DOUBLE_DIVIDER = "------------------------------------------------------------------------------------\n";

    public static final String STR_NULL = "null";
    public static final String UTF_8 = "UTF-8";

    // -- 轉義字符

    // -- 空白包覆的轉義字符
    public static final String SPACE_SEMICOLON = " ; ";
    public static final String SPACE_COLON = " : ";
    public static final String SPACE_COMMA = " ,  "; // 逗號
    public static final String SPACE_DOT = " . ";
    public static final String SPACE_SLASH = " / ";
    public static final String SPACE_DASH = " - ";
    public static final String SPACE_UNDER_LINE = " _ ";
    public static final String SPACE_SINGLE_QUOTE = "'";
    public static final String SPACE_QUOTE = " \" "; // 雙引號
    public static final String SPACE_PLUS = " + ";
    public static final String SPACE_QUESTION_MARK = " ? ";
    public static final String SPACE_AT = " @ ";
    public static final String SPACE_LEFT_BRACKET = " [ ";
    public static final String SPACE_RIGHT_BRACKET = " ] ";
    public static final String SPACE_DEGREE_F = " °F ";
    public static final String SPACE_DEGREE_C = " ℃ ";
    public static final String SPACE_EQUAL = " = ";
    public static final String SPACE_HASG_TAG = " # "; // 井字號
    // -- 轉義字符

    // -- decode bytes with the given charset
    public static String encode(byte[] msg, Cs charsetName) {
        String encoding = "";
        try {
            encoding = new String(msg, charsetName.code());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoding;
    }


    public static String spaceDashOf(String content) {
        return SPACE_DASH + content + SPACE_DASH;
    }

    public static String spaceOf(String content) {
        return SPACE + content + SPACE;
    }

    public static String leftSpaceOf(String content) {
        return SPACE + content;
    }

    public static String rightSpaceOf(String content) {
        return content + SPACE;
    }

    /**
     * Appends each element's toString followed by concat, then cuts one character off the end,
     * which removes the trailing separator when concat is a single character; for "," and [a, b]
     * it builds "a,b," and returns "a,b". An empty collection returns "" without trimming.
     */
    public static <E> String builder(String concat, Collection<E> lst) {
        StringBuilder builder = new StringBuilder();
        for (E e : lst) {
            builder.append(e + concat);
        }
        if (lst.size() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    public static String doubleQuoteOf(String content) {
        return QUOTE + content + QUOTE;
    }

    public static String singleQuoteOf(String content) {
        return SINGLE_QUOTE.concat(content).concat(SINGLE_QUOTE);
    }

    /**
     * Unlike sbracketsOf, this pads both sides with spaces, so "x" becomes " [ x ] ".
     */
    public static String bracketsOf(String content) {
        return " [ " + content + " ] ";
    }

    public static String sbracketsOf(String content) {
        return "(" + content + ")";
    }

    public static String reverse(String str) {
        return new StringBuilder().append(str).reverse().toString();
    }

    /**
     * Concatenates the toString of each argument with no separator between them.
     */
    public static <E> String of(@SuppressWarnings("unchecked") E... e) {
        return of("", e);
    }

    /**
     * Appends each argument followed by linker, then drops the last character only when linker is
     * non-empty; with "-" and (1, 2) it yields "1-2".
     */
    public static <E> String of(String linker, @SuppressWarnings("unchecked") E... e) {
        StringBuilder builder = new StringBuilder();
        for (E each : e) {
            builder.append(each.toString().concat(linker));
        }
        if (!EMPTY.equals(linker)) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Reads with the platform default charset, and readLine strips line endings, so "a\nb" comes
     * back as "ab". On IOException the lines read so far are returned.
     */
    public static String convertStream(InputStream is) {
        StringBuilder sbu = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sbu.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sbu.toString();
    }

    // Splits the quoted arguments out of a call text such as name("a","b"), cutting off a trailing // comment
    public static ArrayList<String> mutiMsgDecode(String s) {
        // Without a // comment the last two characters are dropped, which removes a closing ");".
        // Trace name("a","b"); cut to name("a","b", split at '(' to "a","b", and each comma piece
        // keeps the text between its first and last quote, giving [a, b]. When a comment was cut
        // instead, a piece such as "b"); still yields b because the last quote is used, not a
        // fixed offset.
        int end = s.contains("//") ? s.lastIndexOf("//") : s.length() - 2;
        String args = s.substring(0, end).trim().split("[(]")[1];
        return Lst.of(args.split(",")).map(new Lst.IMap<String>() {
            @Override
            public String mapEach(int i, String each) {
                return each.substring(each.indexOf("\"") + 1, each.lastIndexOf("\""));
            }
        }).toList();
    }

    // Turns name("a","b") into a single entry "name,a,b"
    public static ArrayList<String> mutiMsg2List(String s) {
        // Cuts the last two characters as mutiMsgDecode does and splits at '(' into the name and
        // the argument text; name("a","b"); gives name and "a","b".
        final String[] parts = s.substring(0, s.length() - 2).trim().split("[(]");
        return Lst.of(new String[]{parts[1]}).map(new Lst.IMap<String>() {
            @Override
            public String mapEach(int i, String args) {
                // removeSyms strips each argument's quotes before the pieces are rejoined with
                // commas after the name.
                return parts[0] + COMMA + Lst.of(args.split(",")).map(new Lst.IMap<String>() {
                    @Override
                    public String mapEach(int j, String each) {
                        return StrUtil.removeSyms(each);
                    }
                }).toString(",").trim();
            }
        }).toList();
    }

    /**
     * Strips the first and last character only when they are equal, so "\"a\"" becomes a while
     * "(a" is returned unchanged; content must not be empty.
     */
    public static String removeSyms(String content) {
        String head = content.substring(0, 1);
        String tail = content.substring(content.length() - 1);

        if (!head.equals(tail)) {
            return content;
        }
        return content.substring(1, content.length() - 1);
    }

    /**
     * The entry at pickPosToName becomes the name and the other entries become its quoted
     * arguments.
     */
    public static String buildMutiMsg(int pickPosToName, ArrayList<String> as) {
        return buildMutiMsg(as.get(pickPosToName), Lst.of(as).remove(pickPosToName).toList());
    }

    /**
     * Quotes each entry, joins them with commas, wraps them in parentheses after sName and appends
     * a comma; "name" with [a, b] gives name("a","b"),. An empty list gives name(),.
     */
    public static String buildMutiMsg(String sName, ArrayList<String> as) {
        ArrayList<String> quoted = Lst.of(as).map(new Lst.IMap<String>() {
            @Override
            public String mapEach(int i, String each) {
                return StrUtil.doubleQuoteOf(each);
            }
        }).toList();
        return sName.concat(sbracketsOf(builder(",", quoted))).concat(COMMA);
    }

    public static String emptyCheck(String str) {
        return Opt.of(str).notStrEmpty().getOr("[isEmpty]");
    }

    public static String[] arrayOf(String... item) {
        return item;
    }

    public static String str2Hex(String sContent) {
        return StrUtil.bytesToHex(sContent.getBytes());

    }

    // Convert a byte array into a hex string
    public static String bytesToHex(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result +=
                    Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    //Convert hex into byte array
    public static byte[] hexStringToByteArray(String s) {
        s = s.replaceAll(":", "");
        s = s.toLowerCase();
        int count = s.length() / 2;
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            int start = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(start, start + 2), 16);
        }
        return data;
    }

    //Convert byte[] to int
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * timeStamp is in milliseconds and is floored to whole seconds; 65000 gives 01'05''. Minutes
     * are not folded into hours, so 6000000 gives 100'00''.
     */
    public static String convertTimestampToLabel(long timeStamp) {
        long sec = timeStamp / 1000;
        long mt = sec / 60;
        long rsec = sec % 60;
        String theSec = String.valueOf(rsec).length() == 1 ? "0" + rsec : rsec + "";
        String theMt = String.valueOf(mt).length() == 1 ? "0" + mt : mt + "";
        return theMt + MINUTE_SYMBOL + theSec + SECOND_SYMBOL;
    }

    /**
     * Builds the same label as convertTimestampToLabel, but the input is already in seconds; 125
     * gives 02'05''.
     */
    public static String convertTimeToLabel(int timeToLoadData) {
        long mt = timeToLoadData / 60;
        long rsec = timeToLoadData % 60;
        String theSec = String.valueOf(rsec).length() == 1 ? "0" + rsec : rsec + "";
        String theMt = String.valueOf(mt).length() == 1 ? "0" + mt : mt + "";
        return theMt + MINUTE_SYMBOL + theSec + SECOND_SYMBOL;
    }

    /**
     * The int cast applies to recordTime before the division, and the whole seconds then go to
     * getSecondTimeLabel.
     */
    public static String getMilliSecTimeLabel(long recordTime) {
        int totalSecond = (int) recordTime / 1000;
        return getSecondTimeLabel(totalSecond);
    }

    /**
     * Pads minutes and seconds to at least two digits each; 9 gives 00'09''.
     */
    public static String getSecondTimeLabel(int totalSecond) {
        String minuteStr = "" + (totalSecond / 60);
        String secondStr = "" + (totalSecond % 60);
        if (secondStr.length() == 1) {
            secondStr = "0" + secondStr;
        }
        if (minuteStr.length() == 1) {
            minuteStr = "0" + minuteStr;
        }
        return minuteStr + MINUTE_SYMBOL + secondStr + SECOND_SYMBOL;
    }


    public static void main(String[] args) {
        JavaTools.println(reverse("abcdef"));
    }
}
