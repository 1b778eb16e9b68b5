/*
 * Drives the contact screens of a ContactView. In the company directory it fetches pages of
 * contacts from ContactApi, marks each one as checked or fixed against the chooser's lists, and
 * updates the selection on taps. On the contacts page it loads call records from
 * CallRecordManager, filters them between all and missed, and handles edit mode and deleting.
 * Calling init() creates the record manager, and onItemClick uses that to tell which screen it is
 * serving. The selection lists are handed out by reference, so the view reads the same objects the
 * presenter changes.
 */
package com.pelderex.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.contact.ContactApi;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.view.ContactView;
import com.pelderex.webrtcclient.p2pcall.CallParams;
import com.pelderex.webrtcclient.p2pcall.CallRecordManager;
import com.pelderex.webrtcclient.p2pcall.CallStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * See ContactPresenter. Contacts are matched by getCity(), as in the rest of the contact screens.
 */
public class ContactPresenterImpl implements ContactPresenter {

    private final ContactView view;

    // company directory
    private final ArrayList<Contact> allContacts = new ArrayList<>();
    /**
     * The chooser's current selection; rows are matched to it by getCity().
     */
    private final ArrayList<Contact> selectedContacts = new ArrayList<>();
    /**
     * Contacts already taken before the chooser opened; they are shown checked as online and
     * cannot be toggled.
     */
    private final ArrayList<Contact> onlineContacts = new ArrayList<>();
    private boolean selectMode = false;
    private boolean singleSelect = false;

    // call history
    private CallRecordManager recordManager;
    /**
     * Every record for the current user, as loaded by loadData.
     */
    private final ArrayList<CallParams> allRecords = new ArrayList<>();
    /**
     * The records the list shows: all of them, or only the missed ones; history positions index
     * this list.
     */
    private final ArrayList<CallParams> shownRecords = new ArrayList<>();
    private boolean showMissed = false;
    private boolean editMode = false;

    public ContactPresenterImpl(ContactView view) {
        this.view = view;
    }

    /**
     * Reads the chooser arguments (select mode, single select, the current selection and the
     * contacts already chosen) and asks for the first page of the directory.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void init(Bundle arguments) {
        // A missing key leaves browse mode, where a tap opens the contact.
        selectMode = arguments.getBoolean(Constants.EXTRA_SELECT_MODE, false);
        singleSelect = arguments.getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
        // The lists are copied into this presenter's own lists, so later changes do not reach the
        // Bundle's lists.
        ArrayList<Contact> selected = (ArrayList<Contact>) arguments.getSerializable(Constants.EXTRA_SELECTED_LIST);
        if (selected != null) {
            selectedContacts.addAll(selected);
        }
        ArrayList<Contact> existing = (ArrayList<Contact>) arguments.getSerializable(Constants.EXTRA_EXISTING_LIST);
        if (existing != null) {
            onlineContacts.addAll(existing);
        }
        view.refreshFirstPage();
    }

    @Override
    public ArrayList<Contact> getAllContacts() {
        return allContacts;
    }

    @Override
    public ArrayList<Contact> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public ArrayList<Contact> getOnlineContacts() {
        return onlineContacts;
    }

    /**
     * One page of 50 contacts from the given index letter. Page 1 of "asc" replaces the list;
     * later "asc" pages are appended and "desc" pages (the contacts before the letter, nearest
     * first) are put in front.
     */
    @Override
    public void loadContacts(String letter, final int page, final String order) {
        // Only the first ascending page shows the loading spinner and later replaces the list; a
        // first "desc" page is prepended like any other.
        final boolean firstPage = page == 1 && "asc".equalsIgnoreCase(order);
        if (firstPage) {
            view.showLoading();
        }
        ContactApi.getCompanyContactsByIndex(letter, page, order.toLowerCase(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // Called on every reply, even for pages that never showed the spinner.
                view.hideLoading();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    JSONArray users = json.optJSONArray("data");
                    // A reply with success false or no "data" array leaves the list unchanged and
                    // ends the refresh as failed.
                    if (!json.optBoolean("success") || users == null) {
                        view.finishRefresh(false);
                        return;
                    }
                    if (firstPage) {
                        // Cleared only now that a good reply has arrived, so a failed reload keeps
                        // the old rows.
                        allContacts.clear();
                    }
                    for (int i = 0; i < users.length(); i++) {
                        Contact contact = new Contact();
                        ContactCache.parse(contact, users.getJSONObject(i));
                        // Marks the contact before it is added, so the row is drawn with the right
                        // state.
                        markState(contact);
                        if ("desc".equalsIgnoreCase(order)) {
                            // Each contact goes in at index 0, so a "desc" page of B, A (nearest
                            // first) ends up as A, B ahead of the old rows.
                            allContacts.add(0, contact);
                        } else {
                            allContacts.add(contact);
                        }
                    }
                    view.notifyListChanged();
                    view.finishRefresh(true);
                    if (firstPage) {
                        view.setSelection(0);
                    } else if ("desc".equalsIgnoreCase(order)) {
                        // The rows put in front push the shown ones down: stay at the old top row.
                        view.setSelection(users.length());
                    }
                } catch (JSONException e) {
                    // A bad element partway through keeps the contacts already added but does not
                    // refresh the list.
                    view.finishRefresh(false);
                }
            }

            @Override
            public void onFailure(String error) {
                view.hideLoading();
                view.finishRefresh(false);
            }
        });
    }

    /**
     * Sets the checked and online flags from the chooser lists by matching getCity(); the flags
     * are only ever set, never cleared.
     */
    private void markState(Contact contact) {
        for (Contact selected : selectedContacts) {
            if (selected.getCity().equals(contact.getCity())) {
                contact.setChecked(true);
                break;
            }
        }
        for (Contact online : onlineContacts) {
            if (online.getCity().equals(contact.getCity())) {
                contact.setOnline(true);
                break;
            }
        }
    }

    @Override
    public void updateChecked(String city, boolean checked) {
        for (Contact contact : allContacts) {
            if (contact.getCity().equals(city)) {
                contact.setChecked(checked);
            }
        }
        view.notifyListChanged();
    }

    // contacts page

    @Override
    public void init() {
        // Once this has run, recordManager is non-null and onItemClick treats every tap as a
        // history tap.
        recordManager = new CallRecordManager(MyApplication.getInstance());
    }

    @Override
    public void loadData() {
        allRecords.clear();
        // Records are loaded for the current user's id.
        allRecords.addAll(recordManager.loadRecords(MyApplication.getInstance().getContactManager().getUserId()));
        int missed = 0;
        for (CallParams record : allRecords) {
            if (CallStatus.Missed.equals(record.getStatus())) {
                missed++;
            }
        }
        // The missed count covers all records, whichever filter is on.
        view.updateMissNum(missed);
        showRecords();
    }

    @Override
    public void start() {
        view.showContactTab();
        view.showAllHistoryTab();
        view.setEditMode(false);
    }

    @Override
    public void destroy() {
        allRecords.clear();
        shownRecords.clear();
    }

    private void showRecords() {
        // With showMissed false every record passes; with it true only CallStatus.Missed records
        // do.
        shownRecords.clear();
        for (CallParams record : allRecords) {
            if (!showMissed || CallStatus.Missed.equals(record.getStatus())) {
                shownRecords.add(record);
            }
        }
        view.showHistoryList(shownRecords, showMissed);
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        view.setEditMode(edit);
        // Entering edit mode also checks every row, and leaving it unchecks them.
        view.setAllChecked(edit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contact_person) {
            // Leaving for the contact tab also ends history edit mode.
            setEditMode(false);
            view.showContactTab();
        } else if (id == R.id.call_history) {
            // Records are reloaded each time the history tab opens.
            loadData();
            view.showCallHistoryTab();
        } else if (id == R.id.search_linear) {
            view.openSearch();
        } else if (id == R.id.all_history_text) {
            showMissed = false;
            view.showAllHistoryTab();
            showRecords();
        } else if (id == R.id.miss_history_text) {
            showMissed = true;
            view.showMissHistoryTab();
            showRecords();
        } else if (id == R.id.edit_text) {
            // The edit button toggles between entering and leaving edit mode.
            setEditMode(!editMode);
        } else if (id == R.id.clear_all_text) {
            view.showClearAllDialog();
        } else if (id == R.id.add_img) {
            view.showMorePopup();
        } else if (id == R.id.newcontact_relative) {
            view.openAddPersonalContact();
        } else if (id == R.id.newgroup_relative) {
            view.openAddGroup();
        } else if (id == R.id.name_relative) {
            view.openUserInfo();
        }
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        // An out-of-range position skips the confirmation, but the slid row is still closed.
        if (itemPosition >= 0 && itemPosition < shownRecords.size()) {
            view.showDeleteConfirm(itemPosition);
        }
        view.hideSlidedItem();
        return 0;
    }

    @Override
    public void deleteHistory(int position) {
        // position indexes shownRecords, so in the missed view it picks the right record even
        // though allRecords holds more.
        recordManager.deleteRecord(MyApplication.getInstance().getContactManager().getUserId(), shownRecords.get(position));
        // The reload rebuilds both lists and the missed count.
        loadData();
    }

    @Override
    public void clearAllHistory() {
        recordManager.clearAll(MyApplication.getInstance().getContactManager().getUserId());
        // Edit mode ends before the reload, so the empty list is not drawn in edit mode.
        setEditMode(false);
        loadData();
    }

    /**
     * Company list: browse opens the contact; single select picks the contact and ends the
     * choice; multi select toggles it (online contacts are fixed). Call history: in edit mode a
     * tap slides the row open to show its delete button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Taps outside edit mode do nothing on the history list.
        if (recordManager != null) {
            if (editMode) {
                view.reopenSlidedItem(position);
            }
            return;
        }
        // position indexes allContacts, which holds any prepended "desc" pages too.
        Contact contact = allContacts.get(position);
        if (!selectMode) {
            view.openDetail(contact);
        } else if (singleSelect) {
            ContactCache.selectSingle(contact, selectedContacts);
            view.onSelectionChanged(selectedContacts);
            view.onSingleSelected();
        } else if (!contact.isOnline()) {
            if (contact.isChecked()) {
                contact.setChecked(false);
                // Only the first entry with the same getCity() is removed.
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (selectedContacts.get(i).getCity().equals(contact.getCity())) {
                        selectedContacts.remove(i);
                        break;
                    }
                }
            } else {
                contact.setChecked(true);
                // The list's own contact object goes into the selection.
                selectedContacts.add(contact);
            }
            view.updateSelection(contact.getCity(), contact.isChecked());
            view.onSelectionChanged(selectedContacts);
            view.postSelectEvent(contact, contact.isChecked() ? AppEvent.AppEventType.ADD_SELECT_CONTACT
                    : AppEvent.AppEventType.REMOVE_SELECT_CONTACT);
            view.notifyListChanged();
        }
    }
}
