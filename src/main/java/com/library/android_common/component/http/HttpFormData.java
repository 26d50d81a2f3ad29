package com.library.android_common.component.http;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.http.method.HttpPoster;
import com.library.android_common.util.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Connection;

/**
 * Takes one Pair of (url, (text fields, file fields)) and sends them as a multipart/form-data
 * POST; each file part carries the file's own name. Yields the raw body paired with its parsed
 * JSON; only the first argument is read.
 */
public class HttpFormData extends AsyncTask<Pair<String, Pair<Lst<Pair<String, String>>, Lst<Pair<String, File>>>>, Void, Pair<String, JSONObject>> {

    @Override
    protected Pair<String, JSONObject> doInBackground(Pair<String, Pair<Lst<Pair<String, String>>, Lst<Pair<String, File>>>>... formValues) {
        String url = formValues[0].k();
        // Text fields are added before files, each in list order.
        List<Pair<String, String>> fields = formValues[0].v().k().toList();
        List<Pair<String, File>> files = formValues[0].v().v().toList();

        Connection conn = HttpPoster.connect(url, Connection.Method.POST);
        for (Pair<String, String> e : fields) {
            conn.data(e.k(), e.v());
        }

        // Every opened stream is recorded so finally closes it, even when a later file fails to
        // open.
        List<InputStream> streams = new ArrayList<>();
        try {
            // A part with a stream makes jsoup send the whole form as multipart.
            for (Pair<String, File> f : files) {
                InputStream is = new FileInputStream(f.v());
                streams.add(is);
                conn.data(f.k(), f.v().getName(), is);
            }
            // The streams close only after send returns, since they are read while sending.
            return HttpPoster.send(conn);
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be opened or a send that throws IOException yields an empty body
            // instead of an exception.
            return Pair.of("", JSONUtil.toJSObj(""));
        } finally {
            for (InputStream is : streams) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
