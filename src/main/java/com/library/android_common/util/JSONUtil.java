/*
 * Parses JSON text into objects and arrays and reads an array by key, printing the stack trace and
 * returning null when org.json throws JSONException, so callers must check for null.
 */
package com.library.android_common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * JSON 相關操作的 Util
 *
 */
public class JSONUtil {

    public static JSONObject toJSObj(String sJSON) {
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(sJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj;
    }

    public static JSONArray toJSArr(String sJSONArr) {
        JSONArray jsArr = null;
        try {
            jsArr = new JSONArray(sJSONArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsArr;
    }

    public static JSONArray getJSONArray(JSONObject jsObj, String key) {
        JSONArray jsArr = null;
        try {
            // A missing key or a non-array value gives null; a null jsObj is not caught.
            jsArr = jsObj.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsArr;
    }
}
