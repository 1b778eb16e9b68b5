/*
 * Checks the contacts fragment's tabs and pager. One test checks that the company tab lists the
 * directory. The other detaches and reattaches the fragment, which rebuilds its view, and checks
 * that six tabs remain and a page still shows content.
 */
package com.pelderex.webrtcclient.contact.view;

import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the whole directory
public class NewContactFragmentTest {

    @Test
    public void theCompanyTabListsTheCompanyDirectory() {
        IndexActivity index = TestServer.signInAsAlice().get();
        index.findViewById(R.id.tab_contact).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Selects tab index 1, which is where the test expects the company page, before that page
        // is looked up.
        TestServer.fragment(index.getSupportFragmentManager(), NewContactFragment.class).contact_tablayour.getTabAt(1).select();
        View page = ContactTabsTest.page(index, CompanyContactFragment.class).getView();
        // Waits for one name, then reads the texts once and checks the other names against that
        // same snapshot, which also serves as the assertion message.
        TestServer.waitUntil(() -> TestServer.texts(page).contains("Erin Walsh"));

        String shown = TestServer.texts(page);
        assertTrue(shown, shown.contains("Frank Osei"));
        assertTrue(shown, shown.contains("Grace Lin"));
    }

    @Test
    public void itsViewMadeAgainKeepsSixTabsAndShowsThePages() {
        IndexActivity index = TestServer.signInAsAlice().get();
        NewContactFragment contacts = TestServer.fragment(index.getSupportFragmentManager(), NewContactFragment.class);
        // commitNow runs each transaction at once; detaching and then attaching destroys and
        // recreates the fragment's view while keeping the same instance, and that rebuilt view is
        // what the tab count checks.
        index.getSupportFragmentManager().beginTransaction().detach(contacts).commitNow();
        index.getSupportFragmentManager().beginTransaction().attach(contacts).commitNow();
        index.findViewById(R.id.tab_contact).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(6, contacts.contact_tablayour.getTabCount());
        contacts.contact_tablayour.getTabAt(1).select();
        View pager = contacts.contact_viewpager;
        TestServer.waitUntil(() -> TestServer.texts(pager).contains("Erin Walsh"));
    }
}
