package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceInfo;

import java.util.ArrayList;

/**
 * Callbacks for conference selection, opening the join screen for an address, loaded meetings, a
 * loading dialog and closing the screen.
 */
public interface ConferenceEventListener {
    void onConferenceSelected(Conference conference);
    void onTerminalSelected(ConferenceInfo info);
    void openTerminalJoin(String address);
    void onMeetingsLoaded(ArrayList<Conference> meetings);
    void showLoading();
    void hideLoading();
    void finishScreen();
}
