/*
 * Builds the portal URLs for document search, unread count, marking read and sharing, and sends
 * each through one private send. That method attaches the contact manager's token, turns off
 * response caching and queues the request under the caller's tag. Every reply is routed by its
 * success flag: true hands data to onSuccess, anything else, including a missing flag, hands msg
 * to onFailure. Passing the same tag to cancel drops all of that caller's pending requests.
 */
package com.pelderex.webrtcclient.document.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's document calls. Each reply is {"success", "msg", "data"}; the callback gets the data
 * on success and the message otherwise.
 */
public class DocumentApi {

    /**
     * Searches the categories named in params (see DocumentConverter.buildSearchParams). The data is
     * {"documents"|"videos"|"shares": {"total": n, "items": [...]}} for each category asked for.
     * The request is tagged, so cancel(tag) drops it.
     */
    public static void search(String params, Object tag, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // The params string is substituted into the search URL with String.format, e.g.
        // keyword=abc&document=true&video=false&share=true&page=1&size=20.
        send(Request.Method.GET, String.format(app.getPortalServer(R.string.api_document_search), params), tag, callback);
    }

    /**
     * The number of shared documents not read yet (the data, an int).
     */
    public static void getUnreadCount(Object tag, ApiCallback callback) {
        send(Request.Method.GET, MyApplication.getInstance().getPortalServer(R.string.api_document_unread), tag, callback);
    }

    /**
     * Marks a shared document read.
     */
    public static void markRead(String id, Object tag, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        send(Request.Method.POST, String.format(app.getPortalServer(R.string.api_document_read), id), tag, callback);
    }

    /**
     * Shares the documents (their ids) with the contacts (their ids); each finds them unread among
     * the documents shared with them.
     */
    public static void share(JSONArray documentIds, JSONArray contactIds, Object tag, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // Contact ids travel under the key userIds; if building the body fails, the callback
            // gets the error and no request is sent.
            body.put("documentIds", documentIds).put("userIds", contactIds);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        send(Request.Method.POST, MyApplication.getInstance().getPortalServer(R.string.api_document_share), body, tag, callback);
    }

    public static void cancel(Object tag) {
        MyApplication.getInstance().getRequestQueue().cancelAll(tag);
    }

    private static void send(int method, String url, Object tag, final ApiCallback callback) {
        send(method, url, null, tag, callback);
    }

    private static void send(int method, String url, JSONObject body, Object tag, final ApiCallback callback) {
        String token = MyApplication.getInstance().getContactManager().getToken();
        JsonBodyRequest request = new JsonBodyRequest(method, url, body, token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean and opt never throw, so a reply without success becomes a failure
                // with an empty message, and one without data succeeds with null.
                if (response.optBoolean("success")) {
                    callback.onSuccess(response.opt("data"));
                } else {
                    callback.onFailure(response.optString("msg"));
                }
            }
        }, callback);
        // With caching off, each search or unread count reaches the server instead of reusing an
        // earlier answer.
        request.setShouldCache(false);
        JsonBodyRequest.queue(request, tag);
    }
}
