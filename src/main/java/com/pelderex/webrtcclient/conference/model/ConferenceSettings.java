/*
 * Gathers the state of a running meeting into one object: status and times, screen mode, lock,
 * mute and recording switches, host terminal, message, version, and the terminal list with its
 * counts. Values arrive only through setters, and the getters return them unchanged, so anything
 * derived is left to callers. Unlike Conference it is not Serializable, and communicationMode is a
 * plain String here rather than Conference.CommunicationMode.
 */
package com.pelderex.webrtcclient.conference.model;

import java.util.ArrayList;

/**
 * The live state of a running meeting, as the meeting-control query and topic messages report it:
 * status, lock, screen mode, recording, mute and the terminals with their online counts.
 */
public class ConferenceSettings {
    private String id = "";
    /**
     * Null until set, so comparisons with Conference.ConferenceStatus constants must allow for no
     * status.
     */
    private Conference.ConferenceStatus status;
    /**
     * A free-form string, "" until set; this class checks no values.
     */
    private String screenMode = "";
    private boolean locked;
    private String communicationMode = "";
    private long startTime;
    private long endTime;
    private boolean silence;
    private boolean doubleStream;
    private boolean recording;
    private boolean autoRecall;
    private boolean end;
    /**
     * The three counts are stored as given; nothing here keeps terminalAmount equal to
     * onlineAmount plus offlineAmount, or to the size of terminals.
     */
    private int terminalAmount;
    private int onlineAmount;
    private int offlineAmount;
    private String hostTerminal = "";
    private String type = "";
    private String message = "";
    private boolean guestsMuted;
    private int version;
    private boolean needHost;
    /**
     * Starts as an empty list. setTerminals replaces it with the caller's own instance rather than
     * copying it, so later changes to that list show here.
     */
    private ArrayList<ConferenceMember> terminals = new ArrayList<>();
    private boolean hasSpeaker;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Conference.ConferenceStatus getStatus() {
        return status;
    }

    public void setStatus(Conference.ConferenceStatus status) {
        this.status = status;
    }

    public String getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(String screenMode) {
        this.screenMode = screenMode;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCommunicationMode(String communicationMode) {
        this.communicationMode = communicationMode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public void setDoubleStream(boolean doubleStream) {
        this.doubleStream = doubleStream;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setAutoRecall(boolean autoRecall) {
        this.autoRecall = autoRecall;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setTerminalAmount(int terminalAmount) {
        this.terminalAmount = terminalAmount;
    }

    public int getOnlineAmount() {
        return onlineAmount;
    }

    public void setOnlineAmount(int onlineAmount) {
        this.onlineAmount = onlineAmount;
    }

    public int getOfflineAmount() {
        return offlineAmount;
    }

    public void setOfflineAmount(int offlineAmount) {
        this.offlineAmount = offlineAmount;
    }

    public void setHostTerminal(String hostTerminal) {
        this.hostTerminal = hostTerminal;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isGuestsMuted() {
        return guestsMuted;
    }

    public void setGuestsMuted(boolean guestsMuted) {
        this.guestsMuted = guestsMuted;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isNeedHost() {
        return needHost;
    }

    public void setNeedHost(boolean needHost) {
        this.needHost = needHost;
    }

    public void setTerminals(ArrayList<ConferenceMember> terminals) {
        this.terminals = terminals;
    }

    public boolean hasSpeaker() {
        return hasSpeaker;
    }

    public void setHasSpeaker(boolean hasSpeaker) {
        this.hasSpeaker = hasSpeaker;
    }
}
