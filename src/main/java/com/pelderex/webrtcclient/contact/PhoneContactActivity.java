/*
 * Shows the phone's own address book inside the shared contact picker screen. Reading the address
 * book first needs the READ_CONTACTS permission, so loading goes through PermissionActivity. Only
 * once that permission is granted are the contacts read and handed to onLoaded.
 */
package com.pelderex.webrtcclient.contact;

import android.Manifest;
import android.widget.BaseAdapter;

import com.pelderex.webrtcclient.PermissionActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.contact.adapter.PhoneContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The phone's own contacts, to browse or pick from (see ContactPickerActivity).
 */
public class PhoneContactActivity extends ContactPickerActivity {

    @Override
    protected int getTitleRes() {
        return R.string.str_phone;
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<Contact> contacts) {
        // The last flag follows !singleSelect, so it is off when the picker allows only one
        // contact.
        return new PhoneContactAdapter(this, contacts, selectMode, false, !singleSelect);
    }

    @Override
    protected void loadContacts() {
        // The load runs only inside onGranted, so the list stays unfilled until READ_CONTACTS is
        // granted.
        PermissionActivity.requestPermission(this, getString(R.string.str_permission_contacts),
                Manifest.permission.READ_CONTACTS, new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onGranted(String... permissions) {
                        // The loader returns the list directly, so this callback passes it on to
                        // onLoaded itself.
                        onLoaded(ContactLists.loadPhone(PhoneContactActivity.this));
                    }
                });
    }
}
