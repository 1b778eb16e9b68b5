/*
 * Sends a new head image as a JSON POST. The bitmap is recompressed to JPEG, Base64-encoded into
 * the body with its type and name, and sent with the user's token. On success the returned image
 * address is stored in the contact manager before the callback receives the server message. Every
 * upload carries one tag, so release() can cancel any that are still queued.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Uploads the user's new head image; the server answers with its message and the image's address.
 */
public class HeadUploader {
    /**
     * Tag shared by every upload request; release cancels by it.
     */
    private static final String TAG = "HeadUploader";

    public static void upload(HeadImage image, final ApiCallbacks.ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 90, whatever mimeType says.
        image.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JSONObject body = new JSONObject();
        try {
            body.put("type", image.mimeType);
            body.put("name", image.name);
            // NO_WRAP keeps the Base64 on one line, so no newlines end up inside the JSON string.
            body.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.POST, app.getPortalServer(R.string.api_upload_head),
                body, app.getContactManager().getToken(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success")) {
                    // Stored before the callback runs, so the caller can read the new address at
                    // once.
                    app.getContactManager().setHeadImageUrl(response.optString("data"));
                    callback.onSuccess(response.optString("msg"));
                } else {
                    callback.onFailure(response.optString("msg"));
                }
            }
        }, callback);
        JsonBodyRequest.queue(request, TAG);
    }

    /**
     * Drops any upload still waiting, when the screen that started it goes.
     */
    public static void release() {
        MyApplication.getInstance().getRequestQueue().cancelAll(TAG);
    }
}
