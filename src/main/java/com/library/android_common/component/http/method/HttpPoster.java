package com.library.android_common.component.http.method;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.JSONUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Takes one Pair of (post params, url) and yields the raw body paired with its parsed JSON; only
 * the first argument is read.
 */
public class HttpPoster extends AsyncTask<Pair<List<Pair<String, String>>, String>, Void, Pair<String, JSONObject>> {

    /**
     * <b>{@code void}</b> onPostExecute(<b>{@link Pair<String, JSONObject>}</b>){@code} post response<br>
     * 
     * @param pair
     */
    @Override
    protected void onPostExecute(Pair<String, JSONObject> pair) {
        super.onPostExecute(pair);
    }

    /**
     * <b>{@link Pair<String, JSONObject>}</b> doInBackground(<b>{@link Pair<List<Pair<String, String>>, String>}</b> ...){@code}<br>
     * 
     * @param postValues
     */
    @Override
    protected Pair<String, JSONObject> doInBackground(Pair<List<Pair<String, String>>, String>... postValues) {

        // Pair key holds the params and value the url, as the type parameters read.
        String url = postValues[0].v();
        List<Pair<String, String>> postParam = postValues[0].k();

        Connection conn = connect(url, Connection.Method.POST);

        // inject param
        for (Pair<String, String> e : postParam) {
            // add post
            conn.data(e.k(), e.v());
        }

        return send(conn);
    }

    /**
     * A connection to the url with the method; HTTP error statuses and non-JSON content types
     * still return a body instead of throwing; the timeout is fifteen seconds.
     */
    public static Connection connect(String url, Connection.Method method) {
        return Jsoup.connect(url).ignoreHttpErrors(true).ignoreContentType(true).method(method).timeout((int) S.SEC_15.milliSec());
    }

    /**
     * Sends the request and yields the raw body paired with its parsed JSON.
     */
    public static Pair<String, JSONObject> send(Connection conn) {
        String response = "";
        try {
            // connect
            Connection.Response res = conn.execute();
            // response
            response = res.body();

        } catch (IOException e) {
            e.printStackTrace();
            // Any IO failure leaves an empty body, so the caller gets an empty string rather than
            // an exception.
            response = "";
        } catch (UncheckedIOException e) {
            e.printStackTrace();
            response = "";
        }

        // Parsing runs even for the empty string, so the JSON half depends on how JSONUtil treats
        // unparsable text.
        return Pair.of(response, JSONUtil.toJSObj(response));
    }
}
