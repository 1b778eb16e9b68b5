/*
 * Builds the logout, forgotten-password and change-password requests and queues them with
 * JsonBodyRequest under a tag naming each call. URLs come from the portal server's templates. The
 * logout and change-password URLs get the current user's token formatted in, and the
 * forgotten-password URL does not.
 */
package com.pelderex.webrtcclient.loginhomepage;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls outside the login itself.
 */
public class LoginApi {

    /**
     * Ends the user's session on the server; the callback gets the JSON reply.
     */
    public static void apiLogout(ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // GET with no body. The token fills the template's placeholder.
        String url = String.format(app.getPortalServer(R.string.api_logout), app.getContactManager().getToken());
        JsonBodyRequest.queue(new JsonBodyRequest(Request.Method.GET, url, null, callback), "apiLogout");
    }

    /**
     * Asks the server to send the account's owner a way to set a new password.
     */
    public static void apiForgetPassword(String userName, ApiCallbacks.ApiCallback callback) {
        JSONObject body = new JSONObject();
        // A JSON error goes to onFailure and nothing is queued, so the caller hears back either
        // way.
        try {
            body.put("userName", userName);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        post(MyApplication.getInstance().getPortalServer(R.string.api_forget_password), body, "apiForgetPassword", callback);
    }

    /**
     * Changes the signed-in user's password.
     */
    public static void apiChangePassword(String oldPassword, String newPassword, ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("oldPassword", oldPassword);
            body.put("newPassword", newPassword);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        // The same token insertion as logout, here on a POST carrying both passwords.
        post(String.format(app.getPortalServer(R.string.api_change_password), app.getContactManager().getToken()),
                body, "apiChangePassword", callback);
    }

    /**
     * Every POST here goes through this helper, which queues the request under the given tag.
     */
    private static void post(String url, JSONObject body, String tag, ApiCallbacks.ApiCallback callback) {
        JsonBodyRequest.queue(new JsonBodyRequest(Request.Method.POST, url, body, callback), tag);
    }
}
