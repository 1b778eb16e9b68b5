/*
 * Tests the join screen of a listed meeting. join taps Join, accepts the confirmation dialog if a
 * call is already in the float window, and builds the call screen from the intent it starts. One
 * test clears the SIP address after tapping the SIP call button and expects the button to stay
 * unclickable after 4 s of looper time. The other puts a first call in the float window through an
 * APP_BACKGROUND event, then joins a second meeting and expects the float window to be gone.
 */
package com.pelderex.webrtcclient.conference.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMeetingLoginActivityTest {

    /** Taps Join and waits for the call screen the joined SDK opens. */
    private static ActivityController<VideoNewActivity> join(NewMeetingLoginActivity join) {
        join.findViewById(R.id.login_button).performClick();
        // When a call already shows in the float window, Join first asks for confirmation in an
        // AlertDialog.
        if (FloatVideoWindowHelper.getInstance().isShowing()) {
            // The dialog may appear only after looper work, so the test waits for it before
            // tapping.
            TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestServer.waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent call = shadowOf(join).getNextStartedActivity();
        assertEquals(VideoNewActivity.class.getName(), call.getComponent().getClassName());
        // The controller is returned so the caller can destroy the call screen when done.
        return Robolectric.buildActivity(VideoNewActivity.class, call).setup();
    }

    @Test
    public void theSipCallButtonStaysOffAfterItsCountdownWhenTheAddressWasCleared() {
        NewMeetingLoginActivity join = TestServer.openJoin(TestServer.signInAsAlice().get(), "Weekly sync");
        // Reveals the SIP address field and its call button.
        join.findViewById(R.id.sip_enter_text).performClick();
        EditText sip = join.findViewById(R.id.sip_edit);
        sip.setText("alice@127.0.0.1");
        View call = join.findViewById(R.id.login_button2);
        call.performClick();
        sip.setText("");
        // Advances the looper's clock by 4 s so any timed work after the tap has run before the
        // button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(call.isClickable());
    }

    @Test
    public void continuingAJoinWhileACallIsInTheFloatWindowJoinsTheNewMeeting() {
        // Camera and microphone are granted so joining opens the call screen without permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Allowing overlays lets the float window show.
        ShadowSettings.setCanDrawOverlays(true);
        IndexActivity index = TestServer.signInAsAlice().get();
        ActivityController<VideoNewActivity> first = join(TestServer.openJoin(index, "Weekly sync"));
        AppEvent background = new AppEvent();
        background.setType(AppEvent.AppEventType.APP_BACKGROUND);
        // Posting APP_BACKGROUND on the default EventBus moves the ongoing call into the float
        // window.
        EventBus.getDefault().post(background);
        assertTrue(FloatVideoWindowHelper.getInstance().isShowing());
        first.destroy();

        // The float window is showing here, so this join goes through the confirmation branch in
        // join.
        ActivityController<VideoNewActivity> second = join(TestServer.openJoin(index, "Design review"));
        assertFalse(FloatVideoWindowHelper.getInstance().isShowing());
        second.destroy();
    }
}
