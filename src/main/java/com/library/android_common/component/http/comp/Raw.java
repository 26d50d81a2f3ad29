package com.library.android_common.component.http.comp;

import com.library.android_common.component.common.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder of a JSON request body; toString() gives the JSON text, e.g.
 * {"token":"abc","update":[{"userName":"Ann"}]}.
 */
public class Raw {
    /**
     * Replaced by clear() and never shared, so earlier toString() results keep their text.
     */
    private JSONObject m_jsObj = new JSONObject();

    public Raw() {
    }

    public static Raw create() {
        return new Raw();
    }

    public Raw clear() {
        m_jsObj = new JSONObject();
        return this;
    }

    /**
     * Puts a string field; the same key again replaces the earlier value.
     */
    public Raw addObject(String key, String val) {
        try {
            // If put throws, the field is skipped and the chain goes on without it.
            m_jsObj.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Puts an array holding one single-key object per pair, in the order given.
     */
    public Raw addArray(String key, Pair<String, String>... pairs) {
        // A new array is built on each call, so calling with the same key again replaces the whole
        // array.
        JSONArray jsArr = new JSONArray();
        try {
            for (Pair<String, String> p : pairs) {
                jsArr.put(new JSONObject().put(p.k(), p.v()));
            }
            // The array is put only after every pair is added, so an exception mid-loop leaves the
            // key unset. No pairs put an empty array, [].
            m_jsObj.put(key, jsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return m_jsObj.toString();
    }
}
