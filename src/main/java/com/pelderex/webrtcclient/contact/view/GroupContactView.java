/*
 * Lists the calls GroupContactPresenterImpl makes on the groups tab; all are abstract, and groups
 * are addressed by list position rather than by object.
 */
package com.pelderex.webrtcclient.contact.view;

/**
 * The groups tab, as GroupContactPresenterImpl drives it.
 */
public interface GroupContactView {

    void initViews();

    void initData();

    void openGroupDetail(int position);

    void onSearch(String text);

    void finishRefresh(boolean success);

    void reloadData();

    void showLoading();

    void hideLoading();

    void notifyDataChanged();

    void closeSwipeMenu();

    void confirmDelete(int position);
}
