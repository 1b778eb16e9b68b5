/*
 * Keeps one meetings list shared with its adapter and fills it through load, which records the
 * page asked for and calls the subclass's loadMeetings. Each successful reply sets the page count
 * from the total, then replaces the list on page 1 or appends to it on later pages, and redraws.
 * onResume starts again from page 1. The scroll callbacks ask for the next page when the user
 * stops at the end of the list.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.conference.ConferenceDetailActivity;
import com.pelderex.webrtcclient.conference.ConferenceJsonParser;
import com.pelderex.webrtcclient.conference.adapter.MeetingRowAdapter;
import com.pelderex.webrtcclient.conference.model.Conference;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Meetings loaded from the server a page at a time (reply {success, data: {total, rows}}), the next
 * page when the list is scrolled to its end, as SearchActivity pages them; a tap opens the meeting's
 * details. Subclasses say which meetings.
 */
public abstract class MeetingListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private final ArrayList<Conference> meetings = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyText;
    /**
     * Set when a page is requested, before its reply arrives.
     */
    private int pageNo = 1;
    /**
     * Zero until a reply arrives, which stops scrolling from loading any page before then.
     */
    private int totalPages = 0;
    private boolean isLastItemVisible;

    /**
     * Asks the server for a page (from 1, 10 meetings each) of this list's meetings.
     */
    protected abstract void loadMeetings(int page, ApiCallback callback);

    private void load(final int page) {
        pageNo = page;
        loadMeetings(page, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = (JSONObject) response;
                    if (json.getBoolean("success")) {
                        // Ten meetings per page, rounded up: a total of 23 gives ceil(2.3) = 3
                        // pages, and 0 gives 0.
                        totalPages = (int) Math.ceil(json.getJSONObject("data").getInt("total") / 10f);
                        // Page 1 starts the list afresh; later pages add to it.
                        if (page == 1) {
                            meetings.clear();
                        }
                        meetings.addAll(ConferenceJsonParser.parseConferences(json.getJSONObject("data").getJSONArray("rows")));
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(meetings.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing shown.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_list, container, false);
        emptyText = view.findViewById(R.id.meeting_empty_text);
        adapter = new MeetingRowAdapter(meetings);
        ListView listView = view.findViewById(R.id.meeting_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load(1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen: first row 10 with 5 visible out of 15 gives 10 + 5
        // = 15.
        isLastItemVisible = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only after scrolling stops at the end with pages left: at page 2 of 3 it loads
        // page 3, at page 3 of 3 nothing.
        if (isLastItemVisible && scrollState == SCROLL_STATE_IDLE && pageNo < totalPages) {
            load(pageNo + 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ConferenceDetailActivity.class);
        // position indexes the same list the adapter shows.
        intent.putExtra(ConferenceFragment.conferenceDetailKey, meetings.get(position));
        startActivity(intent);
    }
}
