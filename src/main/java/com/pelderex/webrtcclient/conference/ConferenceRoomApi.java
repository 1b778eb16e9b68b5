/*
 * Asks the portal server for one page of meeting rooms matching a keyword, with the signed-in
 * user's token in the URL.
 */
package com.pelderex.webrtcclient.conference;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The meeting rooms of the company.
 */
public class ConferenceRoomApi {

    /**
     * One page of the rooms whose name contains the keyword; the callback gets the whole reply
     * {success, data: {rows: [{id, name}]}, msg}.
     */
    public static void queryRooms(int page, String keyword, ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // Keeps the raw keyword in case encoding throws; because every Java platform supports
        // UTF-8, the encoded form is what gets used.
        String key = keyword;
        try {
            key = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The URL template's placeholders take the page, the encoded keyword and the token, in
        // that order.
        String url = String.format(app.getPortalServer(R.string.api_query_rooms), page, key,
                app.getContactManager().getToken());
        // "queryRooms" is the tag this request carries in the queue.
        JsonBodyRequest.queue(new JsonBodyRequest(Request.Method.GET, url, null, callback), "queryRooms");
    }
}
