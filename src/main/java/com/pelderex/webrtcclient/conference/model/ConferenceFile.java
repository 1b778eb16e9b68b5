/*
 * Holds the metadata of one file attached to a meeting, filled through setters. Each String starts
 * as "" and size as 0. It is Serializable because Conference, itself Serializable, keeps these in
 * its confFiles list, and every element must serialize for the meeting to.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;

/**
 * A file attached to a meeting; size is in bytes.
 */
public class ConferenceFile implements Serializable {
    private String id = "";
    /**
     * Timestamps are kept as the server's strings and are not parsed into numbers.
     */
    private String createDatetime = "";
    private String modifyDatetime = "";
    private String filePath = "";
    private String fileName = "";
    private String uploader = "";
    private String pidPath = "";
    private String confFileType = "";
    private long size;

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setModifyDatetime(String modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public void setPidPath(String pidPath) {
        this.pidPath = pidPath;
    }

    public void setConfFileType(String confFileType) {
        this.confFileType = confFileType;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
