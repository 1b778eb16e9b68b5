/*
 * Callback that delivers an updated integer count through onCountChanged.
 */
package com.pelderex.webrtcclient.conference;

public interface IntValueCallback {
    public void onCountChanged(int count);
}
