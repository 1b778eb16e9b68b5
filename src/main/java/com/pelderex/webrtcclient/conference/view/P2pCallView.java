/*
 * Call history contract used by P2pCallFragment: the presenter sets records, edit mode and the all
 * or missed tab, asks for clear or delete confirmation, and closes slid rows.
 */
package com.pelderex.webrtcclient.conference.view;

import java.util.ArrayList;

import com.pelderex.webrtcclient.p2pcall.CallParams;

public interface P2pCallView {
    void setCallRecords(final ArrayList<CallParams> callRecords);
    void setEditMode(final boolean editMode);
    void showEmptyHint();
    void setSelectAll(final boolean isSelected);
    void showAllTab();
    void refreshList();
    void showMissedTab();
    void confirmClearAll();
    void showClearAllPopup();
    void confirmDelete(final int position);
    void hideSlidedItem();
}
