package com.pelderex.webrtcclient.conference.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.model.Conference;

/**
 * The live stream of a meeting (EXTRA_CONFERENCE) on another platform.
 */
public class OtherStreamingLiveActivity extends CCIBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        Conference conference = (Conference) getIntent().getSerializableExtra(Constants.EXTRA_CONFERENCE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_live_other);
        ((TextView) findViewById(R.id.live_meeting_text)).setText(conference.getName());
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
