/*
 * Declares the inputs TerminalJoinPresenter reads and the actions it triggers on the terminal-join
 * screen.
 */
package com.pelderex.webrtcclient.conference.view;

/**
 * The terminal-join screen as TerminalJoinPresenter drives it.
 */
public interface JoinView {
    String getNumber();

    String getPinText();

    void togglePassword();

    /** Starts the 20-second countdown before the attend button can be used again. */
    void startRedial();

    void finishPage();

    void showToast(String hint);
}
