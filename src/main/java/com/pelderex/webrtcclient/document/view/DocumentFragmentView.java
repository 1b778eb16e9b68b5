/*
 * Lets the documents page's presenter update tab badges and show messages without touching the
 * page's widgets.
 */
package com.pelderex.webrtcclient.document.view;

/**
 * What the documents page's presenter asks of the page.
 */
public interface DocumentFragmentView {
    /** Shows num on the badge of the tab at index tab, or hides the badge when num is 0. */
    void showUnreadCount(int tab, int num);

    void showMessage(String message);
}
