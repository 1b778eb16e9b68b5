package com.pelderex.webrtcclient.conference;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.myhomepage.HomepageInfo;

/**
 * The user's own meeting room: its number, PINs and address.
 */
public class MeetingRoomActivity extends CCIBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room);
        HomepageInfo room = MyApplication.getInstance().getContactManager().getHomepageInfo();
        ((TextView) findViewById(R.id.room_number_text)).setText(room.getId());
        ((TextView) findViewById(R.id.room_pin_text)).setText(room.getPin());
        ((TextView) findViewById(R.id.room_guest_pin_text)).setText(room.getGuestPin());
        ((TextView) findViewById(R.id.room_address_text)).setText(room.getAddress());
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
