/*
 * Pairs a terminal's address with its number, both "" until set. Unlike the other model types here
 * it is not Serializable, so it cannot travel as a serializable extra.
 */
package com.pelderex.webrtcclient.conference.model;

/**
 * A hardware terminal as the terminal screen shows it: its SIP address and, when the server knows
 * the terminal's account, its number.
 */
public class ConferenceInfo {
    private String address = "";
    private String number = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
