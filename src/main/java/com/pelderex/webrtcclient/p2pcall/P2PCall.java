/*
 * An immutable report of a finished call, turned into the JSON body that P2PCallApi sends. toJson
 * chains the puts into one object with the keys address, video, startTime and duration.
 */
package com.pelderex.webrtcclient.p2pcall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One point-to-point call to report to the server: the other side, audio or video, when it started
 * and how long it lasted (seconds).
 */
public class P2PCall implements Serializable {
    private final String address;
    private final boolean video;
    private final long startTime;
    private final int duration;

    public P2PCall(String address, boolean video, long startTime, int duration) {
        this.address = address;
        this.video = video;
        this.startTime = startTime;
        this.duration = duration;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("address", address).put("video", video)
                .put("startTime", startTime).put("duration", duration);
    }
}
