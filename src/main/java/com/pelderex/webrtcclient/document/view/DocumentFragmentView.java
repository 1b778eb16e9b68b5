package com.pelderex.webrtcclient.document.view;

/**
 * What the documents page's presenter asks of the page.
 */
public interface DocumentFragmentView {
    /** Shows num on the badge of tab action, or hides the badge when num is 0. */
    void showUnreadCount(int action, int num);

    void showMessage(String message);
}
