/*
 * Fills the search-result rows from a caller-owned list of Conference and forwards each button
 * click, with the row's meeting, to whichever listener has been set. Listeners are optional and
 * may be set at any time after construction. A click whose listener is still null is ignored. The
 * state line comes from the meeting's status and countdown through stateText.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.model.Conference;

import java.util.ArrayList;

/**
 * Meetings found by a search: name, start time and state, with buttons to join, to reply to the
 * invitation or change the reply, and to manage the live stream of a live meeting.
 */
public class MeetingListAdapter extends BaseAdapter {

    public interface OnJoinListener {
        void onJoin(Conference conference);
    }

    public interface OnEditListener {
        void onEdit(Conference conference, View view);
    }

    public interface OnReplyClickListener {
        void onReplyClick(Conference conference, View view);
    }

    public interface OnLiveClickListener {
        void onLiveClick(Conference conference, View view);
    }

    private final Context context;
    private final ArrayList<Conference> meetings;
    /**
     * Null until set. The click handlers read these fields at click time, so a listener set later
     * also applies to rows already shown.
     */
    private OnJoinListener joinListener;
    private OnEditListener editListener;
    private OnReplyClickListener replyListener;
    private OnLiveClickListener liveListener;

    public MeetingListAdapter(Context context, ArrayList<Conference> meetings) {
        this.context = context;
        this.meetings = meetings;
    }

    public void setOnJoinListener(OnJoinListener listener) {
        this.joinListener = listener;
    }

    public void setOnEditListener(OnEditListener listener) {
        this.editListener = listener;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyListener = listener;
    }

    public void setOnLiveClickListener(OnLiveClickListener listener) {
        this.liveListener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_meeting, parent, false);
        }
        // Declared final so the click handlers below can capture it. They are set again on every
        // call because rows are recycled; otherwise a reused row would act on the meeting it
        // showed before.
        final Conference meeting = meetings.get(position);
        ((TextView) convertView.findViewById(R.id.meeting_name_text)).setText(meeting.getName());
        ((TextView) convertView.findViewById(R.id.meeting_time_text))
                .setText(DateFormat.format("yyyy-MM-dd HH:mm", meeting.getStartTime()));
        ((TextView) convertView.findViewById(R.id.meeting_state_text)).setText(stateText(meeting));

        // Join has no visibility rule here, so it shows for every meeting whatever its state.
        View joinText = convertView.findViewById(R.id.meeting_join_text);
        joinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinListener != null) {
                    joinListener.onJoin(meeting);
                }
            }
        });
        convertView.findViewById(R.id.meeting_reply_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyClick(meeting, v);
                }
            }
        });
        convertView.findViewById(R.id.meeting_edit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onEdit(meeting, v);
                }
            }
        });
        View liveText = convertView.findViewById(R.id.meeting_live_text);
        // Set on every call so that a recycled row from a live-enabled meeting does not keep a
        // visible button; GONE also frees the button's space.
        liveText.setVisibility(meeting.isLiveEnabled() ? View.VISIBLE : View.GONE);
        liveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveListener != null) {
                    liveListener.onLiveClick(meeting, v);
                }
            }
        });
        return convertView;
    }

    /**
     * In progress, starting soon (with the seconds left while counting down), or not started.
     */
    private String stateText(Conference meeting) {
        // Only the going and prepare statuses get their own text; every other status reads as not
        // started.
        if (meeting.getStatus() == Conference.ConferenceStatus.going) {
            return context.getString(R.string.str_meeting_going);
        }
        if (meeting.getStatus() == Conference.ConferenceStatus.prepare) {
            // The countdown is shown only while it is positive. A countdown of 30 formats
            // str_meeting_countdown with 30, while 0 or less falls back to the plain prepare text.
            return meeting.getCountdown() > 0
                    ? String.format(context.getString(R.string.str_meeting_countdown), meeting.getCountdown())
                    : context.getString(R.string.str_meeting_prepare);
        }
        return context.getString(R.string.str_meeting_ready);
    }
}
