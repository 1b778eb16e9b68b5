/*
 * Stand-in for the CCI WebRTC media/conference SDK (com.cci.webrtcsdk), which no registry serves.
 * It is a device and media engine in the real product; this stand-in carries no media (no camera,
 * microphone, stream or rendering of video). It keeps the call state the app reads, renders a
 * posted presentation picture into the registered views, and reports results through local
 * broadcasts, as the SDK does: the app's Constants.ACTION_* names hold the action strings below.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class CCIWebRTCSdk {

    /** Sent when a join succeeded. */
    public static final String ACTION_LOGIN_SUCCESS = "com.pelderex.webrtcclient.LOGIN_SUCCESS";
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
     * Joins a conference: the SDK registers with a new participant id and answers with
     * ACTION_LOGIN_SUCCESS.
     */
    public void joinConference(String address, String pin, String displayName) {
        this.conferenceAddress = address;
        this.displayName = displayName;
        uuid = UUID.randomUUID();
        loggedIn = true;
        send(new Intent(ACTION_LOGIN_SUCCESS));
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
