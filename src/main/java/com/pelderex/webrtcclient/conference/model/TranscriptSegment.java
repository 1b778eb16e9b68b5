/*
 * Holds one transcript sentence as a plain bean of settable fields, each filled by its own setter.
 * Being Serializable, the whole segment can pass through Java serialization.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;

/**
 * One recognised sentence of a recording's transcript: its text, start offset, order and speaker.
 */
public class TranscriptSegment implements Serializable {
    /**
     * The String fields start as empty strings, so a segment whose setter was never called holds
     * no null; passing null to a setter still stores null.
     */
    private String onebest = "";
    /**
     * beginTime, seq and fileCreateTime stay 0 until set.
     */
    private long beginTime;
    private int seq;
    private String recordId = "";
    private String sid = "";
    private String conferenceId = "";
    private long fileCreateTime;
    private String speaker = "";

    public void setOnebest(String onebest) {
        this.onebest = onebest;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }
}
