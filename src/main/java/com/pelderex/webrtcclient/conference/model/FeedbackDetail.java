/*
 * Records one attendee's answer to a meeting notice: who replied (ids, head image, contact
 * details), when, and the status, detail and note of the answer. Every field is a String that
 * starts as "", so getDetail and getNote never return null unless null was set. Serializable
 * because Conference keeps one as its noticeFeedback.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;

/**
 * One attendee's reply to a meeting notice: who answered, the status and its detail code
 * ("online", "offline", "leave", ...) with a free note.
 */
public class FeedbackDetail implements Serializable {
    private String id = "";
    /**
     * Times are kept as the server's strings and are not parsed.
     */
    private String createDatetime = "";
    private String modifyDatetime = "";
    private String conferenceId = "";
    private String userId = "";
    private String conferenceUserId = "";
    private String headImageUrl = "";
    private String email = "";
    private String phone = "";
    private String wechatId = "";
    private String name = "";
    /**
     * status and detail are free strings; nothing here checks them or maps them to an enum.
     */
    private String status = "";
    private String detail = "";
    private String note = "";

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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setConferenceUserId(String conferenceUserId) {
        this.conferenceUserId = conferenceUserId;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
