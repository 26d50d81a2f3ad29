package com.library.android_common.component.http;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.http.comp.Raw;
import com.library.android_common.util.JSONUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Takes one Pair of (raw JSON body, url), posts the body as application/json and yields the raw
 * response body paired with its parsed JSON; only the first argument is read.
 */
public class HttpRaw extends AsyncTask<Pair<Raw, String>, Void, Pair<String, JSONObject>> {

    @Override
    protected Pair<String, JSONObject> doInBackground(Pair<Raw, String>... rawValues) {
        Raw raw = rawValues[0].k();
        String url = rawValues[0].v();

        String response = "";
        try {
            Connection conn = Jsoup.connect(url).ignoreHttpErrors(true).ignoreContentType(true).method(Connection.Method.POST).timeout((int) S.SEC_15.milliSec());

            conn.header("Content-Type", "application/json");
            conn.requestBody(raw.toString());

            Connection.Response res = conn.execute();
            response = res.body();

        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        } catch (UncheckedIOException e) {
            e.printStackTrace();
            response = "";
        }

        return Pair.of(response, JSONUtil.toJSObj(response));
    }
}
