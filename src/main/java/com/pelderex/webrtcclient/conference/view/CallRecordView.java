package com.pelderex.webrtcclient.conference.view;

import java.util.ArrayList;

/**
 * Personal meeting room settings screen: the presenter reads and edits its list of duration
 * options, reports a changed PIN, opens the room, and clears, hides the keyboard and closes.
 */
public interface CallRecordView {
    void onPinChanged();
    void clearInputs();
    void hideKeyboard();
    ArrayList<String> getDurationOptions();
    void openPersonalVmrRoom();
    void close();
    void selectDuration(final int minutes);
}
