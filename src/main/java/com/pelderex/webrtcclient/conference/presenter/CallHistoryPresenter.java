/*
 * Keeps the call-history screen's lists in step with stored call records and with P2pCallView.
 * loadRecords reads every record for the current user into allCalls, copies the Missed ones into
 * missedCalls, and fills displayedCalls from the tab that showingMissed points to. The tab,
 * delete, clear and select handlers then change displayedCalls and push it to the view. A local
 * broadcast receiver triggers reloads and delayed view refreshes, so each registerRecordsReceiver
 * call should be matched by unregisterRecordsReceiver. editMode and selectedPosition carry UI
 * state from one click to the next.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.view.P2pCallView;
import com.pelderex.webrtcclient.p2pcall.CallParams;
import com.pelderex.webrtcclient.p2pcall.CallRecordManager;
import com.pelderex.webrtcclient.p2pcall.CallRecordUtils;
import com.pelderex.webrtcclient.p2pcall.CallStatus;

import java.util.ArrayList;

public class CallHistoryPresenter implements ListEventListener {
    private P2pCallView view;
    private CallRecordManager callRecordManager;
    /**
     * missedCalls and allCalls are the sources each tab copies from; displayedCalls is the list
     * handed to the view, so row positions from the list index into it.
     */
    private ArrayList<CallParams> missedCalls = new ArrayList<CallParams>();
    private ArrayList<CallParams> displayedCalls = new ArrayList<CallParams>();
    private ArrayList<CallParams> allCalls = new ArrayList<CallParams>();
    private MyApplication application;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Chooses which source loadRecords copies into displayedCalls; only showAllCalls and
     * showMissedCalls change it.
     */
    private boolean showingMissed = false;
    private boolean editMode = false;
    /**
     * Index of the last clicked row, used to clear its selection on the next click; it starts at 0
     * even before any row is selected.
     */
    private int selectedPosition = 0;

    public CallHistoryPresenter(P2pCallView view) {
        this.view = view;
        this.application = MyApplication.getInstance();
        callRecordManager = new CallRecordManager(application.getApplicationContext());
    }

    @Override
    public int onMenuItemClick(View pressedView, int itemPosition, int buttonPosition, int direction) {
        // Only a press on the first menu button of a valid item asks to delete it; every press
        // then resets all slides.
        if (itemPosition != -1 && buttonPosition == 0) {
            view.confirmDelete(itemPosition);
        }

        view.hideSlidedItem();

        Logger.tag("closeSlidedItem").log("closeSlidedItem1");
        // Returns 0 whatever was pressed.
        return 0;
    }

    @Override
    public void registerRecordsReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(application.getApplicationContext());
        // For ACTION_REFRESH_RECORDS the records are reloaded first. For either action, the shown
        // list is pushed to the view one second later, because loadRecords never updates the view
        // itself.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction().equals(Constants.ACTION_REFRESH_RECORDS)) {
                        loadRecords();
                    }

                    // A Handler built without a looper argument binds to the current thread's
                    // looper, and LocalBroadcastManager calls onReceive on the main thread, so the
                    // view update runs on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setCallRecords(displayedCalls);
                        }
                    }, 1000);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_REFRESH_RECORDS);
        filter.addAction(Constants.ACTION_RECORDS_UPDATED);
        // Each call builds and registers a new receiver and overwrites the field, so
        // unregisterRecordsReceiver unregisters only the latest one.
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void deleteRecord(int position) {
        // position must be inside displayedCalls. The record leaves storage, the shown list and
        // the lists the tabs copy from.
        CallParams record = displayedCalls.get(position);
        if (record != null) {
            CallRecordUtils.deleteRecord(application.getApplicationContext(), record);
            displayedCalls.remove(position);
            // These two removals match the record object by equals, not by position, because its
            // index in allCalls or missedCalls can differ from its index in displayedCalls.
            allCalls.remove(record);
            missedCalls.remove(record);
            view.setCallRecords(displayedCalls);
        }
    }

    @Override
    public void watchKeyboard(final View rootView) {
        // Adds a listener that runs on every global layout pass of rootView, and each call to
        // watchKeyboard adds one more.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // A large gap between root height and visible frame means the soft keyboard is shown
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (heightDifference > Constants.MIN_KEYBOARD_HEIGHT) {
                    view.refreshList();
                } else {
                    view.showEmptyHint();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
        // The size check guards the old index, because deletes and clears can shrink
        // displayedCalls below it. Example: selectedPosition 2 and a click on row 5 clears row 2
        // and then toggles row 5; a second click on row 5 skips this step and toggles it back off.
        if (selectedPosition != position && selectedPosition < displayedCalls.size()) {
            displayedCalls.get(selectedPosition).setSelected(false);
        }

        if (displayedCalls.get(position).isSelected()) {
            displayedCalls.get(position).setSelected(false);
        } else {
            displayedCalls.get(position).setSelected(true);
        }
        selectedPosition = position;
        view.setCallRecords(displayedCalls);
    }

    @Override
    public void unregisterRecordsReceiver() {
        // broadcastManager is set only by registerRecordsReceiver, so calling this first does
        // nothing.
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View pressedView) {
        switch (pressedView.getId()) {
            case R.id.edit_text:
                toggleEditMode();
                break;
            case R.id.clear_all_text:
                // This button only opens and confirms the popup; records are removed when the
                // popup's own button, popup_clear_all_text, is pressed.
                view.showClearAllPopup();
                view.confirmClearAll();
                break;
            case R.id.popup_clear_all_text:
                clearAllRecords();
                break;
            case R.id.title_all_text:
            case R.id.all_history_text:
                showAllCalls();
                break;
            case R.id.title_missed_text:
            case R.id.missed_history_text:
                showMissedCalls();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadRecords() {
        // displayedCalls and missedCalls are refilled in place and keep the same list objects,
        // while allCalls is replaced below by the list the manager returns.
        displayedCalls.clear();
        allCalls.clear();
        missedCalls.clear();

        allCalls = callRecordManager.loadRecords(MyApplication.getInstance().getContactManager().getUserId());

        for (CallParams item : allCalls) {
            // The constant is on the left of equals, so a record with a null status is simply left
            // out of missedCalls.
            if (CallStatus.Missed.equals(item.getStatus())) {
                missedCalls.add(item);
            }
        }
        // Refills from the tab that showAllCalls or showMissedCalls chose last.
        if (showingMissed) {
            displayedCalls.addAll(missedCalls);
        } else {
            displayedCalls.addAll(allCalls);
        }
    }

    @Override
    public void showAllCalls() {
        view.showAllTab();

        showingMissed = false;
        displayedCalls.clear();
        // Copies the items instead of sharing the list, so later removals from displayedCalls do
        // not touch allCalls.
        displayedCalls.addAll(allCalls);
        view.setCallRecords(displayedCalls);
    }

    @Override
    public void clearAllRecords() {
        CallRecordUtils.clearAll(application.getApplicationContext());
        // The shown list and the lists the tabs copy from are emptied.
        displayedCalls.clear();
        allCalls.clear();
        missedCalls.clear();
        view.setCallRecords(displayedCalls);

        // Flips editMode after clearing; if editMode was on, this turns it off.
        toggleEditMode();
    }

    public void showMissedCalls() {
        view.showMissedTab();

        showingMissed = true;
        displayedCalls.clear();
        displayedCalls.addAll(missedCalls);
        view.setCallRecords(displayedCalls);
    }

    public void toggleEditMode() {
        editMode = !editMode;
        view.setEditMode(editMode);
        // setSelectAll receives the same flag as setEditMode, so turning edit mode on or off turns
        // select-all on or off with it.
        view.setSelectAll(editMode);
        view.setCallRecords(displayedCalls);
    }
}
