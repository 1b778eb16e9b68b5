package com.pelderex.webrtcclient.conference;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A conference-control request: a JSON body (object or array, or none), the session token in the
 * "token" header, and a JSON object answer handed to the callback.
 */
public class JsonBodyRequest extends JsonRequest<JSONObject> {

    private final String token;

    private JsonBodyRequest(int method, String url, String body, String token, ApiCallbacks.ApiCallback callback) {
        super(method, url, body, ApiCallbacks.jsonListener(callback), ApiCallbacks.errorListener(callback));
        this.token = token;
    }

    /**
     * Queues a request on the application's queue. body may be a JSONObject, a JSONArray or null.
     */
    public static void send(int method, String url, Object body, String token, ApiCallbacks.ApiCallback callback) {
        JsonBodyRequest request = new JsonBodyRequest(method, url, body == null ? null : body.toString(), token, callback);
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("token", token);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
