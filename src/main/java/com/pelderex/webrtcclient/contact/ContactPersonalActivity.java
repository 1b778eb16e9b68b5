/*
 * Supplies the personal-contact list to ContactPickerActivity and marks its contacts as editable
 * from the detail screen.
 */
package com.pelderex.webrtcclient.contact;

import android.widget.BaseAdapter;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The user's personal (outside) contacts, to browse, edit or pick from (see
 * ContactPickerActivity).
 */
public class ContactPersonalActivity extends ContactPickerActivity {

    @Override
    protected int getTitleRes() {
        return R.string.str_outside;
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<Contact> contacts) {
        return new ContactAdapter(this, contacts, selectMode, false, false);
    }

    @Override
    protected void loadContacts() {
        // This activity is itself the ListCallback, so the loaded list arrives in the inherited
        // onLoaded.
        ContactLists.loadPersonal(this);
    }

    @Override
    protected boolean isEditable() {
        // Makes the detail screen offer edit and delete.
        return true;
    }
}
