/*
 * Robolectric tests of the sign-in screen: each test calls TestServer.start(), builds the login
 * activity, types a user name and password, taps the login button, then waits for the asynchronous
 * answer before checking what the screen did. A good sign-in must start IndexActivity and set the
 * application's login status, token and user id. A wrong password or an expired account must leave
 * the user on the login screen, signed out, with a toast or a dialog. The meetings test carries
 * the started intent into a real IndexActivity to check the list it shows.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    private UserLoginActivity login;

    @Before
    public void setUp() {
        TestServer.start();
        // setup() takes the activity through create, start and resume, so its views exist for
        // signIn to fill.
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    private void signIn(String userName, String password) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(userName);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        // Only taps the button; the answer arrives later, so callers must wait with
        // TestServer.waitUntil before asserting.
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void signingInOpensTheMainScreenWithTheUsersRecord() {
        signIn("alice", "alice123");
        // peek leaves the intent queued, so getNextStartedActivity below can still take it;
        // polling with get would consume it.
        TestServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), main.getComponent().getClassName());
        MyApplication app = MyApplication.getInstance();
        assertTrue(app.getLoginStatus());
        assertFalse(app.getContactManager().getToken().isEmpty());
        // alice is expected to be user 1 in the server's data.
        assertEquals("1", app.getContactManager().getUserId());
    }
    @Test
    public void theMeetingsTabListsTheSignedInUsersComingMeetings() {
        signIn("alice", "alice123");
        TestServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Building IndexActivity from the captured intent passes along whatever extras the login
        // screen put on it.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        View screen = index.getWindow().getDecorView();
        // The meetings arrive after the screen is built, so the test waits for one known title
        // before reading all the text; the third title is one the list must leave out for alice.
        TestServer.waitUntil(() -> TestServer.texts(screen).contains("Weekly sync"));

        String shown = TestServer.texts(screen);
        assertTrue(shown.contains("Design review"));
        assertFalse(shown.contains("Carol and Dave one-on-one"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        signIn("alice", "wrong");
        // Any toast ends the wait, so the assert below checks that it carries the server's
        // message.
        TestServer.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Wrong account or password.", ShadowToast.getTextOfLatestToast());
        // null means no activity was started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(MyApplication.getInstance().getLoginStatus());
    }

    @Test
    public void anAccountWhoseServiceEndedGetsTheExpiredAccountDialog() {
        signIn("erin", "erin123");
        // The expected text comes from the app's resources, so the check follows the current
        // locale.
        String expired = login.getString(R.string.str_login_expired_error);
        TestServer.waitUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // The latest dialog must still be showing and contain that text; a dialog that was
            // shown and closed does not end the wait.
            return shown != null && shown.isShowing() && TestServer.texts(shown.getWindow().getDecorView()).contains(expired);
        });
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(MyApplication.getInstance().getLoginStatus());
    }
}
