/*
 * Holds one recording of a meeting: the file and its download address, its size and length, the
 * meeting it came from, the transcript, and how far the server has got in converting it. Every
 * String starts as "" and every number as 0, so a record filled from partial data still returns
 * non-null Strings from its getters. Serializable because Conference, itself Serializable, keeps a
 * list of these.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;

/**
 * A recorded video of a meeting.
 */
public class ConferenceRecordFile implements Serializable {
    private String id = "";
    private String fileName = "";
    private String downloadUrl = "";
    /**
     * size and duration are set to 0 explicitly, which is the same as Java's default for numeric
     * fields; this class does not fix their units.
     */
    private long size = 0;
    private int duration = 0;
    private String conferenceId = "";
    private String conferenceName = "";
    private long startTime;
    private int conferenceDuration;
    private String recordId = "";
    private String sid = "";
    private String content = "";
    private String createDatetime = "";
    private boolean transcribed;
    private long fileCreateTime;
    private boolean transfer;
    private boolean downloadable;
    private boolean watchable;
    /**
     * Starts at untransfer, so a record whose status is never set reads as not yet converted
     * rather than null.
     */
    private RecordFileTransferStatus transferStatus = RecordFileTransferStatus.untransfer;

    /**
     * Where the server is in turning the recording into a playable file.
     */
    public enum RecordFileTransferStatus {untransfer, transfering, transfered}

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setConferenceName(String conferenceName) {
        this.conferenceName = conferenceName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setConferenceDuration(int conferenceDuration) {
        this.conferenceDuration = conferenceDuration;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * The transcript text; "" when the recording has none.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setTranscribed(boolean transcribed) {
        this.transcribed = transcribed;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setWatchable(boolean watchable) {
        this.watchable = watchable;
    }

    public void setTransferStatus(RecordFileTransferStatus transferStatus) {
        this.transferStatus = transferStatus;
    }
}
