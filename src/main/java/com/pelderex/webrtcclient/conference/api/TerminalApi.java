/*
 * A single static lookup that encodes the address into the path, adds the token, and queues one
 * uncached GET with a 30-second, no-retry policy.
 */
package com.pelderex.webrtcclient.conference.api;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

/**
 * Hardware terminals known to the server.
 */
public class TerminalApi {

    /**
     * The account of the terminal at a SIP address; data is {address, number}.
     */
    public static void getTerminalAccount(String address, ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // Uri.encode escapes characters such as ':' and '@' in a SIP address, so they stay inside
        // the path segment instead of changing the URL's structure.
        String url = String.format(app.getPortalServer(R.string.api_terminal_account), Uri.encode(address),
                app.getContactManager().getToken());
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, null, callback);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        JsonBodyRequest.queue(request, "apiGetTerminalAccount");
    }
}
