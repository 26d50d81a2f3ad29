/*
 * Builds JSON object text from key-value items and offers static readers that fall back to
 * defaults. put appends a ValsavoJsonItem in call order. toString concatenates the item
 * renderings, and toJson reparses that text with org.json. The static getters wrap org.json
 * lookups, so a missing key or wrong type yields the caller's default instead of a JSONException.
 */
package tw.valsavo.lib.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class ValsavoJsonObject {

    /**
     * Items stay in insertion order; putting the same key twice appends a second entry, so the
     * text holds that key twice.
     */
    ArrayList<ValsavoJsonItem> itemList = new ArrayList<>();

    public ValsavoJsonObject() {}

    public void put(String key, int value, boolean quote) {
        // The int becomes its decimal text, so put("n", 934, false) stores "934" and renders as
        // "n":934.
        put(key, value+"", quote);
    }

    public void put(String key, String value, boolean quote) {
        ValsavoJsonItem item = new ValsavoJsonItem(key, value, quote);
        itemList.add(item);
    }

    /**
     * Commas go only between items: a quoted a="x" followed by an unquoted n=5 gives
     * {"a":"x","n":5}, and no items gives {}.
     */
    public String toString() {
        int index = 0;
        String result = "{";
        for (ValsavoJsonItem item : itemList) {
            if (index > 0) result += ",";
            result += item.toString();
            index++;
        }
        result += "}";

        return result;
    }

    /**
     * Returns null when the built text fails to parse, after printing the stack trace and logging
     * the error, so callers must check for null.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(toString());
        } catch (JSONException e) {
            e.printStackTrace();
            OrangeLogger.errorModule("ValsavoJsonConverter", e.toString());
        }
        return null;
    }

    /**
     * Builds a sample of seven unquoted numbers and logs the text; debugModule is gated by
     * isDebugVersion, so nothing reaches the log.
     */
    public static void test() {
        OrangeLogger.debugModule(
                "********* ValsavoJsonObject test *************");

        ValsavoJsonObject json = new ValsavoJsonObject();

        json.put("temperature", 934, false);
        json.put("nwater", 40, false);
        json.put("lwater", 60, false);
        json.put("preweton", 0, false);
        json.put("ontime", 0, false);
        json.put("offtime", 0, false);
        json.put("duration", 0, false);

        OrangeLogger.debugModule( "result: " + json.toString());

        OrangeLogger.debugModule(
                "**********************");

    }

    /**
     * org.json throws JSONException for a missing key or an unconvertible value, and each getter
     * below returns its default in that case.
     */
    public static String getString(JSONObject data, String key, String defaultString) {
        try {
            return data.getString(key);
        } catch (JSONException e) {
            return defaultString;
        }
    }

    public static int getInt(JSONObject data, String key, int defaultInt) {
        try {
            return data.getInt(key);
        } catch (JSONException e) {
            return defaultInt;
        }
    }

    public static long getLong(JSONObject data, String key, long defaultLong) {
        try {
            return data.getLong(key);
        } catch (JSONException e) {
            return defaultLong;
        }
    }

    public static JSONObject getJSONObject(JSONObject data, String key, JSONObject defaultJSONObject) {
        try {
            return data.getJSONObject(key);
        } catch (JSONException e) {
            return defaultJSONObject;
        }
    }

    public static JSONArray getJSONArray(JSONObject data, String key, JSONArray defaultJSONArray) {
        try {
            return data.getJSONArray(key);
        } catch (JSONException e) {
            return defaultJSONArray;
        }
    }
}
