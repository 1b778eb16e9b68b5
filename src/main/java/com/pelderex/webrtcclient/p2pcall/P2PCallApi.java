package com.pelderex.webrtcclient.p2pcall;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;

import org.json.JSONException;

/**
 * Reports point-to-point calls to the portal server.
 */
public class P2PCallApi {

    public static void saveP2PCall(P2PCall call, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.getPortalServer(R.string.api_save_p2pcall), app.getContactManager().getToken());
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, call.toJson(),
                    ApiCallbacks.jsonListener(callback), ApiCallbacks.errorListener(callback));
            app.getRequestQueue().add(request).setTag("apiSaveP2PCall");
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
        }
    }
}
