package com.library.android_common.component.http.method;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.http.comp.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * Wraps a post task with a sync or async choice; the constructor stores nothing yet.
 */
public class HttpPoster2 {
    private AsyncTask<Pair<List<Pair<String, String>>, String>, Void, Pair<String, JSONObject>> m_asyncTask;
    /**
     * Defaults to synchronous until set otherwise.
     */
    private boolean m_inBackground = false;

    /**
     * HttpPoster2( <br>
     * <b>{@code String}</b> - url,<br>
     * <b>{@link Lst}</b> - postParams,<br>
     * <b>{@code boolean}</b> - runOnBackground(async) ? decide async or sync)<br>
     * 
     * @param url
     * @param postParams
     * @param runInBackground
     */
    public HttpPoster2(String url, Lst<Pair<String, String>> postParams, boolean runInBackground) {

    }

    /**
     * send the response as String, JSONObject.<br>
     * <b>{@code void}</b> response(<b>{@link Response}</b>)<br>
     * 
     */
    public interface OnHttpResponseCallBack {
        /**
         * Receives the result as a Response holding the body as both a String and a JSONObject.
         */
        void response(Response res);
    }

}
