/*
 * Declares methods only: two getters through which the presenter reads the entered SIP address and
 * meeting name, and void actions it calls on the screen. The already-in-meeting dialog, for
 * example, receives the conference id, name and password it needs to act on.
 */
package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.contact.model.Contact;

/**
 * The join-meeting screen as its presenter drives it: the two join modes, the address history,
 * progress and the hand-over to the call screen.
 */
public interface NewMeetingLoginView {
    void showMessage(String message);

    String getSipAddress();

    String getMeetingName();

    void reloadHistory();

    void refreshHistoryList();

    void showHistoryPopup();

    void showMeetingAlreadyDialog(boolean alreadyIn, String conferenceId, String name, String password);

    void onContactChosen(Contact contact);

    void showLoading();

    void dismissProgress();

    void launchVideoActivity();

    void showAppEnterView();

    void showSipEnterView();

    void openContactChooser();

    void startNoticeTimer();

    void finishView();
}
