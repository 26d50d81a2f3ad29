package com.library.android_common.component.http;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.http.comp.Raw;
import com.library.android_common.component.http.method.HttpPoster;

import org.json.JSONObject;
import org.jsoup.Connection;

/**
 * Takes one Pair of (raw JSON body, url), posts the body as application/json and yields the raw
 * response body paired with its parsed JSON; only the first argument is read.
 */
public class HttpRaw extends AsyncTask<Pair<Raw, String>, Void, Pair<String, JSONObject>> {

    /**
     * The caller passes the body as the key and the url as the value, the reverse of what the
     * names might suggest.
     */
    @Override
    protected Pair<String, JSONObject> doInBackground(Pair<Raw, String>... rawValues) {
        Raw raw = rawValues[0].k();
        String url = rawValues[0].v();

        Connection conn = HttpPoster.connect(url, Connection.Method.POST);
        // The header is set before the body, so the body goes out as JSON text and not as form
        // fields.
        conn.header("Content-Type", "application/json");
        // The body is fixed when the request is built, so changes to raw after this line are not
        // sent.
        conn.requestBody(raw.toString());
        return HttpPoster.send(conn);
    }
}
