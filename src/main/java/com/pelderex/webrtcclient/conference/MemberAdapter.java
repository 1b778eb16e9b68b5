/*
 * Builds the member rows of the meeting-control list from a list of ConferenceMember that the
 * caller owns. The adapter keeps that same list, so the caller changes it and then calls
 * notifyDataSetChanged to refresh. Each row is filled entirely from its member on every call,
 * which keeps a recycled row from showing an earlier member's role, state or microphone.
 */
package com.pelderex.webrtcclient.conference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;

import java.util.ArrayList;

/**
 * The members in the meeting-control screen: name, address, role (speaker, host or a request to
 * speak), connection state and microphone.
 */
public class MemberAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ConferenceMember> members;

    public MemberAdapter(Context context, ArrayList<ConferenceMember> members) {
        this.context = context;
        this.members = members;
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
        // A row is inflated only when the list view has none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mc_member, parent, false);
        }
        ConferenceMember member = members.get(position);
        ((TextView) convertView.findViewById(R.id.member_name_text)).setText(member.getName());
        ((TextView) convertView.findViewById(R.id.member_address_text)).setText(member.getAddress());
        TextView roleText = convertView.findViewById(R.id.member_role_text);
        // The checks run in order and the first match wins. A host who is also the speaker shows
        // as speaker, and a guest who asks to speak shows as applying. Only a guest with neither
        // flag gets an empty role.
        if (member.isMainFlag()) {
            roleText.setText(R.string.str_role_speaker);
        } else if (member.isSpeaking()) {
            roleText.setText(R.string.str_role_applying);
        } else if (!member.isGuest()) {
            roleText.setText(R.string.str_role_host);
        } else {
            roleText.setText("");
        }
        TextView stateText = convertView.findViewById(R.id.member_state_text);
        // The literal is compared with equals, so a null status falls through to offline, as does
        // any value other than "connected" or "fail".
        if ("connected".equals(member.getStatus())) {
            stateText.setText(R.string.str_state_online);
        } else if ("fail".equals(member.getStatus())) {
            stateText.setText(R.string.str_state_callfail);
        } else {
            stateText.setText(R.string.str_state_offline);
        }
        ImageView micImage = convertView.findViewById(R.id.member_mic_image);
        // Muted audio shows the closed-microphone icon.
        micImage.setImageResource(member.isAudioMuted() ? R.drawable.tabble_mk_close : R.drawable.tabble_mk);
        return convertView;
    }
}
