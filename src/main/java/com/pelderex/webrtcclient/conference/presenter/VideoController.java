/*
 * Declares the in-call presenter's surface in three groups. The first is one-off actions that
 * start the timer, receivers or server requests. The second is setters and getters for call flags
 * such as speaker, headset, sharing and speaking request. The third is accessors for the meeting,
 * the user's own participant, the elapsed seconds and the token.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;
import com.pelderex.webrtcclient.contact.model.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The in-call presenter as the video screen sees it: the call state, the clicks it forwards and
 * the server work it asks for.
 */
public interface VideoController {
    void readIntentData(Intent intent);

    void onClick(View view);

    void startTimer();

    /**
     * registerReceivers and unregisterReceivers work as a pair, each given the Context it acts on.
     */
    void registerReceivers(Context context);

    void unregisterReceivers(Context context);

    void onDestroy();

    void fetchSessionId();

    void fetchApplicants();

    void judgeCheckIn();

    void onHangUp();

    /**
     * Declared to throw JSONException, so a caller must handle a meeting object that lacks the
     * expected fields.
     */
    void loadMeetingInfo(JSONObject jsonObject) throws JSONException;

    void handleApplicantAction(View view, String status);

    /**
     * Returns a JSONArray, the same type callTerminals takes as its parameters.
     */
    JSONArray buildParticipantJson(ArrayList<ConferenceMember> participants);

    void callTerminals(JSONArray parameters);

    void noticeTerminals(ArrayList<Contact> contacts);

    void setSpeakerphone(Context context, boolean speakerPhoneOn);

    void setHeadsetPlugged(boolean headsetPlugged);

    boolean isHeadsetPlugged();

    void setSpeakerOn(boolean speakerOn);

    boolean isSpeakerOn();

    boolean isVideoMuted();

    boolean isMicMuted();

    boolean isSelfViewMuted();

    boolean isAudioOnly();

    boolean isFloatWindow();

    boolean isFirstRun();

    boolean isRecording();

    void setSharingPic(boolean sharingPic);

    boolean isSharingPic();

    String getPicturePath();

    void setSpeakingRequested(boolean speakingRequested);

    boolean isSpeakingRequested();

    void saveTipsFirstShown(boolean isFirst);

    void saveSlideFirstShown(boolean isFirst);

    Conference getConferenceInfo();

    ConferenceMember getSelfParticipant();

    int getDurationSeconds();

    String getToken();
}
