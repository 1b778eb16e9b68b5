/*
 * Builds the terminal screen, hands its intent to HardwareTerminalPresenter and from then on only
 * relays. Clicks and list taps go to the presenter. The presenter calls back through
 * ConferenceEventListener to fill the address, number and meeting list, show or hide a loading
 * dialog, open other screens or finish. The meeting list is one ArrayList shared by this activity
 * and its adapter, so the list redraws when its contents are replaced and notifyDataSetChanged is
 * called. A TERMINAL_CALL event from the event bus only stamps the presenter's last call time.
 */
package com.pelderex.webrtcclient.conference.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.conference.ConferenceDetailActivity;
import com.pelderex.webrtcclient.conference.adapter.MeetingRowAdapter;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceInfo;
import com.pelderex.webrtcclient.conference.presenter.HardwareTerminalContract;
import com.pelderex.webrtcclient.conference.presenter.HardwareTerminalPresenter;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * A hardware terminal found by its address (extra Constants.EXTRA_TERMINAL_ADDRESS), such as a
 * scanned code. Driven by HardwareTerminalPresenter: "join" opens TerminalJoinActivity for the
 * terminal, "new" creates an immediate meeting with it, and a tap on one of the user's meetings
 * calls the terminal into that meeting.
 */
public class HardwareTerminalInfoActivity extends CCIBaseActivity implements ConferenceEventListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private HardwareTerminalContract presenter;
    private TextView addressText;
    private TextView numberText;
    private TextView emptyText;
    /**
     * Final because the adapter keeps this same list; onItemClick indexes it too, so positions
     * match the rows shown.
     */
    private final ArrayList<Conference> meetings = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * At most one loading dialog is kept; null when none is showing.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_terminal_info);
        addressText = findViewById(R.id.terminal_address_text);
        numberText = findViewById(R.id.terminal_number_text);
        emptyText = findViewById(R.id.terminal_meeting_empty_text);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.v_join_conf).setOnClickListener(this);
        findViewById(R.id.v_new_conf).setOnClickListener(this);
        adapter = new MeetingRowAdapter(meetings);
        ListView listView = findViewById(R.id.terminal_meeting_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        presenter = new HardwareTerminalPresenter(this, this);
        // The intent goes to the presenter before the account request and the meeting list request
        // are started.
        presenter.readIntentExtras(getIntent());
        presenter.fetchTerminalAccount();
        presenter.loadTerminalList();
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still up when the screen is destroyed is closed with it.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        presenter.onViewClick(v);
    }

    /** A tap on one of the user's meetings calls the terminal into it. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen Conference is passed to the presenter as is.
        presenter.callTerminal(meetings.get(position));
    }

    /** The terminal joined a meeting from TerminalJoinActivity: that call counts for the 20-second wait. */
    @Subscribe
    public void onAppEvent(AppEvent event) {
        if (event.getType() == AppEvent.AppEventType.TERMINAL_CALL) {
            // The stamp is when the event reaches this screen, in milliseconds since the epoch.
            presenter.setLastCallTime(System.currentTimeMillis());
        }
    }

    /** The meeting just made with the terminal: its details. */
    @Override
    public void onConferenceSelected(Conference conference) {
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        // The meeting travels under ConferenceFragment's detail key, the same key
        // MeetingListFragment uses.
        intent.putExtra(ConferenceFragment.conferenceDetailKey, conference);
        startActivity(intent);
    }

    @Override
    public void onTerminalSelected(ConferenceInfo info) {
        addressText.setText(info.getAddress());
        numberText.setText(info.getNumber());
        // An empty number hides its row instead of showing a blank one.
        numberText.setVisibility(CommonUtils.isEmpty(info.getNumber()) ? View.GONE : View.VISIBLE);
    }

    /** Join: the terminal joins a meeting given by number and PIN. */
    @Override
    public void openTerminalJoin(String address) {
        Intent intent = new Intent(this, TerminalJoinActivity.class);
        intent.putExtra(Constants.EXTRA_TERMINAL_ADDRESS, address);
        startActivity(intent);
    }

    @Override
    public void onMeetingsLoaded(ArrayList<Conference> loaded) {
        // The loaded meetings replace the current ones rather than adding to them; an empty result
        // shows the empty text.
        meetings.clear();
        meetings.addAll(loaded);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(meetings.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Shown while the new meeting is being made. */
    @Override
    public void showLoading() {
        // Any dialog already up is closed first, so repeated calls leave only one.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        // Cleared so that a later onDestroy or hideLoading has no old dialog to close.
        loadingDialog = null;
    }

    @Override
    public void finishScreen() {
        finish();
    }
}
