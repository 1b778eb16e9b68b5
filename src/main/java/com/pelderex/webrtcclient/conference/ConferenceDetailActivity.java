/*
 * Shows one meeting passed in the starting intent and handles its buttons. showConference fills
 * the text fields and asks NoticeFeedbackPresenterImpl for the notice replies, which come back
 * through setTabTitles, the TabTitleView callback. Edit and start-again both open
 * NewMeetingActivity for a result, passing the meeting and a mode. Only the edit result code with
 * data replaces the shown meeting and refreshes the screen. A static reference to the current
 * instance is set in onCreate and cleared in onDestroy.
 */
package com.pelderex.webrtcclient.conference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.TimeUtils;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.presenter.NoticeFeedbackPresenter;
import com.pelderex.webrtcclient.conference.presenter.NoticeFeedbackPresenterImpl;
import com.pelderex.webrtcclient.conference.view.ConferenceFragment;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingLoginActivity;
import com.pelderex.webrtcclient.conference.view.TabTitleView;

/**
 * One meeting (extra ConferenceFragment.conferenceDetailKey): its number, time and guest PIN, with
 * join, edit and start-again, and how the invitees answered its notice (four tabs: attending,
 * declined, tentative, no reply, counted by NoticeFeedbackPresenterImpl). Editing comes back with
 * the changed meeting. The open instance is kept so that creating a new meeting can close it.
 */
public class ConferenceDetailActivity extends CCIBaseActivity implements View.OnClickListener, TabTitleView {
    /**
     * The order must match the titles the presenter sends, because titles[i] goes into the i-th
     * view.
     */
    private static final int[] FEEDBACK_TAB_IDS = {R.id.detail_feedback_join_text, R.id.detail_feedback_refuse_text,
            R.id.detail_feedback_provisional_text, R.id.detail_feedback_ignore_text};
    /**
     * The key under which the meeting goes to NewMeetingActivity.
     */
    public static final String CONFERENCE_KEY = "CONFERENCE";
    /**
     * Tells onActivityResult which started screen answered; edit and start-again both use it.
     */
    private static final int EDIT_REQUEST_CODE = 1;

    /**
     * Points at the most recently created screen; it can be null before any is created or after
     * the last one is destroyed.
     */
    private static ConferenceDetailActivity instance;

    private Conference conference;
    private NoticeFeedbackPresenter feedbackPresenter;

    public static ConferenceDetailActivity getInstance() {
        return instance;
    }

    /**
     * Precondition: conference and feedbackPresenter are both non-null, which onCreate arranges
     * before calling this.
     */
    private void showConference() {
        ((TextView) findViewById(R.id.detail_title_text)).setText(conference.getTitle());
        ((TextView) findViewById(R.id.detail_number_text)).setText(conference.getNumber());
        ((TextView) findViewById(R.id.detail_time_text)).setText(TimeUtils.formatDateTime(conference.getStartTime()));
        ((TextView) findViewById(R.id.detail_duration_text)).setText(TimeUtils.formatDuration(conference.getDuration()));
        ((TextView) findViewById(R.id.detail_guest_pin_text)).setText(conference.getGuestPin());
        // Feedback is reloaded on every refresh, so after an edit the tabs are fetched again for
        // the meeting's id.
        feedbackPresenter.loadFeedbacks(conference.getId());
    }

    @Override
    public void setTabTitles(final String[] titles) {
        // Stops at the shorter array: five titles fill four tabs and the fifth is dropped, while
        // three titles leave the last tab unchanged.
        for (int i = 0; i < FEEDBACK_TAB_IDS.length && i < titles.length; i++) {
            ((TextView) findViewById(FEEDBACK_TAB_IDS[i])).setText(titles[i]);
        }
    }

    private void openNewMeeting(int mode) {
        Intent intent = new Intent(this, NewMeetingActivity.class);
        // onClick passes 0 for edit and 1 for start-again.
        intent.putExtra(NewMeetingActivity.meetingModelKey, mode);
        intent.putExtra(CONFERENCE_KEY, conference);
        // A result is asked for in both modes, but onActivityResult acts only on editResultCode.
        startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.detail_join_button:
                Intent intent = new Intent(this, NewMeetingLoginActivity.class);
                // The join screen gets the meeting under Constants.KEY_CONFERENCE, a different key
                // from CONFERENCE_KEY.
                intent.putExtra(Constants.KEY_CONFERENCE, conference);
                startActivity(intent);
                break;
            case R.id.detail_edit_button:
                openNewMeeting(0);
                break;
            case R.id.detail_again_button:
                openNewMeeting(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the request code, the result code and non-null data before reading the extra, so
        // a cancelled edit keeps the old meeting.
        if (requestCode == EDIT_REQUEST_CODE && resultCode == NewMeetingActivity.editResultCode && data != null) {
            conference = (Conference) data.getSerializableExtra(NewMeetingActivity.editMeetDataKey);
            showConference();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_detail);
        // Published early so that getInstance finds this screen while it is open.
        instance = this;
        conference = (Conference) getIntent().getSerializableExtra(ConferenceFragment.conferenceDetailKey);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.detail_join_button).setOnClickListener(this);
        findViewById(R.id.detail_edit_button).setOnClickListener(this);
        findViewById(R.id.detail_again_button).setOnClickListener(this);
        // Created before showConference, which calls the presenter.
        feedbackPresenter = new NoticeFeedbackPresenterImpl(this);
        showConference();
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so an older screen being destroyed
        // leaves a newer one registered.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
