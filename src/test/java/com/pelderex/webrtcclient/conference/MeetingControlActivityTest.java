/*
 * Drives the meeting-control screen through the real screens and the test server. control() signs
 * in, opens meeting control from the meetings tab's more menu, logs in with a meeting number and
 * control PIN, and builds the control activity from the intent the login starts. The tests extend
 * the meeting and call and hang up members through popups. They also check that a MeetingApi
 * request cancelled with cancelAll never calls back. Member state is read from the member list's
 * adapter items, not from row views.
 */
package com.pelderex.webrtcclient.conference;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;
import com.pelderex.webrtcclient.conference.view.MeetingControlLoginActivity;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingControlActivityTest {

    /** Alice controls meeting 80001 with its control PIN, from the meetings tab's meeting control. */
    private static MeetingControlActivity control() {
        IndexActivity index = TestServer.signInAsAlice().get();
        MeetingControlLoginActivity login = Robolectric.buildActivity(MeetingControlLoginActivity.class,
                TestServer.moreItem(index, R.id.meeting_control_relative)).setup().get();
        ((EditText) login.findViewById(R.id.control_number_edit)).setText("80001");
        ((EditText) login.findViewById(R.id.control_pin_edit)).setText("1234");
        login.findViewById(R.id.control_login_button).performClick();
        // The login only starts the control screen after the server answers, hence the wait.
        TestServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MeetingControlActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void extendingTheMeetingShowsTheNewTotal() {
        MeetingControlActivity control = control();
        TextView total = control.findViewById(R.id.meeting_duration_all_text);
        // The seeded total; one extension turns it into "1 h 30 min", so each extension adds 30
        // minutes.
        assertEquals("1 h 0 min", total.getText().toString());

        control.findViewById(R.id.mc_delay_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits because the total changes only after the server replies; contentEquals compares
        // against the CharSequence without converting it.
        TestServer.waitUntil(() -> "1 h 30 min".contentEquals(total.getText()));
    }

    /** The position of the member of that name in the list. */
    private static int position(ListView list, String name) {
        // Searches the adapter, not the laid-out rows, so members scrolled out of view are still
        // found; an absent name fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ConferenceMember) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String status(MeetingControlActivity control, String name) {
        ListView members = control.findViewById(R.id.mc_member_listview);
        return ((ConferenceMember) members.getAdapter().getItem(position(members, name))).getStatus();
    }

    /** Opens the call popup, ticks the member of that name, calls, and waits until the member is in. */
    private static void call(MeetingControlActivity control, String name) {
        control.findViewById(R.id.mc_call_image).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView callable = popup.findViewById(R.id.call_more_listview);
        int position = position(callable, name);
        // Ticks the member in the popup's callable list.
        callable.performItemClick(null, position, position);
        // Lets the tick take effect before Call is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(R.id.call_text).performClick();
        TestServer.waitUntil(() -> "connected".equals(status(control, name)));
    }

    @Test
    public void aMemberCalledAndHungUpIsNotCalledAgainWithTheNextPick() {
        MeetingControlActivity control = control();
        call(control, "Alice Archer");
        ListView members = control.findViewById(R.id.mc_member_listview);
        int alice = position(members, "Alice Archer");
        // Tapping a member row opens that member's popup, which holds the hang-up action.
        members.performItemClick(null, alice, alice);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mc_member_hangup_text).performClick();
        TestServer.waitUntil(() -> "disconnected".equals(status(control, "Alice Archer")));

        call(control, "Bob Baker");
        // Checked only after the second call has connected, so a re-call of the first member would
        // have had time to show.
        assertEquals("disconnected", status(control, "Alice Archer"));
    }

    @Test
    public void cancelledStatusQueryAnswersNoOne() {
        TestServer.signInAsAlice();
        // One flag per callback: index 0 for the request that is cancelled, index 1 for the one
        // sent after it.
        boolean[] answered = new boolean[2];
        MeetingApi.queryMeetingState("101", callback(answered, 0));
        MeetingApi.cancelAll();
        MeetingApi.queryMeetingState("101", callback(answered, 1));
        // The second reply arriving shows the server answers requests at this point.
        TestServer.waitUntil(() -> answered[1]);
        // One more idle runs anything queued behind the second reply, so a late answer to the
        // first would be delivered before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answered[0]);
    }

    /**
     * Success and failure both set the flag, so any answer at all counts.
     */
    private static ApiCallbacks.ApiCallback callback(boolean[] answered, int index) {
        return new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                answered[index] = true;
            }

            @Override
            public void onFailure(String message) {
                answered[index] = true;
            }
        };
    }
}
