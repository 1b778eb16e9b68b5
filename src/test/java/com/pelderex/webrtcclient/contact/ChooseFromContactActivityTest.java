package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.widget.ListView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the whole directory
public class ChooseFromContactActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void fromANewMeetingItShowsRecentContactsAndReturnsAListPickWithItsAddress() {
        IndexActivity index = TestServer.signInAsAlice().get();
        NewMeetingActivity form = Robolectric.buildActivity(NewMeetingActivity.class,
                TestServer.moreItem(index, R.id.common_meeting_relative)).setup().get();
        form.findViewById(R.id.add_attenders_viewgroup).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseFromContactActivity.class.getName(), open.getComponent().getClassName());
        ChooseFromContactActivity chooser = Robolectric.buildActivity(ChooseFromContactActivity.class, open)
                .setup().get();

        // seed-contact.json: alice's recent contacts are Carol, Erin and Kim.
        ListView recent = chooser.findViewById(R.id.last_contact_listview);
        TestServer.waitUntil(() -> TestServer.texts(recent).contains("Kim Rivera"));
        assertTrue(TestServer.texts(recent).contains("Carol Chen"));

        TestServer.pickCompanyContact(chooser, "Bob Baker");

        assertTrue(chooser.isFinishing());
        ArrayList<Contact> chosen = (ArrayList<Contact>) shadowOf(chooser).getResultIntent()
                .getSerializableExtra(Constants.EXTRA_RESULT_LIST);
        Contact picked = chosen.get(chosen.size() - 1);
        assertEquals("Bob Baker", picked.getName());
        assertEquals("bob@127.0.0.1", picked.getGroups());
    }
}
