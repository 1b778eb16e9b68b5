/*
 * Queues one GET for the room list, with the token formatted into the path.
 */
package com.pelderex.webrtcclient.conference.api;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

/**
 * The signed-in user's meeting rooms: the reply {success, data: [{id, number, pin, guestPin,
 * participantLimit}]} reaches the callback as it is.
 */
public class VmrRequest {

    public void getVmrList(ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.getPortalServer(R.string.api_vmr_list), app.getContactManager().getToken());
        // Unlike the other calls here, this one sets neither caching nor a retry policy, so the
        // defaults of JsonBodyRequest and Volley apply. The reply is not parsed.
        JsonBodyRequest.queue(new JsonBodyRequest(Request.Method.GET, url, null, callback), "apiGetVmrList");
    }
}
