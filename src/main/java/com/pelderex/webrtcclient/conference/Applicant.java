/*
 * A plain data holder for one request to speak. It is filled from the server's answer and shown as
 * a row in the host's list, with two fields that only the client sets.
 */
package com.pelderex.webrtcclient.conference;

/**
 * One request to speak in a conference. status is "undo" while pending, then "accepted",
 * "refused" or "expried" (the server's spelling). checked marks it in the host's list; a request
 * that is no longer pending is not enabled.
 */
public class Applicant {
    /**
     * Every string starts empty rather than null, so an unset field reads as "" unless a setter
     * stored null.
     */
    private String id = "";
    private String conferenceId = "";
    private String participantAddress = "";
    private String participantName = "";
    /**
     * Compared as a plain string against the server's values, so a value spelled differently
     * matches none of them.
     */
    private String status = "";
    private String createDatetime = "";
    private String modifyDatetime = "";
    /**
     * Client-side selection state; it starts unselected.
     */
    private boolean checked = false;
    /**
     * Starts true for every new request; the list code turns it off for requests that are no
     * longer pending.
     */
    private boolean enabled = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getParticipantAddress() {
        return participantAddress;
    }

    public void setParticipantAddress(String participantAddress) {
        this.participantAddress = participantAddress;
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setModifyDatetime(String modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only changes the local flag; nothing here sends it anywhere.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
