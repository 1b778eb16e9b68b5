/*
 * Stand-in for the CCI WebRTC media/conference SDK (com.cci.webrtcsdk), which no registry serves.
 * It is a device and media engine in the real product; this stand-in carries no media (no camera,
 * microphone, stream or rendering of video). It keeps the call state the app reads, renders a
 * posted presentation picture into the registered views, and reports results through local
 * broadcasts, as the SDK does: the app's Constants.ACTION_* names hold the action strings below.
 * Joining and leaving go to the conference server, here the stub server at the app's server setting.
 */
package com.cci.webrtcsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelderex.webrtcclient.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class CCIWebRTCSdk {

    /** Sent when a join succeeded. */
    public static final String ACTION_LOGIN_SUCCESS = "com.pelderex.webrtcclient.LOGIN_SUCCESS";
    /** Sent when a join was refused, with the server's code as extra "ERRORCODE". */
    public static final String ACTION_LOGIN_FAILURE = "com.pelderex.webrtcclient.LOGIN_FAILURE";
    /** Sent when the call has ended. */
    public static final String ACTION_CALL_END = "com.pelderex.webrtcclient.CALL_END";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<ImageView> dataRenderViews = new ArrayList<>();

    private boolean loggedIn = false;
    private boolean mediaConnected = false;
    private boolean audioOnly = false;
    private UUID uuid = null;
    private String conferenceAddress = "";
    private String displayName = "";
    private GLSurfaceView videoView = null;
    private boolean videoMuted = false;
    private boolean micMuted = false;
    private boolean speakerMuted = false;
    private boolean selfViewClosed = false;
    private boolean frontCamera = true;
    private int[] selfViewBounds = new int[4];
    private Bitmap presentation = null;

    public CCIWebRTCSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Joins a conference: the conference server checks the address and PIN and takes the participant
     * under a new id and its name; the answer is ACTION_LOGIN_SUCCESS, else ACTION_LOGIN_FAILURE with
     * the server's code (63003 a PIN the meeting doesn't take, 63004 host or guest to choose).
     */
    public void joinConference(final String address, String pin, final String displayName) {
        final UUID id = UUID.randomUUID();
        JSONObject body = new JSONObject();
        try {
            body.put("address", address).put("pin", pin).put("displayName", displayName).put("uuid", id.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        post("/api/webrtc/join", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject reply) {
                int code = reply.optInt("code", 1);
                if (code != 0) {
                    send(new Intent(ACTION_LOGIN_FAILURE).putExtra("ERRORCODE", code));
                    return;
                }
                conferenceAddress = address;
                CCIWebRTCSdk.this.displayName = displayName;
                uuid = id;
                loggedIn = true;
                send(new Intent(ACTION_LOGIN_SUCCESS));
            }
        });
    }

    /**
     * Posts to the conference server through the app's request queue; the listener, if any, gets the
     * reply on the main thread, or an empty one when the server can't be reached.
     */
    private void post(String path, JSONObject body, final Response.Listener<JSONObject> listener) {
        MyApplication app = (MyApplication) context;
        app.getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, app.getServer() + path, body, listener,
                listener == null ? null : new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onResponse(new JSONObject());
                    }
                }));
    }

    /** Whether the SDK is registered in a conference. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Whether a call is going on. */
    public boolean isCallActive() {
        return loggedIn;
    }

    /** This participant's id in the conference, or null outside one. */
    public UUID getUUID() {
        return uuid;
    }

    /**
     * The view is only kept; nothing in this stub draws into it, while the SDK renders the call's
     * video there.
     */
    public void setVideoView(GLSurfaceView view) {
        videoView = view;
    }

    /** Starts the media of the joined call. */
    public void escalateMedia() {
        if (loggedIn) {
            mediaConnected = true;
        }
    }

    public void switchMediaMode(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    /** Stops the media but stays in the conference. */
    public void disconnectMedia() {
        mediaConnected = false;
    }

    /** Leaves the conference and reports the end of the call. */
    public void disconnect() {
        boolean wasInCall = loggedIn;
        if (wasInCall) {
            JSONObject body = new JSONObject();
            try {
                body.put("uuid", uuid.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            post("/api/webrtc/leave", body, null);
        }
        mediaConnected = false;
        loggedIn = false;
        uuid = null;
        presentation = null;
        dataRenderViews.clear();
        if (wasInCall) {
            send(new Intent(ACTION_CALL_END));
        }
    }

    /** Signs out of the SDK; a running call is left. */
    public void unregister() {
        disconnect();
    }

    /** Mutes or unmutes the local camera stream; false when there is no media to mute. */
    public boolean muteSelfVideo(boolean mute) {
        if (!mediaConnected) {
            return false;
        }
        videoMuted = mute;
        return true;
    }

    /** Mutes or unmutes the local microphone stream; false when there is no media to mute. */
    public boolean muteSelfMicPhone(boolean mute) {
        if (!mediaConnected) {
            return false;
        }
        micMuted = mute;
        return true;
    }

    public void muteSelfSpeaker(boolean mute) {
        speakerMuted = mute;
    }

    public void closeSelfView(boolean close) {
        selfViewClosed = close;
    }

    /** Places the self view: width and height, then right and bottom margins. */
    public void moveSelfView(int width, int height, int right, int bottom) {
        selfViewBounds = new int[]{width, height, right, bottom};
    }

    /**
     * Only a flag flips here, as this stub has no camera to switch, unlike the SDK, which drives
     * the device camera.
     */
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** Registers a view that shows the shared presentation. */
    public void addToDataRenderViews(ImageView view) {
        if (!dataRenderViews.contains(view)) {
            dataRenderViews.add(view);
        }
    }

    /** The presentation being shared, or null. */
    public Bitmap getPresentation() {
        return presentation;
    }

    /**
     * Shares a picture file as the presentation and shows it in the registered views.
     */
    public void postPresentation(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("cannot read picture " + path);
        }
        presentation = bitmap;
        for (ImageView view : dataRenderViews) {
            view.setImageBitmap(bitmap);
        }
    }

    public void stopSharePresentation() {
        presentation = null;
        for (ImageView view : dataRenderViews) {
            view.setImageBitmap(null);
        }
    }

    /**
     * Takes one statistics sample of the call. Without media every counter stays at zero.
     */
    public void getCallStats(ConnectionStatsCallBack callBack) {
        if (!loggedIn) {
            callBack.onFailure("no call");
            return;
        }
        long now = System.currentTimeMillis();
        callBack.onSuccess(new CallStat(sample(now), sample(now), sample(now), sample(now)));
    }

    private CallStat.StreamStat sample(long now) {
        CallStat.StreamStat stat = new CallStat.StreamStat();
        stat.lastTimestamp = now;
        return stat;
    }

    /** Local broadcasts go out on the main thread, after the current call has returned. */
    private void send(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
