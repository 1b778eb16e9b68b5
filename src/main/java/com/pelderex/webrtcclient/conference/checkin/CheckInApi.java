/*
 * Two static calls, each formatting a path and passing the token and callback to
 * JsonBodyRequest.send. They take the token from different places: the status check reads it from
 * the ContactRecord passed in, while check-in reads the contact manager's current token.
 */
package com.pelderex.webrtcclient.conference.checkin;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check-in of the signed-in user at a conference that asks for it.
 */
public class CheckInApi {

    /** Whether the user has checked in: the answer's data is a boolean. */
    public static void judgeCheckIn(String conferenceId, ContactRecord user, ApiCallback callback) {
        String token = user.getToken();
        // Placeholders are filled in this order: meeting id, then user id, then token.
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_meeting_checkin_state),
                conferenceId, user.getUserId(), token);
        JsonBodyRequest.send(Request.Method.GET, url, null, token, callback);
    }

    public static void checkIn(String conferenceId, String userId, String identityNo, String cardNo, ApiCallback callback) {
        String token = MyApplication.getInstance().getContactManager().getToken();
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_meeting_checkin),
                conferenceId, token);
        // The three identity fields go in the body, not the path; the path holds only the meeting
        // id and the token.
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("identityNo", identityNo);
            body.put("cardNo", cardNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonBodyRequest.send(Request.Method.POST, url, body, token, callback);
    }
}
