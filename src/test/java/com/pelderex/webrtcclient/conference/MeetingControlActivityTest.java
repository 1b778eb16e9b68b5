package com.pelderex.webrtcclient.conference;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.conference.view.MeetingControlLoginActivity;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingControlActivityTest {

    @Test
    public void extendingTheMeetingShowsTheNewTotal() {
        IndexActivity index = TestServer.signInAsAlice().get();
        MeetingControlLoginActivity login = Robolectric.buildActivity(MeetingControlLoginActivity.class,
                TestServer.moreItem(index, R.id.meeting_control_relative)).setup().get();
        ((EditText) login.findViewById(R.id.control_number_edit)).setText("80001");
        ((EditText) login.findViewById(R.id.control_pin_edit)).setText("1234");
        login.findViewById(R.id.control_login_button).performClick();
        TestServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MeetingControlActivity control = Robolectric.buildActivity(MeetingControlActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        TextView total = control.findViewById(R.id.meeting_duration_all_text);
        assertEquals("1 h 0 min", total.getText().toString());

        control.findViewById(R.id.mc_delay_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> "1 h 30 min".contentEquals(total.getText()));
    }
}
