package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceInfo;

import java.util.ArrayList;

/**
 * Callbacks for conference selection, SIP input, loaded history, the history popup and closing the
 * screen.
 */
public interface ConferenceEventListener {
    void onConferenceSelected(Conference conference);
    void onTerminalSelected(ConferenceInfo info);
    void onSipSet(String sip);
    void onHistoryLoaded(ArrayList<Conference> history);
    void showHistoryPopup();
    void hideHistoryPopup();
    void finishScreen();
}
