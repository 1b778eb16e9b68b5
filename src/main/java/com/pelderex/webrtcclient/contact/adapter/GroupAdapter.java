/*
 * Shows a list of ContactGroup entries, one text row per group holding the group's name. getView
 * inflates item_group only when no recycled row is given and keeps the name TextView in a
 * GroupViewHolder stored as the row's tag, so later binds only set the text.
 */
package com.pelderex.webrtcclient.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.contact.model.ContactGroup;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private Context context;
    private List<ContactGroup> groups;

    /**
     * Leaves context and groups null, so getCount reports 0 rows.
     */
    public GroupAdapter() {
    }

    public GroupAdapter(Context context, List<ContactGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the item layout's own layout
            // params without adding the row to the list itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.groups_name_text);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The cast requires every list element to be a ContactGroup.
        ContactGroup groupInfo = (ContactGroup) getItem(position);
        groupViewHolder.nameText.setText(groupInfo.getName());
        return convertView;
    }

    public class GroupViewHolder {
        TextView nameText;
    }
}
