/*
 * Builds the profile requests. Each method formats its URL from a portal resource with the user's
 * token (and, for changes, the change type), puts any fields into a JSON body, and hands it to
 * send. send turns off caching and queues the request under the tag given. A JSON error while
 * building a body is reported through the callback's onFailure, and then nothing is sent. All
 * calls are static; the singleton holds no state.
 */
package com.pelderex.webrtcclient.myhomepage;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Mine" page's server calls: the signed-in user's profile, its changes and feedback. Each
 * callback gets the server's JSON reply, or the error text.
 */
public class MyHomePageApi {
    /** Change types: which part of the profile a change is about (5 is the notice flags). */
    public static final int CHANGE_EMAIL = 3;
    /**
     * Goes into the change URL as the type argument of apiChangeUserInfo.
     */
    public static final int CHANGE_PHONE = 4;

    /**
     * Created lazily by getInstance; none of the static calls use it.
     */
    private static MyHomePageApi instance;

    /**
     * synchronized so two threads cannot create two instances.
     */
    public static synchronized MyHomePageApi getInstance() {
        if (instance == null) {
            instance = new MyHomePageApi();
        }
        return instance;
    }

    /**
     * The user's profile, with its fields at the top level of the reply.
     */
    public static void apiGetCurrUserInfo(ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // String.format puts the token into the URL, so the resource string must contain a
        // matching placeholder.
        String url = String.format(app.getPortalServer(R.string.api_current_user), app.getContactManager().getToken());
        send(Request.Method.GET, url, null, "apiGetCurrUserInfo", callback);
    }

    /**
     * Sends the user's editable fields; type says which of them changed.
     */
    public static void apiChangeUserInfo(ContactRecord user, int type, ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // The token comes first, then the type, and the placeholders in the resource must be in
        // that order.
        String url = String.format(app.getPortalServer(R.string.api_change_user_info), app.getContactManager().getToken(), type);
        // All editable fields are always sent, not just the changed one, so the body carries the
        // current values of the record passed in.
        JSONObject body = new JSONObject();
        try {
            body.put("id", user.getId());
            body.put("name", user.getName());
            body.put("displayName", user.getDisplayName());
            body.put("email", user.getEmail());
            body.put("phone", user.getPhone());
            body.put("emailNotice", user.isEmailNotice());
            body.put("wechatNotice", user.isWechatNotice());
            body.put("smsNotice", user.isSmsNotice());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        send(Request.Method.POST, url, body, "apiChangeUserInfo", callback);
    }

    /**
     * Sends the user's feedback text.
     */
    public static void apiFeedback(String content, ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.getPortalServer(R.string.api_feedback), app.getContactManager().getToken());
        JSONObject body = new JSONObject();
        try {
            body.put("content", content);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        send(Request.Method.POST, url, body, "apiFeedback", callback);
    }

    private static void send(int method, String url, JSONObject body, String tag, ApiCallbacks.ApiCallback callback) {
        JsonBodyRequest request = new JsonBodyRequest(method, url, body, callback);
        // Caching is off so every profile read and change reaches the server.
        request.setShouldCache(false);
        // Queued under the tag given, such as apiFeedback.
        JsonBodyRequest.queue(request, tag);
    }
}
