/*
 * Tests the meeting guide's privacy dialog and its two entry buttons. On a first run the dialog
 * shows, and agreeing must close it and store the first-use flag as false. Later runs must not
 * show the dialog again.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.app.AlertDialog;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.MeetingGuideActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingGuideActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void firstRunAsksPrivacyAndAgreeLeadsToLoginOrJoin() {
        MeetingGuideActivity guide = Robolectric.buildActivity(MeetingGuideActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dismissal may still be pending after the click; idling the looper first lets it run
        // before isShowing is checked.
        assertFalse(dialog.isShowing());
        // The preference file and key names come from string resources. The default of true means
        // only a stored false passes, so a missing value fails.
        assertFalse(guide.getSharedPreferences(guide.getString(R.string.PREF_FIRST_USE), 0)
                .getBoolean(guide.getString(R.string.PREF_FIRST_USE_VALUE), true));

        // Each button's intent is consumed by getNextStartedActivity, so the second check sees
        // only the second launch.
        guide.findViewById(R.id.login_relative).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.attend_relative).performClick();
        assertEquals(MeetingLoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunsSkipThePrivacyDialog() {
        // The first launch exists only to agree to the dialog, which stores the flag that the
        // second launch then reads.
        Robolectric.buildActivity(MeetingGuideActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the recorded latest dialog so the check below sees only dialogs from the second
        // launch; null then means none was made.
        ShadowDialog.reset();

        Robolectric.buildActivity(MeetingGuideActivity.class).setup();
        Dialog later = ShadowDialog.getLatestDialog();
        // A dialog that was created but never shown also passes.
        assertTrue(later == null || !later.isShowing());
    }
}
