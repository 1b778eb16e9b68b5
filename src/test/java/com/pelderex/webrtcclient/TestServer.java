/*
 * Shared helpers for the Robolectric tests. start gives each test a newly started StubServer and
 * writes its address into the app's settings. The other helpers drive common screens by clicking
 * their views: sign-in, the meetings tab's more menu, the contact chooser and a meeting's join
 * screen. Server replies reach the app through its request queue on the main looper, so every wait
 * goes through waitUntil, which idles that looper and polls its condition. Helpers that sign in
 * call start themselves, so each such test begins with fresh server data.
 */
package com.pelderex.webrtcclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelderex.webrtcclient.conference.ConferenceDetailActivity;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.view.ConferenceFragment;
import com.pelderex.webrtcclient.conference.view.NewMeetingLoginActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UserLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server for the tests (one, fresh data each time) and points the app's server setting at it.
 */
public final class TestServer {

    /**
     * The single server all tests share; each start stops it and replaces it.
     */
    private static StubServer server;
    /** The request queue of the test before, whose replies must not reach this one. */
    private static RequestQueue previousQueue;

    private TestServer() {
    }

    /**
     * The order matters: the previous test's requests are cancelled, then the old server is
     * stopped, then a new one is started, then its address is stored.
     */
    public static StubServer start() {
        if (previousQueue != null) {
            // The filter accepts every request, so none of the earlier test's callbacks can fire
            // during this one.
            previousQueue.cancelAll(request -> true);
        }
        // Remembered now so that the next call to start can cancel what this test queued.
        previousQueue = ((MyApplication) RuntimeEnvironment.getApplication()).getRequestQueue();
        try {
            if (server != null) {
                server.stop();
            }
            server = StubServer.start(0);
        } catch (IOException e) {
            // Wrapping the IOException as an unchecked exception makes the calling test fail at
            // once.
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so any activity built after this reads the new address.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(MyApplication.PREF_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(MyApplication.PREF_SERVER, server.address()).commit();
        return server;
    }

    /** Signs alice in through the login screen and opens the main screen it starts. */
    public static ActivityController<IndexActivity> signInAsAlice() {
        // Signing in always starts over with a fresh server.
        start();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("alice");
        ((EditText) login.findViewById(R.id.password_edit)).setText("alice123");
        login.findViewById(R.id.login_button).performClick();
        // The peek leaves the intent in place, so getNextStartedActivity below can take it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The controller is returned rather than the activity, so callers can still drive the main
        // screen's lifecycle.
        return Robolectric.buildActivity(IndexActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** The fragment of that class among the manager's fragments. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // getFragments lists only this manager's own fragments, not those in child managers; the
        // first fragment of the type wins.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Taps the meetings tab's "more" button, then that item of its menu: the screen the item starts. */
    public static Intent moreItem(IndexActivity index, int itemId) {
        // The click opens a popup window, which the next statement reads as the application's
        // latest one.
        fragment(index.getSupportFragmentManager(), ConferenceFragment.class).getView()
                .findViewById(R.id.more_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(itemId).performClick();
        // Consumes the intent the item started.
        return shadowOf(index).getNextStartedActivity();
    }

    /** Picks the company contact of that name in the contact chooser's list and confirms with OK. */
    public static void pickCompanyContact(Activity chooser, String name) {
        chooser.findViewById(R.id.company_view).performClick();
        ListView list = chooser.findViewById(R.id.contact_company_list);
        // The company list fills from a server reply, so the wait must come before the rows are
        // searched.
        waitUntil(() -> texts(list).contains(name));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) {
                // There is no break, so every row with that name is clicked; two rows with the
                // same name would both be clicked.
                list.performItemClick(null, i, i);
            }
        }
        // Lets the work posted by the clicks run before OK is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.ok_text).performClick();
    }

    /** All texts shown under the view, a line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown also requires every ancestor to be visible, so texts inside a hidden group are
        // left out; a shown TextView reading Hi adds "Hi\n".
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds (replies from the server arrive on it), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling delivers replies already posted; the 20 ms sleep gives network threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the join screen of the listed meeting of that title through its detail screen. */
    public static NewMeetingLoginActivity openJoin(IndexActivity index, String title) {
        View screen = index.getWindow().getDecorView();
        // Waits until the list has loaded from the server before searching it.
        waitUntil(() -> texts(screen).contains(title));
        ListView list = screen.findViewById(R.id.meeting_listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((Conference) list.getItemAtPosition(i)).getTitle())) {
                // Every row whose title matches is clicked, and the items are cast to Conference.
                list.performItemClick(null, i, i);
            }
        }
        // The detail screen is built from the intent that the row click started.
        ConferenceDetailActivity detail = Robolectric.buildActivity(ConferenceDetailActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.detail_join_button).performClick();
        return Robolectric.buildActivity(NewMeetingLoginActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
    }
}
