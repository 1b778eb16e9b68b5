/*
 * Fills item_version rows from VersionItem entries, reusing the row views the list hands back.
 */
package com.pelderex.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.loginhomepage.bean.VersionItem;

import java.util.ArrayList;

/**
 * Lists a version's features, each as a title over its description.
 */
public class VersionListAdapter extends ArrayAdapter<VersionItem> {

    public VersionListAdapter(Context context, ArrayList<VersionItem> items) {
        super(context, R.layout.item_version, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both texts are set again below, so no old text
        // remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_version, parent, false);
        // getItem reads from the list that was passed to the constructor.
        VersionItem item = getItem(position);
        ((TextView) view.findViewById(R.id.version_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.version_item_description)).setText(item.getDescription());
        return view;
    }
}
