/*
 * An immutable pair of sender and text, set once in the constructor and only read afterwards.
 */
package com.pelderex.webrtcclient.conference;

/**
 * One message of a conference's chat: who sent it and what it says.
 */
public class ChatMessage {
    private final String sender;
    private final String content;

    public ChatMessage(String sender, String content) {
        this.sender = sender;
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }
}
