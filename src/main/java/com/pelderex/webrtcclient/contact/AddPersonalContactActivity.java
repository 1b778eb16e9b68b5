/*
 * Collects a personal contact's fields and sends them to the server, either creating a new
 * personal contact or editing the one the screen was opened with. The edited contact's presence
 * decides three things: the title, whether the fields start filled, and which endpoint is called.
 * Input is checked first, and nothing is sent unless the name is non-empty and the email is valid.
 * On a successful reply it shows the server message, broadcasts ACTION_CONTACT_CHANGED so open
 * contact lists reload, and closes; on failure it stays open with the error shown.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.model.Contact;

import org.json.JSONObject;

/**
 * Adds a personal (outside) contact, or edits the one passed as EXTRA_CONTACT. On success the
 * contact lists are told (ACTION_CONTACT_CHANGED) and the screen closes.
 */
public class AddPersonalContactActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * Null for a new contact. Otherwise this same object is updated in place by save, so its id
     * and unedited fields go back to the edit endpoint unchanged.
     */
    private Contact editedContact;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText departmentEdit;
    private EditText positionEdit;
    private EditText addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personal_contact);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
        nameEdit = findViewById(R.id.name_edit);
        emailEdit = findViewById(R.id.email_edit);
        phoneEdit = findViewById(R.id.phone_edit);
        departmentEdit = findViewById(R.id.department_edit);
        positionEdit = findViewById(R.id.position_edit);
        addressEdit = findViewById(R.id.address_edit);

        // Filling the fields depends on this lookup, so it must run after the views are found;
        // without the extra the form starts blank.
        editedContact = (Contact) getIntent().getSerializableExtra(Constants.EXTRA_CONTACT);
        ((TextView) findViewById(R.id.title_text)).setText(editedContact != null
                ? R.string.str_edit_contact : R.string.str_new_contact);
        if (editedContact != null) {
            nameEdit.setText(editedContact.getName());
            // A listed contact keeps its mail address in mobile and its phone number in email.
            emailEdit.setText(editedContact.getMobile());
            phoneEdit.setText(editedContact.getEmail());
            departmentEdit.setText(editedContact.getDeptName());
            positionEdit.setText(editedContact.getPositionName());
            addressEdit.setText(editedContact.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image) {
            finish();
        } else if (v.getId() == R.id.ok_text) {
            save();
        }
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        // Both values are trimmed first, so a name of only spaces counts as empty. Either failure
        // shows the same email error toast and returns before any contact is built or request
        // sent.
        if (CommonUtils.isEmpty(name) || !CommonUtils.isEmail(email)) {
            CommonUtils.showToast(this, getString(R.string.str_err_email));
            return;
        }
        // Reusing the edited instance keeps its id, which the edit endpoint needs. A new Contact
        // has no id, and the add endpoint is used for it.
        Contact contact = editedContact != null ? editedContact : new Contact();
        contact.setName(name);
        contact.setEmail(email);
        contact.setPhone(phoneEdit.getText().toString().trim());
        contact.setDeptName(departmentEdit.getText().toString().trim());
        contact.setPositionName(positionEdit.getText().toString().trim());
        contact.setAddress(addressEdit.getText().toString().trim());
        ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The success reply is taken to be a JSONObject; only its "msg" text is shown.
                CommonUtils.showToast(AddPersonalContactActivity.this, ((JSONObject) response).optString("msg"));
                // The broadcast goes out before finish so the lists that listen for it reload
                // while this screen closes.
                LocalBroadcastManager.getInstance(AddPersonalContactActivity.this)
                        .sendBroadcast(new Intent(Constants.ACTION_CONTACT_CHANGED));
                finish();
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showToast(AddPersonalContactActivity.this, error);
            }
        };
        // The same check as in onCreate picks the endpoint, so one callback serves both add and
        // edit.
        if (editedContact != null) {
            ContactApi.editPersonalContact(contact, callback);
        } else {
            ContactApi.addPersonalContact(contact, callback);
        }
    }
}
