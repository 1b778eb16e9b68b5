/*
 * Lists what ContactSelectPresenter can make the terminal-call screen do: fill the address from a
 * contact, show or hide the password, show a popup, call, pick a contact and redraw the call
 * history.
 */
package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.contact.model.Contact;

/**
 * The terminal-call screen as its presenter (ContactSelectPresenter) drives it.
 */
public interface CallView {
    void setSipFromContact(Contact contact);

    void close();

    void showPassword();

    void hidePassword();

    void showPopup();

    void onCallClicked();

    void openContactPicker();

    void reloadHistory();

    void refreshHistory();
}
