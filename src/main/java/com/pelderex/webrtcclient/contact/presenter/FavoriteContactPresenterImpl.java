/*
 * Backs the favourite contacts tab. It fetches the favourites through ContactApi, marks each one
 * from the chooser's selected and existing lists, matched by getCity(), and sorts them with
 * PinyinComparator. Row taps open the contact or update the selection. The slide menu removes a
 * favourite on the server and posts an AppEvent. The contacts and selectedContacts lists are
 * handed out by reference and changed in place.
 */
package com.pelderex.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.sortlistview.PinyinComparator;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.contact.ContactApi;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.view.FavoriteContactView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the user's favourite contacts, keeps the selection of a chooser, and removes a favourite
 * from the row's slide menu.
 */
public class FavoriteContactPresenterImpl implements FavoriteContactPresenter {

    private final FavoriteContactView view;
    private final ArrayList<Contact> contacts = new ArrayList<>();
    private final ArrayList<Contact> selectedContacts = new ArrayList<>();
    /**
     * Contacts already taken by the caller; they are marked online and cannot be toggled.
     */
    private final ArrayList<Contact> existingContacts = new ArrayList<>();
    private boolean selectMode = false;
    private boolean singleSelect = false;

    public FavoriteContactPresenterImpl(FavoriteContactView view) {
        this.view = view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(Bundle arguments) {
        selectMode = arguments.getBoolean(Constants.EXTRA_SELECT_MODE, false);
        singleSelect = arguments.getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
        ArrayList<Contact> selected = (ArrayList<Contact>) arguments.getSerializable(Constants.EXTRA_SELECTED_LIST);
        if (selected != null) {
            selectedContacts.addAll(selected);
        }
        ArrayList<Contact> existing = (ArrayList<Contact>) arguments.getSerializable(Constants.EXTRA_EXISTING_LIST);
        if (existing != null) {
            existingContacts.addAll(existing);
        }
        // The first load starts only after both chooser lists are filled, so the rows can be
        // marked.
        loadContacts();
    }

    @Override
    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    @Override
    public void loadContacts() {
        // The empty string is passed through as is.
        ContactApi.getMyFavoritesContacts("", new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The refresh indicator stops before parsing, whatever the parse finds.
                view.finishRefresh(true);
                // The reply must be a JSONArray here; any other type makes the cast fail.
                JSONArray array = (JSONArray) response;
                // The list is cleared only on success, so a failed reload keeps the old rows.
                contacts.clear();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        Contact contact = new Contact();
                        ContactCache.parse(contact, array.getJSONObject(i));
                        // Every row here is marked as a favourite.
                        contact.setFavorite(true);
                        for (Contact selected : selectedContacts) {
                            if (selected.getCity().equals(contact.getCity())) {
                                contact.setChecked(true);
                                break;
                            }
                        }
                        for (Contact existing : existingContacts) {
                            if (existing.getCity().equals(contact.getCity())) {
                                contact.setOnline(true);
                                break;
                            }
                        }
                        contacts.add(contact);
                    }
                } catch (JSONException e) {
                    // A bad element stops the loop, but the contacts already parsed are still
                    // sorted and shown.
                    e.printStackTrace();
                }
                // Sorting happens after marking, so each contact keeps its flags wherever it ends
                // up.
                Collections.sort(contacts, new PinyinComparator());
                view.refreshEmptyState();
            }

            @Override
            public void onFailure(String error) {
                view.finishRefresh(false);
                view.refreshEmptyState();
            }
        });
    }

    /**
     * Browse opens the contact; single select picks it and hands the choice to the chooser; multi
     * select toggles it unless it is fixed (online), and tells the other lists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        Contact contact = contacts.get(position);
        if (!selectMode) {
            view.openDetail(contact);
            return;
        }
        if (singleSelect) {
            ContactCache.selectSingle(contact, selectedContacts);
            view.onContactsSelected(selectedContacts);
            view.notifyChooser();
            return;
        }
        if (contact.isOnline()) {
            return;
        }
        // The flag is flipped first, and the new value decides whether the contact is added to or
        // removed from the selection.
        contact.setChecked(!contact.isChecked());
        if (contact.isChecked()) {
            selectedContacts.add(contact);
        } else {
            for (int i = 0; i < selectedContacts.size(); i++) {
                // Removal matches by getCity(), since the selection may hold copies passed in from
                // the Bundle.
                if (selectedContacts.get(i).getCity().equals(contact.getCity())) {
                    selectedContacts.remove(i);
                    break;
                }
            }
        }
        view.refreshEmptyState();
        view.postSelectEvent(contact);
        view.onContactsSelected(selectedContacts);
    }

    /**
     * The slide menu's one button removes the contact from the favourites.
     */
    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        // The menu closes even for an out-of-range position.
        view.closeSwipeMenu();
        if (itemPosition < 0 || itemPosition >= contacts.size()) {
            return 0;
        }
        final Contact contact = contacts.get(itemPosition);
        JSONArray ids = new JSONArray();
        // The favourite is named by its getCity() value, sent as a one-element JSON array.
        ids.put(contact.getCity());
        ContactApi.deleteMyFavorites(ids, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                AppEvent event = new AppEvent();
                event.setType(AppEvent.AppEventType.REMOVE_FAVORITE_CONTACT);
                event.setContact(contact);
                // Only the event is posted; contacts here is not changed.
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(String error) {
            }
        });
        return 0;
    }
}
