/*
 * Tests the call history page (P2pCallFragment) placed into the main screen over two saved call
 * records: an answered call at start time 1000 and a missed call at 2000. The setup saves the
 * records through CallRecordManager under the signed-in user's id, adds the fragment and waits for
 * the list to fill. The tests switch between the all and missed tabs, delete one call through a
 * row's slide menu, clear the rest in edit mode, and check both the page and what loadRecords
 * returns.
 */
package com.pelderex.webrtcclient.conference.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.p2pcall.CallParams;
import com.pelderex.webrtcclient.p2pcall.CallRecordManager;
import com.pelderex.webrtcclient.p2pcall.CallStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class P2pCallFragmentTest {
    /**
     * These fields are set afresh by showHistory before each test.
     */
    private IndexActivity index;
    private CallRecordManager records;
    private String alice;
    private View page;

    /**
     * Only name, status and start time are set on the record.
     */
    private static CallParams call(String name, CallStatus status, long startTime) {
        CallParams call = new CallParams();
        call.setName(name);
        call.setStatus(status);
        call.setStartTime(startTime);
        return call;
    }

    /** Alice signed in with an answered and a missed call on record; the history page shown. */
    @Before
    public void showHistory() {
        index = TestServer.signInAsAlice().get();
        // Records are saved and loaded under this id.
        alice = MyApplication.getInstance().getContactManager().getUserId();
        records = new CallRecordManager(index);
        records.saveRecord(alice, call("Bob Brown", CallStatus.Answered, 1000));
        // The later start time puts the missed call in the list's first row, which the delete
        // tests rely on.
        records.saveRecord(alice, call("Carol Chen", CallStatus.Missed, 2000));
        P2pCallFragment history = new P2pCallFragment();
        // commitNow adds the fragment at once, so its view exists on the next line.
        index.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();
        page = history.getView();
        TestServer.waitUntil(() -> TestServer.texts(page).contains("Bob Brown"));
    }

    /**
     * The idle lets the list refresh that the confirmation posts run before checks.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheUsersCallsAndTheMissedTabOnlyTheMissedOnes() {
        assertTrue(TestServer.texts(page).contains("Carol Chen"));

        page.findViewById(R.id.title_missed_text).performClick();
        // The missed tab has to drop the answered call, and the wait allows for an asynchronous
        // reload.
        TestServer.waitUntil(() -> !TestServer.texts(page).contains("Bob Brown"));
        assertTrue(TestServer.texts(page).contains("Carol Chen"));
    }

    @Test
    public void aSlideMenuDeleteRemovesOneCallAndClearAllTheRest() {
        // Row 0 is the missed call; its child 1 is the slide menu, and that menu's first child is
        // the Delete button.
        ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.history_list)).getChildAt(0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // the row's Delete button
        confirm();
        // Reads the stored records to check that the delete reached storage and not only the list.
        ArrayList<CallParams> left = records.loadRecords(alice);
        assertEquals(1, left.size());
        assertEquals("Bob Brown", left.get(0).getName());
        assertFalse(TestServer.texts(page).contains("Carol Chen"));

        // Edit mode shows the clear-all action tapped next.
        page.findViewById(R.id.edit_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.clear_all_text).performClick();
        confirm();
        assertTrue(records.loadRecords(alice).isEmpty());
        // With no records left, the page shows its empty-state view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodata_relative).getVisibility());
    }

    @Test
    public void deletedCallsStayGoneWhenTheTabsSwitch() {
        ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.history_list)).getChildAt(0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // deletes the missed call
        confirm();
        page.findViewById(R.id.title_missed_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After switching to the missed tab, the deleted call must not reappear.
        assertFalse(TestServer.texts(page).contains("Carol Chen"));

        page.findViewById(R.id.edit_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.clear_all_text).performClick();
        confirm();
        page.findViewById(R.id.title_all_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After clear-all, switching back to the all tab must not bring the answered call back.
        assertFalse(TestServer.texts(page).contains("Bob Brown"));
    }
}
