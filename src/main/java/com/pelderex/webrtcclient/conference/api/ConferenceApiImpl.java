/*
 * Every method funnels into one private send step. That step builds the URL from a path resource
 * and the stored token, turns caching off, sets a single-attempt 30-second policy and queues the
 * request under a tag. Methods that take a model object first copy selected fields into a new
 * JSONObject, and two of them can show the global loading indicator before queuing, which this
 * class never hides.
 */
package com.pelderex.webrtcclient.conference.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.pelderex.webrtcclient.LoadingHelper;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;
import com.pelderex.webrtcclient.contact.model.ContactRecord;
import com.pelderex.webrtcclient.myhomepage.HomepageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConferenceApi over Volley: each call is one JSON request to the portal server with the user's
 * token in the path.
 */
public class ConferenceApiImpl implements ConferenceApi {

    /**
     * Queues a JSON request to the path resource (formatted with the token) and hands the reply to
     * the callback.
     */
    private void send(int method, int pathRes, JSONObject body, String tag, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // The path resource must hold one placeholder for the token. String.format ignores a
        // surplus argument but throws if the pattern expects more than one.
        String url = String.format(app.getPortalServer(pathRes), app.getContactManager().getToken());
        JsonBodyRequest request = new JsonBodyRequest(method, url, body, callback);
        // Caching is off, so GET replies such as meeting types are not served from Volley's cache.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        JsonBodyRequest.queue(request, tag);
    }

    @Override
    public void getMemberNotice(JSONObject users, ApiCallback callback) {
        send(Request.Method.POST, R.string.api_member_notice, users, "apiGetMemberNotice", callback);
    }

    @Override
    public void updateUser(ContactRecord user, boolean showLoading, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // Only the password is copied from the ContactRecord; no other field of the user is
            // sent.
            body.put("password", user.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (showLoading) {
            // The indicator is shown before queuing, so it is up while the request runs.
            LoadingHelper.show();
        }
        send(Request.Method.POST, R.string.api_update_user, body, "apiUpdateUser", callback);
    }

    @Override
    public void getMeetingTypes(ApiCallback callback) {
        send(Request.Method.GET, R.string.api_meeting_types, null, "apiGetMeetingTypes", callback);
    }

    @Override
    public void getRecordPermission(ApiCallback callback) {
        send(Request.Method.GET, R.string.api_record_permission, null, "apiRecordPermission", callback);
    }

    @Override
    public void createConference(JSONObject meeting, ApiCallback callback) {
        send(Request.Method.POST, R.string.api_createmeeting, meeting, "apiCreateMeeting", callback);
    }

    @Override
    public void editConference(JSONObject meeting, ApiCallback callback) {
        send(Request.Method.POST, R.string.api_edit_meeting, meeting, "apiEditMeeting", callback);
    }

    @Override
    public void changePersonalVmrInfo(HomepageInfo vmr, boolean showLoading, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // Both PINs are sent on every call, so the body carries whatever the HomepageInfo
            // holds for each, next to the room id.
            body.put("id", vmr.getId());
            body.put("pin", vmr.getPin());
            body.put("guestPin", vmr.getGuestPin());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (showLoading) {
            LoadingHelper.show();
        }
        send(Request.Method.POST, R.string.api_change_personal_vmr, body, "apiChangePersonalVMRInfo", callback);
    }
}
