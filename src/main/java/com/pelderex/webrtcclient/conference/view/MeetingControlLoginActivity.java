/*
 * Takes a meeting number and control PIN and asks ConferenceApi for a meeting session. On success
 * it builds a Conference from the reply and opens MeetingControlActivity with it, the no-account
 * flag and the returned token, then closes. The only check is that the number is not empty; the
 * PIN may be blank. A failed request, a reply with success false or a malformed reply each leaves
 * the user on this screen.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.ConferenceApi;
import com.pelderex.webrtcclient.conference.MeetingControlActivity;
import com.pelderex.webrtcclient.conference.model.Conference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls a meeting without an account: the meeting number and control PIN open a session, whose
 * token meeting control then uses.
 */
public class MeetingControlLoginActivity extends CCIBaseActivity implements View.OnClickListener {
    private EditText numberEdit;
    private EditText pinEdit;

    private void openMeetingControl(final String number, String pin) {
        ConferenceApi.getMeetingSessionId(number, pin, "", new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = (JSONObject) response;
                    // A reply with success false shows the server's msg text and stops.
                    if (!json.getBoolean("success")) {
                        CommonUtils.showToast(MeetingControlLoginActivity.this, json.getString("msg"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    JSONObject meeting = data.getJSONObject("conference");
                    Conference conference = new Conference();
                    // A missing field here throws JSONException, which is only printed, so nothing
                    // opens.
                    conference.setId(meeting.getString("id"));
                    conference.setTitle(meeting.getString("title"));
                    conference.setStartTime(meeting.getLong("startTime"));
                    // The number is the one the user typed, not one read from the reply.
                    conference.setNumber(number);
                    Intent intent = new Intent(MeetingControlLoginActivity.this, MeetingControlActivity.class);
                    intent.putExtra(Constants.EXTRA_CONFERENCE, conference);
                    intent.putExtra(Constants.EXTRA_NO_ACCOUNT, true);
                    intent.putExtra(Constants.EXTRA_TOKEN_KEY, data.getString("token"));
                    startActivity(intent);
                    // This screen finishes once control opens, so going back from
                    // MeetingControlActivity does not land here.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showToast(MeetingControlLoginActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The button logs in; every other registered click, here only the back image, closes the
        // screen.
        if (v.getId() == R.id.control_login_button) {
            // Both inputs are trimmed, so a number made only of spaces counts as empty.
            String number = numberEdit.getText().toString().trim();
            if (CommonUtils.isEmpty(number)) {
                CommonUtils.showToast(this, getString(R.string.err_emptyvmr));
                return;
            }
            openMeetingControl(number, pinEdit.getText().toString().trim());
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_control_login);
        numberEdit = findViewById(R.id.control_number_edit);
        pinEdit = findViewById(R.id.control_pin_edit);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.control_login_button).setOnClickListener(this);
    }
}
