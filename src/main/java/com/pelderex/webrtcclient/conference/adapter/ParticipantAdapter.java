/*
 * Lists the Contact objects chosen for a new meeting, one item_meeting_participant row each, with
 * a role label derived from two contact flags. The adapter reads the caller's list directly and
 * only maps those flags to text; it never changes the contacts.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * Participants of a meeting being set up: the name, and the role of the host (verified) and of
 * the recorder (starred).
 */
public class ParticipantAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Contact> participants;

    public ParticipantAdapter(Context context, ArrayList<Contact> participants) {
        this.context = context;
        this.participants = participants;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_participant, parent, false);
        }
        Contact contact = participants.get(position);
        ((TextView) convertView.findViewById(R.id.participant_name_text)).setText(contact.getName());
        // Host wins over recorder: a contact that is both verified and starred shows only the host
        // label.
        TextView role = convertView.findViewById(R.id.participant_role_text);
        if (contact.isVerified()) {
            role.setText(R.string.str_role_host);
        } else if (contact.isStarred()) {
            role.setText(R.string.str_role_recorder);
        } else {
            // Setting the label in this branch too matters because convertView may come from a
            // host or recorder row.
            role.setText("");
        }
        return convertView;
    }
}
