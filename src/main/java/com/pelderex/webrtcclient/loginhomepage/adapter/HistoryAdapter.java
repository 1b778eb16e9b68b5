/*
 * Binds a list of HistoryRecord objects, shared with the caller, to list rows. A row's delete icon
 * deletes the record through a new HistoryStore, removes the same object from the shared list,
 * redraws, and passes the remaining count to the callback if one is set.
 */
package com.pelderex.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.IntValueCallback;
import com.pelderex.webrtcclient.conference.storage.HistoryStore;
import com.pelderex.webrtcclient.loginhomepage.model.HistoryRecord;

import java.util.ArrayList;

/**
 * Rows of called addresses. The delete button removes the record from the list and from the
 * store, then reports how many rows are left.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HistoryRecord> records;
    /**
     * Optional and may stay null; deletes then skip the report.
     */
    private IntValueCallback countCallback;

    public HistoryAdapter(Context context, ArrayList<HistoryRecord> records) {
        this.context = context;
        this.records = records;
    }

    public void setCountCallback(IntValueCallback callback) {
        this.countCallback = callback;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row position, not the record id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_record, parent, false);
        }
        final HistoryRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.history_address_text)).setText(record.getAddress());
        // The listener is set on every bind, so a recycled row deletes the record it now shows,
        // not the one it showed before.
        convertView.findViewById(R.id.history_delete_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HistoryStore(context).deleteRecord(record.getId());
                // Removes this exact object, and since it is the caller's list it changes there
                // too. With 3 rows, the callback then gets 2.
                records.remove(record);
                notifyDataSetChanged();
                if (countCallback != null) {
                    countCallback.onCountChanged(records.size());
                }
            }
        });
        return convertView;
    }
}
