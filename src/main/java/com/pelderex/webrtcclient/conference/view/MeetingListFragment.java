package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.conference.ConferenceDetailActivity;
import com.pelderex.webrtcclient.conference.ConferenceJsonParser3;
import com.pelderex.webrtcclient.conference.adapter.MeetingRowAdapter;
import com.pelderex.webrtcclient.conference.model.Conference;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of meetings loaded from the server (reply {success, data: {rows}}); a tap opens the
 * meeting's details. Subclasses say which meetings.
 */
public abstract class MeetingListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private final ArrayList<Conference> meetings = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyText;

    /**
     * Asks the server for the first page of this list's meetings.
     */
    protected abstract void loadMeetings(ApiCallback callback);

    private void reload() {
        loadMeetings(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = (JSONObject) response;
                    if (json.getBoolean("success")) {
                        meetings.clear();
                        meetings.addAll(ConferenceJsonParser3.parseConferences(json.getJSONObject("data").getJSONArray("rows")));
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(meetings.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_list, container, false);
        emptyText = (TextView) view.findViewById(R.id.meeting_empty_text);
        adapter = new MeetingRowAdapter(meetings);
        ListView listView = (ListView) view.findViewById(R.id.meeting_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ConferenceDetailActivity.class);
        intent.putExtra(ConferenceFragment.conferenceDetailKey, meetings.get(position));
        startActivity(intent);
    }
}
