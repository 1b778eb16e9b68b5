package com.pelderex.webrtcclient.document.presenter;

import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;

/**
 * The documents page's work: the unread badge and the events the page sends.
 */
public interface DocumentFragmentPresenter {
    /** Asks the server how many shared documents are unread and shows it on the page. */
    void refreshUnreadCount();

    /** Tells the document lists of something that happened on the page. */
    void postEvent(AppEventType type);
}
