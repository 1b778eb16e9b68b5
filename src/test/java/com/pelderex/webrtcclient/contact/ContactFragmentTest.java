/*
 * Shows the contacts fragment inside a bare FragmentActivity, with alice signed in. It checks that
 * selecting the company tab lists the directory. The second test detaches and reattaches the
 * fragment, which builds its view again. It then checks that the tab count is still six and that
 * the directory still loads. Last, it checks that removing the fragment leaves the host's fragment
 * manager empty.
 */
package com.pelderex.webrtcclient.contact;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelderex.webrtcclient.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the whole directory
public class ContactFragmentTest {

    /** Alice signed in, the fragment shown on a screen of its own. */
    private static ContactFragment shown(FragmentActivity host) {
        TestServer.signInAsAlice();
        ContactFragment contacts = new ContactFragment();
        // commitNow runs the transaction immediately, so the fragment's views exist when the
        // caller reads them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
        return contacts;
    }

    /** Selects the company tab and waits for the directory in it. */
    private static void companyTabListsTheDirectory(ContactFragment contacts) {
        // Tab index 1 is the company tab that this test expects to list the directory.
        contacts.mTablayout.getTabAt(1).select();
        View page = contacts.mViewPager;
        // The directory is only considered loaded once Erin Walsh appears in the pager's texts.
        TestServer.waitUntil(() -> TestServer.texts(page).contains("Erin Walsh"));
    }

    @Test
    public void itsCompanyTabListsTheCompanyDirectory() {
        companyTabListsTheDirectory(shown(Robolectric.buildActivity(FragmentActivity.class).setup().get()));
    }

    @Test
    public void itsViewMadeAgainKeepsSixTabsAndItsPagesGoWithIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactFragment contacts = shown(host);
        // Detaching and reattaching tears down the fragment's view and builds it again while the
        // fragment itself is kept.
        host.getSupportFragmentManager().beginTransaction().detach(contacts).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(contacts).commitNow();

        // The rebuilt view must have six tabs, neither doubled nor lost.
        assertEquals(6, contacts.mTablayout.getTabCount());
        companyTabListsTheDirectory(contacts);
        host.getSupportFragmentManager().beginTransaction().remove(contacts).commitNow();
        // The host's list must be empty after removal, so no page fragment stays behind with the
        // removed parent.
        assertEquals(0, host.getSupportFragmentManager().getFragments().size());
    }
}
