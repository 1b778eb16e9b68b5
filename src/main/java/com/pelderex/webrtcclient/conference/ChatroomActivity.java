/*
 * Shows a conference chat screen. The title comes from the Conference passed in the intent, and
 * the message list is drawn by MessageAdapter from the messages field.
 */
package com.pelderex.webrtcclient.conference;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.adapter.MessageAdapter;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;

import java.util.ArrayList;

/**
 * The chat of a running conference (extra VideoNewActivity.conferenceBeanKey): its title and its
 * messages.
 */
public class ChatroomActivity extends CCIBaseActivity {

    /**
     * The adapter is given this same list object, so what is shown comes from this list; it starts
     * empty.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets on the window is in
        // place before the layout is attached.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom);
        Conference conference = (Conference) getIntent().getSerializableExtra(VideoNewActivity.conferenceBeanKey);
        // Without the extra the title keeps the layout's text.
        if (conference != null) {
            ((TextView) findViewById(R.id.title_text)).setText(conference.getTitle());
        }
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.chat_message_list)).setAdapter(new MessageAdapter(this, messages));
    }
}
