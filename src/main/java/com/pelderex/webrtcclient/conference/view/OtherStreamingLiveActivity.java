/*
 * Delegates state and clicks to the presenter, which is built from this activity and given the
 * intent before any view is filled. The activity then shows the conference name, and when the
 * presenter reports the meeting as streaming it fills the two fields with the saved address and
 * key and locks them. The overridden view methods supply the trimmed entries, ask the user before
 * saving or leaving, and close the screen; confirmSettings hands the save back to the presenter.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.presenter.OtherStreamingLivePresenter;
import com.pelderex.webrtcclient.conference.presenter.OtherStreamingLivePresenterImpl;

/**
 * The live stream of a meeting (EXTRA_CONFERENCE) on another platform: its RTMP address and stream
 * key, saved once through OtherStreamingLivePresenterImpl; a meeting already streamed shows them.
 */
public class OtherStreamingLiveActivity extends CCIBaseActivity implements ProfileView, View.OnClickListener {
    private OtherStreamingLivePresenter presenter;
    private EditText streamUrlEdit;
    private EditText streamKeyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_streaming_live);
        presenter = new OtherStreamingLivePresenterImpl(this, this);
        // getConference is read right after loadFromIntent and used without a null check, so the
        // intent must yield a conference or getName throws.
        presenter.loadFromIntent(getIntent());
        Conference conference = presenter.getConference();
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_live_other);
        ((TextView) findViewById(R.id.live_meeting_text)).setText(conference.getName());
        streamUrlEdit = findViewById(R.id.stream_url_edit);
        streamKeyEdit = findViewById(R.id.stream_key_edit);
        if (presenter.isStreaming()) {
            streamUrlEdit.setText(conference.getLiveStream().getUrl());
            streamKeyEdit.setText(conference.getLiveStream().getRtmpCode());
            // Disabled fields still report their text through getStreamUrl and getStreamKey.
            streamUrlEdit.setEnabled(false);
            streamKeyEdit.setEnabled(false);
        }
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same presenter path as the back icon, so the presenter
        // decides how the screen is left instead of the default finish.
        presenter.onClick(findViewById(R.id.back_image));
    }

    @Override
    public String getStreamUrl() {
        return streamUrlEdit.getText().toString().trim();
    }

    @Override
    public String getStreamKey() {
        return streamKeyEdit.getText().toString().trim();
    }

    @Override
    public void confirmSettings() {
        // The toast names the first missing field: an empty URL is reported even when the key is
        // empty too, and the key is reported only when the URL is filled.
        if (CommonUtils.isEmpty(getStreamUrl()) || CommonUtils.isEmpty(getStreamKey())) {
            CommonUtils.showToast(this, getString(CommonUtils.isEmpty(getStreamUrl()) ? R.string.str_stream_url : R.string.str_stream_key));
            return;
        }
        // Nothing is submitted until the positive button is pressed; cancel only dismisses the
        // dialog and leaves the entries for editing.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.str_stream_confirm, getStreamUrl()))
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.submitLiveSettings();
                    }
                })
                .show();
    }

    @Override
    public void confirmExit() {
        // Leaves without asking only when both fields are empty. One filled field is enough to
        // require confirmation, and that includes the locked fields of a meeting already
        // streaming.
        if (CommonUtils.isEmpty(getStreamUrl()) && CommonUtils.isEmpty(getStreamKey())) {
            close();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.str_stream_exit)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                })
                .show();
    }

    @Override
    public void close() {
        // Single exit point for both the direct exit and the confirmed exit.
        finish();
    }
}
