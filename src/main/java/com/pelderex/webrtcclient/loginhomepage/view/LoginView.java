/*
 * Lets the presenter read the typed credentials and drive the login screen. Through it the
 * presenter sets button state, progress, errors and password visibility. It also reaches the
 * saved-login history list and the screens that follow or replace this one.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import com.pelderex.webrtcclient.loginhomepage.LoginHistoryItem;

import java.util.ArrayList;

/**
 * The login screen as its presenter sees it.
 */
public interface LoginView {

    String getUsername();

    String getPassword();

    void fillCredentials(String username, String password);

    void enableLoginButton();

    void disableLoginButton();

    void showLoading();

    void dismissProgress();

    void showError(String msg);

    void showPassword();

    void hidePassword();

    /** Opens the main screen after a successful login. */
    void navigateToMain();

    /** The account is signed in elsewhere (code 507). */
    void showForceLogout();

    ArrayList<LoginHistoryItem> getHistory();

    /** Reloads the history list from the store. */
    void updateHistoryView();

    void notifyHistoryChanged();

    void showHistory();

    void openPasswordFind();

    void openProtocol();

    /** True when the screen was opened from a running call. */
    boolean hasActiveCallView();

    /** Whether the login now running was started by the login button. */
    void setLoginInProgress(boolean inProgress);

    void closeScreen();
}
