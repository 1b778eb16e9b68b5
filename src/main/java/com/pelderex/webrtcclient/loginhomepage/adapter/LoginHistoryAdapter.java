/*
 * Binds the saved LoginHistoryItem list, shared with the caller, to rows that show the user name.
 * A row's delete icon removes the item by id through a new LoginHistoryStore and takes the same
 * object out of the shared list. It then redraws and reports the new size to the callback if one
 * is set.
 */
package com.pelderex.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.IntValueCallback;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryItem;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryStore;

import java.util.ArrayList;

/**
 * The saved accounts of the login screen's history popup. Each row's delete button removes the
 * account from the list and the store, and reports the new count.
 */
public class LoginHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<LoginHistoryItem> items;
    private IntValueCallback countCallback;

    public LoginHistoryAdapter(Context context, ArrayList<LoginHistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setCountCallback(IntValueCallback countCallback) {
        this.countCallback = countCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the stored id, so a row's id stays stable when other rows are deleted.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_login_history, parent, false);
        }
        final LoginHistoryItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.history_name_text)).setText(item.getUserName());
        ImageView deleteImage = convertView.findViewById(R.id.history_delete_image);
        // The listener is reset on each bind, so a recycled row acts on the item it now shows.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is rewritten before the list changes. An item that was never saved
                // still has id 0, which the store never hands out, so only the list row goes.
                new LoginHistoryStore(context).remove(item.getId());
                items.remove(item);
                notifyDataSetChanged();
                if (countCallback != null) {
                    countCallback.onCountChanged(items.size());
                }
            }
        });
        return convertView;
    }
}
