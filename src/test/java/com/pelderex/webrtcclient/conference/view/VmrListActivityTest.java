/*
 * Checks the meeting room list against the test server. The first test opens the list from the
 * home screen's more menu and checks that it shows only alice's own room. It then checks that
 * tapping the row opens the room's detail screen with its number and the values seeded for it. The
 * second test posts a reload event through the EventBus and taps a row while the list reloads. No
 * screen may open then, and the rows must return once the reload ends.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.event.EventMessage;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.myhomepage.CloudRoomActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VmrListActivityTest {

    @Test
    public void theMeetingRoomItemListsAlicesRoomsAndATapOpensThatRoom() {
        IndexActivity index = TestServer.signInAsAlice().get();
        // moreItem yields the intent that the more menu item starts, and the test asserts it
        // targets the room list.
        Intent open = TestServer.moreItem(index, R.id.meeting_room_relative);
        assertEquals(VmrListActivity.class.getName(), open.getComponent().getClassName());

        VmrListActivity rooms = Robolectric.buildActivity(VmrListActivity.class, open).setup().get();
        View screen = rooms.getWindow().getDecorView();
        // The rooms load asynchronously, so the screen is only read once 8001 appears.
        TestServer.waitUntil(() -> TestServer.texts(screen).contains("8001"));
        String shown = TestServer.texts(screen);
        assertFalse(shown, shown.contains("8002")); // bob's room
        assertFalse(shown, shown.contains("80001")); // a shared room

        ((RecyclerView) rooms.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The tap on the first row must start the detail screen of that room.
        Intent room = shadowOf(rooms).getNextStartedActivity();
        assertEquals(CloudRoomActivity.class.getName(), room.getComponent().getClassName());
        CloudRoomActivity details = Robolectric.buildActivity(CloudRoomActivity.class, room).setup().get();
        String roomShown = TestServer.texts(details.getWindow().getDecorView());
        assertTrue(roomShown, roomShown.contains("8001"));
        assertTrue(roomShown, roomShown.contains("1111"));
        // 8001, 1111 and 2221 must all appear somewhere in the texts of the detail screen.
        assertTrue(roomShown, roomShown.contains("2221"));
    }

    @Test
    public void aRowTappedWhileTheRoomsReloadOpensNothing() {
        TestServer.signInAsAlice();
        VmrListActivity rooms = Robolectric.buildActivity(VmrListActivity.class).setup().get();
        View screen = rooms.getWindow().getDecorView();
        // The first load has to finish, or the row tapped below would not exist yet.
        TestServer.waitUntil(() -> TestServer.texts(screen).contains("8001"));

        EventMessage refresh = new EventMessage();
        refresh.setType(EventMessage.EventType.REFRESH_VMRLIST);
        // The default EventBus delivers the refresh to the list, which starts reloading before the
        // tap.
        EventBus.getDefault().post(refresh);
        ((RecyclerView) rooms.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // A tap during the reload must start no activity.
        assertNull(shadowOf(rooms).getNextStartedActivity());
        // The reload must still complete and show the room again.
        TestServer.waitUntil(() -> TestServer.texts(screen).contains("8001"));
    }
}
