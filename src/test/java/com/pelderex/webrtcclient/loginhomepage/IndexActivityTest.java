/*
 * Checks that the home screen keeps its four tab fragments added and shows exactly one of them,
 * starting on the meeting fragment and then following each tab click. shown idles the main looper
 * so pending fragment transactions finish. It then walks the manager's fragments, skips those
 * whose class is not in TABS, and checks that there are four of them, at most one of them not
 * hidden.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.support.v4.app.Fragment;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.conference.view.ConferenceFragment;
import com.pelderex.webrtcclient.contact.view.NewContactFragment;
import com.pelderex.webrtcclient.document.view.DocumentFragment;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.myhomepage.MyHomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * Matching uses getClass against these exact classes, so a subclass of one of them would be
     * skipped and not counted.
     */
    private static final List<Class<?>> TABS = Arrays.<Class<?>>asList(ConferenceFragment.class,
            NewContactFragment.class, DocumentFragment.class, MyHomePageFragment.class);

    /** The one tab fragment not hidden. */
    private static Fragment shown(IndexActivity index) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment visible = null;
        int tabs = 0;
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            if (!TABS.contains(fragment.getClass())) {
                continue;
            }
            tabs++;
            if (!fragment.isHidden()) {
                // Fails when a second fragment is also not hidden, so two visible tabs are caught
                // instead of the last one silently winning.
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        // All four must remain added. If none is visible, null comes back and the caller's
        // instanceof check fails.
        assertEquals(4, tabs);
        return visible;
    }

    @Test
    public void eachTabShowsItsFragment() {
        // Starts the test server directly rather than signing in, and the home screen is built
        // with no intent.
        TestServer.start();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(shown(index) instanceof ConferenceFragment);

        index.findViewById(R.id.tab_contact).performClick();
        assertTrue(shown(index) instanceof NewContactFragment);
        index.findViewById(R.id.tab_document).performClick();
        assertTrue(shown(index) instanceof DocumentFragment);
        index.findViewById(R.id.tab_mine).performClick();
        assertTrue(shown(index) instanceof MyHomePageFragment);
        index.findViewById(R.id.tab_meeting).performClick();
        assertTrue(shown(index) instanceof ConferenceFragment);
    }
}
