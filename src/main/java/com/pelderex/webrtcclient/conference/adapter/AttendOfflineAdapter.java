/*
 * Shows a list of names, one per row, in the platform's one-line list item. The adapter reads the
 * caller's list directly, so changes to it show after notifyDataSetChanged.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The meeting rooms one can attend a meeting in, by name.
 */
public class AttendOfflineAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> names;

    public AttendOfflineAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // android.R.layout.simple_list_item_1 holds a single TextView with id
            // android.R.id.text1, which the next line fills.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(names.get(position));
        return convertView;
    }
}
