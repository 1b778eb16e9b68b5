/*
 * Binds a list of ParticipantState entries to item_meeting_room rows showing the name and a check
 * image. editMode is the one piece of mutable state: it starts from the constructor and can be
 * switched later, which redraws all rows.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.ParticipantState;

import java.util.ArrayList;

/**
 * Meeting rooms by name. Outside edit mode a selected room shows a check mark; in edit mode (the
 * rooms of a meeting being set up) no mark is shown.
 */
public class RoomAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ParticipantState> rooms;
    private boolean editMode;

    public RoomAdapter(Context context, ArrayList<ParticipantState> rooms, boolean editMode) {
        this.context = context;
        this.rooms = rooms;
        this.editMode = editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Without this call the visible rows would keep their old check visibility until they are
        // scrolled and rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_room, parent, false);
        }
        ParticipantState room = rooms.get(position);
        ((TextView) convertView.findViewById(R.id.room_name_text)).setText(room.getName());
        // GONE rather than INVISIBLE removes the image's space. The visibility is set on every
        // bind, so a recycled row that showed a mark loses it when the new room is not selected or
        // edit mode is on.
        convertView.findViewById(R.id.room_check_image)
                .setVisibility(!editMode && room.isSelected() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
