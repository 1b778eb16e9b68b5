package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMeetingActivityTest {

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aCommonMeetingFilledInAndOrderedIsListedOnTheMeetingsTab() {
        ActivityController<IndexActivity> controller = TestServer.signInAsAlice();
        IndexActivity index = controller.get();
        Intent open = TestServer.moreItem(index, R.id.common_meeting_relative);
        assertEquals(NewMeetingActivity.class.getName(), open.getComponent().getClassName());

        controller.pause().stop();
        NewMeetingActivity form = Robolectric.buildActivity(NewMeetingActivity.class, open).setup().get();
        form.meetingTitle_edit.setText("Quarterly planning");
        PopupWindow before = popup();
        form.findViewById(R.id.meeting_type_relative).performClick();
        TestServer.waitUntil(() -> popup() != before && popup().isShowing());
        ViewGroup types = popup().getContentView().findViewById(R.id.vg_meeting_type);
        types.getChildAt(0).performClick();
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        TestServer.waitUntil(form::isFinishing);
        controller.restart().resume();

        View screen = index.getWindow().getDecorView();
        TestServer.waitUntil(() -> TestServer.texts(screen).contains("Quarterly planning"));
        assertTrue(TestServer.texts(screen).contains("Weekly sync"));
    }
}
