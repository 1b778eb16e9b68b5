/*
 * Posts a P2PCall as JSON to the portal's save endpoint with the user's token in the URL, queued
 * under the tag apiSaveP2PCall.
 */
package com.pelderex.webrtcclient.p2pcall;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONException;

/**
 * Reports point-to-point calls to the portal server.
 */
public class P2PCallApi {

    public static void saveP2PCall(P2PCall call, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.getPortalServer(R.string.api_save_p2pcall), app.getContactManager().getToken());
        try {
            // If toJson fails, nothing is queued and the callback receives the error text.
            JsonBodyRequest.queue(new JsonBodyRequest(Request.Method.POST, url, call.toJson(), callback), "apiSaveP2PCall");
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
        }
    }
}
