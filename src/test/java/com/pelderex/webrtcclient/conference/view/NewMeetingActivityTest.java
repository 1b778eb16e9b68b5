/*
 * Covers the new-meeting form opened from the meetings tab's more menu. The first test fills in a
 * title and type, orders the meeting, and checks that the main screen lists it next to an existing
 * meeting after returning. The others tap the personal-room button when the guest PIN or the host
 * PIN is empty: with no guest PIN the stored password stays as it was, and with no host PIN the
 * flow goes through CloudRoomPinActivity to set a new one.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.myhomepage.CloudRoomPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMeetingActivityTest {

    /**
     * Identity comparisons against this value tell a newly opened popup apart from an older one.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aCommonMeetingFilledInAndOrderedIsListedOnTheMeetingsTab() {
        ActivityController<IndexActivity> controller = TestServer.signInAsAlice();
        IndexActivity index = controller.get();
        Intent open = TestServer.moreItem(index, R.id.common_meeting_relative);
        assertEquals(NewMeetingActivity.class.getName(), open.getComponent().getClassName());

        // The main screen is paused and stopped as if covered by the form, then restarted and
        // resumed below as if the user had come back.
        controller.pause().stop();
        NewMeetingActivity form = Robolectric.buildActivity(NewMeetingActivity.class, open).setup().get();
        form.meetingTitle_edit.setText("Quarterly planning");
        // The popup from before the tap is kept so the wait below only accepts a different one.
        PopupWindow before = popup();
        form.findViewById(R.id.meeting_type_relative).performClick();
        TestServer.waitUntil(() -> popup() != before && popup().isShowing());
        ViewGroup types = popup().getContentView().findViewById(R.id.vg_meeting_type);
        // Picks the first meeting type in the popup.
        types.getChildAt(0).performClick();
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        // The form finishes only after the server has accepted the meeting, so the test waits for
        // that.
        TestServer.waitUntil(form::isFinishing);
        controller.restart().resume();

        View screen = index.getWindow().getDecorView();
        TestServer.waitUntil(() -> TestServer.texts(screen).contains("Quarterly planning"));
        // The seeded meeting is still listed, so the new meeting was added to the list rather than
        // replacing it.
        assertTrue(TestServer.texts(screen).contains("Weekly sync"));
    }

    /** Alice's new-meeting form, opened from the meetings tab. */
    private static NewMeetingActivity form() {
        IndexActivity index = TestServer.signInAsAlice().get();
        return Robolectric.buildActivity(NewMeetingActivity.class,
                TestServer.moreItem(index, R.id.common_meeting_relative)).setup().get();
    }

    /**
     * Casts the latest dialog to AlertDialog and taps its positive button.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void usingMyRoomWithoutAGuestPinKeepsMyPassword() {
        NewMeetingActivity form = form();
        // Cleared after the form opens and before the tap, so the button sees no guest PIN.
        MyApplication.getInstance().getContactManager().getHomepageInfo().setGuestPin("");
        form.personal_vmr_room_btn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password is still the one given at sign-in.
        assertEquals("alice123", MyApplication.getInstance().getContactManager().getPassword());
    }

    @Test
    public void myRoomWithoutAHostPinTakesTheNewPinEnteredTwice() {
        NewMeetingActivity form = form();
        // With no host PIN, the tap leads to a prompt to set one.
        MyApplication.getInstance().getContactManager().getHomepageInfo().setPin("");
        form.personal_vmr_room_btn.performClick();
        // Accepting the prompt starts CloudRoomPinActivity, which is built from that intent next.
        confirm();
        CloudRoomPinActivity pins = Robolectric.buildActivity(CloudRoomPinActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ((EditText) pins.findViewById(R.id.new_pin_edit)).setText("4321");
        ((EditText) pins.findViewById(R.id.confirm_pin_edit)).setText("4321");
        pins.findViewById(R.id.change_pin_button).performClick();
        // Confirms the change dialog shown after the PINs are entered.
        confirm();
        TextView hostPin = pins.findViewById(R.id.host_pin_text);
        // The host PIN text updates only after the server reply, hence the wait.
        TestServer.waitUntil(() -> "4321".contentEquals(hostPin.getText()));
    }
}
