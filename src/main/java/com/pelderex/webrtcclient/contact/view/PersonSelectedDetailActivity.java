/*
 * Shows the list of selected contacts passed in through the intent and sends item and button
 * clicks to a PersonSelectedPresenter. The persons list is shared with the adapter and exposed
 * through getPersons, so the presenter can change it and then call refreshAdapter. On back,
 * contacts that are online, verified or checked are returned to the caller as the result before
 * the screen finishes.
 */
package com.pelderex.webrtcclient.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.presenter.PersonSelectedPresenter;
import com.pelderex.webrtcclient.contact.presenter.PersonSelectedPresenterImpl;

import java.util.ArrayList;

public class PersonSelectedDetailActivity extends CCIBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, PersonSelectedView {

    private PersonSelectedPresenter presenter;
    private TextView titleText;
    private ListView listView;
    private ContactAdapter adapter;
    /**
     * The adapter is built over this same list, so changes to it show up after refreshAdapter.
     */
    private ArrayList<Contact> persons = new ArrayList<>();
    /**
     * Read from the "isHaveDefaultHost" extra in readIntentData.
     */
    private boolean haveDefaultHost = false;
    /**
     * Result code sent back with the kept contacts.
     */
    public static int RESULT_CODE = 102;

    private void initViews() {
        findViewById(R.id.back_button).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        listView = (ListView) findViewById(R.id.selected_person_listview);
        // The adapter wraps persons directly and is never replaced, so refreshAdapter only needs
        // to notify it.
        adapter = new ContactAdapter(this, persons, true, false, false, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Expects extras holding EXTRA_SELECTED_LIST. "isHaveDefaultHost" defaults to false when absent.
     * Must run after initViews so refreshAdapter finds an adapter.
     */
    @SuppressWarnings("unchecked")
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            ArrayList<Contact> selected = (ArrayList<Contact>) bundle.get(Constants.EXTRA_SELECTED_LIST);
            haveDefaultHost = bundle.getBoolean("isHaveDefaultHost", false);
            // Appends to the list the adapter already holds, and the refresh that follows draws
            // it.
            persons.addAll(selected);
            refreshAdapter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWindow is called before super.onCreate; then the layout is set, the views built, and
        // the data read before the presenter is created.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_selected_detail);
        initViews();
        readIntentData();
        presenter = new PersonSelectedPresenterImpl(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public ArrayList<Contact> getPersons() {
        return persons;
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void returnSelectedPersons() {
        ArrayList<Contact> kept = new ArrayList<>();
        for (Contact contact : persons) {
            if (contact.isOnline() || contact.isVerified() || contact.isChecked()) {
                kept.add(contact);
            }
        }
        Intent data = new Intent();
        data.putExtra(Constants.EXTRA_SELECTED_LIST, kept);
        setResult(RESULT_CODE, data);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        returnSelectedPersons();
        closePage();
        super.onBackPressed();
    }

}
