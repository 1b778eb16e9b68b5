/*
 * Describes one meeting type by four strings, all "" until set. Conference starts with an empty
 * instance, so reading getVmrType or getTypeName on a fresh Conference gives "" rather than a
 * NullPointerException.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;

/**
 * A kind of meeting the server offers: its VMR type key, conference type, display name and
 * description.
 */
public class MeetingType implements Serializable {
    private String vmrType = "";
    private String conferenceType = "";
    private String typeName = "";
    private String description = "";

    public String getVmrType() {
        return vmrType;
    }

    public void setVmrType(String vmrType) {
        this.vmrType = vmrType;
    }

    public void setConferenceType(String conferenceType) {
        this.conferenceType = conferenceType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
