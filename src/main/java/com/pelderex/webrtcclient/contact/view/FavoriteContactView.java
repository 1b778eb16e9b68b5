/*
 * Lists the calls FavoriteContactPresenterImpl makes on the favourites tab; unlike ContactView
 * every method is abstract, so the tab must implement all of them, including the empty-state,
 * swipe-menu and chooser hooks.
 */
package com.pelderex.webrtcclient.contact.view;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The favourite contacts tab, as FavoriteContactPresenterImpl drives it.
 */
public interface FavoriteContactView {

    void initViews();

    void initData();

    void openDetail(Contact contact);

    void scrollToLetter(String letter);

    void onContactsSelected(ArrayList<Contact> selectedContacts);

    void postSelectEvent(Contact contact);

    void onSearch(String text);

    void setEmptyState(boolean empty);

    void finishRefresh(boolean success);

    void reloadData();

    void closeSwipeMenu();

    void showLoading();

    void hideLoading();

    void refreshEmptyState();

    void notifyChooser();
}
