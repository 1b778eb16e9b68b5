/*
 * Holds one document's server fields plus two pieces of client state, the read flag and the
 * selected flag, which the adapter draws and DocumentActions changes. Identity rests on the id
 * alone, so contains and remove in a selection list match a copy that came back through an intent,
 * whatever its other fields. Being Serializable lets the item itself be put in intent extras.
 */
package com.pelderex.webrtcclient.document.model;

import com.pelderex.webrtcclient.conference.model.Conference;

import java.io.Serializable;

/**
 * A document of the user's: a file shared in a meeting, a meeting's video, or a file another user
 * shared with this one. Two items are equal when their ids are, so a selection carried through
 * intents (as copies) still finds its items.
 */
public class DocumentItem implements Serializable {
    /** Categories, as the search and the "more" screen name them. */
    public static final int CATEGORY_DOCUMENT = 1;
    /**
     * Shares are handled apart elsewhere: they show the sharer instead of a size, can be unread,
     * and get no check box in select mode.
     */
    public static final int CATEGORY_VIDEO = 2;
    public static final int CATEGORY_SHARE = 3;

    /**
     * Every string starts empty rather than null, so equals and hashCode work on an item whose id
     * was never set.
     */
    private String id = "";
    private String fileName = "";
    private int category = CATEGORY_DOCUMENT;
    private boolean video = false;
    private long size = 0;
    private int duration = 0;
    private String url = "";
    private long createTime = 0;
    private String sharer = "";
    /**
     * Defaults to read; DocumentActions.markRead changes it only for items in the share category.
     */
    private boolean read = true;
    private boolean deleted = false;
    /**
     * Client-side only and never parsed from JSON; toggle and markSelected keep it in step with a
     * selection list.
     */
    private boolean selected = false;
    /** The meeting the file belongs to; null when there is none. */
    private Conference conference;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSharer() {
        return sharer;
    }

    public void setSharer(String sharer) {
        this.sharer = sharer;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Conference getConference() {
        return conference;
    }

    public void setConference(Conference conference) {
        this.conference = conference;
    }

    @Override
    public boolean equals(Object o) {
        // Both this and hashCode use only id, so changing an item's id while it sits in a hashed
        // collection loses it.
        return o instanceof DocumentItem && id.equals(((DocumentItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
