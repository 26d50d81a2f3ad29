/*
 * Builds a multipart/form-data body in memory. getBody writes each part as a boundary line, part
 * headers, a blank line and the content, and ends with the closing boundary. The boundary is one
 * instance field that both the content type header and the body read, so the two always match.
 * Volley caches the response using its parsed headers, and the listener receives the
 * NetworkResponse unchanged.
 */
package tw.valsavo.lib.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request with a multipart/form-data body: the text fields of getParams() followed by the
 * file parts of getByteData(). Subclasses override those two to supply the content; the raw
 * response is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    /**
     * This is fixed once per request instance: "volley-multipart-" followed by the current time in
     * milliseconds.
     */
    private final String boundary = "volley-multipart-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The receiver learns the separator from this header, so it must be the exact string that
        // getBody writes between the parts.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's Request.getParams returns null unless it is overridden, and in that case no
            // text parts are written.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Example: the field name=Ann becomes "--<boundary>", a Content-Disposition
                    // line naming "name", the text/plain UTF-8 type, an empty line that ends the
                    // headers, then "Ann", with every line ending in CRLF.
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    writeText(bos, LINE_END);
                    writeText(bos, entry.getValue() + LINE_END);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    writeText(bos, "Content-Type: application/octet-stream" + LINE_END);
                    writeText(bos, LINE_END);
                    // The file bytes are written as they are; only the text around them is UTF-8
                    // encoded through writeText.
                    bos.write(part.getContent());
                    writeText(bos, LINE_END);
                }
            }

            // The closing delimiter has two hyphens on both sides of the boundary. With no params
            // and no data, the body is only this line.
            writeText(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * File parts keyed by form field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The cache headers are parsed so Volley's cache can store the entry; the response itself
        // is passed through without any parsing.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    private static void writeText(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One file part: the name sent as filename and the bytes sent as its content.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        /**
         * Only the array reference is stored, and the bytes are read when getBody runs.
         */
        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
