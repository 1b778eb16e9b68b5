/*
 * Stored by name in the history; Missed turns a row's name red.
 */
package com.pelderex.webrtcclient.p2pcall;

/**
 * How a point-to-point call ended: answered, or missed (an incoming call nobody took).
 */
public enum CallStatus {
    Answered,
    Missed
}
