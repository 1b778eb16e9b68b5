/*
 * Shows the user's favourite contacts inside the shared contact picker screen, which supplies the
 * list, selection state and loading flow. This class supplies only the title, the row adapter and
 * how the favourites are fetched.
 */
package com.pelderex.webrtcclient.contact;

import android.widget.BaseAdapter;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The user's favourite contacts, to browse or pick from (see ContactPickerActivity).
 */
public class MyFavoriteActivity extends ContactPickerActivity {

    @Override
    protected int getTitleRes() {
        return R.string.str_favorite;
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<Contact> contacts) {
        // The last adapter flag is always true here, whereas the phone list sets it from
        // !singleSelect.
        return new ContactAdapter(this, contacts, selectMode, false, true);
    }

    @Override
    protected void loadContacts() {
        // Passes this activity to the loader, where the phone list instead hands the loader's
        // result to onLoaded itself.
        ContactLists.loadFavorites(this);
    }
}
