package com.pelderex.webrtcclient.conference.api;

import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;

import org.json.JSONObject;

/**
 * Replies of attendees to meeting notices.
 */
public interface FeedbackApi {

    /**
     * data is the reply of one attendee (see ConferenceJsonParser.parseAttendee).
     */
    void getFeedbackDetail(String conferenceId, String conferenceUserId, ApiCallback callback);

    /**
     * Sends the current user's reply {status, detail, note} to a meeting notice.
     */
    void putFeedback(String conferenceId, JSONObject feedback, ApiCallback callback);

    /**
     * data counts the notice's answers: {attending, unattending, tentative, unfeedback}.
     */
    void getFeedbacks(String conferenceId, ApiCallback callback);
}
