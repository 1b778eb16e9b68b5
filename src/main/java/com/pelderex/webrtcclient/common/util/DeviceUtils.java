/*
 * Answers one question about the running Android version, so callers can check before they start a
 * screen from the background.
 */
package com.pelderex.webrtcclient.common.util;

import android.os.Build;

/**
 * Facts about the device's system.
 */
public class DeviceUtils {

    /** From Android 10 on, an app in the background may not start screens without permission. */
    public static boolean isBackgroundStartRestricted() {
        // Q is API level 29, and every later level also counts as restricted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
