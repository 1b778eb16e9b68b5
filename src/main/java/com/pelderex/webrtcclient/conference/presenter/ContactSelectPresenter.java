/*
 * Handles the contact-select screen. It reads the stored SIP address from default shared
 * preferences, routes button clicks to CallView, takes the first contact chosen in the picker
 * activity, and keeps an address history through HistoryStore. saveContact removes an entry whose
 * address matches the new one, ignoring case, before adding the new one, then asks the view to
 * reload and refresh. passwordShown carries the show/hide state from one togglePassword call to
 * the next.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.storage.HistoryStore;
import com.pelderex.webrtcclient.conference.view.CallView;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.loginhomepage.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectPresenter implements ContactSelectContract {
    private Context context;
    private CallView view;
    private MyApplication application;
    private SharedPreferences preferences;
    private boolean passwordShown = false;

    public ContactSelectPresenter(CallView view, Context context) {
        this.view = view;
        this.context = context;
        this.application = MyApplication.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public String getSipAddress() {
        // Returns the empty default when nothing is stored under the "SIP" key.
        return preferences.getString("SIP", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser's confirmed selection for the recorder request code is handled. Only
        // the first selected contact is used.
        if (data != null && requestCode == NewMeetingActivity.recorderRequestCode && resultCode == Constants.RESULT_CONFIRM) {
            ArrayList<Contact> selectedContacts = (ArrayList<Contact>) data.getExtras().get(Constants.EXTRA_RESULT_LIST);
            // An empty selection leaves the address field as it was.
            if (selectedContacts.size() > 0) {
                view.setSipFromContact(selectedContacts.get(0));
            }
        }
    }

    @Override
    public void onViewClick(View pressedView) {
        switch (pressedView.getId()) {
            case R.id.back_image:
            case R.id.cancel_text:
                view.close();
                break;
            case R.id.show_image:
                // show_image switches the password field between shown and hidden.
                togglePassword();
                break;
            case R.id.history_image:
                view.showPopup();
                break;
            case R.id.login_button:
                view.onCallClicked();
                break;
            case R.id.choose_address:
                view.openContactPicker();
                break;
            default:
                break;
        }
    }

    @Override
    public void saveContact(String sip) {
        HistoryRecord newRecord = new HistoryRecord(sip);
        // A new HistoryStore is created for each save and its records are loaded fresh.
        HistoryStore store = new HistoryStore(application.getApplicationContext());
        List<HistoryRecord> records = store.loadRecords();

        // Replace an existing entry for the same account
        for (HistoryRecord contact : records) {
            if (newRecord.getAddress().equalsIgnoreCase(contact.getAddress())) {
                store.deleteRecord(contact.getId());
                // The break stops at the first match, so at most one old entry is removed per
                // save. Example: saving an address that differs from a stored one only in letter
                // case deletes the stored one, then the new spelling is added.
                break;
            }
        }

        store.addRecord(newRecord);
        // Both view calls come after the store is updated, so the view sees the new entry.
        view.reloadHistory();
        view.refreshHistory();
    }

    public void togglePassword() {
        // passwordShown starts false, so the first call shows the password; the flag flips only
        // after the view call.
        if (!passwordShown)
            view.showPassword();
        else view.hidePassword();

        passwordShown = !passwordShown;
    }
}
