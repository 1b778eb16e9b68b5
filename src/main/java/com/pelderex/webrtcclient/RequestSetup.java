/*
 * Makes sure the shared request queue exists and is started before a request is queued; later
 * calls do nothing more.
 */
package com.pelderex.webrtcclient;

/**
 * Gets the network layer ready before a request is queued: the app's one request queue is made,
 * and started, if it is not there yet.
 */
public class RequestSetup {

    public static void prepare() {
        MyApplication.getInstance().getRequestQueue();
    }
}
