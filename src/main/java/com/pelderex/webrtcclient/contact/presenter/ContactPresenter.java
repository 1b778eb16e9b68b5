/*
 * Defines what a ContactView's presenter offers for two screens. One is the company directory,
 * which pages contacts in by index letter and tracks a chooser's selection. The other is the
 * contacts page with its call history.
 */
package com.pelderex.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * Logic behind a ContactView: the company directory list (init(Bundle) and the contact lists,
 * paging by index letter, selection) and the contacts page with its call history (init(),
 * loadData(), start(), clicks, deleting history).
 */
public interface ContactPresenter {

    // company directory

    void init(Bundle arguments);

    ArrayList<Contact> getAllContacts();

    /**
     * The live selection list; callers see later changes to it.
     */
    ArrayList<Contact> getSelectedContacts();

    ArrayList<Contact> getOnlineContacts();

    /**
     * page starts at 1; order is "asc" or "desc", compared without regard to case.
     */
    void loadContacts(String letter, int page, String order);

    /**
     * Sets the check mark on every loaded contact whose getCity() equals city.
     */
    void updateChecked(String city, boolean checked);

    // contacts page

    void init();

    /**
     * Reloads the call records and redraws the history list.
     */
    void loadData();

    void start();

    void destroy();

    void onClick(View view);

    /**
     * Returns the value the slide menu expects; the implementation always returns 0.
     */
    int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);

    /**
     * position indexes the history rows currently shown.
     */
    void deleteHistory(int position);

    void clearAllHistory();

    // both

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
