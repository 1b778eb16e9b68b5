/*
 * Checks that picking Chinese on the language screen changes the main screen's tab names. It signs
 * in as alice, opens the Mine tab and taps the language row, then drives IndexActivity and
 * LanguageActivity through their lifecycles by hand, in the order Android uses when one screen
 * covers another. Only after the language screen is destroyed and IndexActivity is restarted and
 * resumed must the tab labels read in Chinese.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void choosingChineseShowsTheMainScreensTabNamesInChinese() {
        ActivityController<IndexActivity> controller = TestServer.signInAsAlice();
        IndexActivity index = controller.get();
        index.findViewById(R.id.tab_mine).performClick();
        // Idling the main looper runs the tab's pending fragment work, so the fragment has a view
        // to search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestServer.fragment(index.getSupportFragmentManager(), MyHomePageFragment.class).getView()
                .findViewById(R.id.language_relative).performClick();
        // The main screen is paused and stopped before the language screen is set up, so the
        // restart below brings it back as if it had been covered.
        controller.pause().stop();
        ActivityController<LanguageActivity> language = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(index).getNextStartedActivity()).setup();
        language.get().findViewById(R.id.btn_chinese).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The English button is relabelled after the choice, which shows the new language took
        // effect on this screen.
        assertEquals("英文", ((TextView) language.get().findViewById(R.id.btn_english)).getText().toString());
        language.pause().stop().destroy();
        // The tabs are read only after this restart and resume, so the main screen must pick up
        // the language when it comes back to the front.
        controller.restart().resume();

        assertEquals("会议", ((TextView) index.findViewById(R.id.tab_meeting_text)).getText().toString());
        assertEquals("我的", ((TextView) index.findViewById(R.id.tab_mine_text)).getText().toString());
    }
}
