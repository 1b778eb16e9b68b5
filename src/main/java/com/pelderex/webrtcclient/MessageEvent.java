/*
 * A plain holder; toString gives the message itself, null included.
 */
package com.pelderex.webrtcclient;

/**
 * A text message posted on EventBus.
 */
public class MessageEvent {
    public String message;

    @Override
    public String toString() {
        return message;
    }
}
