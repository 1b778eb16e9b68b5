/*
 * Shows the participants' names as a single-choice list with the currently starred one
 * pre-checked. On OK it rewrites every participant's starred flag from the checked row and returns
 * that same list. onCreate must run first, since onClick relies on the participants and listView
 * it fills in.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * Picks the recorder among the participants (extra Constants.RECORDER_LIST_KEY). The recorder is
 * the starred participant; OK returns the list with RESULT_CODE.
 */
public class MeetingRecorderActivity extends CCIBaseActivity implements View.OnClickListener {
    public static final int RESULT_CODE = 46;

    private ArrayList<Contact> participants;
    private ListView listView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_text) {
            // getCheckedItemPosition gives -1 (ListView.INVALID_POSITION) when no row is checked,
            // so no index matches and every participant ends up unstarred. For example, chosen 2
            // among 4 participants leaves only index 2 starred.
            int chosen = listView.getCheckedItemPosition();
            for (int i = 0; i < participants.size(); i++) {
                participants.get(i).setStarred(i == chosen);
            }
            Intent data = new Intent();
            data.putExtra(Constants.RECORDER_LIST_KEY, participants);
            setResult(RESULT_CODE, data);
        }
        // Back and OK both close the screen, but back sets no result, so the caller never sees
        // RESULT_CODE from it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_recorder);
        participants = (ArrayList<Contact>) getIntent().getSerializableExtra(Constants.RECORDER_LIST_KEY);
        ArrayList<String> names = new ArrayList<>();
        // Names are added in participant order, so row i of the list always stands for
        // participants.get(i), which both loops rely on.
        for (Contact contact : participants) {
            names.add(contact.getName());
        }
        listView = findViewById(R.id.recorder_listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Every starred participant is checked here; the list's own choice mode decides what stays
        // checked if several are starred.
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i).isStarred()) {
                listView.setItemChecked(i, true);
            }
        }
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
    }
}
