/*
 * Fills MeetingListFragment with pages of past meetings from MeetingApi.getHistoryMeetings.
 */
package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.conference.MeetingApi;

/**
 * The meetings tab's page of past meetings.
 */
public class MeetingHistoryFragment extends MeetingListFragment {

    @Override
    protected void loadMeetings(int page, ApiCallback callback) {
        // The page number from MeetingListFragment passes through as is.
        MeetingApi.getHistoryMeetings(page, callback);
    }
}
