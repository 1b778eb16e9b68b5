/*
 * Builds the JSON body from the two flags, formats the save-attribute path from the portal server
 * with the current token, and queues one POST through JsonBodyRequest under the tag
 * apiSaveAttribute. The reply goes straight to the caller's callback.
 */
package com.pelderex.webrtcclient.conference.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AttributeApi over Volley, one POST {needHost, autoCall} with the token in the path.
 */
public class AttributeApiImpl implements AttributeApi {

    @Override
    public void saveAttribute(boolean needHost, boolean autoCall, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.getPortalServer(R.string.api_save_attribute), app.getContactManager().getToken());
        JSONObject body = new JSONObject();
        try {
            body.put("needHost", needHost);
            body.put("autoCall", autoCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.POST, url, body, callback);
        // This Volley policy sets a 30 000 ms timeout, zero retries and a backoff multiplier of 1,
        // so a slow save fails once rather than being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        JsonBodyRequest.queue(request, "apiSaveAttribute");
    }
}
