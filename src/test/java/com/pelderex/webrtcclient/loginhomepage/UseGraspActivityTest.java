/*
 * Tests the guide pager that turns its pages by itself. A held touch must stop it, lifting the
 * finger lets it turn again, and skipping and destroying the guide must stop it for good. Time is
 * moved by idling the main looper for a set span, so delayed work posted to the looper runs
 * without any real waiting.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.loginhomepage.view.NewUseGraspActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UseGraspActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseGraspActivityTest {

    private static void touch(ViewPager pager, int action) {
        // Builds a touch at (10, 10) with zero times and no meta state, and sends it straight to
        // the pager so the pager's own touch handling receives it.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aFingerOnTheGuideHoldsItsPageUntilLifted() {
        ViewPager pager = Robolectric.buildActivity(UseGraspActivity.class).setup().get().findViewById(R.id.viewpager);
        int first = pager.getCurrentItem();
        touch(pager, MotionEvent.ACTION_DOWN);
        // Four seconds idled with the finger down must leave the page unchanged. After the lift,
        // the same span must advance it by exactly one page.
        waitSeconds(4);
        assertEquals(first, pager.getCurrentItem());

        touch(pager, MotionEvent.ACTION_UP);
        waitSeconds(4);
        assertEquals(first + 1, pager.getCurrentItem());
    }

    @Test
    public void theGuideSkippedTurnsNoMorePages() {
        ActivityController<NewUseGraspActivity> guide = Robolectric.buildActivity(NewUseGraspActivity.class).setup();
        ViewPager pager = guide.get().findViewById(R.id.viewpager);
        int first = pager.getCurrentItem();
        guide.get().findViewById(R.id.skip_text).performClick();
        // The pager reference outlives the activity. After destroy, four idle seconds must not
        // move it from the page it was on.
        guide.pause().stop().destroy();
        waitSeconds(4);
        assertEquals(first, pager.getCurrentItem());
    }
}
