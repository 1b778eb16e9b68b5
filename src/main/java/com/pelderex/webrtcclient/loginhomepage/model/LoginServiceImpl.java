/*
 * Builds a JSON body with the user name and password. It then queues a POST to the portal URL that
 * MyApplication gives for the action, with the caller's callback attached.
 */
package com.pelderex.webrtcclient.loginhomepage.model;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login over HTTP: a JSON POST of userName and password.
 */
public class LoginServiceImpl implements LoginService {
    private static final String TAG = "apiLogin";

    @Override
    public void login(int action, String username, String password, ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("userName", username);
            body.put("password", password);
        } catch (JSONException e) {
            // If the body can't be built, the error text goes straight to the callback and no
            // request is queued.
            callback.onFailure(e.getMessage());
            return;
        }
        JsonBodyRequest.queue(new JsonBodyRequest(Request.Method.POST, app.getPortalServer(action), body, callback), TAG);
    }
}
