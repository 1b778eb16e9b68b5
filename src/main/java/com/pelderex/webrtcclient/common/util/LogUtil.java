/*
 * A thin wrapper that sends all debug logging through Log.d.
 */
package com.pelderex.webrtcclient.common.util;

import android.util.Log;

/**
 * Debug logging under a tag.
 */
public class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
