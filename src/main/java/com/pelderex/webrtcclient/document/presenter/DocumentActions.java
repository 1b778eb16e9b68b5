/*
 * Gives every document list the same behaviour for an item: opening it, marking it read and
 * changing a shared selection. The selection is a list owned by the caller. toggle edits it in
 * place and then broadcasts a copy on the default EventBus. markRead broadcasts an unread change
 * once the server accepts it. Lists and badges therefore update without referring to each other.
 */
package com.pelderex.webrtcclient.document.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.RecordVideoPlayActivity;
import com.pelderex.webrtcclient.document.api.DocumentApi;
import com.pelderex.webrtcclient.document.model.DocumentConverter;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.document.view.DocHasDeleteActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * What every document list does with an item: open it, and pick it for sharing.
 */
public class DocumentActions {

    /**
     * Opens the item: a deleted one shows the deleted page, a video plays, any other file opens in
     * the app that views its address. An unread shared item is marked read first.
     */
    public static void open(Context context, DocumentItem item) {
        // Runs before the activity starts, so the item becomes read even if no app can open it.
        markRead(item);
        Intent intent;
        // Deleted is checked first, so a deleted video shows the deleted page, not the player.
        if (item.isDeleted()) {
            intent = new Intent(context, DocHasDeleteActivity.class);
            intent.putExtra(Constants.DOCUMENT_ITEM, item);
        } else if (item.isVideo()) {
            intent = new Intent(context, RecordVideoPlayActivity.class);
            intent.putExtra(Constants.FROM_DOCUMENT, true);
            intent.putExtra(RecordVideoPlayActivity.RECORD_FILE, DocumentConverter.toRecordFile(item));
            intent.putExtra(Constants.CONFERENCE, item.getConference());
        } else {
            // If no installed app handles this address, startActivity throws and the toast below
            // is shown.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast(context, context.getString(R.string.str_doc_cannot_open));
        }
    }

    /**
     * Marks an unread shared item read, here and on the server; when the server has it, the
     * unread badge is refreshed.
     */
    public static void markRead(DocumentItem item) {
        if (item.getCategory() != DocumentItem.CATEGORY_SHARE || item.isRead()) {
            return;
        }
        // Set locally before the request, so the row loses its dot at once; the class is the
        // request tag, so DocumentApi.cancel(DocumentActions.class) would drop this request.
        item.setRead(true);
        DocumentApi.markRead(item.getId(), DocumentActions.class, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                post(AppEventType.DOC_UNREAD_CHANGED, null);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Picks the item or drops it from the selection, and tells the document lists.
     */
    public static void toggle(ArrayList<DocumentItem> selected, DocumentItem item) {
        item.setSelected(!item.isSelected());
        // Removing first matches by id, so a copy of the item is dropped too and no duplicate is
        // added; e.g. with selection [A], toggling the unselected B gives [A, B].
        selected.remove(item);
        if (item.isSelected()) {
            selected.add(item);
        }
        // A copy is posted so receivers never hold the caller's list.
        post(AppEventType.DOC_SELECTED_CHANGED, new ArrayList<>(selected));
    }

    /** Sets each item's selected flag from the selection. */
    public static void markSelected(List<DocumentItem> items, ArrayList<DocumentItem> selected) {
        for (DocumentItem item : items) {
            // contains compares ids, so freshly loaded items pick up the ticks of a selection made
            // on older copies.
            item.setSelected(selected.contains(item));
        }
    }

    private static void post(AppEventType type, ArrayList<DocumentItem> documents) {
        AppEvent event = new AppEvent();
        event.setType(type);
        event.setDocuments(documents);
        EventBus.getDefault().post(event);
    }
}
