/*
 * Stand-in for the outside logging library that the app calls (no registry serves it). A tag
 * entry point returns a printer that hands each line on to android.util.Log.
 */
package com.logging.core;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public Logger log(Object message) {
        Log.d(tag, String.valueOf(message));
        return this;
    }

    public Logger log(String message, Object detail) {
        Log.d(tag, message + " " + detail);
        return this;
    }

    public Logger debug(String message) {
        Log.d(tag, String.valueOf(message));
        return this;
    }

    public Logger info(String message) {
        Log.i(tag, String.valueOf(message));
        return this;
    }

    public Logger warn(String message) {
        Log.w(tag, String.valueOf(message));
        return this;
    }
}
