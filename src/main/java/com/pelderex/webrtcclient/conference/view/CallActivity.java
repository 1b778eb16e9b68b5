/*
 * Shows the contact's name and a state text chosen from call type and direction, and finishes when
 * hang-up is tapped. onCreate marks the app as in a call and notes the start time. onDestroy
 * clears that mark and, when call params were passed, saves them with start time and duration as a
 * call record for the current user.
 */
package com.pelderex.webrtcclient.conference.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.p2pcall.CallParams;
import com.pelderex.webrtcclient.p2pcall.CallRecordManager;

/**
 * A point-to-point call with one contact (extras Constants.EXTRA_CALL_PARAMS, "calltype"
 * "audio" or "video", and Constants.EXTRA_CALL_DIRECTION). While it is open the app counts as in
 * a call; hanging up closes it, and the call goes into the user's call history.
 */
public class CallActivity extends CCIBaseActivity {

    private CallParams params;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        params = (CallParams) getIntent().getSerializableExtra(Constants.EXTRA_CALL_PARAMS);
        // Any calltype other than exactly "audio", a missing one included, is treated as video.
        boolean audio = "audio".equals(getIntent().getStringExtra("calltype"));
        // Likewise, only the exact string "OUTCOMING" counts as outgoing; anything else, or
        // nothing, is incoming.
        boolean outgoing = "OUTCOMING".equals(getIntent().getStringExtra(Constants.EXTRA_CALL_DIRECTION));
        if (params != null) {
            ((TextView) findViewById(R.id.call_name_text)).setText(params.getName());
            // The normalised type and direction are written back into params, so the saved record
            // matches what the screen showed.
            params.setCallType(audio ? "audio" : "video");
            params.setDirection(outgoing ? "OUTCOMING" : "INCOMING");
        }
        ((TextView) findViewById(R.id.call_state_text)).setText(outgoing
                ? (audio ? R.string.str_call_audio_out : R.string.str_call_video_out)
                : (audio ? R.string.str_call_audio_in : R.string.str_call_video_in));
        findViewById(R.id.call_hangup_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing is all hang-up does; the record is written in onDestroy, which also
                // runs when the screen closes another way.
                finish();
            }
        });
        MyApplication.getInstance().inCall = true;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().inCall = false;
        if (params != null) {
            params.setStartTime(startTime);
            // Whole seconds, truncated: a call of 61999 ms is stored as 61.
            params.setDuration((int) ((System.currentTimeMillis() - startTime) / 1000));
            new CallRecordManager(this).saveRecord(MyApplication.getInstance().getContactManager().getUserId(), params);
        }
        super.onDestroy();
    }
}
