/*
 * Exercises the contacts tab of the signed-in home screen under Robolectric, driving its list
 * pages and the activities they start. Each test reaches the tab through contactsTab and then
 * finds a child page through page. Started activities are not launched by Robolectric on their
 * own. Each test therefore takes the recorded intent with getNextStartedActivity and builds the
 * activity from it by hand. The lists fill after the pages appear, so every lookup by name goes
 * through position inside waitUntil before anything is clicked.
 */
package com.pelderex.webrtcclient.contact.view;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.conference.view.CallActivity;
import com.pelderex.webrtcclient.contact.AddPersonalContactActivity;
import com.pelderex.webrtcclient.contact.ContactDetailActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTabsTest {

    /** Alice signed in, on the contacts tab. */
    private static IndexActivity contactsTab() {
        IndexActivity index = TestServer.signInAsAlice().get();
        index.findViewById(R.id.tab_contact).performClick();
        // Runs whatever the tab click posted to the main looper, so the contacts fragment and its
        // pages exist by the time the caller looks them up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return index;
    }

    /** The contacts tab's page of that class. */
    static <T extends Fragment> T page(IndexActivity index, Class<T> type) {
        // The lookup has two levels because the pages are children of the contacts fragment: it
        // finds that fragment in the activity's manager, then the wanted page in its child
        // manager, so the activity's manager alone would not find them.
        return TestServer.fragment(TestServer.fragment(index.getSupportFragmentManager(), NewContactFragment.class)
                .getChildFragmentManager(), type);
    }

    /** Opens the detail of the contact of that name in the list. */
    private static ContactDetailActivity detail(IndexActivity index, ListView list, String name) {
        // Waiting first means position no longer returns -1 when it is passed to performItemClick
        // as both the position and the id.
        TestServer.waitUntil(() -> position(list, name) >= 0);
        list.performItemClick(null, position(list, name), position(list, name));
        // getNextStartedActivity consumes the recorded intent, so two detail calls in a row each
        // get their own intent, provided each click starts one.
        return Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(index).getNextStartedActivity())
                .setup().get();
    }

    /** The position of the contact of that name in the list, or -1. */
    private static int position(ListView list, String name) {
        // Scans the adapter linearly, comparing each item's getName and casting every item to
        // Contact. With an empty adapter the loop never runs and -1 comes back. With duplicate
        // names the lowest index wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aCallToAContactAppearsUnderCalls() {
        IndexActivity index = contactsTab();
        ListView recent = page(index, LastContactFragment.class).getView().findViewById(R.id.contact_list);
        TestServer.waitUntil(() -> position(recent, "Carol Chen") >= 0);
        // Grants the camera and microphone permissions a video call uses before the call icon is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        int carol = position(recent, "Carol Chen");
        // getView builds a fresh row view for that position, and the click goes to that row's
        // video-call icon rather than to the list item itself.
        recent.getAdapter().getView(carol, null, recent).findViewById(R.id.video_call_image).performClick();
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class,
                shadowOf(index).getNextStartedActivity()).setup();
        call.get().findViewById(R.id.call_hangup_text).performClick();
        // Takes the call activity through pause, stop and destroy, so its teardown has run before
        // the call history is checked.
        call.pause().stop().destroy();

        NewContactFragment contacts = TestServer.fragment(index.getSupportFragmentManager(), NewContactFragment.class);
        // Switches to the history list; idling the looper lets that switch run before its texts
        // are read.
        contacts.call_history.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestServer.texts(contacts.history_list).contains("Carol Chen"));
    }

    @Test
    public void aContactAddedAppearsInItsTab() {
        IndexActivity index = contactsTab();
        ListView outside = page(index, PersonalContactFragment.class).getView().findViewById(R.id.contact_list);
        TestServer.waitUntil(() -> position(outside, "Henry Park") >= 0);
        // The add button opens a popup, and the test reaches into the latest popup's content view
        // to press the new-contact entry.
        TestServer.fragment(index.getSupportFragmentManager(), NewContactFragment.class).add_img.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.newcontact_relative).performClick();
        AddPersonalContactActivity form = Robolectric.buildActivity(AddPersonalContactActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.name_edit)).setText("Nora Quinn");
        ((EditText) form.findViewById(R.id.email_edit)).setText("nora@partner.example");
        form.findViewById(R.id.ok_text).performClick();
        // The form finishing is what the test waits on before polling the outside list for the new
        // name.
        TestServer.waitUntil(form::isFinishing);

        TestServer.waitUntil(() -> position(outside, "Nora Quinn") >= 0);
    }

    @Test
    public void removingAFavouriteFromItsDetailRemovesIt() {
        IndexActivity index = contactsTab();
        // Reads the page's list field directly instead of searching its view for the list id.
        ListView favorites = page(index, FavoriteContactFragment.class).mContactListView;
        // seed-contact.json: alice's favourites are Bob and Erin.
        TestServer.waitUntil(() -> position(favorites, "Bob Baker") >= 0);
        int bob = position(favorites, "Bob Baker");
        // The index serves as both position and id; the detail screen is then built from the
        // intent this click recorded.
        favorites.performItemClick(null, bob, bob);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        TextView favorite = detail.findViewById(R.id.favorite_text);
        // Before the click, the toggle must read as the remove-favourite label, which shows the
        // detail treats this contact as a favourite already.
        assertEquals(detail.getString(R.string.str_remove_favorite), favorite.getText().toString());
        favorite.performClick();

        // Only that contact may leave the list: the other favourite still being present shows the
        // list was not simply emptied.
        TestServer.waitUntil(() -> position(favorites, "Bob Baker") < 0);
        assertTrue(position(favorites, "Erin Walsh") >= 0);
    }

    @Test
    public void withTheServerDownAddingAFavouriteOrDeletingAContactSaysSo() throws IOException {
        IndexActivity index = contactsTab();
        // Both detail screens are opened while the server is still reachable; the saved server
        // address is redirected only after that.
        ContactDetailActivity carol = detail(index,
                page(index, LastContactFragment.class).getView().findViewById(R.id.contact_list), "Carol Chen");
        ContactDetailActivity henry = detail(index,
                page(index, PersonalContactFragment.class).getView().findViewById(R.id.contact_list), "Henry Park");
        int port;
        // Binding to port 0 takes a free port, and closing the socket when the try block ends
        // leaves nothing of this test listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Points the saved server setting at that dead port. commit writes synchronously, so the
        // new value is in place before the clicks below.
        RuntimeEnvironment.getApplication().getSharedPreferences(MyApplication.PREF_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(MyApplication.PREF_SERVER, "http://127.0.0.1:" + port).commit();

        // Counting relative to this baseline ignores toasts from earlier steps, so each failed
        // request must add exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        carol.findViewById(R.id.favorite_text).performClick();
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        henry.findViewById(R.id.delete_contact_text).performClick();
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        // The failed delete must leave the detail screen open.
        assertFalse(henry.isFinishing());
    }
}
