package com.pelderex.webrtcclient.conference.view;

/**
 * Profile edit screen: the presenter reads the display name and account, then closes it.
 */
public interface ProfileView {
    String getDisplayName();
    String getAccount();
    void showLoading();
    void hideLoading();
    void finishPage();
}
