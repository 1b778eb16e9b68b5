/*
 * Tests the documents tab in three ways. One test shares files from the owner's list with a
 * company contact. Another checks that the unread badge on the tab counts shares not yet opened. A
 * third checks the documents fragment's tab strip after its view is rebuilt. documentTab opens the
 * tab, runs the main looper, and finds the wanted page in the documents fragment's child manager.
 * The sharing test drives two users in one run, signing the first out through the home page and
 * the second in through the login screen, and builds each started activity from its recorded
 * intent.
 */
package com.pelderex.webrtcclient.document.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.pelderex.webrtcclient.myhomepage.MyHomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentTest {

    /** The documents page's tab of that class, the documents tab opened. */
    private static <T extends Fragment> T documentTab(IndexActivity index, Class<T> type) {
        index.findViewById(R.id.tab_document).performClick();
        // Runs the work the tab click posted, so the documents fragment and its child pages exist
        // before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return TestServer.fragment(TestServer.fragment(index.getSupportFragmentManager(), DocumentFragment.class)
                .getChildFragmentManager(), type);
    }

    /** The position of the document of that file name in the list, or -1. */
    private static int position(ListView list, String name) {
        // The same scan as for contacts, but it compares getFileName on each DocumentItem. It
        // returns -1 when nothing matches and the lowest index when names repeat.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DocumentItem) list.getAdapter().getItem(i)).getFileName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough to show the whole directory
    public void sharingTwoDocumentsWithBobPutsThemUnreadInBobsSharedWithMe() {
        IndexActivity index = TestServer.signInAsAlice().get();
        ListView mine = documentTab(index, MyDocumentFragment.class).getView().findViewById(R.id.document_list_view);
        // Waits for one file name only; the other file is assumed to be in the same loaded list.
        TestServer.waitUntil(() -> position(mine, "Design review notes.docx") >= 0);
        int agenda = position(mine, "Kickoff agenda.pdf");
        // Calls the long-click listener directly with a null view. The test relies on this press
        // starting a selection, so that the plain click that follows adds the second file to it
        // instead of opening it.
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, agenda, agenda);
        int notes = position(mine, "Design review notes.docx");
        mine.performItemClick(null, notes, notes);
        index.findViewById(R.id.share_text).performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        ChooseFromContactActivity chooser = Robolectric.buildActivity(ChooseFromContactActivity.class, open)
                .setup().get();
        // Picks the recipient in the chooser. The chooser finishing is what the test waits on
        // before switching users.
        TestServer.pickCompanyContact(chooser, "Bob Baker");
        TestServer.waitUntil(chooser::isFinishing);

        // Alice signs out (else the login screen signs her in again from the saved login), bob signs in.
        index.findViewById(R.id.tab_mine).performClick();
        TestServer.fragment(index.getSupportFragmentManager(), MyHomePageFragment.class).getView()
                .findViewById(R.id.logout_text).performClick();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("bob");
        ((EditText) login.findViewById(R.id.password_edit)).setText("bob123");
        login.findViewById(R.id.login_button).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still finds it.
        TestServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        IndexActivity bobs = Robolectric.buildActivity(IndexActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        TextView badge = bobs.findViewById(R.id.tab_document_badge);
        // seed-document.json: one share to bob (d102) is unread already.
        TestServer.waitUntil(() -> "3".contentEquals(badge.getText()));
        ListView shared = documentTab(bobs, MyShareFragment.class).getView().findViewById(R.id.document_list_view);
        TestServer.waitUntil(() -> position(shared, "Kickoff agenda.pdf") >= 0);
        // Only the first file is waited for; the second must then already be in the same list.
        assertTrue(position(shared, "Design review notes.docx") >= 0);
    }

    @Test
    public void openingAnUnreadSharedDocumentLowersTheBadge() {
        IndexActivity index = TestServer.signInAsAlice().get();
        TextView badge = index.findViewById(R.id.tab_document_badge);
        // seed-document.json: two shares to alice are unread (d201, d202), one is read.
        TestServer.waitUntil(() -> badge.isShown() && "2".contentEquals(badge.getText()));

        MyShareFragment shared = documentTab(index, MyShareFragment.class);
        ListView list = shared.getView().findViewById(R.id.document_list_view);
        // Waits for all three shares, so the scan below sees the full list.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        int unread = -1;
        // Unlike position, this loop keeps the last match, so when names repeat the highest index
        // wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Release checklist.pdf".equals(((DocumentItem) list.getAdapter().getItem(i)).getFileName())) {
                unread = i;
            }
        }
        assertTrue(unread >= 0);
        // Passes the adapter's own item id instead of reusing the index.
        list.performItemClick(null, unread, list.getAdapter().getItemId(unread));

        // Opening one unread share takes the count from 2 to 1, and the badge must stay visible
        // because one unread share remains.
        TestServer.waitUntil(() -> "1".contentEquals(badge.getText()));
        assertTrue(badge.isShown());
    }

    @Test
    public void theDocumentsPageMadeAgainShowsItsTwoTabsOnce() {
        IndexActivity index = TestServer.signInAsAlice().get();
        documentTab(index, MyDocumentFragment.class);
        DocumentFragment page = TestServer.fragment(index.getSupportFragmentManager(), DocumentFragment.class);
        // Detaching and attaching with commitNow rebuilds the same instance's view. If the rebuild
        // added a second set of tabs, their labels would show up twice.
        index.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        index.getSupportFragmentManager().beginTransaction().attach(page).commitNow();

        View tabs = page.getView().findViewById(R.id.tablayout);
        // The expected text is each label followed by a newline, so exactly two labels in this
        // order pass and any repeated tab fails.
        assertEquals(index.getString(R.string.str_my_document) + "\n" + index.getString(R.string.str_my_share_doc) + "\n",
                TestServer.texts(tabs));
    }
}
