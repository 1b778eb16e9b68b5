/*
 * Both calls send a body-less POST to a URL built from the chosen template, the conference id and
 * the signed-in user's token; the outcome, refusals included, arrives through the callback.
 */
package com.pelderex.webrtcclient.conference;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

/**
 * Starts and stops a conference's recording for the signed-in user. A refusal answers
 * "success": false with "code" 509 (no storage left) or 510 (not allowed).
 */
public class RecordApi {

    public static void startRecord(String conferenceId, ApiCallback callback) {
        send(R.string.api_meeting_start_record, conferenceId, callback);
    }

    public static void endRecord(String conferenceId, ApiCallback callback) {
        send(R.string.api_meeting_end_record, conferenceId, callback);
    }

    private static void send(int resId, String conferenceId, ApiCallback callback) {
        String token = MyApplication.getInstance().getContactManager().getToken();
        // Placeholders are filled in order: conference id, then token. The token is also passed to
        // JsonBodyRequest.
        String url = String.format(MyApplication.getInstance().getPortalServer(resId), conferenceId, token);
        JsonBodyRequest.send(Request.Method.POST, url, null, token, callback);
    }
}
