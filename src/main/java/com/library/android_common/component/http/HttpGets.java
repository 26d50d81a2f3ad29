package com.library.android_common.component.http;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.JSONUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Takes one Pair of (label, url), sends a GET to the url in its value and yields the raw body
 * paired with its parsed JSON; the key is only a label and only the first argument is read.
 */
public class HttpGets extends AsyncTask<Pair<String, String>, Void, Pair<String, JSONObject>> {

    @Override
    protected Pair<String, JSONObject> doInBackground(Pair<String, String>... urlValues) {
        String url = urlValues[0].v();

        String response = "";
        try {
            Connection conn = Jsoup.connect(url).ignoreHttpErrors(true).ignoreContentType(true).method(Connection.Method.GET).timeout((int) S.SEC_15.milliSec());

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
