/*
 * Keeps the application instance in a field filled by init and uses it for the server address, the
 * token and the request queue. Unlike the other calls, it builds a plain Volley JsonObjectRequest,
 * wraps the ApiCallback with ApiCallbacks listeners, and adds the request to the application's
 * queue itself.
 */
package com.pelderex.webrtcclient.conference.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A meeting's stream to another live platform (an RTMP address and stream key), over Volley.
 */
public class StreamingApi {
    private MyApplication app;

    /** Takes the application, whose server and token every call uses; call before a request. */
    public void init() {
        app = MyApplication.getInstance();
    }

    /** Saves {rtmpUrl, rtmpCode} for the meeting; the reply is the server's {success, msg, data}. */
    public void saveOtherStreaming(String conferenceId, String url, String key, ApiCallback callback) {
        // If init was not called, app is still null and this line throws a NullPointerException.
        String path = String.format(app.getPortalServer(R.string.api_save_third_live), conferenceId,
                app.getContactManager().getToken());
        JSONObject body = new JSONObject();
        try {
            body.put("rtmpUrl", url);
            body.put("rtmpCode", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, path, body,
                ApiCallbacks.jsonListener(callback), ApiCallbacks.errorListener(callback));
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        // add returns the same request, so the tag is set after queuing; the tag is what Volley's
        // cancelAll matches on.
        app.getRequestQueue().add(request).setTag("apiSaveOtherStreaming");
    }
}
