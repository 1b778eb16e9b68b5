package com.pelderex.webrtcclient.document.view;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentTest {

    @Test
    public void openingAnUnreadSharedDocumentLowersTheBadge() {
        IndexActivity index = TestServer.signInAsAlice().get();
        TextView badge = index.findViewById(R.id.tab_document_badge);
        // seed-document.json: two shares to alice are unread (d201, d202), one is read.
        TestServer.waitUntil(() -> badge.isShown() && "2".contentEquals(badge.getText()));

        index.findViewById(R.id.tab_document).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MyShareFragment shared = null;
        for (Fragment outer : index.getSupportFragmentManager().getFragments()) {
            if (outer instanceof DocumentFragment) {
                for (Fragment inner : outer.getChildFragmentManager().getFragments()) {
                    if (inner instanceof MyShareFragment) {
                        shared = (MyShareFragment) inner;
                    }
                }
            }
        }
        ListView list = shared.getView().findViewById(R.id.document_list_view);
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        int unread = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Release checklist.pdf".equals(((DocumentItem) list.getAdapter().getItem(i)).getFileName())) {
                unread = i;
            }
        }
        assertTrue(unread >= 0);
        list.performItemClick(null, unread, list.getAdapter().getItemId(unread));

        TestServer.waitUntil(() -> "1".contentEquals(badge.getText()));
        assertTrue(badge.isShown());
    }
}
