/*
 * Shows personal contacts in the shared contact list screen; it differs from the recent tab only
 * in its loader and in turning editing on.
 */
package com.pelderex.webrtcclient.contact.view;

import android.widget.BaseAdapter;

import com.pelderex.webrtcclient.contact.ContactLists;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The personal (outside) contacts tab; an opened contact can be edited.
 */
public class PersonalContactFragment extends ContactListFragment {

    @Override
    protected BaseAdapter createAdapter(ArrayList<Contact> contacts) {
        return new ContactAdapter(getActivity(), contacts, false, false, false);
    }

    @Override
    protected void loadContacts() {
        ContactLists.loadPersonal(this);
    }

    @Override
    protected boolean isEditable() {
        // The only one of the three list tabs here that overrides isEditable.
        return true;
    }
}
