/*
 * Stores the RTMP push address and code of a meeting's third-party stream, plus ids and times. id
 * and conferenceId are ints here, while Conference keeps its id as a String, so a caller matching
 * the two must convert.
 */
package com.pelderex.webrtcclient.conference.model;

import java.io.Serializable;

/**
 * A third-party live stream of a meeting: the RTMP address and stream code.
 */
public class ThirdLiveInfo implements Serializable {
    private int id;
    private String createDatetime = "";
    private String modifyDatetime = "";
    private int conferenceId;
    private String rtmpUrl = "";
    private String rtmpCode = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setModifyDatetime(String modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public void setRtmpCode(String rtmpCode) {
        this.rtmpCode = rtmpCode;
    }

    /** The RTMP address, empty when the meeting is not streamed. */
    public String getUrl() {
        // rtmpUrl starts as "", so the empty fallback from Conference.getLiveStream also yields ""
        // here.
        return rtmpUrl;
    }

    public String getRtmpCode() {
        return rtmpCode;
    }
}
