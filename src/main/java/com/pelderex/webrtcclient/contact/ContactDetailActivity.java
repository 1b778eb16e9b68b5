/*
 * Shows one contact from the launching intent and offers actions that depend on what kind it is.
 * Favouriting needs an account id, which is read from city, and editing or deleting needs
 * EXTRA_DETAIL_FLAG. Favourite changes go through ContactApi, update the local flag and label, and
 * are posted on EventBus so favourite lists can follow. Delete broadcasts ACTION_CONTACT_CHANGED
 * and closes. Edit hands the contact to AddPersonalContactActivity and closes this screen.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.AvatarUtils;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.model.Contact;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * One contact (EXTRA_CONTACT): name, phone, email and department. A company contact (one with an
 * account) can be added to or removed from the favourites; an editable one (EXTRA_DETAIL_FLAG, a
 * personal contact) can be edited or deleted.
 */
public class ContactDetailActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * Read unguarded from EXTRA_CONTACT, so the intent must carry it. Its city field holds the
     * account id that drives the avatar colour and favourite calls.
     */
    private Contact contact;
    private TextView favoriteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        contact = (Contact) getIntent().getSerializableExtra(Constants.EXTRA_CONTACT);
        // True only for personal contacts (see ContactPickerActivity.isEditable); when false, edit
        // and delete stay hidden.
        boolean editable = getIntent().getBooleanExtra(Constants.EXTRA_DETAIL_FLAG, false);

        findViewById(R.id.back_image).setOnClickListener(this);
        String name = contact.getName();
        TextView headText = findViewById(R.id.detail_head_text);
        // The avatar shows the last two characters of the name: a five-character name shows its
        // fourth and fifth, while a one-character name is shown whole.
        headText.setText(name.length() >= 2 ? name.substring(name.length() - 2) : name);
        headText.setBackgroundResource(AvatarUtils.getBackgroundRes(contact.getCity()));
        ((TextView) findViewById(R.id.detail_name_text)).setText(name);
        // The lists keep the phone number in email and the mail address in mobile.
        ((TextView) findViewById(R.id.detail_phone_text)).setText(contact.getEmail());
        ((TextView) findViewById(R.id.detail_email_text)).setText(contact.getMobile());
        ((TextView) findViewById(R.id.detail_department_text)).setText(contact.getStreet());

        favoriteText = findViewById(R.id.favorite_text);
        favoriteText.setOnClickListener(this);
        // Without an account id there is nothing to send to the favourites endpoints, so the
        // button is hidden.
        favoriteText.setVisibility(CommonUtils.isEmpty(contact.getCity()) ? View.GONE : View.VISIBLE);
        showFavorite();
        View editText = findViewById(R.id.edit_contact_text);
        View deleteText = findViewById(R.id.delete_contact_text);
        editText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        // Both actions share the one flag; there is no case where only one of them shows.
        editText.setVisibility(editable ? View.VISIBLE : View.GONE);
        deleteText.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void showFavorite() {
        favoriteText.setText(contact.isFavorite() ? R.string.str_remove_favorite : R.string.str_add_favorite);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_image) {
            finish();
        } else if (id == R.id.favorite_text) {
            toggleFavorite();
        } else if (id == R.id.edit_contact_text) {
            Intent intent = new Intent(this, AddPersonalContactActivity.class);
            intent.putExtra(Constants.EXTRA_CONTACT, contact);
            startActivity(intent);
            // This screen closes once the editor opens, so after saving the user lands back on the
            // list, which reloads on ACTION_CONTACT_CHANGED, rather than on stale details.
            finish();
        } else if (id == R.id.delete_contact_text) {
            // Deletion uses the contact's id, not its account id; any reply that reaches onSuccess
            // counts as deleted.
            ContactApi.deletePersonalContact(contact.getId(), new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    LocalBroadcastManager.getInstance(ContactDetailActivity.this)
                            .sendBroadcast(new Intent(Constants.ACTION_CONTACT_CHANGED));
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    CommonUtils.showToast(ContactDetailActivity.this, error);
                }
            });
        }
    }

    /**
     * Adds or removes the contact's account and tells the favourite lists.
     */
    private void toggleFavorite() {
        // The direction is fixed before the request and captured as final, so the callback applies
        // and announces the change that was actually sent.
        final boolean add = !contact.isFavorite();
        JSONArray ids = new JSONArray();
        // The endpoints take an array of account ids; here it always holds one.
        ids.put(contact.getCity());
        ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The local flag and label change only after the server succeeds, so a failure
                // leaves the screen as it was.
                contact.setFavorite(add);
                showFavorite();
                CommonUtils.showToast(ContactDetailActivity.this, response.toString());
                AppEvent event = new AppEvent();
                event.setType(add ? AppEvent.AppEventType.ADD_FAVORITE_CONTACT
                        : AppEvent.AppEventType.REMOVE_FAVORITE_CONTACT);
                event.setContact(contact);
                // Subscribers get the updated contact object, whose favourite flag is already set
                // to the new value.
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showToast(ContactDetailActivity.this, error);
            }
        };
        if (add) {
            ContactApi.addMyFavorites(ids, callback);
        } else {
            ContactApi.deleteMyFavorites(ids, callback);
        }
    }
}
