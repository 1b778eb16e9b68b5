/*
 * A tab listing only shares, reloaded whenever another screen changes what has been read, so the
 * unread dots stay current.
 */
package com.pelderex.webrtcclient.document.view;

import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;
import com.pelderex.webrtcclient.document.model.DocumentConverter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The "shared with me" tab: files other users shared with this one; unread ones carry a dot.
 */
public class MyShareFragment extends DocumentListFragment {

    @Override
    protected String buildParams() {
        // No keyword, shares only, first page.
        return DocumentConverter.buildSearchParams("", false, false, true, 1, PAGE_SIZE);
    }

    /** Another screen read a shared file, so the dots are fetched again. */
    @Override
    @Subscribe
    public void onEvent(AppEvent event) {
        // Only DOC_UNREAD_CHANGED triggers a reload. Every other event is ignored.
        if (event.getType() == AppEventType.DOC_UNREAD_CHANGED) {
            load();
        }
    }
}
