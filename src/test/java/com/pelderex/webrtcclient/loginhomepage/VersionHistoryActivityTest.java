/*
 * Robolectric tests of the version history screen, without any server. Tapping a version row must
 * start NewFeatherActivity with that version as an int extra under
 * Constants.EXTRA_FEATURE_VERSION. The features screen built from that intent must show the
 * version in its title and one list row per entry of the matching string array. The second test
 * checks that the last row maps to 240 and that the back image finishes the activity.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.loginhomepage.view.NewFeatherActivity;
import com.pelderex.webrtcclient.loginhomepage.view.VersionHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionHistoryActivityTest {

    @Test
    public void tappingAVersionRowOpensThatVersionsFeatures() {
        VersionHistoryActivity history = Robolectric.buildActivity(VersionHistoryActivity.class).setup().get();
        history.findViewById(R.id.version_253_relative).performClick();

        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(NewFeatherActivity.class.getName(), opened.getComponent().getClassName());
        // 253 goes with the title V2.5.3 checked below; 0 is the default for a missing extra, so a
        // missing extra fails here.
        assertEquals(253, opened.getIntExtra(Constants.EXTRA_FEATURE_VERSION, 0));

        NewFeatherActivity features = Robolectric.buildActivity(NewFeatherActivity.class, opened).setup().get();
        TextView title = features.findViewById(R.id.title_text);
        assertTrue(title.getText().toString().startsWith("V2.5.3"));
        ListView list = features.findViewById(R.id.version_list);
        String[] expected = features.getResources().getStringArray(R.array.features_253);
        // Comparing with the resource array's length ties the list to features_253 without
        // hard-coding a count.
        assertEquals(expected.length, list.getAdapter().getCount());
    }

    @Test
    public void lastVersionRowOpens240AndBackCloses() {
        VersionHistoryActivity history = Robolectric.buildActivity(VersionHistoryActivity.class).setup().get();
        history.findViewById(R.id.last_version_relative).performClick();
        // getNextStartedActivity removes the intent it returns, so the back check below starts
        // from an empty queue.
        assertEquals(240, shadowOf(history).getNextStartedActivity().getIntExtra(Constants.EXTRA_FEATURE_VERSION, 0));

        history.findViewById(R.id.back_image).performClick();
        // isFinishing is true once finish() has been called, which is all the back image must do.
        assertTrue(history.isFinishing());
    }
}
