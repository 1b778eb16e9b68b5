/*
 * Tests joining a meeting from two screens: the guide's join screen and the join screen opened for
 * a listed conference. setUp starts the test server and keeps its handle so a test can stop it,
 * and it grants camera and microphone before any screen is built. openJoin walks the real path: it
 * builds the guide, agrees to its dialog, presses the join entry, and builds the join screen from
 * the recorded intent. A join succeeds when it starts a video activity. With the server stopped,
 * it must show the network-error toast and leave no dialog showing.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.view.NewMeetingLoginActivity;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;
import com.pelderex.webrtcclient.loginhomepage.view.MeetingGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingLoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /** The join screen as the guide's "Join a meeting" opens it. */
    private static MeetingLoginActivity openJoin() {
        MeetingGuideActivity guide = Robolectric.buildActivity(MeetingGuideActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        guide.findViewById(R.id.attend_relative).performClick();
        return Robolectric.buildActivity(MeetingLoginActivity.class, shadowOf(guide).getNextStartedActivity())
                .setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aDeviceWithoutBluetoothJoinsByNumber() {
        // Reports no Bluetooth hardware before the join screen is built, so the test covers the
        // path without it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MeetingLoginActivity join = openJoin();
        // The name field must start empty on a freshly built join screen.
        assertEquals("", ((EditText) join.findViewById(R.id.meeting_name_edit)).getText().toString());
        type(join, R.id.meeting_number_edit, "80002");
        type(join, R.id.meeting_pin_edit, "1357");
        type(join, R.id.meeting_name_edit, "Nora Nguyen");
        join.findViewById(R.id.login_button).performClick();

        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity on the
        // next line.
        TestServer.waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        ActivityController<VideoNewActivity> call = Robolectric.buildActivity(VideoNewActivity.class,
                shadowOf(join).getNextStartedActivity()).setup();
        // The video screen must not finish during setup; destroying it afterwards ends its
        // lifecycle within this test.
        assertFalse(call.get().isFinishing());
        call.destroy();
    }

    @Test
    public void bothJoinScreensSayWhenTheServerCannotBeReached() {
        MeetingLoginActivity join = openJoin();
        // A conference with only its number set, handed to the second screen under KEY_CONFERENCE.
        Conference listed = new Conference();
        listed.setNumber("80002");
        Activity detailJoin = Robolectric.buildActivity(NewMeetingLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMeetingLoginActivity.class)
                        .putExtra(Constants.KEY_CONFERENCE, listed)).setup().get();
        // Both screens are built while the server is still up; stopping it only now means only the
        // join requests meet a dead server.
        server.stop();
        String noNetwork = join.getString(R.string.str_network_error);

        type(join, R.id.meeting_number_edit, "80002");
        type(join, R.id.meeting_name_edit, "Nora Nguyen");
        join.findViewById(R.id.login_button).performClick();
        TestServer.waitUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, whichever it is, must no longer be showing once the error toast has
        // appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Resetting the toast record means the second wait cannot be satisfied by the first
        // screen's toast.
        ShadowToast.reset();
        // Only the name is typed here; this screen was given the number through the conference
        // extra.
        type(detailJoin, R.id.meeting_name_edit, "Nora Nguyen");
        detailJoin.findViewById(R.id.login_button).performClick();
        TestServer.waitUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
