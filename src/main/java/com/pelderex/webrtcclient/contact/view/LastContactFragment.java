/*
 * Fills the shared contact list screen with recently contacted people, using the same adapter and
 * flags as the personal tab.
 */
package com.pelderex.webrtcclient.contact.view;

import android.widget.BaseAdapter;

import com.pelderex.webrtcclient.contact.ContactLists;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The recently contacted tab.
 */
public class LastContactFragment extends ContactListFragment {

    @Override
    protected BaseAdapter createAdapter(ArrayList<Contact> contacts) {
        return new ContactAdapter(getActivity(), contacts, false, false, false);
    }

    @Override
    protected void loadContacts() {
        // Passes the fragment itself to the loader instead of taking a returned list, as the phone
        // tab does.
        ContactLists.loadRecent(this);
    }
}
