package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.conference.view.LiveActivity;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void aLiveMeetingsLiveButtonOpensTheLiveScreen() {
        IndexActivity index = TestServer.signInAsAlice().get();
        index.findViewById(R.id.search_button).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("Town hall");
        ListView results = search.findViewById(R.id.result_lv);
        TestServer.waitUntil(() -> results.getChildCount() == 1);

        // seed-conference.json: alice's "Town hall" is streamed live here, its stream deleted.
        View live = results.getChildAt(0).findViewById(R.id.meeting_live_text);
        assertEquals(View.VISIBLE, live.getVisibility());
        live.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cci_live_text).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), open.getComponent().getClassName());
    }
}
