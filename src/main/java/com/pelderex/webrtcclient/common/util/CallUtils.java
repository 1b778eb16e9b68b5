/*
 * Passes a meeting join through to the SDK object that the application holds.
 */
package com.pelderex.webrtcclient.common.util;

import com.pelderex.webrtcclient.MyApplication;

/**
 * Joining meetings through the media SDK.
 */
public class CallUtils {

    /**
     * Joins the meeting at the address (a VMR number with its domain) with its PIN, under the
     * display name; the SDK reports the result with its login broadcasts.
     */
    public static void joinConference(String address, String pin, String displayName) {
        // Returns before the join finishes; callers wait for the SDK's broadcasts.
        MyApplication.getInstance().getSdk().joinConference(address, pin, displayName);
    }
}
