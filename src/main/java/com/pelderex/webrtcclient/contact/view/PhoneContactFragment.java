/*
 * Shows the phone's own contacts in the shared list screen, through a phone-specific adapter.
 */
package com.pelderex.webrtcclient.contact.view;

import android.widget.BaseAdapter;

import com.pelderex.webrtcclient.contact.ContactLists;
import com.pelderex.webrtcclient.contact.adapter.PhoneContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The phone's own contacts tab (empty until the contacts permission is given, e.g. on the
 * phone contacts picker).
 */
public class PhoneContactFragment extends ContactListFragment {

    @Override
    protected BaseAdapter createAdapter(ArrayList<Contact> contacts) {
        return new PhoneContactAdapter(getActivity(), contacts, false);
    }

    @Override
    protected void loadContacts() {
        // The loader returns the list directly, so it is handed to onLoaded on the calling thread
        // within the same call.
        onLoaded(ContactLists.loadPhone(getActivity()));
    }
}
