package com.pelderex.webrtcclient.p2pcall;

import java.io.Serializable;

/**
 * The user's call settings, kept with the user record.
 */
public class CallSettings implements Serializable {
}
