/*
 * Adds a participant cap to the room data HomepageInfo holds.
 */
package com.pelderex.webrtcclient.conference.model;

import com.pelderex.webrtcclient.myhomepage.HomepageInfo;

/**
 * A meeting room of the user's room list: the room's fields of HomepageInfo and how many may join.
 */
public class Vmr extends HomepageInfo {
    /**
     * 0 until setParticipantLimit is called.
     */
    private int participantLimit;

    public void setParticipantLimit(int participantLimit) {
        this.participantLimit = participantLimit;
    }
}
