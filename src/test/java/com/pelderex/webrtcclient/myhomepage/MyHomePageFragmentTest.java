/*
 * Checks signing out from the Mine tab. After signing in as alice, the in-memory login status and
 * the saved flag in shared preferences must both be true. Tapping the logout text must then start
 * UserLoginActivity, finish the main screen and clear both, so the sign-out is stored and not only
 * held in memory.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.Context;
import android.content.Intent;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyHomePageFragmentTest {

    /** The saved "signed in" flag the login screens read. */
    private static boolean savedLogin(Context context) {
        // The preference file and key are named by app string resources; a missing key reads as
        // false, so a state that never signed in also gives false.
        return context.getSharedPreferences(context.getString(R.string.PREF_NAME), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.PREF_WEBRTC_LOGIN), false);
    }

    @Test
    public void logoutReturnsToTheLoginScreenSignedOut() {
        IndexActivity index = TestServer.signInAsAlice().get();
        assertTrue(MyApplication.getInstance().getLoginStatus());
        assertTrue(savedLogin(index));
        index.findViewById(R.id.tab_mine).performClick();
        TestServer.fragment(index.getSupportFragmentManager(), MyHomePageFragment.class).getView().findViewById(R.id.logout_text).performClick();

        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // The main screen must close itself, not only start the login screen on top of it.
        assertTrue(index.isFinishing());
        assertFalse(MyApplication.getInstance().getLoginStatus());
        assertFalse(savedLogin(index));
    }
}
