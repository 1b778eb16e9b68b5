/*
 * Exercises the meetings tab inside the main screen. The first test adds meetings through
 * MeetingApi until the list is longer than one page, then scrolls to the end and expects the next
 * page to load. The second detaches and re-attaches the tab's fragment and expects its ViewPager
 * to still have both pages.
 */
package com.pelderex.webrtcclient.conference.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.conference.MeetingApi;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingListFragmentTest {

    @Test
    public void scrollingTheMeetingsTabToItsEndShowsTheEleventhMeeting() throws Exception {
        ActivityController<IndexActivity> controller = TestServer.signInAsAlice();
        // alice has three coming meetings in the seed; eight more in her room come before them.
        final int[] made = {0};
        for (int i = 1; i <= 8; i++) {
            // Each meeting is created on the server with a 15-minute duration and number "8001".
            MeetingApi.createMeeting(new JSONObject().put("name", "Stand-up " + i).put("duration", 15).put("number", "8001"),
                    new ApiCallbacks.ApiCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // Only successes are counted, so a failed create surfaces as a timeout
                            // in the wait below.
                            made[0]++;
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    });
        }
        TestServer.waitUntil(() -> made[0] == 8);
        // The pause and resume cycle comes before the list is read; the test relies on it to show
        // the meetings made above.
        controller.pause().resume();
        // ConferenceExtras sits in ConferenceFragment's child manager, so it takes two lookups.
        ConferenceExtras mine = TestServer.fragment(TestServer.fragment(controller.get().getSupportFragmentManager(),
                ConferenceFragment.class).getChildFragmentManager(), ConferenceExtras.class);
        ListView list = mine.getView().findViewById(R.id.meeting_listview);
        // Three seeded plus eight new makes 11 meetings, and 10 are shown at first, so the
        // eleventh needs a further load.
        TestServer.waitUntil(() -> list.getCount() == 10);

        list.smoothScrollToPosition(9);
        // Advances the looper's clock by 3 s so the smooth scroll can finish and reach the end of
        // the list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.waitUntil(() -> list.getCount() == 11);
        // The eleventh meeting, at position 10, is the last one in the order the server sends.
        assertEquals("Town hall", ((Conference) list.getItemAtPosition(10)).getTitle());
    }

    @Test
    public void theMeetingsTabMadeAgainKeepsItsTwoPages() {
        FragmentManager manager = TestServer.signInAsAlice().get().getSupportFragmentManager();
        ConferenceFragment meetings = TestServer.fragment(manager, ConferenceFragment.class);
        // commitNow runs each transaction at once; detaching destroys the fragment's view and
        // attaching builds it again.
        manager.beginTransaction().detach(meetings).commitNow();
        manager.beginTransaction().attach(meetings).commitNow();
        assertEquals(2, ((ViewPager) meetings.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
