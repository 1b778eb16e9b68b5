/*
 * A serializable value holder for the personal room, so it can travel in intent extras. Every
 * field starts as an empty string, so a getter returns null only after its setter was given null.
 */
package com.pelderex.webrtcclient.myhomepage;

import java.io.Serializable;

/**
 * The user's personal meeting room (VMR): its id, name, number and the host and guest PINs.
 */
public class HomepageInfo implements Serializable {
    private String id = "";
    private String name = "";
    private String number = "";
    private String pin = "";
    private String guestPin = "";
    /**
     * The room's SIP address.
     */
    private String address = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getGuestPin() {
        return guestPin;
    }

    public void setGuestPin(String guestPin) {
        this.guestPin = guestPin;
    }

    public String getAddress() {
        return address;
    }
}
