/*
 * Adapts Volley's two-listener style to the app's single ApiCallback. The success listeners pass
 * the reply, a string or a JSON object, to onSuccess unchanged. The error listener turns a
 * VolleyError into text for onFailure. Callers pick the listener that matches their request's
 * reply type and pair it with errorListener.
 */
package com.pelderex.webrtcclient.common.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The one callback type of every API class, and the Volley listeners that deliver a reply to it.
 */
public class ApiCallbacks {

    public interface ApiCallback {
        /**
         * The reply arrives as Object, so the receiver casts it to the type its request produces.
         */
        void onSuccess(Object response);

        void onFailure(String error);
    }

    public static Response.Listener<String> stringListener(final ApiCallback callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        };
    }

    public static Response.Listener<JSONObject> jsonListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        };
    }

    public static Response.ErrorListener errorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(errorMessage(error));
            }
        };
    }

    /**
     * The server's own error text where it sent one, else the error's message.
     */
    public static String errorMessage(VolleyError error) {
        // A reply with an error status carries a body; it is decoded with the platform default
        // charset.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            return new String(error.networkResponse.data);
        }
        // String.valueOf turns a missing message into the text "null" rather than passing null on.
        return String.valueOf(error.getMessage());
    }
}
