package com.pelderex.webrtcclient.myhomepage;

/**
 * The personal meeting room's PINs, opened from the new-meeting screen, which sends the room under
 * its own key.
 */
public class CloudRoomPinActivity extends CloudRoomActivity {

    @Override
    protected String vmrExtraKey() {
        return "mPersonalVMR";
    }
}
