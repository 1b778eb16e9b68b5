/*
 * Maps view ids of the meetings tab to calls on ConferenceFragmentView, and keeps one
 * BroadcastReceiver that it registers on attach and removes on detach. A click flows one way, from
 * handleClick into one view method, or two for popup entries. The presenter holds no state besides
 * the view and the receiver. attach and detach must be paired on the same activity, because both
 * use this one receiver instance.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.view.ConferenceFragmentView;

/**
 * Decides what each click of the meetings tab opens. Popup buttons close the popup first. While
 * attached, a changed meeting (ACTION_CONFERENCE_CHANGED) brings the first tab back.
 */
public class ConferenceFragmentPresenter implements ConferencePresenter {
    /**
     * Meeting kinds as NewMeetingActivity's meetingModelKey reads them.
     */
    private static final int MEETING_IMMEDIATE = 2;
    /**
     * Handed to openNewMeeting by the popup's common-meeting entry; the immediate entry passes 2.
     */
    private static final int MEETING_COMMON = 3;

    private final ConferenceFragmentView view;
    /**
     * On each broadcast the view first refreshes its tabs and only then goes to the first one.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.refreshTabs();
            view.showFirstTab();
        }
    };

    public ConferenceFragmentPresenter(ConferenceFragmentView view) {
        this.view = view;
    }

    @Override
    public void handleClick(View v) {
        // Ids not listed here fall through the switch, and the click does nothing.
        switch (v.getId()) {
            case R.id.search_button:
                view.openSearch();
                break;
            case R.id.more_relative:
                view.showMorePopup();
                break;
            case R.id.use_grasp_relative:
                view.openUseGrasp();
                break;
            case R.id.name_relative:
                view.openUserInfo();
                break;
            case R.id.common_meeting_relative:
                // Entries of the more popup close it before opening their screen, so the popup
                // does not stay open behind that screen.
                view.dismissMorePopup();
                view.openNewMeeting(MEETING_COMMON);
                break;
            case R.id.immediate_meeting_relative:
                view.dismissMorePopup();
                view.openNewMeeting(MEETING_IMMEDIATE);
                break;
            case R.id.join_meeting_relative:
                view.dismissMorePopup();
                view.openMeetingLogin();
                break;
            case R.id.meeting_room_relative:
                view.dismissMorePopup();
                view.openMeetingRoom();
                break;
            case R.id.terminal_call_relative:
                view.dismissMorePopup();
                view.openQrScan();
                break;
            case R.id.meeting_control_relative:
                view.dismissMorePopup();
                view.openMeetingControlLogin();
                break;
        }
    }

    @Override
    public void attach(Activity activity) {
        // The receiver hears only ACTION_CONFERENCE_CHANGED broadcasts, and only from here until
        // detach.
        activity.registerReceiver(receiver, new IntentFilter(Constants.ACTION_CONFERENCE_CHANGED));
    }

    @Override
    public void detach(Activity activity) {
        // Android throws IllegalArgumentException if the receiver is not registered with this
        // context, so detach must follow a matching attach and run once.
        activity.unregisterReceiver(receiver);
    }
}
