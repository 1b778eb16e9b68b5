package com.pelderex.webrtcclient.loginhomepage.model;

import com.pelderex.webrtcclient.common.network.ApiCallbacks;

/**
 * Signs a user in on the server.
 */
public interface LoginService {

    /**
     * Sends the account and password to the API path resource action; the callback gets the
     * server's whole JSON reply, or the error text.
     */
    void login(int action, String username, String password, ApiCallbacks.ApiCallback callback);
}
