/*
 * Presenter interface for setting up a meeting. It carries the meeting's options (immediate,
 * check-in, auto-call, personal VMR, reminder, recording), its participants as contacts or JSON,
 * and its lifecycle through init, readIntent, load, reset and saveMeeting. Getters expose the
 * Conference, host, title, meeting name and duration, and isValid reports on the current input.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface MeetingController {
    void attachContext(Context context);

    void setImmediate(boolean isImmediate);

    void addContacts(ArrayList<Contact> contacts);

    void clearParticipants();

    void setParticipantsJson(JSONArray participantsJson);

    ConferenceMember getHost();

    boolean isCheckIn();

    void setCheckIn(boolean isCheckIn);

    boolean isAutoCall();

    void setAutoCall(boolean isAutoCall);

    boolean isVideoEnabled();

    boolean isPersonalVmr();

    void setPersonalVmr(boolean isPersonalVmr);

    void init();

    void load();

    void reset();

    /**
     * Turns ConferenceMember entries into a JSON array for the participants.
     */
    JSONArray buildParticipantsJson(ArrayList<ConferenceMember> contacts);

    void saveMeeting();

    void onViewClick(View clickedView);

    Conference getConference();

    boolean isValid();

    void readIntent(Intent intent);

    boolean isRemind();

    void setRemind(boolean isRemind);

    void launch(Context context, boolean isImmediate);

    boolean isWarnShown();

    boolean isRecording();

    boolean isRecordingAllowed();

    void setRecording(boolean isRecording);

    /**
     * Declares JSONException, so callers must catch or pass on errors raised while reading the
     * meeting JSON.
     */
    void applyMeetingJson(JSONObject meetingJson) throws JSONException;

    void bindContext(Context context);

    int getDuration();

    boolean isImmediate();

    String getTitle();

    boolean isSaved();

    void showProgress();

    void showTextOn(View target, String string);

    String getMeetingName();
}
