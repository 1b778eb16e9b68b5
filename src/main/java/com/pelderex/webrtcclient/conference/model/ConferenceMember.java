/*
 * Describes one member of a running meeting as meeting control reports it: identity, connection
 * status, mute flags, role, speaking, call quality and ordering data. Values come in through
 * setters; isOnline is the only method that derives anything, and it reads the status string. All
 * Strings start as "", and the numbers and flags start at 0 or false. selected is both set and
 * read here, so it can carry a per-member choice on the same object as the server values.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;

/**
 * One participant or terminal of a running meeting, as meeting control lists it. status is
 * "connected", "disconnected" or "fail".
 */
public class ConferenceMember implements Serializable {
    private String name = "";
    private String address = "";
    /**
     * Compared as an exact, case-sensitive string, and "" until set.
     */
    private String status = "";
    private boolean audioRxMuted;
    private boolean videoRxMuted;
    private boolean mainFlag;
    private boolean guest;
    private String participantId = "";
    private String participantType = "";
    private int qualityEvaluating;
    private boolean speaking;
    private String protocolType = "";
    /**
     * Defaults to 0, so every member whose level was never set shares the same value in any
     * ordering that uses it.
     */
    private int sortLevel;
    private boolean webRtc;
    /**
     * 0 until setSwitchTime runs.
     */
    private long switchTime;
    private boolean selected;
    private boolean invited;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOnline() {
        // The literal comes first, so a null status gives false instead of throwing. Only exactly
        // "connected" counts: "Connected", "disconnected", "fail" and "" all return false.
        return "connected".equals(status);
    }

    /**
     * Whether the meeting receives no audio from this member.
     */
    public boolean isAudioMuted() {
        return audioRxMuted;
    }

    public void setAudioRxMuted(boolean audioRxMuted) {
        this.audioRxMuted = audioRxMuted;
    }

    public void setVideoRxMuted(boolean videoRxMuted) {
        this.videoRxMuted = videoRxMuted;
    }

    /**
     * True for the host (chair) of the meeting.
     */
    public boolean isMainFlag() {
        return mainFlag;
    }

    public void setMainFlag(boolean mainFlag) {
        this.mainFlag = mainFlag;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setParticipantType(String participantType) {
        this.participantType = participantType;
    }

    public int getQualityEvaluating() {
        return qualityEvaluating;
    }

    public void setQualityEvaluating(int qualityEvaluating) {
        this.qualityEvaluating = qualityEvaluating;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public int getSortLevel() {
        return sortLevel;
    }

    public void setSortLevel(int sortLevel) {
        this.sortLevel = sortLevel;
    }

    public void setWebRtc(boolean webRtc) {
        this.webRtc = webRtc;
    }

    public long getSwitchTime() {
        return switchTime;
    }

    public void setSwitchTime(long switchTime) {
        this.switchTime = switchTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
