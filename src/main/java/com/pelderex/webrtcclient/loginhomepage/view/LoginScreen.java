/*
 * Login screen contract: read the entered username, password and server address, show toasts and
 * loading, manage the login history list and popup, reveal the password, enable login and close.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

public interface LoginScreen {

    void showToast(String msg);

    void showLoading();

    void hideLoading();

    String getUsername();

    String getPassword();

    String getServerAddress();

    void reloadHistory();

    void showHistoryPopup();

    void refreshHistoryList();

    void showPassword();

    void close();

    void enableLoginButton();
}
