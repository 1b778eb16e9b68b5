/*
 * Callbacks the search presenter makes into its screen: redraw lists, show results and their
 * "more" flags, open a category's full list, play videos, show messages and close.
 */
package com.pelderex.webrtcclient.document.view;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceRecordFile;
import com.pelderex.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

/**
 * What the document search's presenter asks of the search screen.
 */
public interface DocumentSearchView {
    /**
     * Redraws every result list after picks or read marks change.
     */
    void notifyAdapters();

    /** Opens the full list of one category (DocumentItem.CATEGORY_*) for the current keyword. */
    void openMoreFiles(int categoryId);

    /**
     * Used for videos that are not in the video category, which are played as meeting recordings.
     */
    void playRecord(ConferenceRecordFile record, Conference conference);

    void playDocumentVideo(DocumentItem item);

    void showMessage(String message);

    /** Shows the first results of each category; the hasMore flags must be set before. */
    void showResults(ArrayList<DocumentItem> documents, ArrayList<DocumentItem> videos, ArrayList<DocumentItem> shares);

    void setDocumentHasMore(boolean hasMore);

    void setVideoHasMore(boolean hasMore);

    void setShareHasMore(boolean hasMore);

    void close();
}
