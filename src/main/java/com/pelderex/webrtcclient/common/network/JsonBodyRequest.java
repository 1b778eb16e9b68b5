/*
 * Sends a JSON request and parses the reply as one JSON object. The body is turned into text with
 * toString, and the session token goes into a "token" header. parseNetworkResponse decodes the
 * bytes with the charset named in the headers, or utf-8 when none is named. send and queue put
 * requests on the application's shared queue. Success goes to the Volley listener, and failure
 * goes through ApiCallbacks.errorListener to the same callback.
 */
package com.pelderex.webrtcclient.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.pelderex.webrtcclient.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The one JSON request of the API classes: a JSON body (object or array, or none), the session
 * token in the "token" header where one is given, and a JSON object answer; a failure reaches the
 * callback through ApiCallbacks.errorListener.
 */
public class JsonBodyRequest extends JsonRequest<JSONObject> {

    private final String token;

    /**
     * A request whose answer goes to the listener. body may be a JSONObject, a JSONArray or null;
     * a null token sends no "token" header.
     */
    public JsonBodyRequest(int method, String url, Object body, String token,
                           Response.Listener<JSONObject> listener, ApiCallbacks.ApiCallback callback) {
        // toString turns a JSONObject or JSONArray into its JSON text; any other object is sent as
        // whatever its toString gives.
        super(method, url, body == null ? null : body.toString(), listener, ApiCallbacks.errorListener(callback));
        this.token = token;
    }

    /**
     * A request without the "token" header whose answer goes to the callback as it is.
     */
    public JsonBodyRequest(int method, String url, Object body, ApiCallbacks.ApiCallback callback) {
        this(method, url, body, null, ApiCallbacks.jsonListener(callback), callback);
    }

    /**
     * Queues a request on the application's queue, the answer going to the callback as it is.
     */
    public static void send(int method, String url, Object body, String token, ApiCallbacks.ApiCallback callback) {
        // No tag is set, so this request cannot be cancelled by tag.
        queue(new JsonBodyRequest(method, url, body, token, ApiCallbacks.jsonListener(callback), callback), null);
    }

    /**
     * Queues the request on the application's queue under the tag, so cancelAll(tag) drops it.
     */
    public static void queue(Request<?> request, Object tag) {
        // A null tag is allowed; the request then has no tag.
        request.setTag(tag);
        // This needs the application created first; before that, getInstance is null.
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map on each call, holding only the token. The content type of the JSON body comes
        // from the request class, not from here.
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("token", token);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type when it names one; otherwise utf-8 is used.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A reply that is a JSON array, or an empty one, makes this constructor throw and
            // becomes a ParseError.
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // The ParseError reaches the error listener, so the callback's onFailure gets its
            // message.
            return Response.error(new ParseError(e));
        }
    }
}
