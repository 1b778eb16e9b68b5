/*
 * Declares the presenter calls the login screen makes, on top of the click handling it inherits
 * from OnViewClickListener.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * What the login screen asks of its presenter: clicks, history picks, input checks and the login
 * itself.
 */
public interface LoginActions extends OnViewClickListener {

    /**
     * Has the same signature as AdapterView.OnItemClickListener.onItemClick.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    void validateInput();

    void setPendingLogin(boolean pendingLogin);

    void attemptLogin();

    void showCredentials(String username, String password);

    /** The stored password in plain text, or "" when it can't be read. */
    String decrypt(String data);

    void onBack();
}
