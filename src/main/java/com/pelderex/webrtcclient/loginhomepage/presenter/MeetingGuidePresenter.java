/*
 * The start screen's actions. The implementation shows environment names, closes the screen for a
 * remembered account, and logs the login tap.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

/**
 * The start screen's actions.
 */
public interface MeetingGuidePresenter {

    /** Shows the current environment in the label. */
    void start();

    /** Later launches: a remembered account goes straight on to the login screen, which signs in. */
    void onPrivacyAlreadyAccepted();

    void recordLoginClicked();

    /** Each tap on the label moves to the next environment. */
    void switchEnvironment();
}
