/*
 * Checks the standalone meetings screen: it lists the signed-in user's meetings from the test
 * server, its header search opens SearchActivity in meeting mode, and recreating it leaves exactly
 * one ConferenceExtras fragment.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.contact.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    @Test
    public void listsTheUsersMeetingsAndItsHeaderSearchesMeetings() {
        TestServer.signInAsAlice();
        MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        View screen = meetings.getWindow().getDecorView();
        // The list fills from a server reply, so the test waits for a seeded title.
        TestServer.waitUntil(() -> TestServer.texts(screen).contains("Weekly sync"));

        meetings.findViewById(R.id.search_linear).performClick();
        Intent search = shadowOf(meetings).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("SEARCH_MEETING", search.getStringExtra("SEARCH_TYPE"));
    }

    @Test
    public void aRecreatedScreenHoldsOneMeetingsList() {
        TestServer.signInAsAlice();
        ActivityController<MeetingActivity> meetings = Robolectric.buildActivity(MeetingActivity.class).setup();
        // recreate tears the activity down and rebuilds it from saved state, where a restored
        // fragment plus a newly added one would count two.
        meetings.recreate();
        // Counts by type over the activity's own fragment manager.
        assertEquals(1, meetings.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ConferenceExtras).count());
    }
}
