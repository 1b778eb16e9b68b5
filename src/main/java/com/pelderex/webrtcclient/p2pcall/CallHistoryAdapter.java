/*
 * Binds the caller's list of CallParams to history rows. It reads the same ArrayList the caller
 * owns, so changes to that list show after notifyDataSetChanged. Each row shows the name (or the
 * account when the name is empty), in red when the call was missed, plus a voice or video label
 * and the start time. Edit mode is a single flag for all rows, and turning it off also asks the
 * listener to hide any row that is slid open.
 */
package com.pelderex.webrtcclient.p2pcall;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;

import java.util.ArrayList;

/**
 * Rows of the call history: name (red for a missed call), call type and time. In edit mode
 * (setEditMode(true)) every row shows a delete mark; a tap on it asks the listener to slide
 * that row open so its delete button shows.
 */
public class CallHistoryAdapter extends BaseAdapter {

    /**
     * Opens or closes the slide menu of the history list.
     */
    public interface HistoryListener {
        void reopenSlidedItem(int position);

        void hideSlidedItem();
    }

    private final Context context;
    private final ArrayList<CallParams> records;
    /**
     * May be null; every call through it is checked first.
     */
    private HistoryListener historyListener;
    private boolean editMode = false;

    public CallHistoryAdapter(Context context, ArrayList<CallParams> records) {
        this.context = context;
        this.records = records;
    }

    public void setHistoryListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * Turns edit mode on or off; leaving it closes any row left open.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The open row is hidden only when leaving edit mode; entering it leaves rows as they are.
        if (!editMode && historyListener != null) {
            historyListener.hideSlidedItem();
        }
        // Redraws every row so the delete marks appear or vanish.
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift when records are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused, and every view below is set again on each bind so nothing from an
        // earlier record remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_history, parent, false);
        }
        CallParams record = records.get(position);
        TextView nameText = convertView.findViewById(R.id.history_name_text);
        TextView typeText = convertView.findViewById(R.id.history_type_text);
        TextView timeText = convertView.findViewById(R.id.history_time_text);
        ImageView deleteImage = convertView.findViewById(R.id.history_delete_image);

        // An empty name shows the account instead.
        nameText.setText(record.getName().isEmpty() ? record.getAccount() : record.getName());
        nameText.setTextColor(context.getResources().getColor(CallStatus.Missed.equals(record.getStatus())
                ? R.color.cci_missed_red : R.color.ccitextblack));
        // Anything other than "audio" is labelled a video call, including an empty type.
        int typeRes = "audio".equals(record.getCallType()) ? R.string.str_voice_call : R.string.str_video_call;
        typeText.setText(context.getString(typeRes));
        // startTime is read as epoch milliseconds; HH gives a 24-hour clock.
        timeText.setText(DateFormat.format("yyyy-MM-dd HH:mm", record.getStartTime()));

        deleteImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Each bind sets a new listener that captures this row's position, replacing the one left
        // from the view's earlier use.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (historyListener != null) {
                    historyListener.reopenSlidedItem(position);
                }
            }
        });
        return convertView;
    }
}
