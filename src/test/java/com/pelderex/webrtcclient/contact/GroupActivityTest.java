/*
 * Checks the group screens reached from the contact chooser. It reuses the chooser test helpers,
 * with Carol Chen chosen from the recent contacts before the group screen opens. One test removes
 * the last member from the chosen bar and checks that the count text drops by one. The other opens
 * the Project Apollo group and taps its two members who have no account address, the second one
 * twice. It then checks that only the member tapped once is returned.
 */
package com.pelderex.webrtcclient.contact;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactGroup;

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
@Config(qualifiers = "h2000dp")
public class GroupActivityTest {

    /** The groups screen opened from the chooser of a new meeting's attendees, Carol chosen. */
    private static GroupActivity groups() {
        ChooseFromContactActivity chooser = ChooseFromContactActivityTest.fromANewMeeting();
        // Choosing Carol first means the group screen opens with at least one member in its chosen
        // bar.
        ChooseFromContactActivityTest.tap(chooser.findViewById(R.id.last_contact_listview), "Carol Chen");
        chooser.findViewById(R.id.my_group_relative).performClick();
        // The group screen is built from the intent the chooser started, which carries the current
        // choice.
        return Robolectric.buildActivity(GroupActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aMemberRemovedFromTheChosenBarIsNoLongerCounted() {
        GroupActivity groups = groups();
        RecyclerView bar = groups.findViewById(R.id.seleced_member_recycler);
        // chosen is the bar's size before removal; for example, 1 before the tap must show as 0
        // after it.
        int chosen = bar.getAdapter().getItemCount();
        // The last child is tapped, which must remove that member from the chosen bar.
        bar.getChildAt(chosen - 1).performClick();

        TextView count = groups.findViewById(R.id.selected_person_num_text);
        assertEquals(groups.getString(R.string.str_selected_num, "" + (chosen - 1)), count.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void untickingAGroupMemberWithoutAnAddressKeepsTheOtherOneChosen() {
        GroupActivity groups = groups();
        ListView list = groups.findViewById(R.id.groups_list);
        TestServer.waitUntil(() -> TestServer.texts(list).contains("Project Apollo"));
        // Group rows load asynchronously, so the scan only runs after the wait and opens every
        // group named Project Apollo.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Project Apollo".equals(((ContactGroup) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        // seed-contact.json: Henry (a personal contact) and Lena (a guest) have no account address.
        ListView members = group.findViewById(R.id.groupmember_sdlv);
        // Henry is ticked once and Lena twice, so Lena ends unticked; the test checks that
        // unticking her does not also drop Henry.
        ChooseFromContactActivityTest.tap(members, "Henry Park");
        ChooseFromContactActivityTest.tap(members, "Lena Fischer");
        ChooseFromContactActivityTest.tap(members, "Lena Fischer");
        group.findViewById(R.id.ok_text).performClick();

        StringBuilder names = new StringBuilder();
        for (Contact contact : (ArrayList<Contact>) shadowOf(group).getResultIntent()
                .getSerializableExtra(Constants.EXTRA_RESULT_LIST)) {
            names.append(contact.getName()).append('\n');
        }
        // The names in the result are joined with newlines, and Henry must be among them while
        // Lena must not.
        assertTrue(names.toString(), names.toString().contains("Henry Park") && !names.toString().contains("Lena Fischer"));
    }
}
