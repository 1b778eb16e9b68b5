package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * What the call-history list asks of its presenter: loading, showing and deleting records, the
 * records receiver, row and menu clicks, and the keyboard watch.
 */
public interface ListEventListener {
    int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);

    void registerRecordsReceiver();

    void clearAllRecords();

    void loadRecords();

    void showAllCalls();

    void unregisterRecordsReceiver();

    void deleteRecord(int position);

    void onItemClick(AdapterView<?> parent, View view,
                     int position, long id);

    void watchKeyboard(View rootView);

    void onClick(View view);

}
