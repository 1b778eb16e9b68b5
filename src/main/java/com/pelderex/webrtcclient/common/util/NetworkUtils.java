/*
 * Reports whether the app is running as a debuggable build by reading the application's flags.
 */
package com.pelderex.webrtcclient.common.util;

import android.content.pm.ApplicationInfo;

import com.pelderex.webrtcclient.MyApplication;

/**
 * Facts about the build the network code adjusts to.
 */
public class NetworkUtils {

    /** Whether this is a debuggable (development) build. */
    public static boolean isDebug() {
        // Needs MyApplication.getInstance() to be set already. The bit test is true when the build
        // is marked debuggable.
        return (MyApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
