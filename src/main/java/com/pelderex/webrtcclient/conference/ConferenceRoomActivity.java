/*
 * Keeps an editable list of meeting rooms for a meeting being set up. It starts from the list in
 * the launching intent and sends the current list to the room search, then replaces the list with
 * what the search returns. Tapping a row drops that room, and OK hands the list back to the caller
 * as the result. The rooms list is the one shared state: every change is made to it in place and
 * is followed by notifyDataSetChanged so the list view redraws.
 */
package com.pelderex.webrtcclient.conference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.adapter.RoomAdapter;
import com.pelderex.webrtcclient.contact.SearchActivity;

import java.util.ArrayList;

/**
 * The meeting rooms of a meeting being set up (extra Constants.ROOM_LIST_KEY). Rooms are added
 * through the room search and removed by a tap; OK returns the list with ROOM_RESULT_CODE.
 */
public class ConferenceRoomActivity extends CCIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tells this screen's own search results apart from other results in onActivityResult.
     */
    private static final int SEARCH_ROOM_REQUEST_CODE = 1;

    /**
     * Created with the field so onCreate can add the given rooms before the adapter exists; it is
     * never replaced, only cleared and refilled.
     */
    private ArrayList<ParticipantState> rooms = new ArrayList<>();
    private RoomAdapter roomAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.add_room_relative:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("SEARCH_TYPE", "SEARCH_CONFERENCE_ROOM");
                intent.putExtra("SEARCH_HINT", R.string.str_add_room);
                // The current selection goes along so the search can show it; the search's answer
                // later replaces the whole list rather than adding to it.
                intent.putExtra(Constants.CONFERENCE_ROOMS, rooms);
                startActivityForResult(intent, SEARCH_ROOM_REQUEST_CODE);
                break;
            case R.id.ok_text:
                Intent data = new Intent();
                data.putExtra(Constants.ROOM_LIST_KEY, rooms);
                // Only this path sets a result; Back finishes without one, so the caller sees
                // changes only after OK.
                setResult(Constants.ROOM_RESULT_CODE, data);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the tapped row and maps straight onto the list; for example, tapping the
        // second of three rows removes rooms index 1.
        rooms.remove(position);
        roomAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything else, such as the search closing without the RESULT_ROOMS code, leaves the list
        // as it was.
        if (requestCode == SEARCH_ROOM_REQUEST_CODE && resultCode == Constants.RESULT_ROOMS && data != null) {
            rooms.clear();
            rooms.addAll((ArrayList<ParticipantState>) data.getSerializableExtra(Constants.CONFERENCE_ROOMS));
            roomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_room);
        // A missing extra leaves the screen starting with an empty list.
        ArrayList<ParticipantState> given = (ArrayList<ParticipantState>) getIntent().getSerializableExtra(Constants.ROOM_LIST_KEY);
        if (given != null) {
            rooms.addAll(given);
        }
        roomAdapter = new RoomAdapter(this, rooms, true);
        ListView listView = findViewById(R.id.room_listview);
        listView.setAdapter(roomAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.add_room_relative).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
    }
}
