/*
 * Carries the settings of one live broadcast tied to a meeting by conferenceId: the four playback
 * addresses, cover picture, password, introduction text and pictures, content and payment kind,
 * replay flag, and schedule. Every String starts as "", and the picture list starts as an empty
 * ArrayList that the class never replaces. It reuses Conference.ConferenceLiveStatus, so a
 * broadcast's live state uses the same constants as a meeting's. Serializable, like Conference, so
 * it can travel between screens in the same way.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A live broadcast as ConferenceJsonParser2 reads it: the stream addresses (SD/HD, RTMP/HLS), the
 * introduction with its pictures, the kind of content and whether watching is paid.
 */
public class Conference2 implements Serializable {

    public enum ContentType {Conference, Training, Lecture, Release, BBS, Other}

    public enum PayType {Free, Pay}

    private String id = "";
    /**
     * Create and modify times stay as strings here, unlike the millisecond longs in Conference, so
     * this class does no date parsing.
     */
    private String createDatetime = "";
    private String modifyDatetime = "";
    private String conferenceId = "";
    private String imgUrl = "";
    private String password = "";
    private String rtmpSDUrl = "";
    private String hlsSDUrl = "";
    private String rtmpHDUrl = "";
    private String hlsHDUrl = "";
    private String introduce = "";
    /**
     * contentType, payType and liveStatus stay null until a setter runs, so readers must allow for
     * no value.
     */
    private ContentType contentType;
    private PayType payType;
    private boolean lookBack;
    private String url = "";
    private String title = "";
    /**
     * startTime and endTime are 0 until set.
     */
    private long startTime;
    private long endTime;
    private Conference.ConferenceLiveStatus liveStatus;
    /**
     * There is no setter, so this one list lives as long as the object, and anyone holding the
     * list from getIntroduceImgs sees every later append.
     */
    private ArrayList<String> introduceImgs = new ArrayList<>();

    /**
     * The introduction pictures; the parser appends to this list.
     */
    public ArrayList<String> getIntroduceImgs() {
        return introduceImgs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setModifyDatetime(String modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRtmpSDUrl(String rtmpSDUrl) {
        this.rtmpSDUrl = rtmpSDUrl;
    }

    public void setHlsSDUrl(String hlsSDUrl) {
        this.hlsSDUrl = hlsSDUrl;
    }

    public void setRtmpHDUrl(String rtmpHDUrl) {
        this.rtmpHDUrl = rtmpHDUrl;
    }

    public void setHlsHDUrl(String hlsHDUrl) {
        this.hlsHDUrl = hlsHDUrl;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public void setLookBack(boolean lookBack) {
        this.lookBack = lookBack;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLiveStatus(Conference.ConferenceLiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }
}
