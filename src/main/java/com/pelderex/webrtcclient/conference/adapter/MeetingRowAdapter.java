/*
 * Backs a list view with the caller's list of Conference objects, one item_meeting row per
 * meeting. The list is kept by reference, not copied, so the caller changes it and then notifies
 * the adapter. Row views are recycled through convertView.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.TimeUtils;
import com.pelderex.webrtcclient.conference.model.Conference;

import java.util.List;

/**
 * Meetings as rows of title over start time and room number.
 */
public class MeetingRowAdapter extends BaseAdapter {
    private final List<Conference> meetings;

    public MeetingRowAdapter(List<Conference> meetings) {
        this.meetings = meetings;
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Object getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting, parent, false);
        }
        // Both texts are overwritten on every bind, so a recycled row keeps nothing from another
        // meeting. The second line is the formatted start time, two spaces, then the room number.
        Conference meeting = meetings.get(position);
        ((TextView) convertView.findViewById(R.id.meeting_title_text)).setText(meeting.getTitle());
        ((TextView) convertView.findViewById(R.id.meeting_info_text))
                .setText(TimeUtils.formatDateTime(meeting.getStartTime()) + "  " + meeting.getNumber());
        return convertView;
    }
}
