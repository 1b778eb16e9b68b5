/*
 * Reads a HomepageInfo from the intent and fills in the room name, number and both PINs. Either
 * back control finishes the screen.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;

/**
 * The user's personal meeting room: its name, number and the host and guest PINs.
 */
public class CloudRoomActivity extends CCIBaseActivity implements View.OnClickListener {
    /** The room, a HomepageInfo. */
    public static final String EXTRA_PERSONAL_VMR = "PersonalVMR";
    /** A room of the room list, a Vmr. */
    public static final String EXTRA_VMR = "Vmr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_room);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_cloud_room);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        // The key from vmrExtraKey is tried first, then EXTRA_VMR. Both are cast to HomepageInfo.
        HomepageInfo room = (HomepageInfo) getIntent().getSerializableExtra(vmrExtraKey());
        if (room == null) {
            room = (HomepageInfo) getIntent().getSerializableExtra(EXTRA_VMR);
        }
        // If neither extra is present, the four text views keep their layout text.
        if (room != null) {
            ((TextView) findViewById(R.id.room_name_text)).setText(room.getName());
            ((TextView) findViewById(R.id.room_number_text)).setText(room.getNumber());
            ((TextView) findViewById(R.id.host_pin_text)).setText(room.getPin());
            ((TextView) findViewById(R.id.guest_pin_text)).setText(room.getGuestPin());
        }
    }

    /** The extra that holds the room. */
    protected String vmrExtraKey() {
        // Protected, so a subclass can choose which extra is read first. One that returns
        // EXTRA_VMR would read the same key twice.
        return EXTRA_PERSONAL_VMR;
    }

    @Override
    public void onClick(View v) {
        // Both back views close the screen.
        finish();
    }
}
