/*
 * Connects the documents page to the server's unread count and to the EventBus; the page shows the
 * count as a badge on the share tab, and shows any failure message.
 */
package com.pelderex.webrtcclient.document.presenter;

import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.document.api.DocumentApi;
import com.pelderex.webrtcclient.document.view.DocumentFragmentView;

import org.greenrobot.eventbus.EventBus;

public class DocumentFragmentPresenterImpl implements DocumentFragmentPresenter {
    /** The tab of the documents shared with the user; its badge counts the unread ones. */
    private static final int SHARE_TAB = 1;

    private final DocumentFragmentView view;

    public DocumentFragmentPresenterImpl(DocumentFragmentView view) {
        this.view = view;
    }

    @Override
    public void refreshUnreadCount() {
        // The presenter is the request tag, so DocumentApi.cancel(this) drops a pending count
        // request.
        DocumentApi.getUnreadCount(this, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // A reply whose data is not a number, such as null, shows 0.
                view.showUnreadCount(SHARE_TAB, response instanceof Number ? ((Number) response).intValue() : 0);
            }

            @Override
            public void onFailure(String error) {
                view.showMessage(error);
            }
        });
    }

    @Override
    public void postEvent(AppEventType type) {
        // Events posted here carry no documents.
        AppEvent event = new AppEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
    }
}
