/*
 * Static wrappers over the portal's contact-group endpoints. Each builds a URL from a resource
 * template, with values URL-encoded and most calls carrying the user's token, plus a JSON body
 * where needed. All of them go through send, which queues a JsonBodyRequest under one tag so
 * cancelAllRequests can drop them together. send unwraps the envelope before the callback sees it.
 * The callback also serves as the request's error listener.
 */
package com.pelderex.webrtcclient.contact;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static calls for the user's contact groups. Every reply is the envelope {success, data, msg}:
 * on success the callback gets "data" (the group list, one group, or the "msg" text for changes
 * that return no data), otherwise the "msg" text or the error body.
 */
public class GroupApi {

    /**
     * Used both for logging and as the queue tag that cancelAllRequests clears.
     */
    private static final String TAG = "groupRequest";

    public static void cancelAllRequests() {
        // Cancels every group request still queued, whichever screen made it.
        MyApplication.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * The groups whose name contains the given text (all groups for ""): a JSONArray of
     * {id, name, userGroupDetails[]}.
     */
    public static void getGroupList(String name, ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // This template takes the encoded name and the user id rather than the token, so the
        // arguments must match its placeholders in that order.
        String url = String.format(app.getPortalServer(R.string.api_group), encode(name),
                app.getContactManager().getUserId());
        send(Request.Method.GET, url, null, callback);
    }

    /**
     * One group: a JSONObject {id, name, userGroupDetails[]}.
     */
    public static void getGroupById(String id, ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // The id is encoded before formatting, so reserved characters cannot break the path or
        // query.
        String url = String.format(app.getPortalServer(R.string.api_group_detail), encode(id), token());
        send(Request.Method.GET, url, null, callback);
    }

    /**
     * Creates a group with the given members ({userId, source} or {name, email, phone, deptName});
     * the callback gets the new group.
     */
    public static void createGroup(String name, JSONArray members, ApiCallbacks.ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("userGroupDetails", members);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_group_create), token());
        send(Request.Method.POST, url, body, callback);
    }

    public static void deleteGroup(String id, ApiCallbacks.ApiCallback callback) {
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_group_delete),
                encode(id), token());
        send(Request.Method.DELETE, url, null, callback);
    }

    public static void removeGroupMember(String groupId, String memberId, ApiCallbacks.ApiCallback callback) {
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_group_remove_member),
                encode(groupId), encode(memberId), token());
        send(Request.Method.DELETE, url, null, callback);
    }

    /**
     * The new name comes before the group id here, unlike the other calls, which start with the
     * id.
     */
    public static void updateGroupName(String newName, String groupId, ApiCallbacks.ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", groupId);
            body.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_group_rename), token());
        send(Request.Method.POST, url, body, callback);
    }

    /**
     * Replaces the group's members with the given ones; the callback gets the updated group.
     */
    public static void addGroupMembers(String groupName, JSONArray members, String groupId,
                                       ApiCallbacks.ApiCallback callback) {
        // The body carries the full member list under the group's id and name, so members left out
        // of it are no longer in the group.
        JSONObject body = new JSONObject();
        try {
            body.put("id", groupId);
            body.put("name", groupName);
            body.put("userGroupDetails", members);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_group_add_members), token());
        send(Request.Method.POST, url, body, callback);
    }

    private static String token() {
        return encode(MyApplication.getInstance().getContactManager().getToken());
    }

    private static String encode(String value) {
        try {
            // A null value is sent as "" and spaces become "+", so "a b" is sent as "a+b".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static void send(int method, final String url, JSONObject body, final ApiCallbacks.ApiCallback callback) {
        Log.d(TAG, url);
        // The callback is passed as the error listener too, so transport errors reach it without
        // going through the envelope check below.
        JsonBodyRequest request = new JsonBodyRequest(method, url, body, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        Object data = response.opt("data");
                        // Changes that return no data, whether "data" is missing or JSON null,
                        // hand the callback the "msg" text instead, so callers get a String or the
                        // data object.
                        callback.onSuccess(data == null || data == JSONObject.NULL ? response.optString("msg") : data);
                    } else {
                        callback.onFailure(response.optString("msg"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(e.getMessage());
                }
            }
        }, callback);
        // Queued under TAG so cancelAllRequests can find it.
        JsonBodyRequest.queue(request, TAG);
    }
}
