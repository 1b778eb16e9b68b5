package com.pelderex.webrtcclient.conference.view;

import java.util.ArrayList;

/**
 * Call record screen: the presenter reads the selected records and asks for refresh, a single
 * record, or closing.
 */
public interface CallRecordView {
    void showEmpty();
    void showLoading();
    void hideLoading();
    ArrayList getSelectedRecords();
    void refreshRecords();
    void finishPage();
    void showRecordAt(final int pos);
}
