/*
 * Contact picker contract: the presenter reads contacts, toggles loading, and handles select-all
 * and confirmation.
 */
package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

public interface ContactSelectView {
    ArrayList<Contact> getContacts();
    void showLoading();
    void hideLoading();
    void onSelectAll();
    void onConfirmSelection();
}
