package com.library.android_common.component.http;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Takes one Pair of (url, (text fields, (file key, file))) and sends them as a
 * multipart/form-data POST with that single file, through HttpFormData's request. Yields the raw
 * body paired with its parsed JSON; only the first argument is read.
 */
public class HttpFiles extends AsyncTask<Pair<String, Pair<List<Pair<String, String>>, Pair<String, File>>>, Void, Pair<String, JSONObject>> {

    @Override
    @SuppressWarnings("unchecked")
    protected Pair<String, JSONObject> doInBackground(Pair<String, Pair<List<Pair<String, String>>, Pair<String, File>>>... fileValues) {
        // Throws when no argument is given or its inner pair is null.
        Pair<List<Pair<String, String>>, Pair<String, File>> parts = fileValues[0].v();
        // Runs HttpFormData's request on this task's own background thread, with the single file
        // wrapped in a one-element Lst; no second task is started.
        return new HttpFormData().doInBackground(Pair.of(fileValues[0].k(), Pair.of(Lst.of(parts.k()), Lst.of(parts.v()))));
    }
}
