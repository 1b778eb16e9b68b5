/*
 * A serializable record of one call, passed between screens and rebuilt by CallRecordManager from
 * stored JSON. The defaults describe an answered outgoing video call with no time or length, so a
 * record built without any setters still displays and stores. The selected flag is screen state
 * only: the record store neither writes nor reads it.
 */
package com.pelderex.webrtcclient.p2pcall;

import java.io.Serializable;

/**
 * One point-to-point call: whom it is with (name, account and the address the call goes to),
 * its type ("audio" or "video"), direction ("OUTCOMING" or "INCOMING"), start time, length and
 * outcome. It is passed to the call screen and kept as a call-history record.
 */
public class CallParams implements Serializable {

    private String name = "";
    private String account = "";
    private String accountAddress = "";
    /**
     * The adapter compares this with "audio"; any other value counts as video.
     */
    private String callType = "video";
    private String direction = "OUTCOMING";
    /**
     * Epoch milliseconds. This is also the key CallRecordManager uses to find the record to
     * delete.
     */
    private long startTime = 0;
    private int duration = 0;
    private CallStatus status = CallStatus.Answered;
    private boolean selected = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountAddress() {
        return accountAddress;
    }

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public CallStatus getStatus() {
        return status;
    }

    public void setStatus(CallStatus status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
