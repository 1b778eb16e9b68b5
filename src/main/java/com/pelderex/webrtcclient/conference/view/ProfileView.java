package com.pelderex.webrtcclient.conference.view;

/**
 * Third-party live stream screen: the presenter reads the stream URL and key, asks to confirm a
 * save or an exit, then closes it.
 */
public interface ProfileView {
    String getStreamUrl();
    String getStreamKey();
    void confirmSettings();
    void confirmExit();
    void close();
}
