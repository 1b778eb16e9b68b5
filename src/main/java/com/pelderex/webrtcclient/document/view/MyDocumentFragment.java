/*
 * Adds picking to the base tab. A long press enters select mode and picks the pressed row; later
 * taps and row actions toggle picks. EventBus events keep the pick list in step with other
 * screens. After each such event, the rows are marked against the picks and redrawn, and the state
 * is reported to the parent DocumentFragment. This tab must be hosted in a DocumentFragment for
 * that cast to work.
 */
package com.pelderex.webrtcclient.document.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;
import com.pelderex.webrtcclient.document.adapter.DocumentSearchAdapter;
import com.pelderex.webrtcclient.document.model.DocumentConverter;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.document.presenter.DocumentActions;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * The "my documents" tab: the user's files and meeting videos. A long press starts picking files
 * to share; the page (DocumentFragment) then shows its cancel/share bar until cancel.
 */
public class MyDocumentFragment extends DocumentListFragment {
    private boolean selectMode = false;
    private ArrayList<DocumentItem> selectedDocuments = new ArrayList<>();

    @Override
    protected String buildParams() {
        // No keyword, documents and videos only, first page.
        return DocumentConverter.buildSearchParams("", true, true, false, 1, PAGE_SIZE);
    }

    @Override
    protected void initList(ListView list) {
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press does anything. Once picking, a long press is
                // swallowed, and returning true keeps a plain click from also firing.
                if (!selectMode) {
                    setSelectMode(true);
                    toggle(documents.get(position));
                }
                return true;
            }
        });
        adapter.setOnItemActionListener(new DocumentSearchAdapter.OnItemActionListener() {
            @Override
            public void onAction(DocumentItem documentItem) {
                toggle(documentItem);
            }
        });
    }

    @Override
    protected void onLoaded() {
        // Reapplies picks after every reload, so they survive a refresh.
        DocumentActions.markSelected(documents, selectedDocuments);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectMode) {
            toggle(documents.get(position));
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    private void toggle(DocumentItem item) {
        DocumentActions.toggle(selectedDocuments, item);
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        adapter.setSelectMode(selectMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks made here or on the search screens come as DOC_SELECTED_CHANGED; the page's cancel
     * comes as CANCEL_DOC_SELECTED.
     */
    @Override
    @Subscribe
    public void onEvent(AppEvent event) {
        // Outside select mode a changed-picks event is ignored, so a stray one cannot start
        // picking here.
        if (event.getType() == AppEventType.DOC_SELECTED_CHANGED && selectMode) {
            selectedDocuments = event.getDocuments();
        } else if (event.getType() == AppEventType.CANCEL_DOC_SELECTED) {
            // Cancel drops all picks and leaves select mode before the redraw, so the rows lose
            // their marks.
            selectedDocuments = new ArrayList<>();
            setSelectMode(false);
        } else {
            return;
        }
        DocumentActions.markSelected(documents, selectedDocuments);
        adapter.notifyDataSetChanged();
        ((DocumentFragment) getParentFragment()).updateSelection(selectMode ? 1 : 0, selectedDocuments);
    }
}
