/*
 * Declares every call ContactPresenterImpl can make on a contact screen, each with a no-op
 * default. An implementing fragment overrides only the calls its screen handles, and the presenter
 * can call any of them without checking which screen it holds. The first group serves the
 * directory list: setup, selection, paging, refresh and loading indicators. The second serves the
 * tabbed contacts page with its call history, edit mode, dialogs and navigation. Nothing here
 * keeps state; all state sits in the implementations.
 */
package com.pelderex.webrtcclient.contact.view;

import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.p2pcall.CallParams;

import java.util.ArrayList;

/**
 * What ContactPresenterImpl drives. Two screens use it: the company directory tab
 * (CompanyContactFragment: list paging, selection) and the contacts page (NewContactFragment:
 * tabs and call history). Each screen implements its own part; the rest does nothing.
 */
public interface ContactView {

    // company directory

    default void initView() {
    }

    default void initData() {
    }

    default void setSelection(int position) {
    }

    default void openDetail(Contact contact) {
    }

    default void postSelectEvent(Contact contact, AppEvent.AppEventType type) {
    }

    default void onSearch(String letter) {
    }

    default void updateSelection(String city, boolean isChecked) {
    }

    default void onSelectionChanged(ArrayList<Contact> checkedContacts) {
    }

    /**
     * The default does nothing, so a finished refresh sent to a screen without a refresh control
     * is silently dropped.
     */
    default void finishRefresh(boolean success) {
    }

    default void refreshFirstPage() {
    }

    /**
     * A screen that overrides neither page getter reports page 0 for both.
     */
    default int getDescPage() {
        return 0;
    }

    default int getAscPage() {
        return 0;
    }

    default void showLoading() {
    }

    default void hideLoading() {
    }

    default void notifyListChanged() {
    }

    default void onSingleSelected() {
    }

    // contacts page with call history

    default void showContactTab() {
    }

    default void showCallHistoryTab() {
    }

    default void showAllHistoryTab() {
    }

    default void showMissHistoryTab() {
    }

    default void setEditMode(boolean showEdit) {
    }

    default void setAllChecked(boolean allChecked) {
    }

    default void showHistoryList(ArrayList<CallParams> historyItems, boolean showMiss) {
    }

    default void reopenSlidedItem(int position) {
    }

    default void hideSlidedItem() {
    }

    default void updateMissNum(int missNum) {
    }

    default void showDeleteConfirm(int position) {
    }

    default void showClearAllDialog() {
    }

    default void openSearch() {
    }

    default void showMorePopup() {
    }

    default void openAddPersonalContact() {
    }

    default void openAddGroup() {
    }

    default void openUserInfo() {
    }
}
