/*
 * Copies address and number from a terminal account object into a new ConferenceInfo.
 */
package com.pelderex.webrtcclient.conference.parser;

import com.pelderex.webrtcclient.conference.model.ConferenceInfo;

import org.json.JSONObject;

/**
 * Reads a terminal account reply's data {address, number}.
 */
public class TerminalAccountParser {

    public static ConferenceInfo parse(JSONObject json) {
        ConferenceInfo info = new ConferenceInfo();
        // optString returns an empty string for a missing key instead of throwing, so a partial
        // object still gives an info.
        info.setAddress(json.optString("address"));
        info.setNumber(json.optString("number"));
        return info;
    }
}
