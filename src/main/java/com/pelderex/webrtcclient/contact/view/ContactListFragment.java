/*
 * Base for the contacts tabs that each show one kind of contact. A subclass supplies the adapter
 * and the way the list is loaded, and the result comes back through the ContactLists.ListCallback
 * methods onLoaded or onFailure. A local broadcast of ACTION_CONTACT_CHANGED reloads the list, and
 * that receiver is tied to the fragment's view: it is registered in onCreateView and unregistered
 * in onDestroyView. A tap opens ContactDetailActivity with the tapped contact.
 */
package com.pelderex.webrtcclient.contact.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.ContactDetailActivity;
import com.pelderex.webrtcclient.contact.ContactLists;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * A contacts tab that lists one kind of contacts (recent, personal, phone); a tap opens the
 * contact. The list loads again when a contact is added, edited or deleted (ACTION_CONTACT_CHANGED).
 */
public abstract class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener,
        ContactLists.ListCallback {

    /**
     * The adapter is built on this same list, so onLoaded changes it in place and never replaces
     * it.
     */
    protected final ArrayList<Contact> contacts = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView noDataText;
    /**
     * Reloads the list while the view exists.
     */
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContacts();
        }
    };

    /**
     * Called once per view, with the list that onLoaded later fills.
     */
    protected abstract BaseAdapter createAdapter(ArrayList<Contact> contacts);

    /**
     * Loads the list and hands it to onLoaded.
     */
    protected abstract void loadContacts();

    /**
     * Whether an opened contact may be edited (personal contacts only).
     */
    protected boolean isEditable() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        noDataText = (TextView) view.findViewById(R.id.nodata_text);
        ListView listView = (ListView) view.findViewById(R.id.contact_list);
        adapter = createAdapter(contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first load starts after the adapter is attached, so its result has somewhere to
        // show.
        loadContacts();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(changeReceiver, new IntentFilter(Constants.ACTION_CONTACT_CHANGED));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so a recreated view does not leave a
        // second receiver behind.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onLoaded(ArrayList<Contact> loaded) {
        // The list is replaced even when the fragment is detached, but it is drawn only while it
        // is attached.
        contacts.clear();
        contacts.addAll(loaded);
        if (adapter != null && isAdded()) {
            adapter.notifyDataSetChanged();
            noDataText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFailure(String error) {
        if (isAdded()) {
            // A failed load keeps the old rows; the no-data text shows only when there were none.
            noDataText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        // Subclasses decide through isEditable whether the detail screen allows editing.
        intent.putExtra(Constants.EXTRA_DETAIL_FLAG, isEditable());
        // position indexes contacts, which the adapter shows in the same order.
        intent.putExtra(Constants.EXTRA_CONTACT, contacts.get(position));
        startActivity(intent);
    }
}
