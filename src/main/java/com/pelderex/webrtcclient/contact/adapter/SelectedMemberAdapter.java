/*
 * Draws the chosen members as a horizontal RecyclerView row of round badges. The adapter keeps a
 * reference to the caller's list instead of a copy, so the owner changes that list and the row
 * follows it. A tap reports the badge's current position to an OnMemberRemoveListener and then
 * redraws every badge.
 */
package com.pelderex.webrtcclient.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.AvatarUtils;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The row of chosen members above a picker's OK button: one round name badge per member; a tap
 * on a badge asks the listener to remove that member.
 */
public class SelectedMemberAdapter extends RecyclerView.Adapter<SelectedMemberAdapter.MemberHolder> {

    /**
     * Told which badge was tapped; the position indexes the list passed to the constructor.
     */
    public interface OnMemberRemoveListener {
        void onMemberRemove(View view, int position);
    }

    /**
     * Shared with the caller; the adapter itself never adds or removes members.
     */
    private final ArrayList<Contact> members;
    /**
     * May stay null, and taps are then ignored.
     */
    private OnMemberRemoveListener listener;

    public SelectedMemberAdapter(ArrayList<Contact> members) {
        this.members = members;
    }

    public void setOnMemberRemoveListener(OnMemberRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_member, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(final MemberHolder holder, int position) {
        Contact contact = members.get(position);
        String name = contact.getName();
        // The badge shows the last two characters of the name, as the contact rows do.
        holder.nameText.setText(name.length() >= 2 ? name.substring(name.length() - 2) : name);
        // The badge colour is chosen from the contact's getCity() value.
        holder.nameText.setBackgroundResource(AvatarUtils.getBackgroundRes(contact.getCity()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not taken from onBindViewHolder, because
                // earlier removals shift the rows; NO_POSITION means the holder is no longer
                // bound.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onMemberRemove(view, position);
                    // Redraws every badge after the listener runs, so any change the listener made
                    // to the shared list shows up.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return members == null ? 0 : members.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        MemberHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.member_name_text);
        }
    }
}
