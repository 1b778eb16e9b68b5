/*
 * Runs a keyword search over documents, videos and shares and turns the reply into three lists for
 * the view, each marked against the running pick list. initData must come first: it sets the mode
 * and adopts the caller's pick list, which toggle then edits in place and getSelectedDocuments
 * hands back as that same object. Taps on "more" rows open a category's full list, and cancel
 * closes the screen. Item taps pick, open or play. Requests are tagged with this presenter so
 * cancelSearch can drop any that are still pending.
 */
package com.pelderex.webrtcclient.document.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.document.api.DocumentApi;
import com.pelderex.webrtcclient.document.model.DocumentConverter;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.document.view.DocumentSearchView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The document search's work: runs the search, and handles taps on results, "more" rows and
 * cancel. In select mode a tap on a document or video picks it for sharing.
 */
public class DocumentSearchPresenter {
    private final Context context;
    private final DocumentSearchView view;
    /**
     * Read once from the intent in initData, and false until then.
     */
    private boolean selectMode = false;
    private ArrayList<DocumentItem> selectedDocuments = new ArrayList<>();

    public DocumentSearchPresenter(Context context, DocumentSearchView view) {
        this.context = context;
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public void initData(Intent intent) {
        selectMode = intent.getBooleanExtra(Constants.IS_SELECT_MODE, false);
        // The list from the intent replaces the empty default as it is, so later toggles change
        // that same object. A missing extra keeps the empty list.
        ArrayList<DocumentItem> selected = (ArrayList<DocumentItem>) intent.getSerializableExtra(Constants.SELECTED_DOCUMENTS);
        if (selected != null) {
            selectedDocuments = selected;
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public ArrayList<DocumentItem> getSelectedDocuments() {
        return selectedDocuments;
    }

    public void cancelSearch() {
        DocumentApi.cancel(this);
    }

    /**
     * keyword is the encoded keyword that params already holds.
     */
    public void search(String keyword, String params) {
        DocumentApi.search(params, this, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // A reply that is not a JSON object is read as an empty one, so every hasMore flag
                // comes out false.
                JSONObject result = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                ArrayList<DocumentItem> documents = read(result, "documents", DocumentItem.CATEGORY_DOCUMENT);
                ArrayList<DocumentItem> videos = read(result, "videos", DocumentItem.CATEGORY_VIDEO);
                ArrayList<DocumentItem> shares = read(result, "shares", DocumentItem.CATEGORY_SHARE);
                // The three flags go to the view before showResults, as that method requires.
                view.setDocumentHasMore(hasMore(result, "documents"));
                view.setVideoHasMore(hasMore(result, "videos"));
                view.setShareHasMore(hasMore(result, "shares"));
                view.showResults(documents, videos, shares);
            }

            @Override
            public void onFailure(String error) {
                view.showMessage(error);
            }
        });
    }

    private ArrayList<DocumentItem> read(JSONObject result, String key, int category) {
        JSONObject section = result.optJSONObject(key);
        // A missing section passes a null array to the converter.
        ArrayList<DocumentItem> items = DocumentConverter.toDocuments(section == null ? null : section.optJSONArray("items"), category);
        // Marking here means a search run after picks were made shows those items as already
        // picked.
        DocumentActions.markSelected(items, selectedDocuments);
        return items;
    }

    private static boolean hasMore(JSONObject result, String key) {
        JSONObject section = result.optJSONObject(key);
        if (section == null) {
            return false;
        }
        JSONArray items = section.optJSONArray("items");
        // More exists when the section's total exceeds the items sent: a total of 25 with 10 items
        // gives true. No section gives false. A section without items counts as 0 sent, so any
        // positive total gives true.
        return section.optInt("total") > (items == null ? 0 : items.length());
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.document_more_relative:
                view.openMoreFiles(DocumentItem.CATEGORY_DOCUMENT);
                break;
            case R.id.video_more_relative:
                view.openMoreFiles(DocumentItem.CATEGORY_VIDEO);
                break;
            case R.id.share_more_relative:
                view.openMoreFiles(DocumentItem.CATEGORY_SHARE);
                break;
            case R.id.cancel_text:
                view.close();
                break;
        }
    }

    /**
     * In select mode a document or video is picked or dropped; otherwise the item opens, a video
     * in the player.
     */
    public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
        DocumentItem item = (DocumentItem) parent.getItemAtPosition(position);
        // Shares are never picked. In select mode a tap on a share falls through to the open and
        // play branches, as in normal mode.
        if (selectMode && item.getCategory() != DocumentItem.CATEGORY_SHARE) {
            toggle(item);
        } else if (item.isDeleted() || !item.isVideo()) {
            DocumentActions.open(context, item);
            view.notifyAdapters();
        } else if (item.getCategory() == DocumentItem.CATEGORY_VIDEO) {
            view.playDocumentVideo(item);
        } else {
            // A video listed under documents or shares is played as a meeting recording. It is
            // marked read first, and the lists are redrawn before the player starts.
            DocumentActions.markRead(item);
            view.notifyAdapters();
            view.playRecord(DocumentConverter.toRecordFile(item), item.getConference());
        }
    }

    public void onDocumentAction(DocumentItem item) {
        toggle(item);
    }

    public void onVideoAction(DocumentItem item) {
        toggle(item);
    }

    /**
     * Row taps in select mode, onDocumentAction and onVideoAction all end here, so the pick list
     * changes in one place and every adapter redraws.
     */
    private void toggle(DocumentItem item) {
        DocumentActions.toggle(selectedDocuments, item);
        view.notifyAdapters();
    }
}
