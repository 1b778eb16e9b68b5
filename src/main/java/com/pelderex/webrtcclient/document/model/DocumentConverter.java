/*
 * Holds stateless conversions between DocumentItem and the shapes around it: the query string
 * DocumentApi.search fills into its URL, the ConferenceRecordFile the video player reads, and
 * items parsed from the server's JSON arrays. The category comes from the caller because the JSON
 * is grouped by category.
 */
package com.pelderex.webrtcclient.document.model;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceRecordFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns documents into what other parts of the app take (search queries, record files) and the
 * server's JSON into documents.
 */
public class DocumentConverter {

    /**
     * The query of a document search: the keyword (already URL-encoded), which categories to
     * search, and the page and page size of each category.
     */
    public static String buildSearchParams(String keyword, boolean documents, boolean videos, boolean shares,
                                           int page, int size) {
        // Booleans print as true or false; keyword is inserted unchanged, so encoding it is the
        // caller's job.
        return "keyword=" + keyword + "&document=" + documents + "&video=" + videos + "&share=" + shares
                + "&page=" + page + "&size=" + size;
    }

    /**
     * A video document as the record file the video player takes.
     */
    public static ConferenceRecordFile toRecordFile(DocumentItem item) {
        ConferenceRecordFile record = new ConferenceRecordFile();
        record.setId(item.getId());
        record.setFileName(item.getFileName());
        record.setDownloadUrl(item.getUrl());
        record.setSize(item.getSize());
        record.setDuration(item.getDuration());
        // Items without a meeting leave the record's conference id and name unset.
        if (item.getConference() != null) {
            record.setConferenceId(item.getConference().getId());
            record.setConferenceName(item.getConference().getTitle());
        }
        return record;
    }

    public static DocumentItem toDocument(JSONObject json, int category) {
        DocumentItem item = new DocumentItem();
        item.setCategory(category);
        item.setId(json.optString("id"));
        item.setFileName(json.optString("fileName"));
        // An item counts as video when it came from the video category or its JSON says so, so a
        // document-category file can still play as a video.
        item.setVideo(category == DocumentItem.CATEGORY_VIDEO || json.optBoolean("video"));
        item.setSize(json.optLong("size"));
        item.setDuration(json.optInt("duration"));
        item.setUrl(json.optString("url"));
        item.setCreateTime(json.optLong("createTime"));
        item.setSharer(json.optString("sharer"));
        // A missing read flag counts as read, so only items the server explicitly marks unread get
        // the dot.
        item.setRead(json.optBoolean("read", true));
        item.setDeleted(json.optBoolean("deleted"));
        String conferenceId = json.optString("conferenceId");
        // optString gives an empty string for a missing id; in that case no Conference is attached
        // and getConference stays null.
        if (!conferenceId.isEmpty()) {
            Conference conference = new Conference();
            conference.setId(conferenceId);
            conference.setTitle(json.optString("conferenceTitle"));
            item.setConference(conference);
        }
        return item;
    }

    public static ArrayList<DocumentItem> toDocuments(JSONArray array, int category) {
        ArrayList<DocumentItem> items = new ArrayList<>();
        // A null array yields an empty list instead of failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(toDocument(array.optJSONObject(i), category));
        }
        return items;
    }
}
