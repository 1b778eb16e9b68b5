/*
 * Tests the contact chooser opened from a new meeting's attendee picker. The helpers are shared
 * with the group tests. One signs alice in, opens the new meeting form from the more menu and
 * builds the chooser from the intent the form starts. Another taps a list row by contact name. A
 * third reads back the names in the chooser's result intent, and a fourth finds a clickable
 * department row in the company tree. The tests cover recent contacts, a pick returning its
 * address, a double tap cancelling a choice, and select all across two departments.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the whole directory
public class ChooseFromContactActivityTest {

    /** Alice signed in, the chooser opened from a new meeting's attendees. */
    static ChooseFromContactActivity fromANewMeeting() {
        IndexActivity index = TestServer.signInAsAlice().get();
        NewMeetingActivity form = Robolectric.buildActivity(NewMeetingActivity.class,
                TestServer.moreItem(index, R.id.common_meeting_relative)).setup().get();
        // Tapping the attendee area is what makes the form start the chooser, which is caught
        // below.
        form.findViewById(R.id.add_attenders_viewgroup).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseFromContactActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseFromContactActivity.class, open).setup().get();
    }

    /** Taps the contact of that name in the list, once it is there. */
    static void tap(ListView list, String name) {
        // Rows load asynchronously, so the list is only scanned once the name appears in it.
        TestServer.waitUntil(() -> TestServer.texts(list).contains(name));
        // Every row with that name is clicked, so two contacts sharing a name would both toggle.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling the main looper runs work posted by the click, such as count updates, before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the contacts the chooser handed back. */
    @SuppressWarnings("unchecked")
    private static String chosen(ChooseFromContactActivity chooser) {
        StringBuilder names = new StringBuilder();
        // The result list is stored as a serializable extra under Constants.EXTRA_RESULT_LIST, so
        // it is cast back to ArrayList of Contact.
        for (Contact contact : (ArrayList<Contact>) shadowOf(chooser).getResultIntent()
                .getSerializableExtra(Constants.EXTRA_RESULT_LIST)) {
            names.append(contact.getName()).append('\n');
        }
        return names.toString();
    }

    /** The row of the tree's department of that name. */
    private static View department(ChooseFromContactActivity chooser, String name) {
        ViewGroup tree = chooser.findViewById(R.id.company_containerview);
        // The trailing newline requires the name to end a line of text, so a longer name that
        // merely begins with it does not end the wait.
        TestServer.waitUntil(() -> TestServer.texts(tree).contains(name + "\n"));
        ArrayList<View> found = new ArrayList<>();
        tree.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The text view found is usually a child of the row, so the walk climbs parents to the
        // first view with a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fromANewMeetingItShowsRecentContactsAndReturnsAListPickWithItsAddress() {
        ChooseFromContactActivity chooser = fromANewMeeting();

        // seed-contact.json: alice's recent contacts are Carol, Erin and Kim.
        ListView recent = chooser.findViewById(R.id.last_contact_listview);
        TestServer.waitUntil(() -> TestServer.texts(recent).contains("Kim Rivera"));
        assertTrue(TestServer.texts(recent).contains("Carol Chen"));

        TestServer.pickCompanyContact(chooser, "Bob Baker");

        assertTrue(chooser.isFinishing());
        ArrayList<Contact> chosen = (ArrayList<Contact>) shadowOf(chooser).getResultIntent()
                .getSerializableExtra(Constants.EXTRA_RESULT_LIST);
        // The last entry is taken because picks made earlier may come before Bob's in the list.
        Contact picked = chosen.get(chosen.size() - 1);
        assertEquals("Bob Baker", picked.getName());
        // The contact's address travels in its groups field.
        assertEquals("bob@127.0.0.1", picked.getGroups());
    }

    @Test
    public void aRecentContactTappedTwiceIsNoLongerChosen() {
        ChooseFromContactActivity chooser = fromANewMeeting();
        TextView count = chooser.findViewById(R.id.selected_person_num_text);
        // The count text is read before the taps; a double tap must leave it exactly as it was.
        String before = count.getText().toString();
        ListView recent = chooser.findViewById(R.id.last_contact_listview);
        tap(recent, "Carol Chen");
        tap(recent, "Carol Chen");

        assertEquals(before, count.getText().toString());
        chooser.findViewById(R.id.ok_text).performClick();
        assertFalse(chosen(chooser).contains("Carol Chen"));
    }

    @Test
    public void selectAllInASecondDepartmentChoosesItsMembers() {
        ChooseFromContactActivity chooser = fromANewMeeting();
        chooser.findViewById(R.id.company_view).performClick();
        // The company view and the switch are tapped in that order, before the tree's departments
        // are looked up.
        chooser.findViewById(R.id.switch_image).performClick();
        // seed-contact.json: Sales holds Bob and Frank, Management holds Grace.
        for (String name : new String[]{"Sales", "Management"}) {
            View row = department(chooser, name);
            row.performClick();
            // An expanded department lists its members under the row, so its parent holds more
            // than two lines of text once they have loaded.
            TestServer.waitUntil(() -> TestServer.texts((View) row.getParent()).split("\n").length > 2);
            row.findViewById(R.id.select_all_image).performClick();
            // The looper is idled so the selection from one department has settled before the next
            // department is opened.
            shadowOf(Looper.getMainLooper()).idle();
        }

        chooser.findViewById(R.id.ok_text).performClick();
        String chosen = chosen(chooser);
        assertTrue(chosen, chosen.contains("Bob Baker") && chosen.contains("Frank Osei") && chosen.contains("Grace Lin"));
    }
}
