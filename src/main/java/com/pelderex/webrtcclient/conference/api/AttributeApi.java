package com.pelderex.webrtcclient.conference.api;

import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;

/**
 * The user's stored meeting defaults.
 */
public interface AttributeApi {

    /**
     * Saves whether new meetings need a host and call participants automatically.
     */
    void saveAttribute(boolean needHost, boolean autoCall, ApiCallback callback);
}
