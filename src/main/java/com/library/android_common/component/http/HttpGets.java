package com.library.android_common.component.http;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.http.method.HttpPoster;

import org.json.JSONObject;
import org.jsoup.Connection;

/**
 * Takes one Pair of (label, url), sends a GET to the url in its value and yields the raw body
 * paired with its parsed JSON; the key is only a label and only the first argument is read.
 */
public class HttpGets extends AsyncTask<Pair<String, String>, Void, Pair<String, JSONObject>> {

    /**
     * Only urlValues[0] is read; calling execute() with no arguments throws
     * ArrayIndexOutOfBoundsException here on the background thread.
     */
    @Override
    protected Pair<String, JSONObject> doInBackground(Pair<String, String>... urlValues) {
        // The label in the key is never sent, so two pairs with the same url give the same
        // request.
        return HttpPoster.send(HttpPoster.connect(urlValues[0].v(), Connection.Method.GET));
    }
}
