/*
 * Supplies MeetingListFragment with pages of the user's meetings through MeetingApi.queryMeetings;
 * MeetingListFragment does the paging, parsing and display.
 */
package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.conference.MeetingApi;

/**
 * The meetings tab's page of the user's meetings; its name also holds the key of the meeting number handed to
 * the video screen.
 */
public class ConferenceExtras extends MeetingListFragment {

    /** Intent extra: the number of the meeting the video screen joins. */
    public static final String KEY_MEETING_NUMBER = "meetingNumber";

    @Override
    protected void loadMeetings(int page, ApiCallback callback) {
        // The page number is passed through unchanged, counting from 1.
        MeetingApi.queryMeetings(page, "", callback);
    }
}
