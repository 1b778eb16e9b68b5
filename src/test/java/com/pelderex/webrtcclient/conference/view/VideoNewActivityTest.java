/*
 * Runs whole joins into the video call screen against the test server and checks the outcome both
 * on screen and in the server's own meeting state. A join screen is driven until it starts the
 * call screen; that screen is then built and kept in a shared controller that teardown destroys,
 * so no call outlives its test. The member badge is polled until it shows the expected count of
 * connected terminals. After that, the room's state is fetched through a host session and a
 * terminal is looked up by name. Further checks cover menu items for guests, inviting from the
 * call, a device without Bluetooth and the saved statistics snapshot.
 */
package com.pelderex.webrtcclient.conference.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.conference.ConferenceApi;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.loginhomepage.view.MeetingGuideActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoNewActivityTest {

    /**
     * Holds the call screen of the current test so teardown can destroy it; openCall replaces it
     * and teardown clears it to null.
     */
    private static ActivityController<VideoNewActivity> call;

    @Before
    public void setUp() {
        // Camera and microphone are granted before every test, so the call screen never waits on a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the call screen the join screen starts once the SDK has joined. */
    private static VideoNewActivity openCall(android.app.Activity join) {
        // The join screen starts the call only after the server answers, so the intent is peeked
        // until it exists and only then consumed.
        TestServer.waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent call = shadowOf(join).getNextStartedActivity();
        assertEquals(VideoNewActivity.class.getName(), call.getComponent().getClassName());
        VideoNewActivityTest.call = Robolectric.buildActivity(VideoNewActivity.class, call).setup();
        return VideoNewActivityTest.call.get();
    }

    /** Leaves the call, which the next join would otherwise find still open. */
    @After
    public void tearDown() {
        // The null check keeps a second pass harmless: a test that already called tearDown leaves
        // call null, so the @After run does nothing.
        if (call != null) {
            call.destroy();
            call = null;
        }
    }

    /** Signs alice in and joins the listed meeting of the title through its detail screen. */
    private static VideoNewActivity joinListedMeeting(String title) {
        // signInAsAlice's controller yields the home screen, from which openJoin opens the join
        // screen for the meeting of that title.
        NewMeetingLoginActivity join = TestServer.openJoin(TestServer.signInAsAlice().get(), title);
        join.findViewById(R.id.login_button).performClick();
        return openCall(join);
    }

    /** Waits until the call screen's member badge shows the server's count of connected terminals. */
    private static void waitForOnline(VideoNewActivity call, String count) {
        TextView members = call.findViewById(R.id.tv_members_num_port);
        // Both conditions are needed: the badge must be visible and must read exactly the count,
        // so "1" does not pass while it is still hidden.
        TestServer.waitUntil(() -> members.getVisibility() == View.VISIBLE && count.contentEquals(members.getText()));
    }

    /** Opens the call screen's "more" menu and returns it. */
    private static View openMore(VideoNewActivity call) {
        call.findViewById(R.id.vg_more_port).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The state of the meeting held in the room, as its host session on the server lists it. */
    private static JSONObject stateIn(String number, String hostPin) {
        // A one-element array lets the callbacks hand the state out; it stays null until the
        // second request succeeds.
        JSONObject[] state = new JSONObject[1];
        ConferenceApi.getMeetingSessionId(number, hostPin, "", new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object session) {
                JSONObject data = ((JSONObject) session).optJSONObject("data");
                // The session reply carries both the conference id and a token, and the state
                // query needs both. A failure in either step leaves the array empty, so the wait
                // below never ends.
                ConferenceApi.queryMeetingState(data.optJSONObject("conference").optString("id"), data.optString("token"),
                        new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object reply) {
                                state[0] = ((JSONObject) reply).optJSONObject("data");
                            }

                            @Override
                            public void onFailure(String message) {
                            }
                        });
            }

            @Override
            public void onFailure(String message) {
            }
        });
        // Both requests answer asynchronously, so the method only returns once the nested callback
        // has filled the slot.
        TestServer.waitUntil(() -> state[0] != null);
        return state[0];
    }

    /** The terminal of that name in the meeting's state. */
    private static JSONObject terminal(JSONObject state, String name) {
        JSONArray terminals = state.optJSONArray("terminals");
        // A linear scan by name returns the first match; if no terminal has that name it returns
        // null, and the callers' optString then throws.
        for (int i = 0; i < terminals.length(); i++) {
            if (name.equals(terminals.optJSONObject(i).optString("name"))) {
                return terminals.optJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aJoinByNumberWithAWrongPinAsksForThePinAndJoinsUnderTheTypedName() {
        TestServer.start();
        // The guide screen shows a framework AlertDialog on start; its positive button is pressed
        // before the join entry is tapped.
        MeetingGuideActivity guide = Robolectric.buildActivity(MeetingGuideActivity.class).setup().get();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .performClick();
        guide.findViewById(R.id.attend_relative).performClick();
        MeetingLoginActivity join = Robolectric.buildActivity(MeetingLoginActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        ((EditText) join.findViewById(R.id.meeting_number_edit)).setText("80002");
        ((EditText) join.findViewById(R.id.meeting_pin_edit)).setText("9999");
        ((EditText) join.findViewById(R.id.meeting_name_edit)).setText("Nora Nguyen");
        // The typed PIN is 9999 and the name is Nora Nguyen; the PIN is expected to be refused by
        // the server.
        join.findViewById(R.id.login_button).performClick();

        // the server refused the typed PIN: the join screen asks for it
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The wait above only matches the support-library AlertDialog, so it skips the framework
        // dialog the guide showed earlier and stops at the PIN dialog.
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.dialog_edit)).setText("1357");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1357 is the PIN typed into the dialog; the call must open and show one connected
        // terminal.
        waitForOnline(openCall(join), "1");
        // The state is read through the host PIN 2468, not the guest PIN typed above, and must
        // list the typed name as connected.
        assertEquals("connected", terminal(stateIn("80002", "2468"), "Nora Nguyen").optString("status"));

        // leaving the call tells the server
        tearDown();
        // The disconnect reaches the server asynchronously, so each poll fetches a fresh state
        // until the terminal reads disconnected.
        TestServer.waitUntil(() -> "disconnected".equals(terminal(stateIn("80002", "2468"), "Nora Nguyen").optString("status")));
    }

    @Test
    public void aSignedInUserJoinsHerOwnRoomWhereNoMeetingIsHeld() {
        IndexActivity index = TestServer.signInAsAlice().get();
        MeetingLoginActivity join = Robolectric.buildActivity(MeetingLoginActivity.class,
                TestServer.moreItem(index, R.id.join_meeting_relative)).setup().get();
        // Opened from the home screen's more menu, the join form already holds alice's room
        // number, so only the button needs pressing.
        assertEquals("8001", ((EditText) join.findViewById(R.id.meeting_number_edit)).getText().toString());
        join.findViewById(R.id.login_button).performClick();
        waitForOnline(openCall(join), "1");

        JSONObject state = stateIn("8001", "1111");
        // The meeting's status field must read 2 once alice's join has started a meeting in the
        // room.
        assertEquals(2, state.optInt("status"));
        JSONObject alice = terminal(state, "Alice");
        assertEquals("connected", alice.optString("status"));
        // Alice joined while signed in, so her terminal must not be marked as a guest.
        assertFalse(alice.optBoolean("guest"));
    }

    @Test
    public void aGuestInAListedMeetingSeesRequestToSpeakAndNoHostItems() {
        VideoNewActivity call = joinListedMeeting("Design review");
        waitForOnline(call, "1");

        View more = openMore(call);
        // In this meeting the signed-in user joins as a guest: the hand-raise item shows, while
        // invite, recording and speaking control stay hidden.
        assertEquals(View.VISIBLE, more.findViewById(R.id.v_hand_speak).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.v_invite).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.v_record).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.v_speak_control).getVisibility());
    }

    @Test
    public void theInCallInviteCallsTheChosenContactsIn() {
        VideoNewActivity call = joinListedMeeting("Weekly sync");
        waitForOnline(call, "1");
        View invite = openMore(call).findViewById(R.id.v_invite);
        // Unlike the guest case above, joining "Weekly sync" exposes the invite item.
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        Intent choose = shadowOf(call).getNextStartedActivity();
        assertEquals(ChooseFromContactActivity.class.getName(), choose.getComponent().getClassName());

        ChooseFromContactActivity chooser = Robolectric.buildActivity(ChooseFromContactActivity.class, choose).setup().get();
        ListView contacts = chooser.findViewById(R.id.contact_company_list);
        TestServer.waitUntil(() -> contacts.getCount() > 0);
        // The view argument may be null here; position 0 chooses the first company contact once
        // the list has loaded.
        contacts.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.ok_text).performClick();
        // Confirming must finish the chooser, or it has no result for the call screen to receive.
        assertTrue(chooser.isFinishing());
        ShadowActivity shadowChooser = shadowOf(chooser);
        // The chooser's result is handed to the call screen by hand, as separately built
        // activities do not exchange results.
        shadowOf(call).receiveResult(choose, shadowChooser.getResultCode(), shadowChooser.getResultIntent());

        // The badge rising from 1 to 2 shows that the invited contact's terminal connected, and
        // the call screen must still be open.
        waitForOnline(call, "2");
        assertFalse(call.isFinishing());
    }

    @Test
    public void theCallScreenOpensOnADeviceWithoutBluetooth() {
        // Reports Bluetooth as unsupported, so the call screen must open and connect without any
        // adapter.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        waitForOnline(joinListedMeeting("Design review"), "1");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theSavedStatsSnapshotKeepsThePanelsDetail() throws Exception {
        // Write access to external storage is granted on top of the camera and microphone from
        // setUp, before the snapshot is saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoNewActivity call = joinListedMeeting("Design review");
        waitForOnline(call, "1");
        openMore(call).findViewById(R.id.v_video_data).performClick();
        // Runs the main looper's pending work so that the statistics panel's popup exists before
        // it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.shot_text).performClick();
        // The thumbnail in the latest popup holds the snapshot as taken, which is compared with
        // the file saved from it.
        android.graphics.Bitmap shot = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.thumbnail_image)).getDrawable()).getBitmap();
        // The first file in the SharePicture folder under the app's files directory is taken as
        // the saved snapshot.
        java.io.File saved = new java.io.File(call.getFilesDir(), "SharePicture").listFiles()[0];
        android.graphics.Bitmap file = android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(saved));
        // no pixel of the saved picture strays far from the panel's snapshot
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                // Shifts of 0, 8 and 16 take the blue, green and red bytes of each ARGB pixel;
                // alpha at 24 is left out.
                for (int shift = 0; shift < 24; shift += 8) {
                    int off = ((shot.getPixel(x, y) >> shift) & 255) - ((file.getPixel(x, y) >> shift) & 255);
                    // Each channel may differ by at most 48: for example, 200 against 160 passes
                    // with 40, while 200 against 150 fails with 50.
                    assertTrue(x + "," + y + " off by " + off, Math.abs(off) <= 48);
                }
            }
        }
    }
}
