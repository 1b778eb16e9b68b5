/*
 * Tests the meetings search screen against the test server with alice signed in. openSearch keeps
 * the screen and its result list in static fields, which the other helpers read. find types a
 * title and waits until that meeting is the only result shown. The live helpers tap the live
 * button and read the action its popup offers, and they read the live status stored on the server
 * through the meetings search API. The tests cover opening the live screen, pausing and resuming a
 * stream, the countdown after several keystrokes, a new keyword after reaching the list end, and
 * sending an attendance answer.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.conference.MeetingApi;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.view.LiveActivity;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * These fields are set by openSearch before any other helper reads them, so openSearch must
     * come first in each test.
     */
    private static SearchActivity search;
    private static ListView results;

    /** Signs alice in and opens the meetings search. */
    private static void openSearch() {
        IndexActivity index = TestServer.signInAsAlice().get();
        index.findViewById(R.id.search_button).performClick();
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        results = search.findViewById(R.id.result_lv);
    }

    /** Types the text into the search field and waits until the meeting of that title is the only one found. */
    private static void find(String title) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(title);
        // Both the drawn row count and the adapter count must be 1, so stale rows from an earlier
        // keyword cannot pass the check.
        TestServer.waitUntil(() -> results.getChildCount() == 1 && results.getAdapter().getCount() == 1
                && title.equals(((Conference) results.getItemAtPosition(0)).getName()));
    }

    /** Signs alice in, searches her meetings for the title and returns its live button in the results. */
    private static View liveButtonOf(String title) {
        openSearch();
        find(title);
        // Only the first drawn row is inspected, which find has just made the single result.
        View live = results.getChildAt(0).findViewById(R.id.meeting_live_text);
        assertEquals(View.VISIBLE, live.getVisibility());
        return live;
    }

    /** Taps the found meeting's live button and returns the action its popup offers. */
    private static TextView liveAction() {
        // Idling first lets the list rebind the row after a status change, so the button tapped
        // belongs to the current row.
        shadowOf(Looper.getMainLooper()).idle();
        results.getChildAt(0).findViewById(R.id.meeting_live_text).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.live_action_text);
    }

    /** The liveStatus the server stores for alice's meeting of that title, as the meetings search answers. */
    private static int storedLiveStatus(String title) {
        // -1 marks no answer yet; a failed query leaves it unchanged and the wait below never
        // ends.
        int[] status = {-1};
        MeetingApi.queryMeetings(1, title, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // The first row of page 1 for that title is taken as the meeting.
                status[0] = ((JSONObject) object).optJSONObject("data").optJSONArray("rows")
                        .optJSONObject(0).optInt("liveStatus");
            }

            @Override
            public void onFailure(String message) {
            }
        });
        TestServer.waitUntil(() -> status[0] != -1);
        return status[0];
    }

    /** Waits until the search list shows the meeting's live stream in that state. */
    private static void waitForShown(Conference.ConferenceLiveStatus status) {
        TestServer.waitUntil(() -> ((Conference) results.getItemAtPosition(0)).getLiveStatus() == status);
    }

    @Test
    public void aLiveMeetingsLiveButtonOpensTheLiveScreen() {
        // seed-conference.json: alice's "Weekly sync" was streamed live here, its stream deleted.
        liveButtonOf("Weekly sync").performClick();
        // The popup of the live button offers an entry that must start the live screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cci_live_text).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pausingAndResumingALivingStreamStoresItsStatusAndTheNextTapOffersTheOther() {
        // seed-conference.json: alice's "Town hall" is living
        liveButtonOf("Town hall");
        TextView action = liveAction();
        // For a living stream the popup offers pause; after the click the row must read
        // Live_Pause, and the server must store 2.
        assertEquals(search.getString(R.string.str_live_pause), action.getText().toString());
        action.performClick();
        waitForShown(Conference.ConferenceLiveStatus.Live_Pause);
        assertEquals(2, storedLiveStatus("Town hall"));

        action = liveAction();
        // After the pause the same button must offer recovery, and resuming must store 1.
        assertEquals(search.getString(R.string.str_live_recover), action.getText().toString());
        action.performClick();
        waitForShown(Conference.ConferenceLiveStatus.Living);
        assertEquals(1, storedLiveStatus("Town hall"));
    }

    @Test
    public void typingSeveralLettersCountsDownOneSecondPerSecond() throws InterruptedException {
        openSearch();
        ((EditText) search.findViewById(R.id.search_edit)).setText("Tow");
        ((EditText) search.findViewById(R.id.search_edit)).setText("Town");
        find("Town hall");
        long before = ((Conference) results.getItemAtPosition(0)).getCountdown();
        // 30 steps of 100 ms make about 3 seconds, so a countdown of one second per second moves
        // by about 3, and the check allows 1 to 4.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long passed = before - ((Conference) results.getItemAtPosition(0)).getCountdown();
        assertTrue("counted down " + passed, passed >= 1 && passed <= 4);
    }

    @Test
    public void aNewKeywordAfterTheListEndReplacesTheResults() {
        openSearch();
        find("Weekly sync");
        // the list scrolled to its end and settled
        search.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // The new keyword must replace the earlier results, not add to them.
        find("Town hall");
    }

    @Test
    public void attendingOnlineSendsTheAnswer() {
        // seed-conference.json: alice's "Weekly sync" is a video meeting in Room A.
        openSearch();
        find("Weekly sync");
        // The reply button, then attend, then attend online must end in the feedback toast once
        // the server accepts the answer.
        results.getChildAt(0).findViewById(R.id.meeting_reply_text).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.attend_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.attend_online_text).performClick();
        TestServer.waitUntil(() -> ShadowToast.showedToast(search.getString(R.string.str_feedback_response)));
    }
}
