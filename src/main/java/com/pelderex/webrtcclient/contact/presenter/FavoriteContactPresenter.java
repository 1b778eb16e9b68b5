/*
 * Lists what the favourite contacts tab needs from its presenter: reading the chooser arguments,
 * loading and handing out the list, row taps, and the slide menu.
 */
package com.pelderex.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * Logic behind the favourite contacts tab.
 */
public interface FavoriteContactPresenter {

    void init(Bundle arguments);

    ArrayList<Contact> getContacts();

    /**
     * Fetches the favourites again and replaces the current list.
     */
    void loadContacts();

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * Returns the value the slide menu expects.
     */
    int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
}
