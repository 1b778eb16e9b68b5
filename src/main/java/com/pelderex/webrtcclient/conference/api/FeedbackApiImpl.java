/*
 * Each public method formats its own URL, because the paths take different arguments, then hands
 * it to a shared send step. That step turns caching off, sets a 30-second single-attempt policy
 * and queues the request under a method-specific tag. The GETs carry no body; only putFeedback
 * posts the caller's JSONObject.
 */
package com.pelderex.webrtcclient.conference.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONObject;

/**
 * FeedbackApi over Volley; the meeting id, then the token, fill the path.
 */
public class FeedbackApiImpl implements FeedbackApi {

    private void send(int method, String url, JSONObject body, String tag, ApiCallback callback) {
        JsonBodyRequest request = new JsonBodyRequest(method, url, body, callback);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        JsonBodyRequest.queue(request, tag);
    }

    @Override
    public void getFeedbackDetail(String conferenceId, String conferenceUserId, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // Placeholders are filled in this order: meeting id, then the attendee's conference user
        // id, then the token. The path resource must list them in that order.
        String url = String.format(app.getPortalServer(R.string.api_feedback_detail), conferenceId,
                conferenceUserId, app.getContactManager().getToken());
        send(Request.Method.GET, url, null, "apiGetFeedbackDetail", callback);
    }

    @Override
    public void putFeedback(String conferenceId, JSONObject feedback, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.getPortalServer(R.string.api_put_feedback), conferenceId,
                app.getContactManager().getToken());
        send(Request.Method.POST, url, feedback, "apiPutFeedback", callback);
    }

    @Override
    public void getFeedbacks(String conferenceId, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // Same argument order as putFeedback's path, meeting id then token, but read with GET.
        String url = String.format(app.getPortalServer(R.string.api_notice_feedbacks), conferenceId,
                app.getContactManager().getToken());
        send(Request.Method.GET, url, null, "apiGetFeedbacks", callback);
    }
}
