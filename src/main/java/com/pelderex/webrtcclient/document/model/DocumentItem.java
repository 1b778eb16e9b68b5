package com.pelderex.webrtcclient.document.model;

import java.io.Serializable;

/**
 * A document of the user's: a file shared in a meeting.
 */
public class DocumentItem implements Serializable {
    private String fileName = "";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
