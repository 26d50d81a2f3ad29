package com.library.android_common.component.http;

import android.os.AsyncTask;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Takes one Pair of (url, (text fields, (file key, file))) and sends them as a
 * multipart/form-data POST with that single file. Yields the raw body paired with its parsed
 * JSON; only the first argument is read.
 */
public class HttpFiles extends AsyncTask<Pair<String, Pair<List<Pair<String, String>>, Pair<String, File>>>, Void, Pair<String, JSONObject>> {

    @Override
    protected Pair<String, JSONObject> doInBackground(Pair<String, Pair<List<Pair<String, String>>, Pair<String, File>>>... fileValues) {
        String url = fileValues[0].k();
        List<Pair<String, String>> fields = fileValues[0].v().k();
        Pair<String, File> file = fileValues[0].v().v();

        String response = "";
        InputStream is = null;
        try {
            Connection conn = Jsoup.connect(url).ignoreHttpErrors(true).ignoreContentType(true).method(Connection.Method.POST).timeout((int) S.SEC_15.milliSec());

            for (Pair<String, String> e : fields) {
                conn.data(e.k(), e.v());
            }

            is = new FileInputStream(file.v());
            conn.data(file.k(), file.v().getName(), is);

            Connection.Response res = conn.execute();
            response = res.body();

        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        } catch (UncheckedIOException e) {
            e.printStackTrace();
            response = "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return Pair.of(response, JSONUtil.toJSObj(response));
    }
}
