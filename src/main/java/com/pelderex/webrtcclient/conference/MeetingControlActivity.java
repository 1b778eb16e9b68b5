/*
 * Drives the host's control screen for one conference. It fetches the conference state, sorts
 * members into all, online, offline and call-failed lists, and sends host actions such as mute,
 * lock, record, speaker, host role, screen mode, calls, extension and ending. Each action has an
 * account variant and a no-account variant that adds noAccountToken; noAccountMode picks between
 * them. State arrives from a 5-second self-reposting poll, which is skipped while the STOMP socket
 * is connected, and from pushed topic messages; both end in updateMeetingState, which rebuilds the
 * lists and views. A voice agent maps recognized intents onto the same actions.
 */
package com.pelderex.webrtcclient.conference;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.PermissionActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.sortlistview.CharacterParser;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.ExtendTimeDialogBuilder;
import com.pelderex.webrtcclient.common.ui.TimeDialogStyle;
import com.pelderex.webrtcclient.common.ui.ToggleButton;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DateUtils;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.util.TimeUtils;
import com.pelderex.webrtcclient.conference.adapter.MemberSelectAdapter;
import com.pelderex.webrtcclient.conference.adapter.SpeakApplyAdapter;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;
import com.pelderex.webrtcclient.conference.model.ConferenceSettings;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;
import com.pelderex.webrtcclient.contact.ContactApi;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single listener for most views. onClick dispatches on the view id, onTouch drives
 * push-to-talk on the voice button, onItemClick opens a popup for a member row, and of the drawer
 * callbacks only onDrawerOpened does anything, making the drawer clickable. All popups share the
 * one popupWindow field, so opening a new popup replaces the reference that dismissPopup closes.
 */
public class MeetingControlActivity extends CCIBaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    private static MeetingControlActivity instance;
    private View titleView;
    private TextView titleText;
    private TextView addText;
    /**
     * Public and static, so it can be read without an instance; -1 means no row is marked. The
     * speaker picker sets it to the tapped online row and puts it back to -1 one second later,
     * when the picker closes.
     */
    public static int selectedIndex = -1;
    private LinearLayout mcLinear;

    private TextView durationText;
    private TextView onlineNumText;
    private TextView offlineNumText;
    private TextView meetingNameText;
    private TextView durationAllText;
    private TextView startText;
    private TextView autoMuteText;
    private ImageView muteImage;
    private Dialog progressDialog;
    private ImageView lockImage;
    private TextView muteText;
    private TextView lockText;
    private TextView hostText;
    private ImageView hostImage;
    private TextView recordText;
    private TextView screenModeText;
    private TextView speakerText;
    private ImageView chooseAllImage;
    private TextView callFailStateText;
    private TextView offlineStateText;
    private TextView onlineStateText;
    private TextView allStateText;
    private ImageView callFailStateImage;
    private ImageView offlineStateImage;
    private ImageView onlineStateImage;
    private ImageView allStateImage;

    /**
     * Push-to-talk on the voice button. Returning true consumes ACTION_DOWN, which is what lets
     * the same view receive the later ACTION_UP. Pressing hides the hint and operation views and
     * asks for the audio permission. Only when the permission is granted is the agent created,
     * once, and recording started. Releasing sends the stop-record message, and stopVoiceNlp turns
     * this into a tip when no agent exists yet.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                vcontrolButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.vcontrol_down));
                vcontrolText.setText(getResources().getString(R.string.str_vcontrol_hint8));
                vcontrolHintView.setVisibility(View.GONE);
                vcontrolOperationView.setVisibility(View.GONE);
                // Cancels the 3-second timer that showOperationText started, so its finish does
                // not hide the operation view during the new press.
                hideHintTimer.cancel();
                PermissionActivity.requestPermission(this, getResources().getString(R.string.str_permission_audio), Manifest.permission.RECORD_AUDIO,
                        new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onGranted(String... permission) {
                                if (createAgent())
                                    startVoiceNlp();
                            }
                        });
                break;
            }
            case MotionEvent.ACTION_UP: {
                vcontrolButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.vcontrol_up));
                vcontrolText.setText(getResources().getString(R.string.str_vcontrol_hint3));
                stopVoiceNlp();
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Sends the current allMuted value, not the target value; the local flag flips only inside
     * onMuteAllSwitched after the server answers success. A failure reply with a blank msg is
     * dropped silently. A reply without success or msg throws JSONException, which is only
     * printed.
     */
    private void noAccountSwitchMuteAll() {
        //无账号会议切换全员静音
        ConferenceApi.switchGuestsMute(conferenceSettings.getId(), noAccountToken, allMuted, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountParticipantAudioMute").log(o.toString());
                JSONObject jsonObject = (JSONObject) o;
                try {
                    if (jsonObject.getBoolean("success")) {
                        onMuteAllSwitched();
                    } else if (!TextUtils.isEmpty(jsonObject.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("noAccountParticipantAudioMute Error").log(message.toString());
            }
        });
    }

    /**
     * Time of the last local mute-all flip in milliseconds, 0 until the first flip.
     * updateMeetingState ignores the server's guestsMuted until more than 8 whole seconds have
     * passed. Example: after a flip at 100 000 ms, a state at 108 500 ms gives 8 and keeps the
     * local value, while one at 109 000 ms gives 9 and takes the server value.
     */
    private long muteSwitchTime = 0;

    /**
     * Shared success path of both mute-all variants. It flips allMuted and stamps muteSwitchTime
     * before a later state update can read them, so that update cannot at once overwrite the new
     * value. The toast text is picked from the new value. The image change is posted through
     * runOnUiThread so it lands on the main thread whichever thread runs the callback.
     */
    private void onMuteAllSwitched() {
        notifyCallMoreAdapter();
        allMuted = !allMuted;
        muteSwitchTime = System.currentTimeMillis();
        if (allMuted) {
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_all_mute_success));
        } else {
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_all_unmute_success));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (allMuted) {
                    muteImage.setImageResource(R.drawable.silent_down);
                } else {
                    muteImage.setImageResource(R.drawable.silent_normal);
                }
            }
        });
    }

    /**
     * Opens the full-screen layout picker; initScreenModePopup wires the five choices to onClick
     * and marks the current mode before the window is shown.
     */
    private void showScreenModePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_mc_screenmode, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initScreenModePopup(popupView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Puts all five picker images back to their unselected drawables. onClick calls it before
     * sending a new mode, and initScreenModePopup calls it before marking the current one, so at
     * most one image shows as selected.
     */
    private void resetScreenModeImages() {
        screenMode1Image.setImageResource(R.drawable.one);
        screenMode2Image.setImageResource(R.drawable.four);
        screenMode3Image.setImageResource(R.drawable.seven);
        screenMode4Image.setImageResource(R.drawable.twenty_one);
        screenMode5Image.setImageResource(R.drawable.twenty_two);
    }

    /**
     * Account variant of lock and unlock. The string resource id passed to MeetingApi is picked
     * from the lock state last applied to conferenceSettings, so the request is the inverse of
     * that state. Unlike the no-account variant, the server msg is toasted and a refresh runs
     * without looking at success, and failures are ignored.
     */
    private void changeMeetingLockState() {
        MeetingApi.changeLockState(conferenceSettings.isLocked() ? R.string.api_unlock_meeting : R.string.api_lock_meeting, conferenceSettings.getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("changeMeetingRoomState response", o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    showMsgAndRefresh(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * The same toggle through ConferenceApi with noAccountToken. Here the msg toast and the
     * refresh happen only when success is true; a failure reply shows msg only when it is
     * non-empty.
     */
    private void noAccountChangeMeetingLockState() {
        //无账号会议锁定会议
        ConferenceApi.changeLockState(conferenceSettings.isLocked() ? R.string.api_noaccount_unlock_meeting : R.string.api_noaccount_lock_meeting, conferenceSettings.getId(), noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountChangeMeetingRoomState response").log(o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject.getBoolean("success")) {
                        showMsgAndRefresh(jsonObject);
                    } else if (!CommonUtils.isEmpty(jsonObject.getString("msg"))) {
                        CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Switches the screen between the control view and a plain participant list. Only a non-host
     * in no-account mode gets the reduced view: the title becomes the participants string, the add
     * button and control bar are hidden, and the auto-mute label and toggle become INVISIBLE,
     * which keeps their space in the layout. updateMeetingState calls this again whenever hostFlag
     * changes.
     */
    private void updateHostViews() {
        //当前账号不是主持人且是无账号会议
        if (!hostFlag && noAccountMode) {
            if (null != titleText) {
                titleText.setText(getResources().getString(R.string.str_participants));
            }
            if (null != addText) {
                addText.setVisibility(View.GONE);
            }
            if (null != mcLinear) {
                mcLinear.setVisibility(View.GONE);
            }
            autoMuteText.setVisibility(View.INVISIBLE);
            autoToggle.setVisibility(View.INVISIBLE);
        } else {
            autoMuteText.setVisibility(View.VISIBLE);
            autoToggle.setVisibility(View.VISIBLE);
            if (null != titleText) {
                titleText.setText(getResources().getString(R.string.str_meeting_control));
            }
            if (null != addText) {
                addText.setVisibility(View.VISIBLE);
            }
            if (null != mcLinear) {
                mcLinear.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the current mode on the toolbar button and uses the same pairing as the picker:
     * "three" shows the fours drawable with str_screenmode_4, and "two" the sevens drawable with
     * str_screenmode_17. "one" and any other or unknown value fall through to the ones drawable.
     * The method returns without change when either view is null.
     */
    private void updateScreenModeView() {
        if (screenModeImage == null || screenModeText == null)
            return;
        switch (conferenceSettings.getScreenMode()) {
            case "three":
                screenModeImage.setImageResource(R.drawable.fours);
                screenModeText.setText(getResources().getString(R.string.str_screenmode_4));
                break;
            case "two":
                screenModeImage.setImageResource(R.drawable.sevens);
                screenModeText.setText(getResources().getString(R.string.str_screenmode_17));
                break;
            case "four":
                screenModeImage.setImageResource(R.drawable.twenty_ones);
                screenModeText.setText(getResources().getString(R.string.str_screenmode_121));
                break;
            case "five":
                screenModeImage.setImageResource(R.drawable.twenty_twos);
                screenModeText.setText(getResources().getString(R.string.str_screenmode_221));
                break;
            case "one":
            default:
                screenModeImage.setImageResource(R.drawable.ones);
                screenModeText.setText(getResources().getString(R.string.str_screenmode_1));
                break;
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * Shows the share choices. initSharePopup routes all eight targets to onClick, which passes
     * the formatted share text and dismisses the popup. A touch reaching the popup root dismisses
     * it too, and returning false leaves that touch unconsumed.
     */
    private void showSharePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_share_vertical, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initSharePopup(popupView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });
    }

    /**
     * Opens the contact picker in multi-select mode with empty selected and existing lists and a
     * blank default host. The result comes back through onActivityResult under
     * REQUEST_CHOOSE_CONTACT, where the chosen contacts are invited and then noticed.
     */
    private void chooseContacts() {
        Intent intent = new Intent(this, ChooseFromContactActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, true);
        intent.putExtra(Constants.EXTRA_IS_SELECT_GROUP, false);
        intent.putExtra(Constants.EXTRA_FROM_MEETING_CONTROL, true);
        intent.putExtra(Constants.EXTRA_SELECTED_LIST, new ArrayList<Contact>());
        intent.putExtra(Constants.EXTRA_EXISTING_LIST, new ArrayList<>());
        intent.putExtra("defaultHost", new Contact());
        startActivityForResult(intent, Constants.REQUEST_CHOOSE_CONTACT);
    }

    /**
     * Runs a state query now and restarts the 5-second loop from this moment. refreshRunnable
     * re-posts itself, so removing every pending post first keeps a single loop; posting without
     * that would add a second loop polling beside the first.
     */
    private void refreshNow() {
        uiHandler.removeCallbacks(refreshRunnable);
        uiHandler.post(refreshRunnable);
    }

    private void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Decides whether set-speaker and cancel-speaker successes show a toast. The host-mode button
     * sets it true and tapping a member row sets it false, so actions taken from a member's popup
     * stay silent.
     */
    private boolean showSpeakerToast = false;

    /**
     * Account variant that clears the conference's main speaker. It dismisses any open popup
     * before sending. Success refreshes the state at once; a failure message is toasted only when
     * it is non-empty.
     */
    private void cancelSpeaker() {
        //取消发言人
        dismissPopup();
        NoticeApi.cancelSpeaker(conference.getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("cancelSpeaker").debug(o.toString());
                refreshNow();
                if (showSpeakerToast) {
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_cancel_speaker_success));
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("cancelSpeaker").debug(message.toString());
                if (!CommonUtils.isEmpty(message))
                    CommonUtils.showToast(getApplicationContext(), message);
            }
        });
    }

    /**
     * No-account variant of cancelSpeaker. The refresh and optional toast happen only when the
     * reply's success is true; otherwise a non-blank msg is toasted.
     */
    private void noAccountCancelSpeaker() {
        //无账号取消发言人
        dismissPopup();
        ConferenceApi.cancelSpeaker(conference.getId(), noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountCancelSpeaker").debug(o.toString());
                try {
                    if (((JSONObject) o).getBoolean("success")) {
                        refreshNow();
                        if (showSpeakerToast)
                            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_cancel_speaker_success));
                    } else {
                        String msg = ((JSONObject) o).getString("msg");
                        if (!TextUtils.isEmpty(msg.trim())) {
                            CommonUtils.showToast(getApplicationContext(), msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("noAccountCancelSpeaker").debug(message.toString());
                if (!CommonUtils.isEmpty(message))
                    CommonUtils.showToast(getApplicationContext(), message);
            }
        });
    }

    /**
     * Opens the overflow menu with extend, lock, end, speak control and external call entries;
     * every entry dismisses this popup before doing its own work.
     */
    private void showMorePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_mc_more, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initMorePopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });
    }

    /**
     * Asks for one external address and calls it as a guest with protocolType "mssip". The typed
     * text is trimmed but not checked, so an empty field still sends one entry with an empty
     * address. The call goes through toCallArray, so the payload carries address, guest and
     * protocolType.
     */
    private void showCallSfbDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        final ClearEditText editText = (ClearEditText) dialogView.findViewById(R.id.dialog_edit);
        editText.setHint(getResources().getString(R.string.str_call_sfb_notice));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(dialogView);
        alertDialog.setMessage(getString(R.string.str_call_sfb));
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<ConferenceMember> contactList = new ArrayList<>();
                ConferenceMember contact = new ConferenceMember();
                contact.setAddress(editText.getText().toString().trim());
                contact.setGuest(true);
                contact.setProtocolType("mssip");
                contactList.add(contact);
                if (noAccountMode)
                    noAccountCallTerminals(toCallArray(contactList));
                else
                    callTerminals(toCallArray(contactList));
            }
        };
        alertDialog.setPositiveButton(getString(R.string.str_OK), onClickListener);
        alertDialog.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Opens the multi-call picker. Polling stops first because each state update clears
     * callableList and selectedForCall and builds new member objects, which would wipe the
     * selection while the user is choosing. Closing the picker or pressing call posts
     * refreshRunnable again.
     */
    private void showCallMorePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_mc_callmore, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        uiHandler.removeCallbacks(refreshRunnable);
        initCallMorePopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The two select adapters exist only after their popups have been opened once, hence the null
     * checks here and in notifyOnlineAdapter.
     */
    private void notifyCallMoreAdapter() {
        if (null != callMoreAdapter) {
            callMoreAdapter.notifyDataSetChanged();
        }
    }

    private void notifyOnlineAdapter() {
        if (null != onlineAdapter) {
            onlineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when every callable member is selected, and also for an empty list, since the
     * loop then never finds an unselected member.
     */
    private boolean isAllCallableSelected() {
        for (ConferenceMember conferenceMember : callableList) {
            if (!conferenceMember.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the online-member list for choosing a main speaker, with polling stopped so the list
     * stays fixed while the picker is open. Tapping outside the list dismisses it only in
     * landscape; in portrait only the close image or a pick closes it.
     */
    private void showSpeakerSetPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_mc_speaker_set, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        uiHandler.removeCallbacks(refreshRunnable);
        initSpeakerSetPopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopup();
                    return false;
                }
            });
        }
    }

    /**
     * Opens the speaking-request list with a transparent background. Polling is stopped, but one
     * direct query is made at once, so the list reflects the server when shown. parseSpeakings
     * then updates the title and rows through the fields that initSpeakControlPopup binds.
     */
    private void showSpeakControlPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_mc_speak_control, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //自动获取焦点
        popupWindow.setFocusable(true);
        //设置外面为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uiHandler.removeCallbacks(refreshRunnable);
        initSpeakControlPopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        refreshMeetingState();
    }

    /**
     * Shows the accept/refuse bar only while at least one request is checked, then redraws the
     * rows. Both views exist only after initSpeakControlPopup has run, so parseSpeakings may call
     * this before the popup was ever opened.
     */
    private void updateSpeakControlViews() {
        if (null != speakBtnControlRelative) {
            speakBtnControlRelative.setVisibility(View.GONE);
            for (Applicant applicant : applicants) {
                if (applicant.isChecked()) {
                    speakBtnControlRelative.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        if (null != speakControlAdapter) {
            speakControlAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subscribes to this conference's topic, whose destination is the api_websocket_message
     * pattern filled with the conference id. Each payload is parsed where the message arrives and
     * then applied on the main thread, because updateMeetingState touches views. A JSONException
     * inside updateMeetingState is only printed.
     */
    private void subscribeStompTopic() {
        stompClient.topic(String.format(getResources().getString(R.string.api_websocket_message), conference.getId()))
                .subscribe(topicMessage -> {
                    final JSONObject json = new JSONObject(topicMessage.getPayload());
                    Logger.tag("stompMessage").debug("Receive: " + json.toString());
                    runOnUiThread(() -> {
                        try {
                            updateMeetingState(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                });
    }

    /**
     * Counts reconnect attempts in the current run of errors; OPENED sets it back to 0.
     */
    private int stompRetryCount = 0;

    /**
     * Creates the client for the app's websocket URL over the JWS provider, connects, and sets a
     * 10 000 ms heartbeat. Lifecycle events are handled on the main thread. refreshRunnable and
     * the apply handlers check isConnected() on this client to decide whether to query, so a
     * lasting disconnect puts the screen back on 5-second polling.
     */
    private void connectStomp() {
        MyApplication myApplication = MyApplication.getInstance();
        stompClient = ua.naiksoftware.stomp.Stomp.over(ua.naiksoftware.stomp.Stomp.ConnectionProvider.JWS, myApplication.getWebSocketUrl(R.string.api_websocket));
        Logger.tag("stompurl").log(myApplication.getWebSocketUrl(R.string.api_websocket));
        stompClient.connect();
        stompClient.setHeartbeat(10000);
        stompClient.lifecycle().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(lifecycleEvent -> {
            switch (lifecycleEvent.getType()) {
                case OPENED:
                    // Up to three ERROR events trigger stompClient.reconnect(). OPENED resets the count,
                    // so the limit applies to each run of errors.
                    stompRetryCount = 0;
                    Logger.tag("stomp").debug("Connect: stomp connection opened!");
                    break;
                case ERROR:
                    if (stompRetryCount < 3) {
                        stompRetryCount++;
                        stompClient.reconnect();
                    }
                    Logger.tag("stomp").log("Connect: Error occured!", lifecycleEvent.getException());
                    break;
                case CLOSED:
                    Logger.tag("stomp").debug("Connect: stomp connection closed!");
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Matches by exact name against memberList, which holds only the rows of the current filter,
     * so a member outside the shown tab is not found. The first match wins when two members share
     * a name. null means no match, and every voice caller checks for it.
     */
    private ConferenceMember findMemberByContact(Contact contact) {
        for (int i = 0; i < memberList.size(); i++) {
            if (contact.getName().equals(memberList.get(i).getName())) {
                return memberList.get(i);
            }
        }
        return null;
    }

    /**
     * Account variant of extending the conference by minutes. The loading dialog opened by
     * showExtendDialog is closed on both outcomes, and handleExtendResult adds the minutes locally
     * only on success.
     */
    private void extendMeetingTime(final int minutes) {
        MeetingApi.extendMeetingTime(conference.getId(), minutes, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                DialogUtils.dismissDialog(progressDialog);
                Logger.tag("extendMeetingTime result").log(obj.toString());
                handleExtendResult((JSONObject) obj, minutes);
            }

            @Override
            public void onFailure(String s) {
                DialogUtils.dismissDialog(progressDialog);
            }
        });
    }

    /**
     * No-account variant; it matches extendMeetingTime except that the request goes through
     * ConferenceApi with noAccountToken.
     */
    private void noAccountExtendMeetingTime(final int minutes) {
        ConferenceApi.extendMeetingTime(conference.getId(), minutes, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                DialogUtils.dismissDialog(progressDialog);
                Logger.tag("noAccountExtendMeetingTime result").log(obj.toString());
                handleExtendResult((JSONObject) obj, minutes);
            }

            @Override
            public void onFailure(String s) {
                DialogUtils.dismissDialog(progressDialog);
            }
        });
    }

    /**
     * Bound in initScreenModePopup each time the picker opens and reset through
     * resetScreenModeImages; they always point into the most recent picker.
     */
    private ImageView screenMode1Image;
    private ImageView screenMode2Image;
    private ImageView screenMode3Image;
    private ImageView screenMode4Image;
    private ImageView screenMode5Image;

    /**
     * Maps the current mode to a picker index and marks that image. The order is not the order of
     * the names: "one" is image 1, "three" image 2, "two" image 3, "four" image 4 and "five" image
     * 5, matching the mode each image sends in onClick. An unknown mode leaves the index at -1 and
     * nothing marked.
     */
    private void initScreenModePopup(View popupView) {
        screenMode1Image = (ImageView) popupView.findViewById(R.id.mc_screenmode1_image);
        screenMode2Image = (ImageView) popupView.findViewById(R.id.mc_screenmode2_image);
        screenMode3Image = (ImageView) popupView.findViewById(R.id.mc_screenmode3_image);
        screenMode4Image = (ImageView) popupView.findViewById(R.id.mc_screenmode4_image);
        screenMode5Image = (ImageView) popupView.findViewById(R.id.mc_screenmode5_image);
        screenMode1Image.setOnClickListener(this);
        screenMode2Image.setOnClickListener(this);
        screenMode3Image.setOnClickListener(this);
        screenMode4Image.setOnClickListener(this);
        screenMode5Image.setOnClickListener(this);
        resetScreenModeImages();
        int chooseIndex = -1;
        switch (conferenceSettings.getScreenMode()) {
            case "one":
                chooseIndex = 0;
                break;
            case "two":
                chooseIndex = 2;
                break;
            case "three":
                chooseIndex = 1;
                break;
            case "four":
                chooseIndex = 3;
                break;
            case "five":
                chooseIndex = 4;
                break;
        }
        switch (chooseIndex) {
            case 0:
                screenMode1Image.setImageResource(R.drawable.one_down);
                break;
            case 1:
                screenMode2Image.setImageResource(R.drawable.four_down);
                break;
            case 2:
                screenMode3Image.setImageResource(R.drawable.seven_down);
                break;
            case 3:
                screenMode4Image.setImageResource(R.drawable.twenty_one_down);
                break;
            case 4:
                screenMode5Image.setImageResource(R.drawable.twenty_two_down);
                break;

        }
        popupView.findViewById(R.id.mc_close_popup_image).setOnClickListener(this);
    }

    /**
     * Fills the popup for an online member. Labels come from the member's current state: mute or
     * unmute from isAudioMuted, cancel or set speaker from isMainFlag, and cancel host for a
     * non-guest or set host for a guest. The mute and host actions read memberList at index when
     * tapped; the other actions use the member captured when the popup opened.
     */
    private void initOnlineMemberPopup(View view, final int index, PopupWindow popupWindow) {
        final TextView muteText = (TextView) view.findViewById(R.id.mc_member_mute_text);
        final ConferenceMember member = memberList.get(index);
        muteText.setText(member.isAudioMuted() ? getResources().getString(R.string.str_unmute) : getResources().getString(R.string.str_mute));
        muteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMemberMute(memberList.get(index));
            }
        });
        TextView hangupText = (TextView) view.findViewById(R.id.mc_member_hangup_text);
        hangupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noAccountMode)
                    noAccountHangupTerminal(member);
                else
                    hangupTerminal(member);
            }
        });
        final TextView speakText = (TextView) view.findViewById(R.id.mc_member_speaker_text);
        speakText.setText(member.isMainFlag() ? getResources().getString(R.string.str_cancel_speaker) : getResources().getString(R.string.str_set_as_speaker));
        speakText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel-speaker methods dismiss the popup themselves. setSpeaker and
                // noAccountSetSpeaker do not, so the popup is dismissed here before them.
                if (member.isMainFlag()) {
                    if (noAccountMode)
                        noAccountCancelSpeaker();
                    else
                        cancelSpeaker();
                } else {
                    dismissPopup();
                    if (noAccountMode)
                        noAccountSetSpeaker(member);
                    else
                        setSpeaker(member);
                }
            }
        });

        TextView hostText = (TextView) view.findViewById(R.id.mc_member_host_text);
        hostText.setText(!member.isGuest() ? getResources().getString(R.string.str_cancel_host) : getResources().getString(R.string.str_set_as_host));
        hostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConferenceMember hostMember = memberList.get(index);
                if (noAccountMode)
                    noAccountSwitchHost(hostMember);
                else
                    setHost(hostMember);
            }
        });
        TextView delText = (TextView) view.findViewById(R.id.mc_member_del_text);
        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noAccountMode)
                    noAccountDeleteTerminal(member);
                else
                    deleteTerminal(member);
            }
        });
        TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * Wires the overflow menu. The lock label reflects conferenceSettings at the moment the popup
     * opens, and the lock entry sends the matching toggle before dismissing.
     */
    private void initMorePopup(View view, PopupWindow popupWindow) {
        TextView delayText = (TextView) view.findViewById(R.id.mc_delay_text);
        delayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                showExtendDialog();
            }
        });
        TextView lockMenuText = (TextView) view.findViewById(R.id.mc_lock_text);
        lockMenuText.setText(conferenceSettings.isLocked() ? getResources().getString(R.string.str_mc_unlocking) : getResources().getString(R.string.str_mc_locking));
        lockMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noAccountMode) {
                    noAccountChangeMeetingLockState();
                } else {
                    changeMeetingLockState();
                }
                dismissPopup();
            }
        });
        TextView endText = (TextView) view.findViewById(R.id.mc_end_text);
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                confirmEndMeeting();
            }
        });
        TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        TextView speakControlText = (TextView) view.findViewById(R.id.mc_speak_control_text);
        speakControlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                showSpeakControlPopup();
            }
        });
        TextView callSfbText = (TextView) view.findViewById(R.id.mc_call_sfb_text);
        callSfbText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                showCallSfbDialog();
            }
        });
    }

    /**
     * Popup for a member whose call failed: redial sends a one-member call array, delete removes
     * the member, and cancel only closes the popup.
     */
    private void initCallFailMemberPopup(View view, final ConferenceMember member, PopupWindow popupWindow) {
        TextView redialText = (TextView) view.findViewById(R.id.mc_member_redial_text);
        redialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ConferenceMember> members = new ArrayList<>();
                members.add(member);
                if (noAccountMode)
                    noAccountCallTerminals(toCallArray(members));
                else
                    callTerminals(toCallArray(members));
            }
        });
        TextView delText = (TextView) view.findViewById(R.id.mc_member_del_text);
        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noAccountMode)
                    noAccountDeleteTerminal(member);
                else
                    deleteTerminal(member);
            }
        });
        TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * The image and the text of each share target go to the same onClick case, so either one can
     * be tapped.
     */
    private void initSharePopup(View view) {
        view.findViewById(R.id.invite_mes_img).setOnClickListener(this);
        view.findViewById(R.id.invite_mes_text).setOnClickListener(this);
        view.findViewById(R.id.invite_weichar_img).setOnClickListener(this);
        view.findViewById(R.id.invite_weichar_text).setOnClickListener(this);
        view.findViewById(R.id.invite_ema_img).setOnClickListener(this);
        view.findViewById(R.id.invite_ema_text).setOnClickListener(this);
        view.findViewById(R.id.invite_link_img).setOnClickListener(this);
        view.findViewById(R.id.invite_link_text).setOnClickListener(this);
    }

    /**
     * Builds the multi-call list over callableList. callMoreMode is set to 1 here, and only then
     * do row taps toggle a member. Each tap keeps selectedForCall and the member's selected flag
     * in step, and the select-all icon follows isAllCallableSelected. The call and close controls
     * go to onClick.
     */
    private void initCallMorePopup(View popupView, PopupWindow popupWindow) {
        popupView.findViewById(R.id.choose_all_relative).setOnClickListener(this);
        chooseAllImage = (ImageView) popupView.findViewById(R.id.choose_all_image);
        callMoreMode = 1;
        ListView callableListView = (ListView) popupView.findViewById(R.id.call_more_listview);
        callMoreAdapter = new MemberSelectAdapter(this, callableList, 1);
        callableListView.setAdapter(callMoreAdapter);
        callableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (1 == callMoreMode) {
                    ConferenceMember member = callableList.get(position);
                    if (member.isSelected()) {
                        selectedForCall.remove(member);
                    } else {
                        selectedForCall.add(member);
                    }
                    member.setSelected(!member.isSelected());
                    notifyCallMoreAdapter();
                    setChooseAllImage(isAllCallableSelected());
                }
            }
        });
        TextView callText = (TextView) popupView.findViewById(R.id.call_text);
        callText.setOnClickListener(this);
        ImageView closeImage = (ImageView) popupView.findViewById(R.id.close_call_more_image);
        closeImage.setOnClickListener(this);
    }

    /**
     * Popup for a disconnected member. The call entry is hidden for webrtc protocol members, which
     * updateMeetingState also leaves out of callableList. Delete and cancel behave as in the other
     * member popups.
     */
    private void initOfflineMemberPopup(View view, final ConferenceMember member, PopupWindow popupWindow) {
        TextView callText = (TextView) view.findViewById(R.id.mc_member_call_text);
        if ("webrtc".equalsIgnoreCase(member.getProtocolType())) {
            callText.setVisibility(View.GONE);
        }
        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ConferenceMember> members = new ArrayList<>();
                members.add(member);
                if (noAccountMode)
                    noAccountCallTerminals(toCallArray(members));
                else
                    callTerminals(toCallArray(members));
            }
        });
        TextView delText = (TextView) view.findViewById(R.id.mc_member_del_text);
        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noAccountMode)
                    noAccountDeleteTerminal(member);
                else
                    deleteTerminal(member);
            }
        });
        TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * Lists online members for choosing a speaker. A tap marks the row through selectedIndex and
     * sends the set-speaker request; after 1000 ms the mark is cleared and the picker closes. The
     * Handler is created on the main thread, so the delayed close runs there. Closing with the
     * image restarts the polling that showSpeakerSetPopup stopped.
     */
    private void initSpeakerSetPopup(View view, PopupWindow popupWindow) {
        final ListView speakerListView = (ListView) view.findViewById(R.id.online_listview);
        onlineAdapter = new MemberSelectAdapter(this, onlineList, 2);
        speakerListView.setAdapter(onlineAdapter);
        speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                if (noAccountMode)
                    noAccountSetSpeaker(onlineList.get(position));
                else
                    setSpeaker(onlineList.get(position));
                notifyOnlineAdapter();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedIndex = -1;
                        dismissPopup();
                    }
                }, 1000);
            }
        });
        ImageView closeImage = (ImageView) view.findViewById(R.id.close_speaker_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                uiHandler.post(refreshRunnable);
            }
        });
    }

    /**
     * type is the string resource id of the action; confirmEndMeeting passes the end-meeting one.
     * The id sent is taken from conferenceSettings unless it is empty, and then from the
     * conference passed in the intent. Both outcomes close the loading dialog, and
     * handleMeetingStateResult decides whether the page closes.
     */
    private void startOrEndMeeting(final int type) {
        MeetingApi.startOrEndMeeting(type, conferenceSettings.getId().isEmpty() ? conference.getId() : conferenceSettings.getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.tag("startOrEndMeeting response").log(obj.toString());
                DialogUtils.dismissDialog(progressDialog);
                handleMeetingStateResult(obj, type);
            }

            @Override
            public void onFailure(String s) {
                DialogUtils.dismissDialog(progressDialog);
                CommonUtils.showToast(MeetingControlActivity.this, getResources().getString(R.string.str_error_request));
            }
        });
    }

    /**
     * Binds the speaking-request list over applicants, together with the accept/refuse bar. The
     * title is the speak-control string followed by the count of pending ("undo") requests; with
     * three pending, 3 is appended. Only "undo" rows can be checked, and handled requests ignore
     * taps.
     */
    private void initSpeakControlPopup(View view, PopupWindow popupWindow) {
        ImageView backImage = (ImageView) view.findViewById(R.id.back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        speakControlTitleText = (TextView) view.findViewById(R.id.title_text);
        speakControlTitleText.setText(getResources().getString(R.string.str_speak_control) + pendingApplicants.size());
        ListView speakerListView = (ListView) view.findViewById(R.id.speak_control_list);
        speakControlAdapter = new SpeakApplyAdapter(this, applicants);
        speakerListView.setAdapter(speakControlAdapter);
        speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("undo".equalsIgnoreCase(applicants.get(position).getStatus())) {
                    applicants.get(position).setChecked(!applicants.get(position).isChecked());
                    updateSpeakControlViews();
                }
            }
        });
        speakControlTitleText.setText(getResources().getString(R.string.str_speak_control) + pendingApplicants.size());
        backImage = (ImageView) view.findViewById(R.id.back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        TextView selectAllText = (TextView) view.findViewById(R.id.select_all_text);
        selectAllText.setOnClickListener(this);
        speakBtnControlRelative = (RelativeLayout) view.findViewById(R.id.speak_btn_control_relative);
        RelativeLayout agreeLayout = (RelativeLayout) view.findViewById(R.id.agree_relative);
        agreeLayout.setOnClickListener(this);
        RelativeLayout disagreeLayout = (RelativeLayout) view.findViewById(R.id.disagree_relative);
        disagreeLayout.setOnClickListener(this);
    }

    /**
     * Builds a one-entry array asking for the opposite of the member's current audio state; a
     * muted member yields {address, mute:false}. The popup is dismissed first, and a successful
     * reply refreshes the list.
     */
    private void switchMemberMute(ConferenceMember member) {
        //切换单个成员静音
        dismissPopup();
        final JSONArray args = new JSONArray();
        JSONObject arg = new JSONObject();
        try {
            arg.put("address", member.getAddress());
            arg.put("mute", !member.isAudioMuted());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.put(arg);
        if (noAccountMode)
            noAccountSwitchAudioMute(args);
        else
            switchAudioMute(args);
    }

    /**
     * Collects the checked requests and sends them with actionType "accepted" or "refused". The
     * bar that calls this is visible only while a request is checked, so from there the array has
     * at least one entry.
     */
    private void handleSelectedApplicants(String actionType) {
        ArrayList<Applicant> applicantArrayList = new ArrayList<>();
        for (Applicant applicant : applicants) {
            if (applicant.isChecked())
                applicantArrayList.add(applicant);
        }
        JSONArray jsonArray = VideoNewActivity.toJsonArray(applicantArrayList);
        if (noAccountMode)
            noAccountHandleApply(jsonArray, actionType);
        else
            handleApplyRequest(jsonArray, actionType);
    }

    /**
     * No-account invite of the contacts chosen in the picker. Success restarts the refresh loop; a
     * failure reply toasts a non-blank msg.
     */
    private void noAccountInviteTerminals(JSONArray array) {
        //无账号会议邀请呼叫
        dismissPopup();
        ConferenceApi.inviteTerminals(conference.getId(), array, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("noAccountInviteTerminal", o.toString());
                JSONObject result = (JSONObject) o;
                try {
                    if (result.getBoolean("success")) {
                        refreshNow();
                    } else if (!TextUtils.isEmpty(result.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("noAccountInviteTerminal", message);
            }
        });
    }

    /**
     * Account invite; any success reply refreshes without its content being read.
     */
    private void inviteTerminals(JSONArray array) {
        dismissPopup();
        NoticeApi.inviteTerminals(conference.getId(), array, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("inviteTerminal", o.toString());
                refreshNow();
            }

            @Override
            public void onFailure(String s) {
                Log.i("inviteTerminal", s);
            }
        });
    }

    /**
     * Rows the member list shows: a copy of one bucket chosen by listFilter, refilled on every
     * filter change and state update. The adapter holds this same list object, so it is changed in
     * place and never reassigned.
     */
    private ArrayList<ConferenceMember> memberList = new ArrayList<>();
    /**
     * Members whose host role was switched locally, each with its switch time and expected guest
     * flag. updateMeetingState applies that flag for 8 seconds and then drops the entry.
     */
    private ArrayList<ConferenceMember> pendingMembers = new ArrayList<>();
    private MemberAdapter memberAdapter;
    private ListView memberListView;
    private RelativeLayout warnRelative;

    /**
     * chooseAllImage exists only after the call-more popup has opened, hence the null check.
     */
    private void setChooseAllImage(boolean isSelectAll) {
        if (null == chooseAllImage)
            return;
        if (isSelectAll) {
            chooseAllImage.setImageResource(R.drawable.icon_butto_pre);
        } else {
            chooseAllImage.setImageResource(R.drawable.icon_butto_nor);
        }
    }

    /**
     * Marks the all tab. Every caller runs resetStateViews first, so only one tab stays
     * highlighted; the online, offline and call-fail variants follow the same pattern.
     */
    private void selectAllState() {
        if (allStateText != null) {
            allStateText.setTextColor(getResources().getColor(R.color.cciblue));
        }
        if (allStateImage != null) {
            allStateImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index points into memberList. The member is captured when the popup opens, so later list
     * changes do not affect which member redial or delete act on.
     */
    private void showCallFailPopup(final int index) {
        //callfail
        final ConferenceMember member = memberList.get(index);
        final View popupView = getLayoutInflater().inflate(R.layout.popup_mc_member_callfail, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initCallFailMemberPopup(popupView, member, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });
    }

    /**
     * Rebinds the voice-help views each time the popup opens. setHintExpanded uses hintImage and
     * vchintView, so it works only after this popup has been shown at least once.
     */
    private void initVoiceControlPopup(View view, PopupWindow popupWindow) {
        titleView = view.findViewById(R.id.title_view);
        hintImage = (ImageView) view.findViewById(R.id.hint_img);
        titleView.setOnClickListener(this);
        view.findViewById(R.id.view).setOnClickListener(this);
        vchintView = view.findViewById(R.id.vchint_view);
        identifyText = (TextView) view.findViewById(R.id.identify_text);
        vcontrolImage = (ImageView) view.findViewById(R.id.vcontrol_img);
        hint2Text = (TextView) view.findViewById(R.id.hint2_text);
    }

    /**
     * Account hang-up of one member; any success reply refreshes.
     */
    private void hangupTerminal(ConferenceMember member) {
        dismissPopup();
        NoticeApi.hangupTerminal(conference.getId(), member, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("hangupTerminal", o.toString());
                refreshNow();
            }

            @Override
            public void onFailure(String s) {
                Log.i("hangupTerminal", s);
            }
        });
    }

    /**
     * Shows a voice result line and starts the 3-second timer whose onFinish hides it again.
     */
    private void showOperationText(String text) {
        vcontrolOperationView.setVisibility(View.VISIBLE);
        operationText.setText(text);
        hideHintTimer.start();
    }

    /**
     * Account call of the members built by toCallArray or by an invite list. Success refreshes; a
     * failure is only logged.
     */
    private void callTerminals(JSONArray args) {
        dismissPopup();
        NoticeApi.callTerminals(conference.getId(), args, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.tag("callTerminal").debug(obj.toString());
                refreshNow();
            }

            @Override
            public void onFailure(String error) {
                Logger.tag("callTerminal").debug(error.toString());
            }
        });
    }

    //切换语音提示的显示
    private void setHintExpanded(boolean isExpand) {
        // true hides vchintView and shows the hint_up icon; false shows vchintView with hint_down.
        // The value is stored so that a tap on the title flips it.
        if (isExpand) {
            hintImage.setImageDrawable(getResources().getDrawable(R.drawable.hint_up));
            vchintView.setVisibility(View.GONE);
        } else {
            hintImage.setImageDrawable(getResources().getDrawable(R.drawable.hint_down));
            vchintView.setVisibility(View.VISIBLE);
        }
        hintExpanded = isExpand;
    }

    private void selectCallFailState() {
        if (callFailStateText != null) {
            callFailStateText.setTextColor(getResources().getColor(R.color.cciblue));
        }
        if (callFailStateImage != null) {
            callFailStateImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like showCallFailPopup but with the offline layout and its call, delete and cancel
     * actions.
     */
    private void showOfflinePopup(int index) {
        //offline
        final ConferenceMember member = memberList.get(index);
        final View popupView = getLayoutInflater().inflate(R.layout.popup_mc_member_offline, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initOfflineMemberPopup(popupView, member, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });
    }

    /**
     * No-account hang-up. It refreshes only on success; otherwise a non-blank msg is toasted.
     */
    private void noAccountHangupTerminal(ConferenceMember member) {
        //无账号会议挂断会场
        dismissPopup();
        ConferenceApi.hangupTerminal(conference.getId(), member, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("noAccountHangupTerminal", o.toString());
                JSONObject result = (JSONObject) o;
                try {
                    if (result.getBoolean("success")) {
                        refreshNow();
                    } else if (!TextUtils.isEmpty(result.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("noAccountHangupTerminal", message);
            }
        });
    }

    /**
     * Voice-command tips go through CommonUtils.showMessage instead of a toast.
     */
    private void showTip(String str) {
        CommonUtils.showMessage(str);
    }

    /**
     * No-account call, sending the same payload as callTerminals plus noAccountToken.
     * showInviteDialog uses it whatever noAccountMode is.
     */
    private void noAccountCallTerminals(final JSONArray args) {
        //无账号会议添加呼叫
        dismissPopup();
        ConferenceApi.callTerminals(conference.getId(), args, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountCallTerminal").debug(o.toString());
                JSONObject result = (JSONObject) o;
                try {
                    if (result.getBoolean("success")) {
                        refreshNow();
                    } else if (!TextUtils.isEmpty(result.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("noAccountCallTerminal").debug(message.toString());
            }
        });
    }

    private void selectOfflineState() {
        if (offlineStateText != null) {
            offlineStateText.setTextColor(getResources().getColor(R.color.cciblue));
        }
        if (offlineStateImage != null) {
            offlineStateImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the index rather than the member, so the mute and host entries can read the row again
     * when tapped.
     */
    private void showOnlinePopup(int index) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_mc_member_online, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initOnlineMemberPopup(popupView, index, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });
    }

    /**
     * Account set-speaker. Success refreshes, with a toast only when showSpeakerToast is true; a
     * failure toasts a non-empty message. No popup is dismissed here, so callers do that when
     * needed.
     */
    private void setSpeaker(ConferenceMember member) {
        MeetingApi.getInstance();
        NoticeApi.setSpeaker(conference.getId(), member, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("setAsSpeaker").debug(o.toString());
                refreshNow();
                if (showSpeakerToast) {
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_set_speaker_success));
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("setAsSpeaker").debug(message.toString());
                if (!CommonUtils.isEmpty(message))
                    CommonUtils.showToast(getApplicationContext(), message);
            }
        });
    }

    /**
     * Account mute change for the members in switchArgs; success refreshes.
     */
    private void switchAudioMute(final JSONArray switchArgs) {
        NoticeApi.switchAudioMute(conference.getId(), switchArgs, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("switchAudioMuteTerminal", o.toString());
                refreshNow();
            }

            @Override
            public void onFailure(String s) {
                Log.i("switchAudioMuteTerminal", s);
            }
        });
    }

    private void selectOnlineState() {
        if (onlineStateText != null) {
            onlineStateText.setTextColor(getResources().getColor(R.color.cciblue));
        }
        if (onlineStateImage != null) {
            onlineStateImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No-account set-speaker. It reads success before refreshing and shows the server's msg when
     * success is false.
     */
    private void noAccountSetSpeaker(ConferenceMember member) {
        ConferenceApi.getInstance();
        ConferenceApi.setSpeaker(conference.getId(), member, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountSetAsSpeaker").debug(o.toString());
                try {
                    if (((JSONObject) o).getBoolean("success")) {
                        refreshNow();
                        if (showSpeakerToast)
                            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_set_speaker_success));
                    } else {
                        String msg = ((JSONObject) o).getString("msg");
                        if (!TextUtils.isEmpty(msg.trim())) {
                            CommonUtils.showToast(getApplicationContext(), msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("noAccountSetAsSpeaker").debug(message.toString());
                if (!CommonUtils.isEmpty(message))
                    CommonUtils.showToast(getApplicationContext(), message);
            }
        });
    }

    /**
     * No-account mute change. It refreshes on success and otherwise toasts a non-blank msg.
     */
    private void noAccountSwitchAudioMute(JSONArray switchArgs) {
        ConferenceApi.switchAudioMute(conference.getId(), switchArgs, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("noAccountApiSwitchAudio", o.toString());
                JSONObject result = (JSONObject) o;
                try {
                    if (result.getBoolean("success")) {
                        refreshNow();
                    } else if (!TextUtils.isEmpty(result.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("noAccountApiSwitchAudio", message);
            }
        });
    }

    /**
     * Greys all four filter tabs and hides their markers; every tab click and initViews follow it
     * with one select call.
     */
    private void resetStateViews() {
        allStateText.setTextColor(getResources().getColor(R.color.ccitextblack));
        onlineStateText.setTextColor(getResources().getColor(R.color.ccitextblack));
        offlineStateText.setTextColor(getResources().getColor(R.color.ccitextblack));
        callFailStateText.setTextColor(getResources().getColor(R.color.ccitextblack));
        allStateImage.setVisibility(View.GONE);
        onlineStateImage.setVisibility(View.GONE);
        offlineStateImage.setVisibility(View.GONE);
        callFailStateImage.setVisibility(View.GONE);
    }

    /**
     * No-account host switch. On success onHostSwitched records a pending flag, so the refreshes
     * that follow do not show the old role.
     */
    private void noAccountSwitchHost(final ConferenceMember member) {
        //无账号会议切换主持人
        dismissPopup();
        ConferenceApi.switchHost(conference.getId(), member, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("noAccountSwitchHost", o.toString());
                JSONObject result = (JSONObject) o;
                try {
                    if (result.getBoolean("success")) {
                        onHostSwitched(member);
                    } else if (!TextUtils.isEmpty(result.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("noAccountSwitchHost", message);
            }
        });
    }

    /**
     * All speaking requests from the last state, in server order. Each request in
     * pendingApplicants is the same object held here, so checking it there checks the row.
     */
    private ArrayList<Applicant> applicants = new ArrayList<>();
    /**
     * Requests with status "undo", rebuilt on every state update; its size is shown in the
     * speak-control title.
     */
    private ArrayList<Applicant> pendingApplicants = new ArrayList<>();
    /**
     * The pending requests of the previous update, kept only so parseSpeakings can carry their
     * check marks over.
     */
    private ArrayList<Applicant> previousApplicants = new ArrayList<>();
    private RelativeLayout speakBtnControlRelative;
    private TextView speakControlTitleText;
    private SpeakApplyAdapter speakControlAdapter;

    /**
     * Turns the conferenceSpeakings array into applicants. A request with status "undo" is added
     * to pendingApplicants, and its check mark is copied from the previous request with the same
     * address, compared ignoring case. The inner loop sets false for each non-matching previous
     * entry until a match breaks it, so only a match keeps a check. Example: previous A checked, B
     * unchecked, new A undo: A matches first and stays checked. With no previous entries the loop
     * never runs, and the default state stays.
     */
    private void parseSpeakings(JSONArray array) {
        // The try sits inside the loop, so a malformed entry is skipped and the remaining entries
        // still parse.
        for (int i = 0; i < array.length(); i++)
            try {
                Applicant applicant = new Applicant();
                JSONObject jsonObject = (JSONObject) array.get(i);
                if (CommonUtils.hasValue(jsonObject, "id")) {
                    applicant.setId(jsonObject.getString("id"));
                }
                if (CommonUtils.hasValue(jsonObject, "createDatetime")) {
                    applicant.setCreateDatetime(jsonObject.getString("createDatetime"));
                }
                if (CommonUtils.hasValue(jsonObject, "modifyDatetime")) {
                    applicant.setModifyDatetime(jsonObject.getString("modifyDatetime"));
                }
                if (CommonUtils.hasValue(jsonObject, "conferenceId")) {
                    applicant.setConferenceId(jsonObject.getString("conferenceId"));
                }
                if (CommonUtils.hasValue(jsonObject, "participantAddress")) {
                    applicant.setParticipantAddress(jsonObject.getString("participantAddress"));
                }
                if (CommonUtils.hasValue(jsonObject, "participantName")) {
                    applicant.setParticipantName(jsonObject.getString("participantName"));
                }
                if (CommonUtils.hasValue(jsonObject, "status")) {
                    applicant.setStatus(jsonObject.getString("status"));
                }
                if ("undo".equalsIgnoreCase(applicant.getStatus())) {
                    pendingApplicants.add(applicant);
                }
                // 保留上次刷新时的勾选状态
                for (Applicant previous : previousApplicants) {
                    if ("undo".equalsIgnoreCase(applicant.getStatus()) && previous.getParticipantAddress().equalsIgnoreCase(applicant.getParticipantAddress())) {
                        applicant.setChecked(previous.isChecked());
                        break;
                    } else {
                        applicant.setChecked(false);
                    }
                }
                applicants.add(applicant);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // The title is updated only when the speak-control popup has been opened at least once.
        if (null != speakControlTitleText && null != array)
            speakControlTitleText.setText(getResources().getString(R.string.str_speak_control) + pendingApplicants.size());
        updateSpeakControlViews();
    }

    /**
     * Builds contacts from a search response. The address comes from the first account's address,
     * else its account, else is empty; if it is still empty, the raw accounts text is used, and
     * that is cleared when it is "[]" or "null". A JSONException anywhere, such as a missing
     * source key, ends parsing and returns the contacts built before it.
     */
    private ArrayList<Contact> parseContacts(JSONArray jsonArray) {
        Logger.tag("getContactList").log(jsonArray);
        ArrayList<Contact> contactArrayList = new ArrayList<>();
        try {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject contactObject = (JSONObject) jsonArray.get(i);
                    Contact contact = new Contact();
                    if (CommonUtils.hasValue(contactObject, "name")) {
                        contact.setName(contactObject.getString("name"));
                    }
                    if (CommonUtils.hasValue(contactObject, "positionName")) {
                        contact.setPositionName(contactObject.getString("positionName"));
                    }
                    if (CommonUtils.hasValue(contactObject, "deptName")) {
                        contact.setDeptName(contactObject.getString("deptName"));
                    }
                    if (CommonUtils.hasValue(contactObject, "phone")) {
                        contact.setPhone(contactObject.getString("phone"));
                    }
                    if (CommonUtils.hasValue(contactObject, "email")) {
                        contact.setEmail(contactObject.getString("email"));
                    }
                    if (CommonUtils.hasValue(contactObject, "number")) {
                        contact.setNumber(contactObject.getString("number"));
                    }
                    if (CommonUtils.hasValue(contactObject, "id")) {
                        contact.setId(contactObject.getString("id"));
                    }
                    if (CommonUtils.hasValue(contactObject, "userId")) {
                        String userID = contactObject.getString("userId");
                        if (!CommonUtils.isEmpty(userID)) {
                            contact.setUserId(userID);
                        }
                    }
                    if (CommonUtils.hasValue(contactObject, "headImageUrl")) {
                        String headImageUrl = contactObject.getString("headImageUrl");
                        // The avatar URL is the head_url pattern from the portal server filled
                        // with headImageUrl.
                        contact.setAvatarUrl(String.format(app.getPortalServer(R.string.head_url), headImageUrl));
                    }
                    if (CommonUtils.hasValue(contactObject, "accounts")) {
                        JSONArray accounts = contactObject.getJSONArray("accounts");
                        if (accounts.length() > 0) {
                            JSONObject account = (JSONObject) accounts.get(0);
                            contact.setAddress(CommonUtils.hasValue(account, "address") ? account.getString("address")
                                    : CommonUtils.hasValue(account, "account") ? account.getString("account") : "");
                            if (account.has("status")) {
                                contact.setAccountStatus(account.getString("status"));
                            }
                        }
                        if (contact.getAddress().isEmpty() || CommonUtils.isEmpty(contact.getAddress())) {
                            contact.setAddress(contactObject.getString("accounts"));
                            if ("[]".equalsIgnoreCase(contact.getAddress()) || "null".equalsIgnoreCase(contact.getAddress()))
                                contact.setAddress("");
                        }
                    }
                    // source "1" is kept; any other value becomes "0". sourceType is set to the
                    // same value.
                    String source;
                    if ("1".equalsIgnoreCase(contactObject.getString("source"))) {
                        contact.setSource("1");
                        source = "1";
                    } else {
                        contact.setSource("0");
                        source = "0";
                    }
                    contact.setSourceType(source);
                    contactArrayList.add(contact);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactArrayList;
    }

    /**
     * Redraws the header from conferenceSettings. The elapsed time is written here only once, the
     * first time the conference is going; after that the one-second ticks in uiHandler update it.
     * Example: a startTime 125 000 ms before now gives 125 seconds, and a start time in the future
     * clamps to 0.
     */
    private void updateMeetingViews() {
        long currentTime = System.currentTimeMillis();
        if (firstDurationUpdate && conferenceSettings.getStatus().equals(Conference.ConferenceStatus.going)) {
            int duration = (int) ((currentTime - conferenceSettings.getStartTime()) / 1000);
            duration = duration <= 0 ? 0 : duration;
            durationText.setText(DateUtils.formatDuration(duration));
            firstDurationUpdate = false;
        }
        onlineNumText.setText(String.format(getResources().getString(R.string.str_online2), "" + conferenceSettings.getOnlineAmount()));
        offlineNumText.setText(String.format(getResources().getString(R.string.str_offline2), "" + conferenceSettings.getOfflineAmount()));
        if (conferenceSettings.isLocked()) {
            lockImage.setImageResource(R.drawable.lock_down);
            lockText.setText(getResources().getString(R.string.str_mc_unlocking));
        } else {
            lockImage.setImageResource(R.drawable.lock_normal);
            lockText.setText(getResources().getString(R.string.str_mc_locking));

        }
        if (conferenceSettings.isGuestsMuted()) {
            muteImage.setImageResource(R.drawable.silent_down);
            muteText.setText(getResources().getString(R.string.str_unmute));
        } else {
            muteImage.setImageResource(R.drawable.silent_normal);
            muteText.setText(getResources().getString(R.string.str_mute_all));
        }
        // A negated attribute in an Android state set means the state is absent, so multiplying
        // state_checked by -1 shows the unchecked image.
        recordImage.setImageState(new int[]{(conferenceSettings.isRecording() ? 1 : -1) * android.R.attr.state_checked}, true);
        if (conferenceSettings.isRecording()) {
            recordRingImage.setImageResource(R.drawable.shape_ring_red);
            recordText.setText(getString(R.string.recording));
            recordText.setTextColor(getResources().getColor(R.color.cci_ff4824));
        } else {
            recordRingImage.setImageResource(R.drawable.shape_ring_white);
            recordText.setText(getString(R.string.str_StartRecord));
            recordText.setTextColor(getResources().getColor(R.color.cciwhite));
        }
        // With no speaker the button offers host mode. With a speaker it offers discussion mode,
        // and the host-mode click then asks to cancel the speaker.
        if (!conferenceSettings.hasSpeaker()) {
            hostImage.setImageResource(R.drawable.shezhizhuhua);
            hostText.setText(getResources().getString(R.string.str_host_mode));
        } else {
            hostImage.setImageResource(R.drawable.quxiaozhuhua);
            hostText.setText(getResources().getString(R.string.str_discuss_mode));
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Records a host switch that the server accepted. The toast is chosen from member.isGuest()
     * before the flip, so a guest produces the set-host success text. If the address already has a
     * pending entry, only its time and flag are updated; otherwise the member itself is flipped,
     * stamped and added. Example: guest X set as host gives a pending entry with guest false,
     * which updateMeetingState applies to X for 8 seconds.
     */
    private void onHostSwitched(ConferenceMember member) {
        CommonUtils.showToast(getApplicationContext(), member.isGuest() ? getResources().getString(R.string.str_set_host_success) : getResources().getString(R.string.str_cancel_host_success));
        //被设置或者取消主持人后的8秒内，不能让刷新接口使ui闪回原先的状态
        boolean found = false;
        for (ConferenceMember cm : pendingMembers) {
            if (member.getAddress().equals(cm.getAddress())) {
                cm.setSwitchTime(System.currentTimeMillis());
                cm.setGuest(!member.isGuest());
                found = true;
                break;
            }
        }
        if (!found) {
            member.setSwitchTime(System.currentTimeMillis());
            member.setGuest(!member.isGuest());

            pendingMembers.add(member);
        }
        refreshNow();
    }

    /**
     * Calls every member chosen in the call-more picker, or warns when nothing is chosen and
     * leaves the picker open. After sending, it closes the picker and restarts the polling that
     * showCallMorePopup stopped.
     */
    private void callSelected() {
        if (0 < selectedForCall.size()) {
            if (noAccountMode)
                noAccountCallTerminals(toCallArray(selectedForCall));
            else
                callTerminals(toCallArray(selectedForCall));
            dismissPopup();
            uiHandler.post(refreshRunnable);
        } else {
            CommonUtils.showToast(getApplicationContext(), getString(R.string.str_select_warning));
        }
    }

    /**
     * Account host switch. The same call serves both set and cancel, and onHostSwitched flips the
     * local flag from whatever it was.
     */
    private void setHost(final ConferenceMember member) {
        dismissPopup();
        NoticeApi.switchHost(conference.getId(), member, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("setAsHost", o.toString());
                onHostSwitched(member);
            }

            @Override
            public void onFailure(String s) {
                Log.i("setAsHost", s);

            }
        });
    }

    /**
     * Invite dialog reached from the add button when the app is not logged in. The text is split
     * on ";" and empty pieces are skipped, so "a;;b" yields two guests, each using its piece as
     * name and address. It calls the no-account API whatever noAccountMode is.
     */
    private void showInviteDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(dialogView);
        alertDialog.setMessage(getString(R.string.str_invite));
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ClearEditText editText = (ClearEditText) dialogView.findViewById(R.id.dialog_edit);
                editText.setHint(getResources().getString(R.string.str_call_hint));
                if (null != editText) {
                    String[] addresses = editText.getText().toString().trim().split(";");
                    ArrayList<ConferenceMember> conferenceMembers = new ArrayList<>();
                    for (String address : addresses) {
                        if (!CommonUtils.isEmpty(address)) {
                            ConferenceMember member = new ConferenceMember();
                            member.setName(address);
                            member.setAddress(address);
                            member.setGuest(true);
                            conferenceMembers.add(member);
                        }
                    }
                    //调用添加呼叫接口
                    noAccountCallTerminals(toCallArray(conferenceMembers));
                }
            }
        };
        alertDialog.setPositiveButton(getString(R.string.str_OK), onClickListener);
        alertDialog.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Confirms leaving host mode: OK cancels the current speaker, and cancel only closes the
     * dialog.
     */
    private void showSwitchDiscussDialog() {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.str_switch_discuss)).setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消设置主画面
                if (noAccountMode)
                    noAccountCancelSpeaker();
                else
                    cancelSpeaker();
            }
        }).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void switchLock() {
        if (noAccountMode) {
            noAccountChangeMeetingLockState();
        } else {
            changeMeetingLockState();
        }
    }

    /**
     * Stops recording when conferenceSettings says it is recording, and starts it otherwise. The
     * voice commands check this state first and show a tip instead when it already matches.
     */
    private void switchRecord() {
        if (conferenceSettings.isRecording()) {
            if (noAccountMode) {
                noAccountEndRecord();
            } else {
                endRecord();
            }
        } else {
            if (noAccountMode) {
                noAccountStartRecord();
            } else {
                startRecord();
            }
        }
    }

    /**
     * Account start of recording. It queries the state right away and then reads the reply;
     * handleStartRecordResult refreshes again only on success.
     */
    private void startRecord() {
        //开始录像
        RecordApi.startRecord(conference.getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("apiStartRecord", o.toString());
                queryMeetingState(conference.getId());
                handleStartRecordResult(o);
            }

            @Override
            public void onFailure(String message) {
                CommonUtils.showToast(getApplicationContext(), message);
                Log.d("apiStartRecordFail", message);
            }
        });
    }

    /**
     * No-account start of recording. Unlike the account variant, it does not query the state
     * before reading the reply.
     */
    private void noAccountStartRecord() {
        //无账号会议开始录像
        ConferenceApi.startRecord(conference.getId(), noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountCallStartRecord").log(o.toString());
                handleStartRecordResult(o);
            }

            @Override
            public void onFailure(String s) {
                CommonUtils.showToast(getApplicationContext(), s);
                Logger.tag("noAccountCallStartRecord").log(s.toString());
            }
        });
    }

    /**
     * On success the state is refreshed and msg toasted. Otherwise code 509 opens the dialog of
     * showRecordMemoryError, 510 shows the record-permission string, and any other code toasts the
     * server msg. A reply without code throws JSONException, which is printed.
     */
    private void handleStartRecordResult(Object o) {
        try {
            JSONObject jsonObject = new JSONObject(o.toString());
            if (jsonObject.getBoolean("success")) {
                refreshNow();
                CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
            } else {
                switch (jsonObject.getInt("code")) {
                    case 509:
                        showRecordMemoryError();
                        return;
                    case 510:
                        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_record_permission_error));
                        return;
                    default:
                        CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button just closes the dialog; the negative one dials the number held in
     * str_customer_hotline_number through CommonUtils.callPhone.
     */
    private void showRecordMemoryError() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.str_record_memory_error))
                .setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number), getApplicationContext());
                    }
                })
                .create().show();
    }

    /**
     * Account stop of recording. It queries the state immediately, toasts msg only on success, and
     * ignores other replies.
     */
    private void endRecord() {
        //停止录像
        RecordApi.endRecord(conference.getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("apiEndRecord").log(o.toString());
                queryMeetingState(conference.getId());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject.getBoolean("success")) {
                        CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("apiEndRecord").log(message.toString());
            }
        });
    }

    /**
     * No-account stop of recording, handled the same way as endRecord.
     */
    private void noAccountEndRecord() {
        //无账号会议停止录像
        ConferenceApi.getInstance();
        ConferenceApi.endRecord(conference.getId(), noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountCallEndRecord").log(o.toString());
                queryMeetingState(conference.getId());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject.getBoolean("success")) {
                        CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("noAccountCallEndRecord").log(message.toString());
            }
        });

    }


    /**
     * Confirms ending the conference. The loading dialog is stored in progressDialog before the
     * request, and both outcome paths of either variant close it.
     */
    private void confirmEndMeeting() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        String sure = getString(R.string.str_OK);
        alertDialog.setMessage(getString(R.string.str_confirm_endmeeting));
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = DialogUtils.showLoadingDialog(MeetingControlActivity.this);
                if (noAccountMode) {
                    noAccountStartOrEndMeeting(R.string.api_noaccount_end_meeting);
                } else {
                    startOrEndMeeting(R.string.api_end_meeting);
                }
            }
        };
        alertDialog.setPositiveButton(sure, onClickListener);
        alertDialog.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Each filter method sets listFilter before refilling memberList, so the next state update
     * keeps showing the same bucket; the adapter is notified after the copy.
     */
    private void showCallFailMembers() {
        listFilter = CONFSTATE_FAIL;
        memberList.clear();
        memberList.addAll(failList);
        memberAdapter.notifyDataSetChanged();
    }

    private void showOfflineMembers() {
        listFilter = CONFSTATE_OFFLINE;
        memberList.clear();
        memberList.addAll(disconnectedList);
        memberAdapter.notifyDataSetChanged();
    }

    private void showOnlineMembers() {
        listFilter = CONFSTATE_ONLINE;
        memberList.clear();
        memberList.addAll(onlineList);
        memberAdapter.notifyDataSetChanged();
    }

    private void showAllMembers() {
        listFilter = CONFSTATE_ALL;
        memberList.clear();
        memberList.addAll(allList);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Account mute-all. Success flips the local flag and then queries the state. That query cannot
     * undo the flip, because updateMeetingState ignores guestsMuted for 8 seconds after
     * muteSwitchTime.
     */
    private void switchMuteAll() {
        //点击全员静音按钮
        NoticeApi.switchMuteAll(conferenceSettings.getId(), allMuted, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.tag("apiSwitchMuteAll").log(obj.toString());
                onMuteAllSwitched();
                queryMeetingState(conference.getId());

            }

            @Override
            public void onFailure(String s) {
                Logger.tag("apiSwitchMuteAll Error").log(s.toString());
            }
        });
    }

    /**
     * 0 until the call-more popup has been opened; initCallMorePopup sets it to 1, the only value
     * for which row taps toggle selection.
     */
    private int callMoreMode = 0;

    /**
     * Opens the time picker. The loading dialog opens only for a positive time, but the request is
     * sent for any value, so 0 reaches the server with no loading dialog. The window is given a
     * fixed pixel width and height after create and before show.
     */
    protected void showExtendDialog() {
        ExtendTimeDialogBuilder timeDialogBuilder = new ExtendTimeDialogBuilder(this, 30, TimeDialogStyle.DEFAULT);
        timeDialogBuilder.setOnTimeSelectedListener(new ExtendTimeDialogBuilder.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(ExtendTimeDialogBuilder dialog, int time) {
                Log.d("extendMeetingTime", "  time    " + time);
                if (time > 0) {
                    progressDialog = DialogUtils.showLoadingDialog(MeetingControlActivity.this);
                }
                if (noAccountMode) {
                    noAccountExtendMeetingTime(time);
                } else {
                    extendMeetingTime(time);
                }
            }
        });
        extendDialog = timeDialogBuilder.create();
        extendDialog.getWindow().setLayout(560, 500);
        extendDialog.show();
    }

    /**
     * Handles the contact picker result. For each contact a non-blank address is kept, else the
     * phone and then the email becomes the address; the name falls back to that address when
     * blank. Only contacts with source "0" send their id, parsed as a long. The list is then
     * invited, and the same contacts are noticed.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CHOOSE_CONTACT && resultCode == Constants.RESULT_CONFIRM && null != data) {
            ArrayList<Contact> result = (ArrayList<Contact>) data.getExtras().get(Constants.EXTRA_RESULT_LIST);
            final JSONArray inviteList = new JSONArray();
            for (Contact contact : result) {
                JSONObject item = new JSONObject();
                if (!CommonUtils.isEmpty(contact.getAddress().trim())) {
                    contact.setAddress(contact.getAddress());
                } else if (!CommonUtils.isEmpty(contact.getPhone())) {
                    contact.setAddress(contact.getPhone());
                } else if (!CommonUtils.isEmpty(contact.getEmail())) {
                    contact.setAddress(contact.getEmail());
                }
                try {
                    item.put("name", CommonUtils.isEmpty(contact.getName().trim()) ? contact.getAddress() : contact.getName());
                    item.put("address", contact.getAddress());
                    if ("0".equals(contact.getSource())) {
                        item.put("id", Long.parseLong(contact.getId()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                inviteList.put(item);
            }
            if (noAccountMode)
                noAccountInviteTerminals(inviteList);
            else
                inviteTerminals(inviteList);
            noticeContacts(result);
        }
    }

    /**
     * With the drawer open, back only closes the drawer; otherwise the normal back handling runs.
     * Any open popup is dismissed in both cases.
     */
    @Override
    public void onBackPressed() {
        if (null != drawerLayout) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            } else {
                super.onBackPressed();
            }
        }
        dismissPopup();
    }

    /**
     * Central click dispatch. The share text is formatted from the api_share pattern and the
     * conference number on every click, whichever view was tapped; only the share cases use it.
     */
    @Override
    public void onClick(final View v) {
        final String info = String.format(app.getPortalServer(R.string.api_share), conference.getNumber());
        switch (v.getId()) {
            // The voice button first needs the audio permission; only then does the voice-help
            // popup open.
            case R.id.vcontrol:
                PermissionActivity.requestPermission(this, getResources().getString(R.string.str_permission_audio), Manifest.permission.RECORD_AUDIO,
                        new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onGranted(String... permission) {
                                showVoiceControlPopup();
                            }
                        });
                break;
            case R.id.close_hint_img:
                vcontrolHintView.setVisibility(View.GONE);
                break;
            case R.id.vcontrol_hint:
                // The help link hides the operation view and toggles the hint view.
                if (vcontrolOperationView.getVisibility() == View.VISIBLE)
                    vcontrolOperationView.setVisibility(View.GONE);
                if (vcontrolHintView.getVisibility() == View.VISIBLE) {
                    vcontrolHintView.setVisibility(View.GONE);
                } else {
                    vcontrolHintView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.share_text:  // 分享
                showSharePopup();
                break;
            case R.id.end_image:// 结束会议
                confirmEndMeeting();
                break;
            case R.id.search_text:  // 搜索
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.more_relative:  // 更多
                // The menu opens only when CommonUtils.isFastClick(2) returns false.
                if (!CommonUtils.isFastClick(2))
                    showMorePopup();
                break;
            // Each filter tab refills the list, moves the highlight, and closes the drawer when it
            // is open.
            case R.id.mc_state_online_relative:
                showOnlineMembers();
                resetStateViews();
                selectOnlineState();
                if (null != drawerLayout) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;
            // The SMS, chat, email and copy-link targets all receive the formatted share text and
            // close the popup afterwards.
            case R.id.invite_mes_img:
            case R.id.invite_mes_text:
                ShareHelper.shareBySms(this, conference.getStartTime(), app.getContactManager().getName(), info);
                dismissPopup();
                break;
            case R.id.invite_weichar_img:
            case R.id.invite_weichar_text:
                ShareHelper.shareToWeChat(this, true, info, conference.getCreatorId(), conference.getNumber(), conference.getStartTime(), conference.getDuration());
                dismissPopup();
                break;
            case R.id.invite_ema_img:
            case R.id.invite_ema_text:
                ShareHelper.shareByEmail(this, info, app.getContactManager().getName(), conference);
                dismissPopup();
                break;
            case R.id.invite_link_img:
            case R.id.invite_link_text:
                ShareHelper.copyLink(this, info);
                dismissPopup();
                break;
            case R.id.back_image:
                closePage();
                break;
            case R.id.add_text:
                // When logged in, members are picked from contacts; otherwise addresses are typed
                // into showInviteDialog.
                if (app.getLoginStatus()) {
                    chooseContacts();
                } else {
                    showInviteDialog();
                }
                break;
            case R.id.mc_lock_image:
                switchLock();
                break;
            case R.id.mc_mute_image:
                if (noAccountMode)
                    noAccountSwitchMuteAll();
                else
                    switchMuteAll();
                break;
            case R.id.mc_call_image:
                // The picker opens only when someone can be called, that is, a member who is not
                // connected and not on the webrtc protocol.
                if (null != callableList && 0 < callableList.size()) {
                    showCallMorePopup();
                } else {
                    CommonUtils.showToast(this, getResources().getString(R.string.str_no_could_call));
                }
                break;
            case R.id.call_text:
                callSelected();
                break;
            case R.id.choose_all_relative: {
                // Select-all toggles. If every member is selected, all are cleared; otherwise all
                // become selected and selectedForCall is rebuilt from callableList, so the two
                // stay equal. With an empty list isAll is true, and the icon turns unselected.
                boolean isAll = isAllCallableSelected();
                for (ConferenceMember member : callableList) {
                    member.setSelected(!isAll);
                }
                selectedForCall.clear();
                if (!isAll) {
                    selectedForCall.addAll(callableList);
                }
                setChooseAllImage(!isAll);
                notifyCallMoreAdapter();
                break;
            }
            case R.id.mc_state_all_relative:
                showAllMembers();
                resetStateViews();
                selectAllState();
                if (null != drawerLayout) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;
            case R.id.mc_state_offline_relative:
                showOfflineMembers();
                resetStateViews();
                selectOfflineState();
                if (null != drawerLayout) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;
            case R.id.mc_state_callfail_relative:
                showCallFailMembers();
                resetStateViews();
                selectCallFailState();
                if (null != drawerLayout) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;
            case R.id.mc_host_image:
                // The host-mode button. With a speaker it asks to go back to discussion; without
                // one it opens the speaker picker when anyone is online.
                showSpeakerToast = true;
                if (conferenceSettings.hasSpeaker()) {
                    showSwitchDiscussDialog();
                } else {
                    if (null != onlineList && 0 < onlineList.size()) {
                        showSpeakerSetPopup();
                    } else {
                        CommonUtils.showToast(this, getResources().getString(R.string.str_no_online));
                    }
                }
                break;
            case R.id.select_all_text:  // 全选
                // Select-all in the request list checks only pending requests, because handled
                // ones cannot be checked.
                for (Applicant applicant : pendingApplicants) {
                    applicant.setChecked(true);
                }
                updateSpeakControlViews();
                break;
            case R.id.mc_sp_image:
                showScreenModePopup();
                break;
            case R.id.mc_delay_image:
                showExtendDialog();
                break;
            case R.id.iv_record:
                switchRecord();
                break;
            case R.id.disagree_relative:
                handleSelectedApplicants("refused");
                break;
            case R.id.agree_relative:
                handleSelectedApplicants("accepted");
                break;
            case R.id.close_call_more_image:
                dismissPopup();
                uiHandler.post(refreshRunnable);
                break;
            // Each picker image sends its mode and closes the picker at once, before the server
            // answers. handleScreenModeResult refreshes on success, which redraws the toolbar.
            // Image 2 sends "three" and image 3 sends "two".
            case R.id.mc_screenmode1_image:
                resetScreenModeImages();
                if (noAccountMode)
                    noAccountSetScreenMode("one");
                else
                    setScreenMode("one");
                dismissPopup();
                break;
            case R.id.mc_screenmode2_image:
                resetScreenModeImages();
                if (noAccountMode)
                    noAccountSetScreenMode("three");
                else
                    setScreenMode("three");
                dismissPopup();
                break;
            case R.id.mc_screenmode3_image:
                resetScreenModeImages();
                if (noAccountMode)
                    noAccountSetScreenMode("two");
                else
                    setScreenMode("two");
                dismissPopup();
                break;
            case R.id.mc_screenmode4_image:
                resetScreenModeImages();
                if (noAccountMode)
                    noAccountSetScreenMode("four");
                else
                    setScreenMode("four");
                dismissPopup();
                break;
            case R.id.mc_screenmode5_image:
                resetScreenModeImages();
                if (noAccountMode)
                    noAccountSetScreenMode("five");
                else
                    setScreenMode("five");
                dismissPopup();
                break;
            case R.id.mc_close_popup_image:
                dismissPopup();
                break;
            case R.id.title_view:
                setHintExpanded(!hintExpanded);
                break;
            default:
                break;
        }
    }

    /**
     * readExtras must run before initViews, which reads the conference's title, start time and
     * duration. The first state query, the adapter over memberList, and then the STOMP connection
     * and topic subscription follow in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        Logger.tag(logTag).debug("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_control);
        instance = this;
        readExtras();
        initViews();
        refreshMeetingState();        //刷新数据
        memberAdapter = new MemberAdapter(this, memberList);
        memberListView.setAdapter(memberAdapter);
        connectStomp();
        subscribeStompTopic();
    }

    /**
     * Reads the conference, the no-account flag and its token. Without extras the fields keep
     * their defaults: an empty Conference, account mode and an empty token.
     */
    private void readExtras() {
        //获取参数
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            conference = (Conference) bundle.get(Constants.EXTRA_CONFERENCE);
            noAccountMode = bundle.getBoolean(Constants.EXTRA_NO_ACCOUNT, false);
            noAccountToken = bundle.getString(Constants.EXTRA_TOKEN_KEY, "");
        }
    }

    /**
     * Binds views and listeners and fills in what the intent's conference already provides; every
     * clickable control is routed to onClick.
     */
    private void initViews() {
        //初始化控件
        autoMuteText = (TextView) findViewById(R.id.auto_mute_text);
        operationText = (TextView) findViewById(R.id.operation_text);
        vcontrolOperationView = findViewById(R.id.vcontrol_operation_view);
        vcontrolOperationView.setOnClickListener(this);
        vcontrolOperationView.setVisibility(View.GONE);
        vcontrolView = findViewById(R.id.vcontrol_view);
        // The voice control area is shown only when CommonUtils.isVoiceControlAvailable returns
        // true.
        vcontrolView.setVisibility(CommonUtils.isVoiceControlAvailable(this) ? View.VISIBLE : View.GONE);
        vcontrolLayout = findViewById(R.id.vcontrol);
        vcontrolLayout.setOnClickListener(this);
        vcontrolButtonImage = (ImageView) findViewById(R.id.vcontrol_btn_img);
        vcontrolButtonImage.setOnTouchListener(this);
        vcontrolHint = (TextView) findViewById(R.id.vcontrol_hint);
        vcontrolHint.setOnClickListener(this);
        vcontrolHintView = findViewById(R.id.vcontrol_hint_view);
        vcontrolHintView.setVisibility(View.GONE);
        vcontrolHintView.setOnClickListener(this);
        vcontrolText = (TextView) findViewById(R.id.vcontrol_text);
        findViewById(R.id.close_hint_img).setOnClickListener(this);
        recordImage = (ImageView) findViewById(R.id.iv_record);
        recordImage.setOnClickListener(this);
        recordRingImage = (ImageView) findViewById(R.id.iv_ring);
        recordText = (TextView) findViewById(R.id.record_text);
        meetingNameText = (TextView) findViewById(R.id.meeting_name_text);
        meetingNameText.setText(conference.getTitle());
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.add_text).setOnClickListener(this);
        findViewById(R.id.share_text).setOnClickListener(this);
        findViewById(R.id.end_image).setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.meeting_duration_text);
        onlineNumText = (TextView) findViewById(R.id.online_num_text);
        offlineNumText = (TextView) findViewById(R.id.offline_num_text);
        startText = (TextView) findViewById(R.id.meeting_start_text);
        startText.setText(String.format(getResources().getString(R.string.str_meetintlist_starttime),
                TimeUtils.formatDateTime(conference.getStartTime())));
        durationAllText = (TextView) findViewById(R.id.meeting_duration_all_text);
        durationAllText.setText(TimeUtils.formatDuration(conference.getDuration()));
        lockImage = (ImageView) findViewById(R.id.mc_lock_image);
        lockImage.setOnClickListener(this);
        lockText = (TextView) findViewById(R.id.mc_lock_text);
        muteText = (TextView) findViewById(R.id.mc_mute_text);
        muteImage = (ImageView) findViewById(R.id.mc_mute_image);
        muteImage.setOnClickListener(this);
        screenModeImage = (ImageView) findViewById(R.id.mc_sp_image);
        screenModeImage.setOnClickListener(this);
        screenModeText = (TextView) findViewById(R.id.screenmode_text);
        findViewById(R.id.mc_delay_image).setOnClickListener(this);
        drawerLayout = (DrawerLayout) this.findViewById(R.id.mc_drawer);
        drawerLayout.setDrawerListener(this);
        findViewById(R.id.search_text).setOnClickListener(this);
        memberListView = (ListView) findViewById(R.id.mc_member_listview);
        memberListView.setOnItemClickListener(this);
        findViewById(R.id.mc_state_all_relative).setOnClickListener(this);
        findViewById(R.id.mc_state_online_relative).setOnClickListener(this);
        findViewById(R.id.mc_state_offline_relative).setOnClickListener(this);
        findViewById(R.id.mc_state_callfail_relative).setOnClickListener(this);
        allStateText = (TextView) findViewById(R.id.mc_state_all_text);
        onlineStateText = (TextView) findViewById(R.id.mc_state_online_text);
        offlineStateText = (TextView) findViewById(R.id.mc_state_offline_text);
        callFailStateText = (TextView) findViewById(R.id.mc_state_callfail_text);
        allStateImage = (ImageView) findViewById(R.id.mc_state_all_image);
        onlineStateImage = (ImageView) findViewById(R.id.mc_state_online_image);
        offlineStateImage = (ImageView) findViewById(R.id.mc_state_offline_image);
        callFailStateImage = (ImageView) findViewById(R.id.mc_state_callfail_image);
        // On a new instance listFilter still holds CONFSTATE_ALL, so the all tab is highlighted.
        if (listFilter == CONFSTATE_ONLINE) {
            resetStateViews();
            selectOnlineState();
        } else if (listFilter == CONFSTATE_OFFLINE) {
            resetStateViews();
            selectOfflineState();
        } else if (listFilter == CONFSTATE_FAIL) {
            resetStateViews();
            selectCallFailState();
        } else {
            resetStateViews();
            selectAllState();
        }
        // First elapsed-time write, from the intent's conference. It runs only when that
        // conference is going, and updateMeetingViews then skips its own first write.
        if (Conference.ConferenceStatus.going.equals(conference.getStatus()) && firstDurationUpdate) {
            int duration = (int) ((System.currentTimeMillis() - conference.getStartTime()) / 1000);
            duration = duration <= 0 ? 0 : duration;
            durationText.setText(DateUtils.formatDuration(duration));
            firstDurationUpdate = false;
        }
        warnRelative = (RelativeLayout) findViewById(R.id.warn_relative);
        autoToggle = (ToggleButton) findViewById(R.id.auto_toggle);
        // Starts from the intent's auto-mute value; updateMeetingState later applies the server's
        // "mute" value.
        setAutoMuteToggle(conference.isAutoMute());
        // Each user toggle sends the request, and handleAutoMuteResult puts the toggle back to the
        // last known value on a failure reply.
        autoToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(final boolean on) {
                if (noAccountMode)
                    noAccountSwitchAutoMute(on);
                else
                    switchAutoMute(on);
            }
        });
        ImageView moreImage = (ImageView) findViewById(R.id.more_relative);
        moreImage.setOnClickListener(this);
        hostImage = (ImageView) findViewById(R.id.mc_host_image);
        hostImage.setOnClickListener(this);
        hostText = (TextView) findViewById(R.id.mc_host_text);
        findViewById(R.id.mc_call_image).setOnClickListener(this);
        speakerText = (TextView) findViewById(R.id.speaker_text);
        titleText = (TextView) findViewById(R.id.title_text);
        addText = (TextView) findViewById(R.id.add_text);
        mcLinear = (LinearLayout) findViewById(R.id.mc_linear);
        // Starts from the application's host flag. updateMeetingState changes it when the terminal
        // matching this device's SDK UUID reports a different guest flag.
        hostFlag = MyApplication.getInstance().isHost();

        updateHostViews();
    }

    /**
     * Single entry point for one state query, used by the polling loop, refreshNow and the
     * speak-control popup.
     */
    private void refreshMeetingState() {
        if (noAccountMode)
            noAccountQueryMeetingState(conference.getId(), noAccountToken);
        else
            queryMeetingState(conference.getId());
    }

    /**
     * Both query variants feed handleMeetingStateResponse; only the API class and the token
     * differ.
     */
    private void queryMeetingState(String conferenceId) {
        ConferenceApi.getInstance();
        MeetingApi.queryMeetingState(conferenceId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("queryMeetStateById").log(o.toString());
                handleMeetingStateResponse((JSONObject) o);
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("queryMeetStateById error").log(message.toString());
            }
        });
    }

    private void noAccountQueryMeetingState(String conferenceId, String token) {
        ConferenceApi.getInstance();
        ConferenceApi.queryMeetingState(conferenceId, token, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("queryMeetStateByIdAndToken").log(o.toString());
                handleMeetingStateResponse((JSONObject) o);
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("queryMeetStateByIdAndTokenError").log(message.toString());
            }
        });
    }

    /**
     * Any reply whose success is false is treated as the conference having ended: a CONF_ENDED
     * event is posted and the page closes. A JSON error leaves the page as it is.
     */
    private void handleMeetingStateResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.getBoolean("success")) {
                updateMeetingState(jsonObject.getJSONObject("data"));
                return;
            }
            postAppEvent(AppEvent.AppEventType.CONF_ENDED);
            closePage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one state snapshot, either a query's data or a pushed message. It builds a new
     * ConferenceSettings, rebuilds every member bucket and memberList, and recomputes the host
     * flag, speaker, warning banner and applicant list, then swaps the settings in before
     * redrawing the header. Fields missing from the JSON keep ConferenceSettings defaults, not the
     * previous values. Several reads are required, so a JSONException from a missing key stops the
     * update partway.
     */
    private void updateMeetingState(JSONObject json) throws JSONException {
        ConferenceSettings settings = new ConferenceSettings();
        settings.setId(json.getString("id"));
        // Numeric status mapping: 1 ready, 2 going, 3 and 4 end, 5 cancel, 6 prepare; any other
        // number leaves the status unset.
        if (json.get("status") != null && !"null".equalsIgnoreCase(json.getString("status"))) {
            switch (json.getInt("status")) {
                case 1:
                    settings.setStatus(Conference.ConferenceStatus.ready);
                    break;
                case 2:
                    settings.setStatus(Conference.ConferenceStatus.going);
                    break;
                case 3:
                case 4:
                    settings.setStatus(Conference.ConferenceStatus.end);
                    break;
                case 5:
                    settings.setStatus(Conference.ConferenceStatus.cancel);
                    break;
                case 6:
                    settings.setStatus(Conference.ConferenceStatus.prepare);
                    break;
                default:
                    break;
            }
        }
        if (CommonUtils.hasValue(json, "screenMode")) {
            settings.setScreenMode(json.getString("screenMode"));
        }
        if (CommonUtils.hasValue(json, "lock")) {
            settings.setLocked(json.getBoolean("lock"));
        }
        if (CommonUtils.hasValue(json, "communicationMode")) {
            settings.setCommunicationMode(json.getString("communicationMode"));
        }
        if (CommonUtils.hasValue(json, "startTime")) {
            settings.setStartTime(json.getLong("startTime"));
        }
        if (CommonUtils.hasValue(json, "silence")) {
            settings.setSilence(json.getBoolean("silence"));
        }
        if (CommonUtils.hasValue(json, "endTime")) {
            settings.setEndTime(json.getLong("endTime"));
        }
        if (CommonUtils.hasValue(json, "doubleStream")) {
            settings.setDoubleStream(json.getBoolean("doubleStream"));
        }
        if (CommonUtils.hasValue(json, "record")) {
            settings.setRecording(json.getBoolean("record"));
        }
        if (CommonUtils.hasValue(json, "autoRecall")) {
            settings.setAutoRecall(json.getBoolean("autoRecall"));
        }
        if (CommonUtils.hasValue(json, "end")) {
            settings.setEnd(json.getBoolean("end"));
        }
        if (CommonUtils.hasValue(json, "terminalAmount")) {
            settings.setTerminalAmount(json.getInt("terminalAmount"));
        }
        if (CommonUtils.hasValue(json, "onlineTerminalAmount")) {
            settings.setOnlineAmount(json.getInt("onlineTerminalAmount"));
        }
        if (CommonUtils.hasValue(json, "offlineTerminalAmount")) {
            settings.setOfflineAmount(json.getInt("offlineTerminalAmount"));
        }
        // Unlike the hasValue checks, json.get throws when the key is absent, so hostTerminal,
        // type and message must be present; only the literal string "null" is skipped.
        Object hostTerminal = json.get("hostTerminal");
        if (hostTerminal != null && !"null".equals(hostTerminal)) {
            settings.setHostTerminal(hostTerminal.toString());
        }
        Object type = json.get("type");
        if (type != null && !"null".equals(type)) {
            settings.setType(type.toString());
        }
        Object message = json.get("message");
        if (message != null && !"null".equals(message)) {
            settings.setMessage(message.toString());
        }
        // 刚切换过全员静音的8秒内不采用服务端的状态
        if ((System.currentTimeMillis() - muteSwitchTime) / 1000L > 8L && CommonUtils.hasValue(json, "guestsMuted")) {
            allMuted = json.getBoolean("guestsMuted");
        }
        // The settings always carry allMuted, so within the 8-second window the local value is
        // shown even when the server reports otherwise.
        settings.setGuestsMuted(allMuted);
        if (CommonUtils.hasValue(json, "version")) {
            settings.setVersion(json.getInt("version"));
        }
        if (CommonUtils.hasValue(json, "needHost")) {
            settings.setNeedHost(json.getBoolean("needHost"));
        }
        // 'terminals' is required. The member objects are new on every update, so per-member flags
        // such as the call-more selection do not carry over: the selection for a call is emptied
        // with them, and every bucket list is rebuilt from scratch.
        JSONArray terminals = json.getJSONArray("terminals");
        ArrayList<ConferenceMember> members = new ArrayList<>();
        onlineList.clear();
        allList.clear();
        disconnectedList.clear();
        failList.clear();
        callableList.clear();
        selectedForCall.clear();
        // Starts from the current flag and changes only when a terminal's participantId equals
        // this device's SDK UUID; that terminal is host exactly when it is not a guest.
        boolean newHostFlag = this.hostFlag;
        for (int i = 0; i < terminals.length(); i++) {
            ConferenceMember member = new ConferenceMember();
            JSONObject terminal = (JSONObject) terminals.get(i);
            if (CommonUtils.hasValue(terminal, "name")) {
                member.setName(terminal.getString("name"));
            }
            if (CommonUtils.hasValue(terminal, "address")) {
                member.setAddress(terminal.getString("address"));
            }
            if (CommonUtils.hasValue(terminal, "status")) {
                member.setStatus(terminal.getString("status"));
            }
            if (CommonUtils.hasValue(terminal, "audioRxMuted")) {
                member.setAudioRxMuted(terminal.getBoolean("audioRxMuted"));
            }
            if (CommonUtils.hasValue(terminal, "videoRxMuted")) {
                member.setVideoRxMuted(terminal.getBoolean("videoRxMuted"));
            }
            if (CommonUtils.hasValue(terminal, "mainFlag")) {
                member.setMainFlag(terminal.getBoolean("mainFlag"));
            }
            if (CommonUtils.hasValue(terminal, "guest")) {
                member.setGuest(terminal.getBoolean("guest"));
            }
            if (CommonUtils.hasValue(terminal, "participantId")) {
                member.setParticipantId(terminal.getString("participantId"));
            }
            if (CommonUtils.hasValue(terminal, "participantType")) {
                member.setParticipantType(terminal.getString("participantType"));
            }
            if (CommonUtils.hasValue(terminal, "qualityEvaluating")) {
                member.setQualityEvaluating(terminal.getInt("qualityEvaluating"));
            }
            if (CommonUtils.hasValue(terminal, "speaking")) {
                member.setSpeaking(terminal.getBoolean("speaking"));
            }
            if (CommonUtils.hasValue(terminal, "protocolType")) {
                member.setProtocolType(terminal.getString("protocolType"));
            }
            CCIWebRTCSdk sdk = MyApplication.getInstance().getSdk();
            if (sdk.getUUID() != null && sdk.getUUID().toString().equalsIgnoreCase(member.getParticipantId())) {
                newHostFlag = !member.isGuest();
            }
            // Sort level for ordering: a connected main speaker gets 3, a connected speaker 2, a
            // connected non-guest 1, any other connected member 0, and anyone not connected -1.
            if ("connected".equals(member.getStatus())) {
                if (member.isMainFlag()) {
                    member.setSortLevel(3);
                } else if (member.isSpeaking()) {
                    member.setSortLevel(2);
                } else if (!member.isGuest()) {
                    member.setSortLevel(1);
                } else {
                    member.setSortLevel(0);
                }
            } else {
                member.setSortLevel(-1);
            }
            // terminalType is read without a hasValue check, so it must be present in every
            // terminal.
            if ("WebRTC".equalsIgnoreCase(terminal.getString("terminalType"))) {
                member.setWebRtc(true);
            } else {
                member.setWebRtc(false);
            }
            // The speaker label names the main-flag member; when no such member is online, it is
            // reset and hidden below.
            if (member.isMainFlag()) {
                speakerText.setText(String.format(getResources().getString(R.string.str_speaker_mc), member.getName()));
                speakerText.setVisibility(View.VISIBLE);
            }
            // Applies a pending host switch for this address. Within 8 seconds of the switch the
            // pending guest flag wins; after that the server's flag is used and the entry is
            // removed. Example: for a switch at t, a refresh at t+5 s keeps the local role, and
            // one at t+9 s takes the server's role and drops the entry.
            ArrayList<ConferenceMember> expiredMembers = new ArrayList<>();
            boolean pendingFound = false;
            for (ConferenceMember pending : pendingMembers) {
                if (!member.getAddress().equals(pending.getAddress())) {
                    continue;
                }
                if ((System.currentTimeMillis() - pending.getSwitchTime()) / 1000L > 8L) {
                    member.setGuest(terminal.getBoolean("guest"));
                    expiredMembers.add(pending);
                } else {
                    member.setGuest(pending.isGuest());
                }
                pendingFound = true;
                break;
            }
            for (ConferenceMember expired : expiredMembers) {
                pendingMembers.remove(expired);
            }
            // With no pending entry the server's guest flag is applied; a terminal without a guest
            // key throws here.
            if (!pendingFound) {
                member.setGuest(terminal.getBoolean("guest"));
            }
            members.add(member);
            // Only the connected, disconnected and fail statuses get a bucket; a member with any
            // other status appears only in allList.
            if ("connected".equals(member.getStatus())) {
                onlineList.add(member);
            } else if ("disconnected".equals(member.getStatus())) {
                disconnectedList.add(member);
            } else if ("fail".equals(member.getStatus())) {
                failList.add(member);
            }
            // Callable means not connected and not on the webrtc protocol, so a member with any
            // other status can still be called.
            if (!"connected".equals(member.getStatus()) && !"webrtc".equalsIgnoreCase(member.getProtocolType())) {
                callableList.add(member);
            }
            allList.add(member);
        }
        // Reversal turns the server order around, and because Collections.sort is stable, members
        // with equal levels keep that reversed order. Example: server order A, B, C, all at level
        // 0, gives C, B, A; a main speaker at level 3 moves to the front. The disconnected and
        // fail lists are only reversed.
        Collections.reverse(onlineList);
        Collections.reverse(disconnectedList);
        Collections.reverse(failList);
        Collections.reverse(allList);
        Collections.sort(allList, new Comparator<ConferenceMember>() {
            @Override
            public int compare(ConferenceMember first, ConferenceMember second) {
                // Sorts in descending level. Levels lie between -1 and 3, so the subtraction
                // cannot overflow.
                return second.getSortLevel() - first.getSortLevel();
            }
        });
        Collections.sort(onlineList, new Comparator<ConferenceMember>() {
            @Override
            public int compare(ConferenceMember first, ConferenceMember second) {
                return second.getSortLevel() - first.getSortLevel();
            }
        });
        memberList.clear();
        if (listFilter == CONFSTATE_ONLINE) {
            memberList.addAll(onlineList);
        } else if (listFilter == CONFSTATE_OFFLINE) {
            memberList.addAll(disconnectedList);
        } else if (listFilter == CONFSTATE_FAIL) {
            memberList.addAll(failList);
        } else {
            memberList.addAll(allList);
        }
        // The warning banner shows when the server says a host is needed and no online member is a
        // non-guest.
        boolean hasOnlineHost = false;
        for (ConferenceMember member : onlineList) {
            if (!member.isGuest()) {
                hasOnlineHost = true;
                break;
            }
        }
        if (settings.isNeedHost() && !hasOnlineHost && warnRelative != null) {
            warnRelative.setVisibility(View.VISIBLE);
        } else if (warnRelative != null) {
            warnRelative.setVisibility(View.GONE);
        }
        memberAdapter.notifyDataSetChanged();
        settings.setTerminals(members);
        // Only an online main-flag member counts as a speaker, so hasSpeaker is false when the
        // speaker is disconnected.
        boolean hasSpeaker = false;
        for (ConferenceMember member : onlineList) {
            if (member.isMainFlag()) {
                hasSpeaker = true;
                break;
            }
        }
        if (hasSpeaker) {
            settings.setHasSpeaker(true);
            speakerText.setVisibility(View.VISIBLE);
        } else {
            speakerText.setText(String.format(getResources().getString(R.string.str_speaker_mc),
                    getResources().getString(R.string.str_null)));
            speakerText.setVisibility(View.GONE);
            settings.setHasSpeaker(false);
        }
        // Swapped in only now, so the redraw below sees the fully built settings.
        conferenceSettings = settings;
        updateMeetingViews();
        // "mute" is required. It updates the conference's auto-mute value, which
        // handleAutoMuteResult restores on failure.
        conference.setAutoMute(json.getBoolean("mute"));
        setAutoMuteToggle(conference.isAutoMute());
        updateScreenModeView();
        // The old pending requests are saved before the lists are cleared, so parseSpeakings can
        // restore their check marks. Without conferenceSpeakings both lists stay empty, and the
        // next update has no marks to restore.
        previousApplicants.clear();
        previousApplicants.addAll(pendingApplicants);
        pendingApplicants.clear();
        applicants.clear();
        if (CommonUtils.hasValue(json, "conferenceSpeakings")) {
            parseSpeakings(json.getJSONArray("conferenceSpeakings"));
        }
        // Flipping is the same as taking newHostFlag, since the two differ here; updateHostViews
        // then switches between the control view and the participant view.
        if (newHostFlag != this.hostFlag) {
            this.hostFlag = !this.hostFlag;
            updateHostViews();
        }
    }

    /**
     * Replaced by the intent's conference in readExtras. A successful extension and each state
     * update's mute value then modify it.
     */
    private Conference conference = new Conference();
    private ImageView hintImage;
    private ImageView vcontrolImage;
    private ImageView vcontrolButtonImage;
    private View vcontrolView;
    private View vchintView;
    private TextView identifyText;
    private TextView hint2Text;
    private TextView vcontrolText;
    private View vcontrolHintView;
    private TextView vcontrolHint;
    private View vcontrolLayout;
    /**
     * Created on the first granted push-to-talk press and destroyed in onDestroy.
     */
    private AIUIAgent aiuiAgent;
    private ImageView recordImage;
    private ImageView recordRingImage;
    private View vcontrolOperationView;
    private TextView operationText;
    /**
     * Created in connectStomp. While it is null or not connected, the polling loop and the apply
     * handlers query the server themselves.
     */
    private ua.naiksoftware.stomp.client.StompClient stompClient;
    private boolean hintExpanded = false;
    /**
     * Holds arg1 of the last EVENT_STATE from the voice agent.
     */
    private int aiuiState = AIUIEvent.STATE_IDLE;
    private String logTag = "MeetingControlActivity";

    //并发定时器
    private Timer refreshTimer = new Timer();
    /**
     * The one-second tick task; a new one is created on every resume and cancelled on pause.
     */
    private TimerTask refreshTask;
    /**
     * removeCallbacks clears every pending post of this runnable at once, which is how refreshNow,
     * onStop and the pickers stop the loop; a post without removeCallbacks before it adds a
     * second, independent loop.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The query is skipped while stompClient exists and isConnected() returns true. The runnable
            // re-posts itself every 5 seconds either way, so it keeps running until onStop or a
            // popup removes it.
            if (null == stompClient || !stompClient.isConnected())
                refreshMeetingState();
            uiHandler.postDelayed(refreshRunnable, 5000L);
        }
    };
    /**
     * Created on the main thread as a field initializer, so posts and messages run there. Message
     * 1 comes from the tick task and redraws the elapsed time from the conference start. Example:
     * a start 3 725 000 ms ago gives 3725 seconds for formatDuration. A start time of 0 or less is
     * skipped, and a negative difference clamps to 0.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long currentTime = System.currentTimeMillis();
            int duration = (int) ((currentTime - conference.getStartTime()) / 1000);
            if (msg.what == 1 && conference.getStartTime() > 0) {
                duration = duration <= 0 ? 0 : duration;
                durationText.setText(DateUtils.formatDuration(duration));
            }
        }
    };

    private CountDownTimer hideHintTimer = new CountDownTimer(3000L, 1000L) {
        @Override
        public void onFinish() {
            vcontrolOperationView.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    /**
     * No-account end of the conference, with the same flow as startOrEndMeeting but through
     * ConferenceApi and the token.
     */
    private void noAccountStartOrEndMeeting(final int eventState) {
        //点击结束会议
        ConferenceApi.startOrEndMeeting(eventState, conferenceSettings.getId().isEmpty() ? conference.getId() : conferenceSettings.getId(), noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.tag("noAccountStartOrEndMeeting response").log(obj.toString());
                DialogUtils.dismissDialog(progressDialog);
                handleMeetingStateResult(obj, eventState);
            }

            @Override
            public void onFailure(String error) {
                DialogUtils.dismissDialog(progressDialog);
                CommonUtils.showToast(MeetingControlActivity.this, getResources().getString(R.string.str_error_request));
            }
        });
    }

    /**
     * Replaced, never mutated, by each state update; before the first update it holds defaults.
     */
    private ConferenceSettings conferenceSettings = new ConferenceSettings();
    /**
     * Stays true until the elapsed time has been written once, by initViews or by
     * updateMeetingViews.
     */
    private boolean firstDurationUpdate = true;

    /**
     * On success of the end action, a floating video window is ended when it is showing and the
     * current user created the conference. The detail screen is finished if it exists, and this
     * page closes. The msg is toasted in every parsed case; an empty or "null" msg falls back to
     * the request-error string, even on success. A JSON error is swallowed.
     */
    private void handleMeetingStateResult(Object object, int eventState) {
        try {
            JSONObject result = new JSONObject(object.toString());
            boolean success = result.getBoolean("success");
            if (success) {
                if ((eventState == R.string.api_end_meeting || eventState == R.string.api_noaccount_end_meeting) && FloatVideoWindowHelper.getInstance().isShowing() &&
                        MyApplication.getInstance().getContactManager().getUserId().equals(conference.getCreatorId())) {
                    FloatVideoWindowHelper.getInstance().endCall();
                }
                if (null != ConferenceDetailActivity.getInstance()) {
                    ConferenceDetailActivity.getInstance().finish();
                }
                closePage();
            }
            String msg = result.getString("msg");
            CommonUtils.showToast(this, msg.isEmpty() || msg.equalsIgnoreCase(null) || msg.equalsIgnoreCase("null") ? getResources().getString(R.string.str_error_request) : msg);
        } catch (JSONException e) {
        }
    }

    /**
     * On success the minutes are added to the local duration and shown; 60 plus 30 gives 90 for
     * formatDuration. A usable server msg is toasted, and an empty or "null" one is replaced by
     * the extend success or failure string.
     */
    private void handleExtendResult(JSONObject result, int minutes) {
        try {
            String msg = result.getString("msg");
            if (result.getBoolean("success")) {
                conference.setDuration(conference.getDuration() + minutes);
                durationAllText.setText(TimeUtils.formatDuration(conference.getDuration()));
                updateMeetingViews();
                if (!msg.isEmpty() && !msg.equalsIgnoreCase(null) && !msg.equalsIgnoreCase("null")) {
                    CommonUtils.showToast(this, msg);
                    return;
                }
                CommonUtils.showToast(this, getResources().getString(R.string.str_extend_time_success));
            } else {
                if (!msg.isEmpty() && !msg.equalsIgnoreCase(null) && !msg.equalsIgnoreCase("null")) {
                    CommonUtils.showToast(this, msg);
                    return;
                }
                CommonUtils.showToast(this, getResources().getString(R.string.str_extend_time_fail));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Account auto-mute switch. A failure with a message toasts it; a failure with an empty
     * message toasts the network error only when no network is available.
     */
    private void switchAutoMute(final boolean on) {
        MeetingApi.getInstance();
        MeetingApi.switchSilenceState(conference.getId(), on, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("apiSwitchSilenceState").debug(o.toString());
                handleAutoMuteResult((JSONObject) o, on);
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("apiSwitchSilenceState").debug(message);
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                    return;
                }
                if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_network_error));
                }
            }
        });
    }

    /**
     * No-account auto-mute switch, with the same failure handling as the account variant.
     */
    private void noAccountSwitchAutoMute(final boolean on) {
        ConferenceApi.getInstance();
        ConferenceApi.switchSilenceState(conference.getId(), noAccountToken, on, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountSwitchSilenceState").debug(o.toString());
                handleAutoMuteResult((JSONObject) o, on);
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("noAccountSwitchSilenceState").debug(message);
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                    return;
                }
                if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_network_error));
                }
            }
        });
    }

    /**
     * On success the toggle is set to the requested value. On a failure reply a non-empty msg is
     * toasted, and the toggle goes back to conference.isAutoMute(), the value from the last state
     * update or from the intent.
     */
    private void handleAutoMuteResult(JSONObject result, boolean on) {
        try {
            if (result.getBoolean("success")) {
                setAutoMuteToggle(on);
                return;
            }
            if (!CommonUtils.isEmpty(result.getString("msg"))) {
                CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
            }
            setAutoMuteToggle(conference.isAutoMute());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAutoMuteToggle(boolean on) {
        if (on) {
            autoToggle.toggleOn();
            return;
        }
        autoToggle.toggleOff();
    }

    /**
     * Toasts msg and refreshes; a reply without msg throws before the refresh happens.
     */
    private void showMsgAndRefresh(JSONObject obj) throws JSONException {
        CommonUtils.showToast(this, obj.getString("msg"));
        refreshNow();
    }

    private AlertDialog extendDialog;
    private MemberSelectAdapter callMoreAdapter;
    private MemberSelectAdapter onlineAdapter;
    private ToggleButton autoToggle;
    private ImageView screenModeImage;

    /**
     * Account screen-mode change, addressed by the conferenceSettings id.
     */
    private void setScreenMode(String mode) {
        NoticeApi.setScreenMode(conferenceSettings.getId(), mode, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("setScreenMode").log(o.toString());
                handleScreenModeResult(o);
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("setScreenMode").log(message.toString());
            }
        });
    }

    /**
     * The server msg is toasted whatever the outcome. Only success refreshes, which redraws the
     * toolbar mode through updateScreenModeView.
     */
    private void handleScreenModeResult(Object o) {
        try {
            JSONObject jsonObject = new JSONObject(o.toString());
            CommonUtils.showToast(this, jsonObject.getString("msg"));
            if (jsonObject.getBoolean("success")) {
                refreshNow();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void noAccountSetScreenMode(final String mode) {
        //无账号会议设置屏幕模式
        ConferenceApi.getInstance();
        ConferenceApi.setScreenMode(conferenceSettings.getId(), mode, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountSetScreenMode").log(o.toString());
                handleScreenModeResult(o);
            }

            @Override
            public void onFailure(String message) {
                Logger.tag("noAccountSetScreenMode").log(message.toString());
            }
        });
    }

    /**
     * Voice path. It cancels any earlier contact request, searches with the prepared URL and acts
     * on the first result only. That result's address falls back to phone and then email before
     * handleVoiceCommand matches it to a member by name. No result means no action and no
     * operation text.
     */
    private void searchContactForVoice(final String url, final String actionType) {
        ContactApi.cancelAllRequests();
        ContactApi.searchPersonContacts(url, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("getPersonSearchData response", obj.toString());
                JSONArray jsonResponse = (JSONArray) obj;
                final ArrayList<Contact> contactArrayList = parseContacts(jsonResponse);
                if (contactArrayList.size() > 0) {
                    Contact contact = contactArrayList.get(0);
                    if (!CommonUtils.isEmpty(contact.getAddress().trim())) {
                        contact.setAddress(contact.getAddress());
                    } else if (!CommonUtils.isEmpty(contact.getPhone())) {
                        contact.setAddress(contact.getPhone());
                    } else if (!CommonUtils.isEmpty(contact.getEmail())) {
                        contact.setAddress(contact.getEmail());
                    }
                    handleVoiceCommand(contact, actionType);
                }
            }

            @Override
            public void onFailure(String message) {
                Log.d("getPersonSearchData error", message);
            }
        });
    }

    /**
     * No-account notice of contacts. Success refreshes; a failure reply toasts a non-blank msg.
     */
    private void noAccountNoticeTerminal(JSONArray array) {
        ConferenceApi.noticeTerminals(conference.getId(), array, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("noAccountApiNoticeTerminal", o.toString());
                JSONObject jsonObject = (JSONObject) o;
                try {
                    if (jsonObject.getBoolean("success")) {
                        refreshNow();
                    } else if (!TextUtils.isEmpty(jsonObject.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.d("apiNoticeTerminalByToken", message);
            }
        });
    }

    /**
     * Account decision on speaking requests, with actionType "accepted" or "refused". With a live
     * STOMP connection no refresh is scheduled, so the lists wait for a topic message or another
     * refresh.
     */
    private void handleApplyRequest(JSONArray array, String actionType) {
        NoticeApi.getInstance();
        NoticeApi.handleApply(conference.getId(), array, actionType, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountCallApiHandleApply").debug(o.toString());
                // A state refresh is scheduled 3 seconds later, only when stompClient is absent or
                // isConnected() returns false.
                if (null == stompClient || !stompClient.isConnected())
                    uiHandler.postDelayed(refreshRunnable, 3000L);
            }

            @Override
            public void onFailure(String error) {
                Logger.tag("noAccountCallApiHandleApply").debug(error.toString());
            }
        });
    }

    /**
     * Member buckets rebuilt on every state update; the filter tabs and pickers copy from them or
     * wrap them.
     */
    private ArrayList<ConferenceMember> onlineList = new ArrayList<>();
    private ArrayList<ConferenceMember> allList = new ArrayList<>();
    private ArrayList<ConferenceMember> disconnectedList = new ArrayList<>();
    private ArrayList<ConferenceMember> failList = new ArrayList<>();

    /**
     * Posts an AppEvent carrying the type and this conference's id on the default EventBus.
     */
    private void postAppEvent(AppEvent.AppEventType eventType) {
        AppEvent event = new AppEvent();
        event.setType(eventType);
        event.setConferenceId(conference.getId());
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Tears down the socket with both disconnect calls, and sends the stop command to the voice
     * agent before destroying it. It also cancels the hide timer and the tick Timer.
     */
    @Override
    protected void onDestroy() {
        Logger.tag(logTag).debug("onDestroy");
        if (null != stompClient) {
            stompClient.disconnect();
            stompClient.disconnectCompletable();
        }
        if (aiuiAgent != null) {
            AIUIMessage stopMsg = new AIUIMessage(AIUIMessage.CMD_STOP, 0, 0, null, null);
            aiuiAgent.sendMessage(stopMsg);
            aiuiAgent.destroy();
            aiuiAgent = null;
        }
        hideHintTimer.cancel();
        refreshTimer.cancel();
        super.onDestroy();
    }

    /**
     * refreshTask is set here, since onResume runs before every onPause.
     */
    @Override
    protected void onPause() {
        Logger.tag(logTag).debug("onPause");
        // Stops the one-second ticks that onResume scheduled; onResume schedules a new task.
        refreshTask.cancel();
        super.onPause();
    }

    /**
     * Each resume restarts the 5-second state loop with an immediate query; onStop removes it
     * again.
     */
    @Override
    protected void onResume() {
        Logger.tag(logTag).debug("onResume");
        super.onResume();
        uiHandler.post(refreshRunnable);
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        };
        // Ticks start after 1 second and repeat every second. The task is cancelled in onPause; the
        // Timer is cancelled in onDestroy, and a cancelled java.util.Timer cannot schedule again.
        refreshTimer.schedule(refreshTask, 1000, 1000);
    }

    /**
     * In no-account mode, stopping while a video screen instance exists finishes this page.
     * Polling stops in every case.
     */
    @Override
    protected void onStop() {
        Logger.tag(logTag).debug("onStop");
        if (noAccountMode && null != VideoNewActivity.getInstance()) {
            Logger.tag(logTag).debug("onStop2");
            finish();
        }
        uiHandler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * A clickable drawer consumes touches on its empty areas, so taps do not reach the member list
     * beneath it.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        drawerView.setClickable(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * A non-host in no-account mode gets no popups. Otherwise status picks the popup: a connected
     * member who is speaking gets the request dialog, and other connected members and unknown
     * statuses get the online popup. A disconnected member gets the offline popup and a failed one
     * the redial popup. showSpeakerToast is cleared, so speaker changes from these popups show no
     * toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (noAccountMode && !hostFlag) {
            return;
        }
        showSpeakerToast = false;
        ConferenceMember conferenceMember = memberList.get(position);
        if ("connected".equals(conferenceMember.getStatus())) {
            if (conferenceMember.isSpeaking()) {
                showApplySpeakingDialog(conferenceMember);
            } else {
                showOnlinePopup(position);
            }
        } else if ("disconnected".equals(conferenceMember.getStatus())) {
            showOfflinePopup(position);
        } else if ("fail".equals(conferenceMember.getStatus())) {
            showCallFailPopup(position);
        } else {
            showOnlinePopup(position);
        }
    }

    /**
     * Lets the host accept or refuse a connected member's speaking request with one tap.
     */
    private void showApplySpeakingDialog(final ConferenceMember conferenceMember) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(getString(R.string.str_apply_speaking), conferenceMember.getName()))
                .setPositiveButton(getString(R.string.str_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handleApply(conferenceMember, "accepted");
                    }
                })
                .setNegativeButton(getString(R.string.str_disagree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handleApply(conferenceMember, "refused");
                    }
                })
                .create();
        builder.show();
    }

    /**
     * Builds a one-entry applicant list holding only the member's address and sends the decision
     * along the same path as the list buttons.
     */
    private void handleApply(ConferenceMember member, final String actionType) {
        ArrayList<Applicant> applicantList = new ArrayList<>();
        Applicant applicant = new Applicant();
        applicant.setParticipantAddress(member.getAddress());
        applicantList.add(applicant);
        JSONArray jsonArray = VideoNewActivity.toJsonArray(applicantList);
        if (noAccountMode)
            noAccountHandleApply(jsonArray, actionType);
        else
            handleApplyRequest(jsonArray, actionType);
    }

    /**
     * Carries out a recognized voice intent on the named contact. The call intent works on the
     * contact itself; the others need a member found by name in the shown list and do nothing
     * without one. Mute and unmute act only when the state would change, and the speaker and host
     * intents show a tip when the state already matches. Every handled intent ends by showing its
     * operation label; unknown intents return silently.
     */
    private void handleVoiceCommand(Contact contact, String actionType) {
        ConferenceMember member = findMemberByContact(contact);
        String operation;
        switch (actionType) {
            // The call intent invites the contact by name and address and then notices it; no
            // member match is needed.
            case "vcall": { //呼叫
                JSONArray inviteList = new JSONArray();
                JSONObject item = new JSONObject();
                try {
                    item.put("name", CommonUtils.isEmpty(contact.getName().trim()) ? contact.getAddress() : contact.getName());
                    item.put("address", contact.getAddress());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                inviteList.put(item);
                if (noAccountMode)
                    noAccountCallTerminals(inviteList);
                else
                    callTerminals(inviteList);
                ArrayList<Contact> result = new ArrayList<>();
                result.add(contact);
                noticeContacts(result);
                operation = "呼叫" + contact.getName();
                break;
            }
            case "vmute": { //静音
                if (member != null && !member.isAudioMuted()) {
                    switchMemberMute(member);
                }
                operation = "静音" + contact.getName();
                break;
            }
            case "vunmute": { //取消静音
                if (member != null && member.isAudioMuted()) {
                    switchMemberMute(member);
                }
                operation = "取消静音" + contact.getName();
                break;
            }
            case "vkick": { //断开
                if (member != null) {
                    if (noAccountMode)
                        noAccountHangupTerminal(member);
                    else
                        hangupTerminal(member);
                }
                operation = "断开" + contact.getName();
                break;
            }
            case "vsetmainscreen": //设置主画面
                if (member != null) {
                    if (member.isMainFlag()) {
                        showTip(contact.getName() + getString(R.string.str_manflag_hint2));
                    } else {
                        dismissPopup();
                        if (noAccountMode)
                            noAccountSetSpeaker(member);
                        else
                            setSpeaker(member);
                    }
                }
                operation = "设置主画面";
                break;
            case "vcanclemainscreen":
                if (member != null) {
                    if (member.isMainFlag()) {
                        if (noAccountMode)
                            noAccountCancelSpeaker();
                        else
                            cancelSpeaker();
                    } else {
                        showTip(contact.getName() + getString(R.string.str_manflag_hint2));
                    }
                }
                operation = "取消设置主画面";
                break;
            case "vsethost": { //设置主持人
                if (member != null) {
                    if (member.isGuest()) {
                        if (noAccountMode)
                            noAccountSwitchHost(member);
                        else
                            setHost(member);
                    } else {
                        showTip(getString(R.string.str_sethost_hint));
                    }
                }
                operation = "将" + contact.getName() + "设为主持人";
                break;
            }
            case "vcancelhost": { //取消主持人
                if (member != null) {
                    if (!member.isGuest()) {
                        if (noAccountMode)
                            noAccountSwitchHost(member);
                        else
                            setHost(member);
                    } else {
                        showTip(getString(R.string.str_sethost_hint3));
                    }
                }
                operation = "将" + contact.getName() + "设为主持人";
                break;
            }
            default:
                return;
        }
        showOperationText(operation);
    }

    /**
     * Builds the notice payload: the id only for contacts with source "0", and phone and email for
     * every contact. JSONObject.put with a null value removes the key, so a contact without a
     * phone or email is sent without that field.
     */
    private void noticeContacts(ArrayList<Contact> result) {
        JSONArray jsonArray = new JSONArray();
        for (Contact contact : result) {
            JSONObject jsonObject = new JSONObject();
            try {
                if ("0".equals(contact.getSource())) {
                    jsonObject.put("id", contact.getId());
                }
                jsonObject.put("phone", contact.getPhone());
                jsonObject.put("email", contact.getEmail());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (noAccountMode)
            noAccountNoticeTerminal(jsonArray);
        else
            noticeTerminal(jsonArray);
    }

    /**
     * Account notice; any success reply refreshes.
     */
    private void noticeTerminal(JSONArray jsonArray) {
        NoticeApi.noticeTerminals(conference.getId(), jsonArray, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("apiNoticeTerminal", o.toString());
                refreshNow();
            }

            @Override
            public void onFailure(final String error) {
                Log.d("apiNoticeTerminal", error);
            }
        });
    }

    /**
     * Handles voice agent events. Results are parsed and mapped to actions, state events store
     * arg1, and the wakeup, record and connection events only log a label.
     */
    private AIUIListener aiuiListener = new AIUIListener() {

        @Override
        public void onEvent(AIUIEvent event) {
            Log.i(logTag, "on event: " + event.eventType);
            String stateText;
            // EVENT_RESULT carries recognition results and EVENT_STATE the agent state. A few other
            // types are only logged, and the rest are ignored.
            switch (event.eventType) {
                case AIUIEvent.EVENT_RESULT: { // 结果事件
                    try {
                        // Result path: info holds data[0] with params and content[0]. content's
                        // cnt_id names an entry in event.data whose bytes are UTF-8 JSON with an
                        // intent object. Any failure along the way, including a missing key or a
                        // null intent, is caught by the Throwable handler and printed.
                        JSONObject bizParamJson = new JSONObject(event.info);
                        JSONObject data = bizParamJson.getJSONArray("data").getJSONObject(0);
                        JSONObject params = data.getJSONObject("params");
                        JSONObject content = data.getJSONArray("content").getJSONObject(0);

                        if (content.has("cnt_id")) {
                            String cntId = content.getString("cnt_id");
                            JSONObject cntJson = new JSONObject(new String(event.data.getByteArray(cntId), "utf-8"));

                            // Only results whose sub is "nlp" and whose intent object has more
                            // than two keys go on. rc 0 carries the semantic list, and rc 4 shows
                            // a prompt to repeat.
                            String sub = params.optString("sub");
                            JSONObject result = cntJson.optJSONObject("intent");
                            // 识别结果
                            if ("nlp".equals(sub) && result.length() > 2) {
                                // 解析得到语义结果
                                if (result.optInt("rc") == 0) {
                                    JSONArray answerJson = result.optJSONArray("semantic");
                                    if (answerJson.length() > 0) {
                                        JSONObject semanticObject = (JSONObject) answerJson.get(0);
                                        String intent = semanticObject.optString("intent");
                                        int action = -1;
                                        // Maps the intent name to a local action code used only by
                                        // the next switch; an unknown intent keeps -1 and does
                                        // nothing.
                                        switch (intent) {
                                            case "vcall":
                                                action = 0;
                                                break;
                                            case "vunmute":
                                                action = 3;
                                                break;
                                            case "vmute":
                                                action = 1;
                                                break;
                                            case "vkick":
                                                action = 2;
                                                break;
                                            case "vsetmainscreen":
                                                action = 4;
                                                break;
                                            case "vcanclemainscreen":
                                                action = 5;
                                                break;
                                            case "vsethost":
                                                action = 6;
                                                break;
                                            case "vcancelhost":
                                                action = 7;
                                                break;
                                            case "vmuteall":
                                                action = 9;
                                                break;
                                            case "vunmuteall":
                                                action = 8;
                                                break;
                                            case "vdisconnect":
                                                action = 21;
                                                break;
                                            case "vcontroltalk":
                                                action = 20;
                                                break;
                                            case "vextended":
                                                action = 19;
                                                break;
                                            case "vlockmeeting":
                                                action = 13;
                                                break;
                                            case "vunlockmeeting":
                                                action = 14;
                                                break;
                                            case "vrecordmeeting":
                                                action = 11;
                                                break;
                                            case "vstoprecordmeeting":
                                                action = 12;
                                                break;
                                            case "vendmeeting":
                                                action = 10;
                                                break;
                                            case "vautomaticmute":
                                                action = 16;
                                                break;
                                            case "vcancelautomaticmute":
                                                action = 17;
                                                break;
                                            case "vsplitscreen":
                                                action = 18;
                                                break;
                                            case "vbatchcall":
                                                action = 15;
                                                break;
                                        }
                                        switch (action) {
                                            case 0: //呼叫
                                            case 1:  //静音
                                            case 2://踢
                                            case 3: //取消静音
                                            case 4: //设置主画面
                                            case 5://取消设置主画面
                                            case 6://设置主持人
                                            case 7://取消主持人
                                                // Codes 0 to 7 name a person. The first slot's
                                                // normValue is converted to pinyin, URL-encoded as
                                                // UTF-8, and put into the company contact search
                                                // together with the current user's id. The search
                                                // result then runs handleVoiceCommand with the
                                                // intent string. No slot means no search.
                                                JSONArray args = semanticObject.optJSONArray("slots");
                                                if (args.length() > 0) {
                                                    JSONObject slotJson = (JSONObject) args.get(0);
                                                    String search = CharacterParser.getInstance().toPinyin(slotJson.optString("normValue"));
                                                    String encodedString = "";
                                                    try {
                                                        encodedString = URLEncoder.encode(search, "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                    String baseUrl = String.format(app.getPortalServer(R.string.api_contact_company_search), encodedString, app.getContactManager().getUserId());
                                                    searchContactForVoice(baseUrl, intent);

                                                }
                                                break;
                                            // The mute-all commands act only when the flag differs
                                            // from the target, so repeating one does nothing.
                                            case 8: //全员取消静音
                                                if (allMuted) {
                                                    if (noAccountMode)
                                                        noAccountSwitchMuteAll();
                                                    else
                                                        switchMuteAll();
                                                }
                                                break;
                                            case 9://全员静音
                                                if (!allMuted) {
                                                    if (noAccountMode)
                                                        noAccountSwitchMuteAll();
                                                    else
                                                        switchMuteAll();
                                                }
                                                break;
                                            case 10://结束会议
                                                confirmEndMeeting();
                                                break;
                                            case 11://开始录像
                                                // The record and lock commands show a tip instead of
                                                // acting when the state already matches.
                                                if (conferenceSettings.isRecording()) {
                                                    showTip(getString(R.string.str_record_meeting_hint));
                                                } else {
                                                    switchRecord();
                                                }
                                                break;
                                            case 12://停止录像
                                                if (!conferenceSettings.isRecording()) {
                                                    showTip(getString(R.string.str_record_meeting_hint2));
                                                } else {
                                                    switchRecord();
                                                }
                                                break;
                                            case 13://锁会议
                                                if (conferenceSettings.isLocked()) {
                                                    showTip(getString(R.string.str_lock_meeting_hint));
                                                } else {
                                                    switchLock();
                                                }
                                                break;
                                            case 14://解锁会议
                                                if (!conferenceSettings.isLocked()) {
                                                    showTip(getString(R.string.str_lock_meeting_hint2));
                                                } else {
                                                    switchLock();
                                                }
                                                break;
                                            case 15://批量呼叫
                                                if (null == callableList || 0 >= callableList.size()) {
                                                    CommonUtils.showToast(MeetingControlActivity.this, getResources().getString(R.string.str_no_could_call));
                                                } else {
                                                    showCallMorePopup();
                                                }
                                                break;
                                            case 16: //全员自动静音
                                                // The toggle is moved at once, before the server
                                                // answers; handleAutoMuteResult reverts it on a
                                                // failure reply.
                                                if (noAccountMode)
                                                    noAccountSwitchAutoMute(true);
                                                else
                                                    switchAutoMute(true);
                                                setAutoMuteToggle(true);
                                                break;
                                            case 17://取消全员自动静音
                                                if (noAccountMode)
                                                    noAccountSwitchAutoMute(false);
                                                else
                                                    switchAutoMute(false);
                                                setAutoMuteToggle(false);
                                                break;
                                            case 18://画面模式
                                                showScreenModePopup();
                                                break;
                                            case 19://延长会议
                                                showExtendDialog();
                                                break;
                                            case 20://语音控制发言
                                                showSpeakControlPopup();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if (result.optInt("rc") == 4) {
                                    showOperationText("能再说一遍吗，我没听清楚");

                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return;
                }
                case 2:
                case 8:
                    return;
                case AIUIEvent.EVENT_STATE: {    // 状态事件
                    aiuiState = event.arg1;
                    return;
                }
                case AIUIEvent.EVENT_WAKEUP:
                    stateText = "  进入识别状态 ";
                    break;
                case 6:
                    return;
                case AIUIEvent.EVENT_START_RECORD:
                    stateText = "  开始录音 ";
                    break;
                case AIUIEvent.EVENT_STOP_RECORD:
                    stateText = "  停止录音 ";
                    break;
                case 13:
                    stateText = "  已连接服务器 ";
                    break;
                case 14:
                    stateText = "  与服务器断连 ";
                    break;
                default:
                    return;
            }
            Log.d("mAIUIListener", stateText);
        }
    };

    /**
     * Creates the agent once, with the asset config and this listener; later calls reuse it. A
     * failed creation toasts and returns false, so the press starts no recording.
     */
    private boolean createAgent() {
        if (aiuiAgent == null) {
            Log.i(logTag, "create aiui agent");
            aiuiAgent = AIUIAgent.createAgent(this, readAiuiConfig(), aiuiListener);
        }
        if (aiuiAgent == null) {
            CommonUtils.showToast(this, "创建 AIUI Agent 失败！");
        }
        return aiuiAgent != null;
    }

    /**
     * Reads the config asset in a single read sized by available(), then round-trips it through
     * JSONObject so the agent receives parsed JSON text. If the text is not valid JSON the raw
     * text is returned; if the asset cannot be read, config is still empty.
     */
    private String readAiuiConfig() {
        String config = "";
        AssetManager assets = getResources().getAssets();
        try {
            InputStream stream = assets.open("cfg/aiui_phone.cfg");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            config = new String(buffer);
            return new JSONObject(config).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return config;
        }
    }

    /**
     * Wakes the agent and then starts recording 16 kHz audio, in that order; results come back
     * through aiuiListener.
     */
    private void startVoiceNlp() {
        if (aiuiAgent == null) {
            showTip("AIUIAgent为空，请先创建");
            return;
        }
        Log.i(logTag, "start voice nlp");
        AIUIMessage wakeupMsg = new AIUIMessage(AIUIMessage.CMD_WAKEUP, 0, 0, "", null);
        aiuiAgent.sendMessage(wakeupMsg);
        AIUIMessage startRecordMsg = new AIUIMessage(AIUIMessage.CMD_START_RECORD, 0, 0,
                "sample_rate=16000,data_type=audio,pers_param={\"uid\":\"\"},tag=audio-tag", null);
        aiuiAgent.sendMessage(startRecordMsg);
    }

    /**
     * Stops recording; the recognition result then arrives through aiuiListener as EVENT_RESULT.
     */
    private void stopVoiceNlp() {
        if (aiuiAgent == null) {
            showTip("AIUIAgent 为空，请先创建");
            return;
        }
        Log.i(logTag, "stop voice nlp");
        AIUIMessage stopRecordMsg = new AIUIMessage(AIUIMessage.CMD_STOP_RECORD, 0, 0, "sample_rate=16000,data_type=audio", null);
        aiuiAgent.sendMessage(stopRecordMsg);
    }

    /**
     * Opens the voice help popup, with the hint state reset to false before initVoiceControlPopup
     * binds its views; a touch on the popup root closes it.
     */
    private void showVoiceControlPopup() {
        hintExpanded = false;
        View popupView = getLayoutInflater().inflate(R.layout.popup_v_control, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initVoiceControlPopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });
    }

    /**
     * Selects which bucket memberList shows; its values are the four constants below, and every
     * state update refills memberList from the bucket it selects.
     */
    private int listFilter = CONFSTATE_ALL;
    private static final int CONFSTATE_ALL = 0;
    private static final int CONFSTATE_ONLINE = 1;
    private static final int CONFSTATE_OFFLINE = 2;
    private static final int CONFSTATE_FAIL = 3;

    /**
     * Local mute-all state. It is flipped on a successful switch, taken from the server's
     * guestsMuted only outside the 8-second window, and used by the voice commands to skip
     * switches that would change nothing.
     */
    private boolean allMuted = false;
    private MyApplication app = MyApplication.getInstance();
    private DrawerLayout drawerLayout;
    private PopupWindow popupWindow;

    //无账号会议相关：
    private boolean noAccountMode = false;
    /**
     * Token sent with every ConferenceApi call; it is empty when the intent has none.
     */
    private String noAccountToken = "";

    /**
     * Starts true; initViews replaces it with the application's value.
     */
    private boolean hostFlag = true;  //是主持人

    /**
     * Members chosen in the call-more picker. Every state update clears it, so the picker stops
     * polling while it is open.
     */
    private ArrayList<ConferenceMember> selectedForCall = new ArrayList<>();
    /**
     * Members that can be called: not connected and not on the webrtc protocol. Rebuilt on every
     * state update.
     */
    private ArrayList<ConferenceMember> callableList = new ArrayList<>();

    /**
     * Turns members into the call payload. Example: a guest with address x and protocol mssip
     * gives {"address":"x","guest":true,"protocolType":"mssip"}. protocolType is left out when it
     * is empty.
     */
    private JSONArray toCallArray(ArrayList<ConferenceMember> members) {
        JSONArray array = new JSONArray();
        for (ConferenceMember cm : members) {
            JSONObject object = new JSONObject();
            try {
                object.put("address", cm.getAddress());
                object.put("guest", cm.isGuest());
                if (!CommonUtils.isEmpty(cm.getProtocolType()))
                    object.put("protocolType", cm.getProtocolType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array;
    }

    /**
     * Same as the account variant: a delayed refresh only when stompClient is absent or isConnected()
     * returns false.
     */
    private void noAccountHandleApply(JSONArray array, String actionType) {
        //无账号会议处理申请
        ConferenceApi.getInstance();
        ConferenceApi.handleApply(conference.getId(), array, actionType, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.tag("noAccountCallApiHandleApply").debug(o.toString());
                if (null == stompClient || !stompClient.isConnected())
                    uiHandler.postDelayed(refreshRunnable, 3000L);
            }

            @Override
            public void onFailure(String error) {
                Logger.tag("noAccountCallApiHandleApply").debug(error.toString());
            }
        });
    }

    /**
     * Account removal. On success the row is taken out of memberList for an immediate redraw, and
     * the refresh that follows rebuilds the buckets.
     */
    private void deleteTerminal(final ConferenceMember member) {
        dismissPopup();
        NoticeApi.deleteTerminal(conference.getId(), member, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("delTerminal", o.toString());
                memberList.remove(member);
                memberAdapter.notifyDataSetChanged();
                refreshNow();
            }

            @Override
            public void onFailure(String s) {
                Log.i("delTerminal", s);
            }
        });
    }

    /**
     * No-account removal; the local row removal and the refresh happen only when success is true.
     */
    private void noAccountDeleteTerminal(final ConferenceMember member) {
        dismissPopup();
        ConferenceApi.deleteTerminal(conference.getId(), member, noAccountToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i("noAccountDelTerminal", o.toString());
                JSONObject result = (JSONObject) o;
                try {
                    if (result.getBoolean("success")) {
                        memberList.remove(member);
                        memberAdapter.notifyDataSetChanged();
                        refreshNow();
                    } else if (!TextUtils.isEmpty(result.getString("msg").trim())) {
                        CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("noAccountDelTerminal", message);
            }
        });
    }
}
