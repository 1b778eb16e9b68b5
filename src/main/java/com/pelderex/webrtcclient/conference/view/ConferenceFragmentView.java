/*
 * Declares the screens and widgets ConferenceFragmentPresenter reaches through the fragment.
 */
package com.pelderex.webrtcclient.conference.view;

/**
 * The meetings tab as its presenter drives it: the screens it opens, the "more" popup and the
 * tab strip.
 */
public interface ConferenceFragmentView {
    /**
     * When ConferenceFragmentPresenter calls this, meetingNum is 3 for a common meeting and 2 for
     * an immediate one.
     */
    void openNewMeeting(int meetingNum);

    void updateTabBadge(int tab, int count);

    void showFirstTab();

    void showMorePopup();

    void dismissMorePopup();

    void openMeetingLogin();

    void openMeetingRoom();

    void openSearch();

    void openMeetingControlLogin();

    void refreshTabs();

    void openUseGrasp();

    void openUserInfo();

    void openQrScan();
}
