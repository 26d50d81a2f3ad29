/*
 * Sends HTTP requests through one Volley queue and reports each outcome to a PostApiCallback, with
 * static helpers that read fields from JSON responses and build multipart file parts. A caller
 * usually gets the shared instance from getInstance, then calls postApi (with a JSON body or as
 * multipart), postApiWithJson or getApi. Each of these builds a request, sets a 30-second timeout
 * with Volley's default retry count and backoff, and adds the request to the queue. The callback
 * later receives error=false with the response object, or error=true with a null object, a
 * message, and the VolleyError when there is one. The three JSON request builders add a
 * Connection: Close header, while the multipart request does not override headers here.
 */
package tw.valsavo.lib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class ApiTool {
    /**
     * Initial socket timeout in milliseconds for every request built here; with Volley's
     * DefaultRetryPolicy, each retry waits longer according to the backoff multiplier.
     */
    public static final int MY_SOCKET_TIMEOUT_MS = 30000;

    public interface ApiResultBoolean {
        void result(boolean isSuccessful);
    }
    public interface PostApiCallback {
        /**
         * error is false only on a parsed success, with jsonObject set and both messages null.
         * When error is true, jsonObject is null and myErrorMessage may be null. errorMessage is
         * null when the failure came from building or parsing JSON rather than from Volley.
         */
        void getResponse(boolean error, JSONObject jsonObject, String myErrorMessage, VolleyError errorMessage);
    }

    Context context;
    /**
     * Created once per instance in the constructor and shared by every request method below.
     */
    RequestQueue queue;
    /**
     * Lazily created singleton, set by the first getInstance call and never reset.
     */
    private static ApiTool apiTool;

    public ApiTool(Context context){
        if(context==null)
            OrangeLogger.errorModule("ApiTool init error: context null.");
        this.context = context;
        queue = Volley.newRequestQueue(context);
        OrangeLogger.debugModule("ApiTool initialized");
    }

    /**
     * Returns the cached instance when one exists, so the context passed on later calls is ignored
     * and only the first call's context builds the queue.
     */
    public static ApiTool getInstance(Context context){
        if( apiTool != null )
            return apiTool;

        apiTool = new ApiTool(context);
        return apiTool;
    }

    /**
     * Throws when the key is absent, unlike the String, JSONArray and JSONObject getters below,
     * which return null. getInt also throws if the value can't be coerced to an int.
     */
    public static int getResponseInt(JSONObject jsonObject, String key) throws JSONException {
        if( !jsonObject.has(key) )
            throw new JSONException("Field '"+key+"' not found.");

        return jsonObject.getInt(key);
    }

    public static boolean getResponseBoolean(JSONObject jsonObject, String key) throws JSONException {
        if( !jsonObject.has(key) )
            throw new JSONException("Field '"+key+"' not found.");

        return jsonObject.getBoolean(key);
    }

    /**
     * Returns null for a missing key. A present key whose value isn't a string is converted by
     * getString rather than rejected.
     */
    public static String getResponseString(JSONObject jsonObject, String key) throws JSONException {
        if( jsonObject.has(key) )
            return jsonObject.getString(key);

        return null;
    }

    /**
     * A missing key yields null, so callers must null-check; a present key holding another type
     * makes getJSONArray throw.
     */
    public static JSONArray getResponseJSONArray(JSONObject jsonObject, String key) throws JSONException {
        if( jsonObject.has(key) )
            return jsonObject.getJSONArray(key);

        return null;
    }

    public static JSONObject getResponseJSONObject(JSONObject jsonObject, String key) throws JSONException {
        if( jsonObject.has(key) )
            return jsonObject.getJSONObject(key);

        return null;
    }

    /**
     * Copies each params entry into a flat JSON object of string values and POSTs it. For example,
     * {user=a, id=7} goes out as {"user":"a","id":"7"}, with numbers still sent as strings.
     * Hashtable iteration order is unspecified, so field order in the body may differ from
     * insertion order.
     */
    public void postApi(final String url, Hashtable<String,String> params, final PostApiCallback postApiCallback){
        try {
            JSONObject jBody = new JSONObject();
            for(String key:params.keySet()){
                jBody.put(key,params.get(key));
            }
            OrangeLogger.debugApi("url("+url+") params= "+jBody.toString());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    OrangeLogger.debugApi("postApi","url(" + url + ") Response= " + response.toString());
                    postApiCallback.getResponse(false,response,null,null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OrangeLogger.errorApi("VolleyError= " + error.toString());

                    // Volley's AuthFailureError can arrive without a message, for example on a 401
                    // or 403 status, so a fixed text is substituted. Every other error passes its
                    // own message through, which may be null.
                    if( error instanceof  AuthFailureError ) {
                        if( error.getMessage() == null )
                            postApiCallback.getResponse(true,null,"Authentication error.", error);
                        else
                            postApiCallback.getResponse(true,null,error.getMessage(), error);
                    } else {
                        postApiCallback.getResponse(true,null,error.getMessage(), error);
                    }
                }
            }){
                // Asks the server to close the connection after this response instead of keeping
                // it alive for reuse.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Connection","Close");
                    return headers;
                }
            };
            // Sets a 30-second timeout; the retry count and backoff multiplier stay at Volley's
            // defaults.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Only enqueues the request. It runs on Volley's worker threads and the listeners
            // above fire later, so postApi returns before any result exists.
            queue.add(jsonObjReq);
        }
        catch (JSONException jsonError){
            // A JSONException while building the body is reported through the callback right away
            // with a null VolleyError, and nothing is sent.
            postApiCallback.getResponse(true,null,jsonError.getMessage(), null);
            OrangeLogger.errorApi("jsonError= " + jsonError.toString());
        }
    }

    /**
     * Packs the bitmap as a single PNG part under the key image, named from the current time in
     * milliseconds, e.g. 12345.png. Two calls within the same millisecond produce the same file
     * name.
     */
    public static Map<String, VolleyMultipartRequest.DataPart> buildImageParams(Bitmap bitmap){
        Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
        long imagename = System.currentTimeMillis();
        byte[] fileData = getFileDataFromDrawable(bitmap);
        OrangeLogger.debugApi("postApi","file size = "+fileData.length);
        params.put("image", new VolleyMultipartRequest.DataPart(imagename + ".png", fileData));
        return params;
    }

    /**
     * Builds a single part under the key log that carries the string's bytes in the platform
     * default charset (UTF-8 on Android) and the caller's file name.
     */
    public static Map<String, VolleyMultipartRequest.DataPart> buildTextFileParams(String content, String fileName){
        Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
        byte[] fileData = content.getBytes();
        OrangeLogger.debugApi("postApi","file size = "+fileData.length);
        params.put("log", new VolleyMultipartRequest.DataPart(fileName, fileData));
        return params;
    }

    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 80; the whole encoded image is
        // held in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Multipart variant: text fields come from postParams and file parts from byteData, such as
     * the maps built by buildImageParams or buildTextFileParams. Unlike the JSON requests, the raw
     * response bytes are parsed here, so a non-JSON body turns a network success into an error
     * callback.
     */
    public void postApi(final String url, final Hashtable<String, String> postParams, final Map<String, VolleyMultipartRequest.DataPart> byteData, final PostApiCallback postApiCallback){
        OrangeLogger.debugApi("postApi","multipart post url(" + url + ") params= " + postParams.toString());

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    JSONObject obj = null;
                    try {
                        // Decodes response.data with the platform default charset before parsing.
                        // Any body that isn't a JSON object, such as a top-level array or HTML,
                        // throws.
                        obj = new JSONObject(new String(response.data));
                        postApiCallback.getResponse(false, obj, null, null);
                    } catch (JSONException e) {
                        // If the body is not JSON, a stack trace is printed and the callback
                        // reports an error with a null VolleyError.
                        e.printStackTrace();
                        postApiCallback.getResponse(true, null, e.getMessage(), null);
                    }
                }
        },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OrangeLogger.errorApi("postApi","upload with photo  VolleyError= " + error.toString());
                    if( error instanceof  AuthFailureError ) {
                        if( error.getMessage() == null )
                            postApiCallback.getResponse(true,null,"Authentication error.", error);
                        else
                            postApiCallback.getResponse(true,null,error.getMessage(), error);
                    } else {
                        postApiCallback.getResponse(true,null,error.getMessage(), error);
                    }
                }
        }) {
            // Both overrides return the caller's maps as given; no copy is made here.
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                return byteData;
            }

            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(multipartRequest);
    }

    /**
     * Works like the Hashtable postApi but takes a ready JSON body, so nested objects and
     * non-string values are kept. No try/catch is needed because nothing here throws
     * JSONException.
     */
    public void postApiWithJson(final String url, JSONObject jBody, final PostApiCallback postApiCallback){
            OrangeLogger.debugApi("url("+url+") params= "+jBody.toString());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    OrangeLogger.debugApi("postApi","url(" + url + ") Response= " + response.toString());
                    postApiCallback.getResponse(false,response,null,null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OrangeLogger.errorApi("VolleyError= " + error.toString());

                    if( error instanceof  AuthFailureError ) {
                        if( error.getMessage() == null )
                            postApiCallback.getResponse(true,null,"Authentication error.", error);
                        else
                            postApiCallback.getResponse(true,null,error.getMessage(), error);
                    } else {
                        postApiCallback.getResponse(true,null,error.getMessage(), error);
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Connection","Close");
                    return headers;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);
    }

    /**
     * jBody is built only for the log line. The params travel as URL-encoded query parameters
     * appended after any already in url; for example, a url ending in ?x=1 with {a=b c} gains
     * &a=b%20c.
     */
    public void getApi(final String url, Hashtable<String,String> params, final PostApiCallback postApiCallback){
        try {
            JSONObject jBody = new JSONObject();
            // A GET request carries no body, so the params go in the query string.
            Uri.Builder query = Uri.parse(url).buildUpon();
            for(String key:params.keySet()){
                jBody.put(key,params.get(key));
                query.appendQueryParameter(key, params.get(key));
            }
            // Logs the original url, without the appended query.
            OrangeLogger.debugApi("url("+url+") params= "+jBody.toString());
            // A null body keeps the GET request without a request body.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, query.toString(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    OrangeLogger.debugApi("postApi","url(" + url + ") Response= " + response.toString());
                    postApiCallback.getResponse(false,response,null,null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OrangeLogger.errorApi("VolleyError= " + error.toString());

                    if( error instanceof  AuthFailureError ) {
                        if( error.getMessage() == null )
                            postApiCallback.getResponse(true,null,"Authentication error.", error);
                        else
                            postApiCallback.getResponse(true,null,error.getMessage(), error);
                    } else {
                        postApiCallback.getResponse(true,null,error.getMessage(), error);
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Connection","Close");
                    return headers;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);
        }
        catch (JSONException jsonError){
            postApiCallback.getResponse(true,null,jsonError.getMessage(), null);
            OrangeLogger.errorApi("jsonError= " + jsonError.toString());
        }
    }
}
