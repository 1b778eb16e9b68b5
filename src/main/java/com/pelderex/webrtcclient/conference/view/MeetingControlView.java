/*
 * Meeting setup screen driven by a presenter: the view sets and returns the Conference being
 * edited, fills meeting types, highlights a duration, and toggles personal room, recording and
 * check-in. It also shows pickers, popups, loading and toasts, and gives the meeting mode and a
 * JSONObject of parameters. validateInput returns whether the input passes its checks,
 * setOkEnabled toggles the OK button, and finishWithResult or close ends the screen.
 */
package com.pelderex.webrtcclient.conference.view;

import java.util.ArrayList;

import org.json.JSONObject;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.MeetingType;

public interface MeetingControlView {
    void setMeeting(Conference meeting);

    void onChooseMeetingType();
    void addMeetingTypes(ArrayList<MeetingType> meetingTypes);
    void highlightDuration(int duration);
    void togglePersonalVmr();
    void openRecorder();
    void openFeedback();
    void openMoreSettings();
    void setOkEnabled(boolean clickable);
    void showMeetingTypePopup();
    void openConferenceRoom();
    void setRecording(boolean recording);
    void toggleRecording();
    void showRecordError();
    void toggleCheckIn();
    void openMeetingDetail();
    JSONObject getMeetingParams();
    void showDurationPicker();
    void showStartTimePicker();
    void refreshLists();
    void openContactChooser();
    void showLoading();
    void hideLoading();
    void showMeetingTypeDescription();
    void showToast(String hint);
    int getMeetingMode();
    Conference getMeeting();
    boolean validateInput();
    void finishWithResult();
    void close();
}
