/*
 * Renders ConferenceMember rows with name, address and a tick image whose drawable depends on the
 * adapter's fixed mode. In call mode the tick follows each member's own selected flag, so several
 * rows can be ticked at once. In any other mode the row is compared with the static
 * MeetingControlActivity.selectedIndex, which the activity owns and must update before it
 * refreshes the list.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.MeetingControlActivity;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;

import java.util.ArrayList;

/**
 * Members to pick from in the meeting-control screen. Mode MODE_CALL ticks every member chosen
 * for calling; mode MODE_SPEAKER ticks the row just tapped (MeetingControlActivity.selectedIndex).
 */
public class MemberSelectAdapter extends BaseAdapter {

    public static final int MODE_CALL = 1;
    public static final int MODE_SPEAKER = 2;

    private final Context context;
    private final ArrayList<ConferenceMember> members;
    /**
     * Set once at construction; any value other than MODE_CALL behaves like MODE_SPEAKER.
     */
    private final int mode;

    public MemberSelectAdapter(Context context, ArrayList<ConferenceMember> members, int mode) {
        this.context = context;
        this.members = members;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_select, parent, false);
        }
        ConferenceMember member = members.get(position);
        ((TextView) convertView.findViewById(R.id.member_name_text)).setText(member.getName());
        ((TextView) convertView.findViewById(R.id.member_address_text)).setText(member.getAddress());
        // For example, in speaker mode with selectedIndex 2, only the third row gets the pressed
        // drawable and every other row gets the normal one. Because the image is set on every
        // bind, a recycled row never keeps a stale tick.
        boolean ticked = mode == MODE_CALL ? member.isSelected() : position == MeetingControlActivity.selectedIndex;
        ((ImageView) convertView.findViewById(R.id.member_check_image))
                .setImageResource(ticked ? R.drawable.icon_butto_pre : R.drawable.icon_butto_nor);
        return convertView;
    }
}
