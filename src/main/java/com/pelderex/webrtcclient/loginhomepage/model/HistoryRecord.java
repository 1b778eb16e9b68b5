/*
 * Holds a called address with a string id, which HistoryAdapter passes to
 * HistoryStore.deleteRecord. Both fields are final.
 */
package com.pelderex.webrtcclient.loginhomepage.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * One address (a terminal's SIP address) the user called before, kept by HistoryStore.
 */
public class HistoryRecord implements Serializable {
    private final String id;
    private final String address;

    /**
     * A new record gets a fresh id.
     */
    public HistoryRecord(String address) {
        this(UUID.randomUUID().toString(), address);
    }

    /**
     * Rebuilds a record with an id it already had. The one-argument form makes a random UUID
     * instead.
     */
    public HistoryRecord(String id, String address) {
        this.id = id;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }
}
