/*
 * Base screen for one contact list chosen from ChooseFromContactActivity. Subclasses give the
 * title, adapter and loader, and the loaded list arrives through onLoaded. Extras choose a mode:
 * browsing opens the detail screen; single select and recorder select return at once; multiple
 * select toggles contacts into selectedContacts until OK or back returns them. Contacts the caller
 * passed as existing are shown fixed and cannot be toggled. Contacts are matched by account id
 * (city), or by email when they have none, because the instances passed in extras differ from the
 * ones loaded.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.view.MeetingRecorderActivity;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * One list of contacts opened from ChooseFromContactActivity (phone, favourite or personal
 * contacts). It reads the chooser's extras and answers as the chooser's children do: a single
 * pick with RESULT_SINGLE_SELECT, a recorder pick with MeetingRecorderActivity.RESULT_CODE, a
 * multiple choice with RESULT_CONFIRM (OK) or RESULT_PARTIAL (back). Outside select mode a tap
 * opens the contact.
 */
public abstract class ContactPickerActivity extends CCIBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ContactLists.ListCallback {

    /**
     * The adapter holds this same list, so it is only ever changed in place and then notified;
     * replacing it would leave the adapter showing the old list.
     */
    protected final ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Starts from the caller's selection and is returned whole, so contacts picked elsewhere in
     * the chooser are kept.
     */
    private final ArrayList<Contact> selectedContacts = new ArrayList<>();
    /**
     * Contacts the caller already has; they are shown as online and taps on them are ignored in
     * multiple select.
     */
    private final ArrayList<Contact> existingContacts = new ArrayList<>();
    protected boolean selectMode = false;
    protected boolean singleSelect = false;
    private boolean selectRecorder = false;
    /**
     * When set, the shown count is one less than the list size.
     */
    private boolean minusMode = false;
    private BaseAdapter adapter;
    private TextView noDataText;
    private TextView selectedNumText;

    protected abstract int getTitleRes();

    protected abstract BaseAdapter createAdapter(ArrayList<Contact> contacts);

    /**
     * Loads the list and hands it to onLoaded.
     */
    protected abstract void loadContacts();

    /**
     * Whether the opened contact may be edited (personal contacts only).
     */
    protected boolean isEditable() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_picker);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectMode = extras.getBoolean(Constants.EXTRA_SELECT_MODE, false);
            singleSelect = extras.getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
            selectRecorder = extras.getBoolean("isSelectRecorder", false);
            minusMode = extras.getBoolean("isMinus", false);
            if (selectMode) {
                // In select mode both lists are expected in the extras, since they are added
                // without a null check.
                selectedContacts.addAll((ArrayList<Contact>) extras.get(Constants.EXTRA_SELECTED_LIST));
                existingContacts.addAll((ArrayList<Contact>) extras.get(Constants.EXTRA_EXISTING_LIST));
            }
        }
        ((TextView) findViewById(R.id.title_text)).setText(getTitleRes());
        findViewById(R.id.back_image).setOnClickListener(this);
        TextView okText = findViewById(R.id.ok_text);
        okText.setOnClickListener(this);
        selectedNumText = findViewById(R.id.selected_person_num_text);
        // OK and the count only matter when several contacts can be chosen; single and recorder
        // picks return on the first tap.
        boolean multi = selectMode && !singleSelect && !selectRecorder;
        okText.setVisibility(multi ? View.VISIBLE : View.GONE);
        selectedNumText.setVisibility(multi ? View.VISIBLE : View.GONE);
        noDataText = findViewById(R.id.nodata_text);
        ListView listView = findViewById(R.id.contact_list);
        // The adapter is built over the still-empty list before loading, so onLoaded only has to
        // refill it.
        adapter = createAdapter(contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The count is shown before loading because it comes from the passed selection, not the
        // loaded list.
        updateSelectedCount();
        loadContacts();
    }

    /**
     * Shows the loaded list with each contact's state: checked when selected, fixed (online) when
     * the caller had it already.
     */
    @Override
    public void onLoaded(ArrayList<Contact> loaded) {
        for (Contact contact : loaded) {
            // Flags are recomputed for each load by matching, since the loaded objects are new
            // instances.
            contact.setChecked(indexOf(selectedContacts, contact) >= 0);
            contact.setOnline(indexOf(existingContacts, contact) >= 0);
        }
        contacts.clear();
        contacts.addAll(loaded);
        adapter.notifyDataSetChanged();
        noDataText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(String error) {
        // A failed first load shows the no-data text; one after a successful load keeps the old
        // list.
        noDataText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        if (!CommonUtils.isEmpty(error)) {
            CommonUtils.showToast(this, error);
        }
    }

    /**
     * Contacts are the same when their account (city) is, or, without one, their email.
     */
    private int indexOf(ArrayList<Contact> list, Contact contact) {
        for (int i = 0; i < list.size(); i++) {
            Contact item = list.get(i);
            // The rule follows the contact being looked up: with city "u1" any item with city "u1"
            // matches; with an empty city, items match when their emails are equal.
            if (CommonUtils.isEmpty(contact.getCity()) ? item.getEmail().equals(contact.getEmail())
                    : item.getCity().equals(contact.getCity())) {
                return i;
            }
        }
        return -1;
    }

    private void updateSelectedCount() {
        // For example, three selected contacts with minusMode set show as 2.
        int count = selectedContacts.size() - (minusMode ? 1 : 0);
        selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + count));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact contact = contacts.get(position);
        if (!selectMode) {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra(Constants.EXTRA_DETAIL_FLAG, isEditable());
            intent.putExtra(Constants.EXTRA_CONTACT, contact);
            startActivity(intent);
        } else if (selectRecorder) {
            // One recorder at a time: the tapped contact becomes it.
            for (Contact selected : selectedContacts) {
                selected.setRecorder(false);
            }
            // A contact already in the selection gets the flag on its stored instance, so the list
            // never holds the same person twice.
            int index = indexOf(selectedContacts, contact);
            if (index >= 0) {
                selectedContacts.get(index).setRecorder(true);
            } else {
                contact.setRecorder(true);
                selectedContacts.add(contact);
            }
            Intent data = new Intent();
            // The whole selection is returned, with only the tapped contact flagged as recorder.
            data.putExtra(Constants.EXTRA_RECORDER_LIST, selectedContacts);
            setResult(MeetingRecorderActivity.RESULT_CODE, data);
            finish();
        } else if (singleSelect) {
            Intent data = new Intent();
            data.putExtra(Constants.EXTRA_SELECTED_CONTACT, contact);
            setResult(Constants.RESULT_SINGLE_SELECT, data);
            finish();
        } else if (!contact.isOnline()) {
            // Existing contacts never reach this branch, so they can be neither added nor removed.
            int index = indexOf(selectedContacts, contact);
            if (index >= 0) {
                selectedContacts.remove(index);
                contact.setChecked(false);
            } else {
                contact.setChecked(true);
                selectedContacts.add(contact);
            }
            // The checked flag is set on the shown instance, so the list must redraw; the count
            // follows the selection.
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    private void returnSelection(int resultCode) {
        Intent data = new Intent();
        // The same list is returned with either OK or back, so the caller decides what each result
        // code means.
        data.putExtra(Constants.EXTRA_RESULT_LIST, selectedContacts);
        setResult(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_text) {
            returnSelection(Constants.RESULT_CONFIRM);
            finish();
        } else if (v.getId() == R.id.back_image) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // This also holds in recorder mode, so backing out there returns the unchanged selection
        // as partial.
        if (selectMode && !singleSelect) {
            returnSelection(Constants.RESULT_PARTIAL);
        }
        // The result must be set before the default handling closes the activity.
        super.onBackPressed();
    }
}
