/*
 * Declares every call the in-call presenter makes back into the video screen. These cover notices
 * and dialogs, meeting and call-state updates, speaking requests and applicants, picture sharing,
 * audio and video controls, popups and panels, invites, screenshots and first-run hints. Most
 * methods return nothing. The few that return a value report view state back, such as whether the
 * soft keyboard, the tips or the apply list are showing.
 */
package com.pelderex.webrtcclient.conference.view;

import android.graphics.Bitmap;

import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.conference.Applicant;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The in-call video screen as its presenter sees it: what the presenter shows, opens and asks.
 */
public interface ConferenceView {
    void onIntentDataLoaded();

    void closeActivity();

    void showMessage(String message);

    void showToast(int resId);

    void showRecordLimitDialog();

    /**
     * Receives a STOMP message already parsed into JSON.
     */
    void onStompMessage(JSONObject json);

    void updateMeetingInfo(JSONObject json);

    void updateOnlineCount(int onlineCount);

    void refreshCallControlsState();

    void setDurationText(String time);

    void refreshPerSecond();

    void setCheckedIn(boolean checkedIn);

    void showApplyProgress();

    void hideApplyProgress();

    void onSpeakingAccepted();

    /**
     * setUndoApplicants passes only the undoApplicants list; setApplicants passes both lists.
     */
    void setUndoApplicants(ArrayList<Applicant> undoApplicants);

    void setApplicants(ArrayList<Applicant> applicants, ArrayList<Applicant> undoApplicants);

    void startSharePic();

    void stopSharePic();

    void sharePicture();

    void showNoSharingView();

    void showSharingView();

    void onSharingChanged(boolean isSharing);

    void onDataVideoStopped();

    void refreshRemoteVideo();

    void updateQuality();

    void onAudioModeChanged();

    void switchToFloat();

    void onHeadsetStateChanged();

    void updateMicIcon();

    void updateVideoIcon();

    void prepareVideoUnmute();

    void refreshSpeakerIcon();

    void applySelfViewState();

    void hideMorePanel();

    void dismissAllPopups();

    void showMorePortrait();

    void showMoreLandscape();

    void toggleControlBar();

    /**
     * The delay is given in seconds.
     */
    void scheduleHideControls(int seconds);

    void showContactInvite();

    void showGuestInvite();

    String getInputAccounts();

    void hideCallDialog();

    void showShareMeeting();

    void hideInviteDialog();

    void showVideoData();

    void hideSharePanel();

    /**
     * takeScreenshot, getScreenshot and getScreenshotFile expose the capture as a Bitmap and as a
     * File.
     */
    void takeScreenshot();

    Bitmap getScreenshot();

    File getScreenshotFile();

    boolean isApplyListShowing();

    void setApplyListVisibility(int visibility);

    boolean isSoftInputShowing();

    /**
     * hideSoftInput, setSoftInputShowing and isSoftInputShowing keep a showing flag that the
     * presenter can both set and query.
     */
    void hideSoftInput();

    void setSoftInputShowing(boolean showing);

    void showSpeakControl();

    void showChat();

    void showPhoneIn();

    void showMemberList(boolean toMeeting);

    void showHangUpDialog();

    void showLastHostHangUpDialog();

    void showTipsIfFirst();

    boolean isTipsShowing();

    void setNoticeVisibility(int visibility);

    void showSlideNotice();

    /**
     * The slide notice's pending flag is set and read through these two methods, apart from
     * showSlideNotice.
     */
    boolean isSlideNoticePending();

    void setSlideNoticePending(boolean pending);

    void onEvent(AppEvent event);
}
