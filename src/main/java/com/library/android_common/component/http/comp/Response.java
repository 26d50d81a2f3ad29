package com.library.android_common.component.http.comp;

import org.json.JSONObject;

/**
 * A response body as text together with its parsed JSON (null when the body is not JSON).
 */
public class Response {
    private final String m_body;
    private final JSONObject m_jsObj;

    /**
     * Keeps both forms so a caller can still read the text when the JSON is null.
     */
    public Response(String body, JSONObject jsObj) {
        m_body = body;
        m_jsObj = jsObj;
    }

    public String body() {
        return m_body;
    }

    public JSONObject json() {
        return m_jsObj;
    }
}
