/*
 * Drives a video conference screen as the presenter behind a ConferenceView. It reads the launch
 * extras, turns button clicks into SDK calls, REST requests and view updates, and keeps the
 * meeting state in its own fields: participants, applicants, recording, online count and token. A
 * Timer posts a message every second to MessageHandler. Its onTick updates the call clock and,
 * every fifth second, polls the meeting and the speaking applicants while no websocket is
 * connected or no participant is known. fetchSessionId supplies the token and conference id that
 * the other requests and the STOMP topic need. registerReceivers and unregisterReceivers must be
 * paired, and onDestroy tears down the websocket, the timer and, unless a floating window is
 * showing, the SDK connection.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.logging.core.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.PermissionActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.AnalyticsEvents;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.HeadsetReceiver;
import com.pelderex.webrtcclient.common.util.NetworkUtils;
import com.pelderex.webrtcclient.conference.Applicant;
import com.pelderex.webrtcclient.conference.ConferenceApi;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.conference.NoticeApi;
import com.pelderex.webrtcclient.conference.ShareHelper;
import com.pelderex.webrtcclient.conference.checkin.CheckInApi;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;
import com.pelderex.webrtcclient.conference.model.ConferenceSettings;
import com.pelderex.webrtcclient.conference.view.ConferenceExtras;
import com.pelderex.webrtcclient.conference.view.ConferenceView;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter
 */
public class VideoPresenter implements VideoController {

    private static String TAG = "VideoActivity";

    /**
     * View that every result is pushed to; onClick receives a View parameter with the same name,
     * so inside onClick this field is reached as this.view.
     */
    private ConferenceView view;
    private LocalBroadcastManager localBroadcastManager = null;
    private BroadcastReceiver receiver = null;
    private static VideoNewActivity activity;
    /**
     * Single timer for the call clock, created once with the presenter; after onDestroy cancels
     * it, java.util.Timer rejects new schedules with IllegalStateException.
     */
    private final Timer timer = new Timer();
    /**
     * Created on the thread that builds the presenter, so that thread needs a Looper; the Timer
     * thread hands each tick to it, so onTick and its view calls run on that thread.
     */
    private Handler handler = new MessageHandler();
    /**
     * All speaking applications from the last parse, in server order; handleApplicantAction
     * indexes it by the row position stored in a view tag.
     */
    private ArrayList<Applicant> applicants = new ArrayList<>();
    /**
     * Subset of applicants whose status is undo; callers clear both lists before parseApplicants
     * refills them.
     */
    private ArrayList<Applicant> undoApplicants = new ArrayList<>();
    private boolean videoMuted = false;
    private boolean selfViewMuted = false;
    private boolean firstRun = false;
    private boolean micMuted = false;
    private Context context;
    private boolean sharingPic = false;
    private boolean audioOnly = false;
    private boolean headsetPlugged = false;
    private boolean speakerOn = true;
    /**
     * Only parseMeetingInfo sets this, from the record field; toggleRecord reads it to choose
     * start or stop, so it reflects the last meeting query, not the last click.
     */
    private boolean recording = false;
    private SharedPreferences prefs;
    private Conference conferenceInfo = new Conference();
    private boolean floatWindow = false;
    /**
     * Number put into the share link; first taken from the extras, then replaced by the conference
     * number whenever that is non-empty.
     */
    private String meetingNumber = "";
    /**
     * Seconds shown by the call clock; starts at the ConferenceDuration extra and rises by one per
     * tick.
     */
    private int durationSeconds = 0;
    /**
     * Online terminal count from the last meeting query; onHangUp compares it with 1.
     */
    private int onlineTerminalAmount = 0;
    /**
     * Connected non-guest terminals, recounted from zero by each parseParticipants run.
     */
    private int connectedCount = 0;
    private CCIWebRTCSdk sdk = null;
    /**
     * One instance for the presenter's life, handed to MyApplication in the constructor;
     * parseParticipants copies fields into it rather than replacing it, so the application sees
     * each update.
     */
    private ConferenceMember selfParticipant = new ConferenceMember();
    /**
     * Consecutive STOMP reconnect attempts since the last OPENED event; capped at 3.
     */
    private int reconnectCount = 0;
    private boolean speakingRequested = false;
    /**
     * Terminals from the last meeting query, rebuilt by parseParticipants; while it is empty,
     * onTick re-fetches the session every fifth second.
     */
    private ArrayList<ConferenceMember> participants = new ArrayList<>();
    /**
     * Session token from fetchSessionId; null until that succeeds, and passed to every conference
     * request.
     */
    private String token;
    private ua.naiksoftware.stomp.client.StompClient stompClient;
    /**
     * Last application that applySpeaking got back as undo; reset to an empty Applicant when the
     * cached list already shows a decision for it.
     */
    private Applicant currentApply = new Applicant();
    /**
     * Screenshot file from the last shot_text action; null until then, and handed to the QQ, email
     * and more share actions.
     */
    private File shareFile = null;
    private boolean checkedIn = false;
    private String picturePath;
    private MyApplication app;
    private HeadsetReceiver headsetReceiver = null;

    /**
     * Caches the application, its SDK and the preferences file named by PREF_VIDEO_TIPS, and
     * registers selfParticipant with the application so both hold one object.
     */
    public VideoPresenter(ConferenceView view, Context context) {
        this.view = view;
        this.context = context;
        this.app = MyApplication.getInstance();
        this.sdk = MyApplication.getInstance().getSdk();
        app.setSelfParticipant(selfParticipant);
        this.prefs = this.context.getSharedPreferences(context.getString(R.string.PREF_VIDEO_TIPS), Context.MODE_PRIVATE);
    }

    /**
     * 切换摄像头
     */
    private void toggleCamera() {
        // Camera switching is skipped while local video is muted, both for the button and for the
        // switch-camera broadcast.
        if (!videoMuted) {
            sdk.switchCamera();
        }
    }

    /**
     * 开始或结束录制
     */
    private void toggleRecord() {
        // The choice rests on the cached recording flag, not on a fresh query.
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * 关闭会议的时候需要做的操作
     */
    private void disconnectSdk() {
        // Media is disconnected first, then the video view is detached, then the signalling
        // connection closes.
        sdk.disconnectMedia();
        sdk.setVideoView(null);
        sdk.disconnect();
    }

    /**
     * 开始录制
     */
    private void startRecording() {

        // Unlike stopRecording, success here does not re-query the meeting, so recording keeps its
        // old value until the next queryMeetingById or loadMeetingInfo.
        ConferenceApi.startRecord(conferenceInfo.getId(),
                token, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.tag("noAccountCallStartRecord")
                                .log(object.toString());
                        handleRecordResponse(object);

                    }

                    @Override
                    public void onFailure(String errorMsg) {

                        view.showMessage(errorMsg);
                        Logger.tag("noAccountCallStartRecord")
                                .log(errorMsg.toString());
                    }
                });
    }

    /**
     * 根据返回结果处理录制功能
     *
     * @param object 返回结果
     */
    private void handleRecordResponse(Object object) {
        try {
            // The response is parsed again from its string form; a missing success, msg or code
            // key ends in the catch block with nothing shown.
            JSONObject jsonObject = new JSONObject(object.toString());
            if (jsonObject.getBoolean("success")) {
                view.showMessage(jsonObject.getString("msg"));
            } else {
                // When success is false, code 509 opens the record limit dialog, 510 shows the
                // record permission error string, and any other code shows the server message.
                switch (jsonObject.getInt("code")) {
                    case 509:
                        view.showRecordLimitDialog();
                        break;
                    case 510:
                        view.showToast(R.string.str_record_permission_error);
                        break;
                    default:
                        view.showMessage(jsonObject.getString("msg"));
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束录制
     */
    private void stopRecording() {
        ConferenceApi.getInstance();
        ConferenceApi.endRecord(conferenceInfo.getId(),
                token,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.tag("noAccountCallEndRecord")
                                .log(object.toString());
                        // Re-querying refreshes recording from the record field, so the next
                        // toggle sees the new state; it runs before the response is parsed,
                        // whatever success says.
                        queryMeetingById(conferenceInfo.getId());
                        try {
                            JSONObject jsonObject = new JSONObject(object.toString());
                            if (jsonObject.getBoolean("success")) {
                                view.showMessage(jsonObject.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Logger.tag("noAccountCallEndRecord")
                                .log(errorMsg.toString());
                    }
                });
    }

    /*  连接websocket*/
    private void connectStomp() {
        // A client of an earlier session fetch that is still connecting or has failed is closed
        // before it is replaced.
        if (stompClient != null) {
            stompClient.disconnect();
        }
        // Builds a STOMP client over the JWS provider for the websocket URL that the application
        // builds from api_websocket; connect() starts the handshake and lifecycle events arrive
        // later.
        stompClient = ua.naiksoftware.stomp.Stomp.over(ua.naiksoftware.stomp.Stomp.ConnectionProvider.JWS,
                app.getWebSocketUrl(R.string.api_websocket));
        Logger.tag("stompurl").log(app.getWebSocketUrl(R.string.api_websocket));
        stompClient.connect();
        // Heartbeat interval in milliseconds, that is 10 seconds.
        stompClient.setHeartbeat(10000);
        // Lifecycle events are read on an IO scheduler and handled on the Android main thread, so
        // reconnectCount is only changed there.
        stompClient.lifecycle()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            reconnectCount = 0;
                            Logger.tag("stomp").debug("Connect: stomp connection opened!");
                            break;

                        case ERROR:
                            // After an error, reconnect() is called at most three times in a row. The
                            // count goes back to zero only when an OPENED event arrives, so three
                            // failures without a successful open stop the retries.
                            if (reconnectCount < 3) {
                                reconnectCount++;
                                stompClient.reconnect();
                            }
                            Logger.tag("stomp").log("Connect: Error occured!",
                                    lifecycleEvent.getException());
                            break;

                        case CLOSED:
                            Logger.tag("stomp").debug("Connect: stomp connection closed!");
                            break;
                    }
                });

    }

    /*获取websocket 消息*/
    private void subscribeStompMessages() {
        // The topic name is the api_websocket_message format filled with the conference id, so
        // this must run after fetchSessionId has set the id; each payload is parsed as JSON and
        // handed to the view.
        stompClient.topic(String.format(context.getResources().getString(R.string.api_websocket_message),
                conferenceInfo.getId())).subscribe(topicMessage -> {
            JSONObject json = new JSONObject(topicMessage.getPayload());
            Logger.tag("stompMessage").debug("Receive: "
                    + json.toString());
            view.onStompMessage(json);

        });
    }

    /**
     * Shows a progress indicator and posts a speaking application for selfParticipant; the status
     * in the response decides which toast ends the wait.
     */
    private void applySpeaking() {
        view.showApplyProgress();
        ConferenceApi.speakingApply(
                conferenceInfo.getId(), selfParticipant, token,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.tag("noAccountCallApiSpeakingApply ")
                                .log(object.toString());
                        try {
                            JSONObject j = (JSONObject) object;
                            if (j.getBoolean("success")) {
                                JSONObject applyData = j.getJSONObject("data");
                                Applicant applicant = new Applicant();
                                applicant.setId(applyData.getString("id"));
                                applicant.setStatus(applyData.getString("status"));
                                // Expired, refused and accepted end the request at once; each
                                // hides the progress and shows its own toast, and accepted also
                                // notifies the view first.
                                if ("expried".equalsIgnoreCase(applicant.getStatus())) {
                                    view.hideApplyProgress();
                                    view.showToast(R.string.str_apply_expired);
                                    return;
                                } else if ("refused".equalsIgnoreCase(applicant.getStatus())) {
                                    view.hideApplyProgress();
                                    view.showToast(R.string.str_apply_deny);
                                    return;

                                } else if ("accepted".equalsIgnoreCase(applicant.getStatus())) {
                                    view.onSpeakingAccepted();
                                    view.hideApplyProgress();
                                    view.showToast(R.string.str_apply_accept);
                                    return;
                                } else if ("undo".equalsIgnoreCase(applicant.getStatus())) {
                                    currentApply = applicant;
                                    for (Applicant a : applicants) {
                                        if (a.getId().equalsIgnoreCase(applicant.getId())) {
                                            if ("accepted".equalsIgnoreCase(a.getStatus())) {
                                                Logger.tag("noAccountCallApiSpeakingApply")
                                                        .log("accepted");
                                                currentApply = new Applicant();
                                                view.hideApplyProgress();
                                                view.showToast(R.string.str_apply_accept);
                                            } else if ("refused".equalsIgnoreCase(a.getStatus())) {
                                                Logger.tag("noAccountCallApiSpeakingApply")
                                                        .log("refused");
                                                currentApply = new Applicant();
                                                view.hideApplyProgress();
                                                view.showToast(R.string.str_apply_deny);
                                            }
                                        }
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Logger.tag("noAccountCallApiSpeakingApply ")
                                .log(errorMsg.toString());
                        view.hideApplyProgress();
                    }
                });
    }


    /**
     * Checks the signed-in contact into the conference, sending its card number and user name with
     * empty values replaced by empty strings.
     */
    private void checkIn() {
        ContactRecord selfContact = MyApplication.getInstance().getContactManager();
        String cardNo = CommonUtils.isEmpty(selfContact.getCardNo()) ? "" : selfContact.getCardNo();
        String identityNo = CommonUtils.isEmpty(selfContact.getUserName()) ? "" : selfContact.getUserName();
        CheckInApi.checkIn(conferenceInfo.getId(),
                selfContact.getUserId(),
                identityNo, cardNo,
                new ApiCallbacks.ApiCallback() {

                    @Override
                    public void onSuccess(Object res) {
                        Logger.tag(TAG).log("apiCheckIn" + res);
                        JSONObject r = (JSONObject) res;
                        try {
                            // The server message is toasted either way; only success sets
                            // checkedIn and updates the view.
                            if (r.getBoolean("success")) {
                                CommonUtils.showToast(context, r.getString("msg"));
                                checkedIn = true;
                                view.setCheckedIn(true);
                            } else {
                                CommonUtils.showToast(context, r.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.tag(TAG).log("apiCheckIn" + msg);
                    }

                });

    }

    /*
     * 名称前可能带有 sip: 前缀，去掉后作为地址使用
     */
    private String getParticipantAddress(ConferenceMember participant) {
        // For a name such as sip:alice@host this returns alice@host; the prefix check is
        // case-sensitive, and a null name throws NullPointerException.
        String fromAddress = participant.getName();
        if (fromAddress.startsWith("sip:")) {
            fromAddress = fromAddress.substring(4);
        }


        return fromAddress;
    }

    /**
     * Scans the full applicants list, not undoApplicants, and sends one decision for every pending
     * entry in a single request; with none pending an empty array is still sent.
     */
    private void handleUndoApplicants(String status) {
        ArrayList<Applicant> list = new ArrayList<>();
        for (Applicant a : applicants) {
            if ("undo".equalsIgnoreCase(a.getStatus())) {
                list.add(a);
            }
        }
        JSONArray parameters = buildApplicantJson(list);
        sendApplyResult(parameters, status);
    }

    /**
     * Posts the decision for the listed addresses, then reloads the applicant list on success so
     * the view shows the new statuses; failures are only logged.
     */
    private void sendApplyResult(JSONArray parameters, String status) {
        ConferenceApi.getInstance();
        ConferenceApi.handleApply(conferenceInfo.getId(),
                parameters, status, token,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.tag("noAccountCallApiHandleApply").debug(object.toString());
                        fetchApplicants();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Logger.tag("noAccountCallApiHandleApply").debug(errorMsg.toString());
                    }
                });
    }


    private void toggleShareView(View clickedView) {
        // Starts or stops the picture share according to sharingPic, which the view keeps current
        // through setSharingPic.
        if (!sharingPic) {
            view.startSharePic();
        } else {
            view.stopSharePic();
        }
        view.hideMorePanel();

    }

    private void queryMeetingById(String id) {
        // Fetches the meeting state by id with the session token; failures are ignored without
        // notice.
        ConferenceApi.queryMeetingState(id, token, new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object res) {
                Logger.tag(TAG).log("apiQueryMeetByIdAndToken request:" + res.toString());
                JSONObject r = (JSONObject) res;
                try {
                    // Only a success response is parsed; a JSONException from a missing key stops
                    // parsing part way, so fields set before it keep their new values and the
                    // controls are not refreshed.
                    if (r.getBoolean("success")) {
                        JSONObject data = r.getJSONObject("data");
                        parseMeetingInfo(data);
                        view.refreshCallControlsState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorMsg) {

            }

        });
    }

    private void parseApplicants(JSONArray ary) {
        // A null or empty array returns without touching the lists or the view; fetchApplicants
        // then pushes the cleared lists itself.
        if (ary != null) {
            if (ary.length() == 0) {
                return;
            }
            // Entries are appended, not replaced, so callers clear applicants and undoApplicants
            // first; an entry missing any key is skipped entirely, because it is added only after
            // all its fields are read.
            for (int i = 0; i < ary.length(); i++) {
                try {
                    Applicant applicant = new Applicant();
                    JSONObject j = (JSONObject) ary.get(i);
                    applicant.setId(j.getString("id"));
                    applicant.setCreateDatetime(j.getString("createDatetime"));
                    applicant.setModifyDatetime(j.getString("modifyDatetime"));
                    applicant.setConferenceId(j.getString("conferenceId"));
                    applicant.setParticipantAddress(j.getString("participantAddress"));
                    applicant.setParticipantName(j.getString("participantName"));
                    applicant.setStatus(j.getString("status"));
                    // Decided applications are kept but disabled; pending ones are also put into
                    // undoApplicants.
                    if (!"undo".equalsIgnoreCase(applicant.getStatus())) {
                        applicant.setEnabled(false);
                    } else {
                        undoApplicants.add(applicant);
                    }

                    applicants.add(applicant);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            view.setUndoApplicants(undoApplicants);
            view.setApplicants(applicants, undoApplicants);

        }

    }


    /**
     * 解析api请求返回的会议参与者列表
     *
     * @param data 解析后的JsonObject
     * @throws JSONException
     */
    private void parseMeetingInfo(JSONObject data) throws JSONException {
        // Zeroed first, so if the record or onlineTerminalAmount read throws, the count stays 0
        // instead of the previous value.
        onlineTerminalAmount = 0;
        recording = data.getBoolean("record");
        view.updateMeetingInfo(data);
        onlineTerminalAmount = data.getInt("onlineTerminalAmount");
        view.updateOnlineCount(onlineTerminalAmount);
        conferenceInfo.setGuestPin(data.getString("guestPin"));
        conferenceInfo.setPin(data.getString("pin"));

        // checkIn is optional and keeps its old value when absent, while guestPin, pin and
        // terminals are required and throw when missing.
        if (CommonUtils.hasKey(data, "checkIn")) {
            conferenceInfo.setCheckIn(data.getBoolean("checkIn"));
        }
        /*获取登录用户从服务器获取已签到状态*/

        JSONArray terminals = data.getJSONArray("terminals");
        Logger.tag("terminals").log(terminals);
        parseParticipants(terminals);
    }


    /**
     * Maps each applicant to an object holding only its address, keeping list order; two
     * applicants a and b become [{"participantAddress":"a"},{"participantAddress":"b"}], and an
     * empty list gives [].
     */
    public static JSONArray buildApplicantJson(ArrayList<Applicant> participants) {
        JSONArray info = new JSONArray();
        for (Applicant a : participants) {
            JSONObject j = new JSONObject();
            try {
                j.put("participantAddress", a.getParticipantAddress());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            info.put(j);
        }
        return info;
    }


    /**
     * Serialises each member as name, address and guest flag in list order; the call_button action
     * builds guest members this way before calling callTerminals.
     */
    @Override
    public JSONArray buildParticipantJson(ArrayList<ConferenceMember> participants) {
        JSONArray info = new JSONArray();
        for (ConferenceMember p : participants) {
            JSONObject j = new JSONObject();
            try {
                j.put("name", p.getName());
                j.put("address", p.getAddress());
                j.put("guest", p.isGuest());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            info.put(j);
        }
        return info;
    }

    @Override
    public void startTimer() {
        // The first tick runs at once, then every 1000 ms; each run only posts message 1, so the
        // work happens on the handler's thread. Every call adds another task, so this must be
        // called once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }
        }, 0, 1000);
    }

    @Override
    public void registerReceivers(final Context context) {
        // Conference events arrive as local broadcasts; the receiver forwards non-null intents to
        // handleBroadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null)
                    handleBroadcast(context, intent);
            }

        };
        // Some of these actions have empty branches in handleBroadcast and are received but
        // ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_CALL_ERROR);
        filter.addAction(Constants.ACTION_CALL_DISCONNECTED);
        filter.addAction(Constants.ACTION_CONNECTED);
        filter.addAction(Constants.ACTION_CALL_END);
        filter.addAction(Constants.ACTION_PARTICIPANTS_UPDATED);
        filter.addAction(Constants.ACTION_DATA_VIDEO_STARTED);
        filter.addAction(Constants.ACTION_DATA_VIDEO_STOPPED);
        filter.addAction(Constants.ACTION_REMOTE_VIDEO_CHANGED);
        filter.addAction(Constants.ACTION_VIDEO_MUTED);
        filter.addAction(Constants.ACTION_MIC_MUTED);
        filter.addAction(Constants.ACTION_SELF_VIEW_CHANGED);
        filter.addAction(Constants.ACTION_STREAM_UPDATED);
        filter.addAction(Constants.ACTION_QUALITY_CHANGED);
        filter.addAction(Constants.ACTION_SWITCH_AUDIO_MODE);
        filter.addAction(Constants.ACTION_HEADSET_CHANGED);
        filter.addAction(Constants.ACTION_CONFERENCE_CLOSED);
        filter.addAction(Constants.ACTION_SWITCH_CAMERA); /*翻转*/
        localBroadcastManager.registerReceiver(receiver, filter);
        /*耳机检测*/
        initHeadsetReceiver(context);

    }

    /*耳机*/
    private void initHeadsetReceiver(final Context context) {
        // A plugged event puts audio into communication mode and reapplies the speakerOn setting;
        // any other event clears speakerOn and moves audio off the speaker through
        // setSpeakerphone. The view is told after either case.
        headsetReceiver = new HeadsetReceiver(new HeadsetReceiver.HeadsetListener() {

            @Override
            public void onHeadsetChanged(boolean plugged) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (plugged) {
                    headsetPlugged = false;
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(speakerOn);
                } else {
                    headsetPlugged = true;
                    speakerOn = false;
                    setSpeakerphone(VideoPresenter.this.context, false);
                }
                view.onHeadsetStateChanged();
            }

        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registered on the given context rather than through LocalBroadcastManager, since headset
        // plug and Bluetooth headset intents are system broadcasts; unregisterReceivers must
        // receive the same context.
        context.registerReceiver(headsetReceiver, filter);
    }

    protected void handleBroadcast(Context context, Intent intent) {
        if (intent != null) {
            // Call end, disconnect, error and conference closed all close the activity; action
            // names are compared ignoring case, and a null action throws NullPointerException.
            if (intent.getAction().equalsIgnoreCase(Constants.ACTION_CALL_END)) {

                view.closeActivity();
            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_CALL_DISCONNECTED)) {
                view.closeActivity();
            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_CALL_ERROR)) {
                view.closeActivity();
            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_PARTICIPANTS_UPDATED)) {

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_DATA_VIDEO_STARTED)) {
                // After 2000 ms on a Handler for the receiving thread, the main thread where local
                // broadcasts are delivered, the picture share stops, the sharing view shows and
                // the application marks data video active.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.stopSharePic();
                        view.showSharingView();
                        MyApplication.getInstance().setDataVideoActive(true);
                    }
                }, 2000);
            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_DATA_VIDEO_STOPPED)) {
                view.onDataVideoStopped();
            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_REMOTE_VIDEO_CHANGED)) {
                view.refreshRemoteVideo();
            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_VIDEO_MUTED)) {

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_STREAM_UPDATED)) {

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_MIC_MUTED)) {

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_SELF_VIEW_CHANGED)) {

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_CONNECTED)) {

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_QUALITY_CHANGED)) {
                view.updateQuality();
            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_SWITCH_AUDIO_MODE)) {
                // The intent carries no target mode, so each broadcast flips audioOnly; two in a
                // row restore the old value.
                audioOnly = !audioOnly;
                view.onAudioModeChanged();

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_HEADSET_CHANGED)) {

            } else if (intent.getAction()
                    .equalsIgnoreCase(Constants.ACTION_CONFERENCE_CLOSED)) {
                view.closeActivity();

            } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_SWITCH_CAMERA)) { /*翻转*/

                toggleCamera();
            }
        }
    }

    /**
     * Always switches to communication mode, then returns early when the speaker already matches
     * the request. With a connected Bluetooth headset, speaker on stops SCO and speaker off starts
     * it so audio goes to the headset; with no adapter or no headset only the speakerphone flag
     * changes.
     */
    @Override
    public void setSpeakerphone(Context context, boolean speakerPhoneOn) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (audioManager.isSpeakerphoneOn() == speakerPhoneOn) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 设备可能没有蓝牙
        if (bluetoothAdapter != null
                && BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
            if (speakerPhoneOn) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            } else {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
        }
        audioManager.setSpeakerphoneOn(speakerPhoneOn);
    }

    /**
     * Reads the launch extras into the state flags; with no extras nothing changes and
     * onIntentDataLoaded is not called.
     */
    @Override
    public void readIntentData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Logger.tag(TAG).log("getIntentData");
            videoMuted = bundle.getBoolean("MUTEVIDEO", false);
            micMuted = bundle.getBoolean("MUTEMIC", false);
            // Defaults to the current speakerOn, which is true for a new presenter.
            speakerOn = bundle.getBoolean("MUTESPEAKER", speakerOn);
            selfViewMuted = bundle.getBoolean("MUTESELFVIEW", false);
            audioOnly = bundle.getBoolean("ISAUDIO", false);
            floatWindow = bundle.getBoolean("ISFLOATWINDOW", false);
            meetingNumber = bundle.getString(ConferenceExtras.KEY_MEETING_NUMBER, "");
            // The conference extra must be present: if it is missing, conferenceInfo becomes null
            // and the next check throws NullPointerException.
            conferenceInfo = (Conference) bundle.get(VideoNewActivity.conferenceBeanKey);
            sharingPic = bundle.getBoolean("ISSHAREPIC", false);
            picturePath = bundle.getString("picturePath", "");
            // A non-empty conference number wins over the meeting number extra; an extra of 100
            // and a conference number of 200 leaves 200.
            if (conferenceInfo.getNumber() != null && !conferenceInfo.getNumber().isEmpty()) {
                meetingNumber = conferenceInfo.getNumber();
            }
            // The clock resumes from this value; for 125 the first tick shows 00:02:05.
            durationSeconds = bundle.getInt("ConferenceDuration", 0);

            view.onIntentDataLoaded();
        }
    }

    @Override
    public void onClick(final View view) {
        // The parameter is the clicked widget; the presenter's ConferenceView is this.view in
        // every case below.
        int id = view.getId();


        // The share link is rebuilt on each click from the portal format and meetingNumber, so it
        // follows the latest session fetch.
        String apiShare = app.getPortalServer(R.string.api_share);
        String shareStr = String.format(apiShare, meetingNumber);
        switch (id) {
            case R.id.v_invite:
                this.view.hideMorePanel();
                // Logged-in users pick from their contacts; others get the guest invite.
                if (app.getLoginStatus()) {
                    this.view.showContactInvite();
                } else {
                    this.view.showGuestInvite();
                }
                break;
            case R.id.invite_weichar_img:
            case R.id.invite_weichar_text:
                AnalyticsEvents.recordInviteWeChat();
                ShareHelper.shareToWeChat(context, true,
                        shareStr,
                        conferenceInfo.getNumber(),
                        conferenceInfo.getStartTimeText(),
                        conferenceInfo.getTitle(),
                        conferenceInfo.getGuestPin());
                this.view.hideInviteDialog();
                break;
            case R.id.invite_ema_img:
            case R.id.invite_ema_text:
                AnalyticsEvents.recordInviteEmail();
                String emailSender = "";

                // The sender is the account user name when logged in, otherwise the self address
                // without its sip: prefix.
                if (app.getLoginStatus()) {
                    emailSender = app.getContactManager().getUserName();
                } else {
                    emailSender = getParticipantAddress(selfParticipant);
                }
                ShareHelper.shareByEmail(context, shareStr, emailSender, conferenceInfo);
                this.view.hideInviteDialog();
                break;
            case R.id.invite_mes_img:
            case R.id.invite_mes_text:
                AnalyticsEvents.recordInviteSms();
                String smsSender;
                if (app.getLoginStatus()) {
                    smsSender = app.getContactManager().getUserName();
                } else {
                    smsSender = getParticipantAddress(selfParticipant);
                }
                ShareHelper.shareBySms(context, conferenceInfo.getTitle(), smsSender, shareStr);
                this.view.hideInviteDialog();
                break;
            case R.id.invite_link_img:
            case R.id.invite_link_text:
                AnalyticsEvents.recordInviteLink();
                ShareHelper.copyLink(context, shareStr);
                this.view.hideInviteDialog();
                break;
            case R.id.vg_mic:
            case R.id.vg_mic_port:
                toggleMic();
                break;
            case R.id.vg_hung_up:
            case R.id.vg_hung_up_port:
                this.view.dismissAllPopups();
                onHangUp();
                break;
            case R.id.call_button:
                // Splits the typed text on semicolons; a@x;;b@x gives two guest members named and
                // addressed a@x and b@x, because pieces that CommonUtils.isEmpty reports as empty
                // are dropped.
                String accounts = this.view
                        .getInputAccounts();
                String[] accountsArray = accounts
                        .split(";");
                ArrayList<ConferenceMember> list = new ArrayList<>();
                for (String account : accountsArray) {
                    if (!CommonUtils.isEmpty(account)) {
                        ConferenceMember p = new ConferenceMember();
                        p.setName(account);
                        p.setAddress(account);
                        p.setGuest(true);
                        list.add(p);
                    }
                }
                JSONArray parameters = buildParticipantJson(list);
                callTerminals(parameters);
                this.view.hideCallDialog();
                break;
            case R.id.close_text:
                this.view.hideSharePanel();
                break;
            case R.id.vg_switch:
            case R.id.vg_switch_port:
                if (this.view.isApplyListShowing()) {
                    // Tapping the video or the camera switch closes the apply list and the soft
                    // keyboard first.
                    this.view.setApplyListVisibility(View.GONE);
                    if (this.view.isSoftInputShowing()) {
                        this.view.hideSoftInput();
                        this.view.setSoftInputShowing(false);
                    }
                }
                toggleCamera();
                break;
            case R.id.vg_speaker:
            case R.id.vg_speaker_port:
                // Here view is the clicked widget, not the ConferenceView.
                view.setClickable(true);
                toggleSpeaker(view);
                break;
            case R.id.v_share_img:
                this.view.hideMorePanel();
                // The more panel hides at once, but the share toggles only after storage
                // permission is granted.
                PermissionActivity.requestPermission(context, context.getResources().getString(R.string.str_permission_storage),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onGranted(String... permissions) {
                                toggleShareView(view);
                            }
                        });
                break;
            case R.id.vg_video:
            case R.id.vg_video_port:
                toggleVideo();
                break;
            case R.id.videoSurfaceView:
            case R.id.pst_image:
            case R.id.video_zoomlayout:
                if (this.view.isApplyListShowing()) {
                    this.view.setApplyListVisibility(View.GONE);
                    if (this.view.isSoftInputShowing()) {
                        this.view.hideSoftInput();
                        this.view.setSoftInputShowing(false);
                    }
                }
                // The control bar toggles whether or not the apply list was open.
                this.view.toggleControlBar();
                break;
            case R.id.all_agree_text:
                // Both bulk buttons decide every pending application at once, with accepted or
                // refused as the status.
                handleUndoApplicants("accepted");
                break;
            case R.id.all_disagree_text:
                handleUndoApplicants("refused");
                break;
            case R.id.v_speak_control:
                this.view.hideMorePanel();
                this.view.dismissAllPopups();
                this.view.showSpeakControl();
                break;
            case R.id.v_hand_speak:
                this.view.hideMorePanel();
                applySpeaking();
                break;
            case R.id.v_share_meeting:
                this.view.hideMorePanel();
                this.view.dismissAllPopups();
                this.view.showShareMeeting();

                break;
            case R.id.msg_image:
            case R.id.v_chat:
            case R.id.v_chat_port: {
                this.view.showChat();
                this.view.hideMorePanel();
                break;
            }
            case R.id.v_video_data:
                this.view.hideMorePanel();
                this.view.showVideoData();
                break;

            case R.id.v_phone_in:
            case R.id.v_phone_in_port:
                // Phone-in details appear only when the conference has a number; the more panel
                // hides either way.
                if (!CommonUtils.isEmpty(conferenceInfo.getNumber())) {
                    this.view.showPhoneIn();
                }
                this.view.hideMorePanel();
                break;
            case R.id.v_return:
            case R.id.v_return_port:
                this.view.dismissAllPopups();
                this.view.showMemberList(false);
                break;
            case R.id.vg_more_port:
                this.view.showMorePortrait();
                this.view.toggleControlBar();
                break;
            case R.id.v_record:

                this.view.hideMorePanel();
                toggleRecord();
                break;
            case R.id.vg_more:
                this.view.showMoreLandscape();
                this.view.toggleControlBar();
                break;
            case R.id.vg_members:
            case R.id.vg_members_port:
                this.view.dismissAllPopups();
                // A null or empty participant list, as before the first meeting query, shows a
                // not-yet-joined toast instead of the list.
                if (participants == null || participants.size() == 0) {
                    this.view.showToast(R.string.str_notin_yet);
                } else {
                    this.view.showMemberList(true);
                }
                break;
            case R.id.left_image:
            case R.id.left_text:
                this.view.showNoSharingView();
                break;
            case R.id.right_image:
            case R.id.right_text:
                this.view.showSharingView();
                break;
            case R.id.share_data_weixin_linear:
                // WeChat takes the screenshot image straight from the view, while QQ, email and
                // more send shareFile, which is null until a screenshot has been taken.
                ShareHelper.sharePictureToWeChat(context, 0, this.view.getScreenshot());
                break;
            case R.id.share_data_qq_linear:
                ShareHelper.shareFileToQq(context, shareFile);
                break;
            case R.id.share_data_email_linear:
                ShareHelper.shareFileByEmail(context, shareFile);
                break;
            case R.id.share_data_more_linear:
                ShareHelper.shareFileMore(context, shareFile);
                break;
            case R.id.shot_text: {
                PermissionActivity.requestPermission(context, context.getResources().getString(R.string.str_permission_storage),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onGranted(String... permissions) {
                                // The screenshot is taken before getScreenshotFile is read, so
                                // shareFile points at the new file.
                                VideoPresenter.this.view.takeScreenshot();
                                VideoPresenter.this.view.hideSharePanel();
                                shareFile = VideoPresenter.this.view.getScreenshotFile();
                            }
                        });
                break;
            }
            default:
                break;
        }
    }


    /**
     * 处理申请状态，处理单个申请时调用
     * @param view
     * @param status accepted/refused
     */
    @Override
    public void handleApplicantAction(View view, String status) {
        // The clicked row's tag must be an Integer index into applicants; an empty list returns
        // early, and the one decision goes through sendApplyResult like the bulk actions.
        int pos;
        if (applicants.size() == 0) {
            return;
        }
        // A missing tag throws NullPointerException on unboxing, a non-Integer tag throws
        // ClassCastException, and an index past the list end throws IndexOutOfBoundsException.
        pos = (Integer) view.getTag();
        Applicant a = applicants.get(pos);
        ArrayList<Applicant> list = new ArrayList<>();
        list.add(a);
        JSONArray parameters = buildApplicantJson(list);
        sendApplyResult(parameters, status);

    }


    @Override
    public void callTerminals(JSONArray parameters) {
        // Dials the given terminals into the conference; success shows a connecting toast,
        // otherwise the server message is shown if it is not blank after trimming.
        ConferenceApi.callTerminals(conferenceInfo.getId(),
                parameters, token, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.tag("noAccountCallTerminal").debug(object.toString());
                        JSONObject jsonObject = (JSONObject) object;
                        try {
                            if (jsonObject.getBoolean("success")) {
                                view.showToast(R.string.str_connecting);
                            } else {
                                {
                                    {
                                        if (!TextUtils.isEmpty(jsonObject.getString("msg").trim())) {
                                            view.showMessage(jsonObject
                                                    .getString("msg"));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.tag("noAccountCallTerminal").debug(msg.toString());
                    }


                });
    }

    @Override
    public void loadMeetingInfo(JSONObject jsonObject) throws JSONException {
        // These reads throw JSONException for a missing id, screenMode or lock before either list
        // is cleared, leaving the previous state as it was.
        ConferenceSettings settings = new ConferenceSettings();
        settings.setId(jsonObject.getString("id"));
        settings.setScreenMode(jsonObject.getString("screenMode"));
        settings.setLocked(jsonObject.getBoolean("lock"));
        // Both applicant lists are cleared before parsing, because parseApplicants only appends.
        undoApplicants.clear();
        applicants.clear();
        parseMeetingInfo(jsonObject);
        view.refreshCallControlsState();
        // conferenceSpeakings is optional; without it both lists stay empty.
        if (CommonUtils.hasKey(jsonObject, "conferenceSpeakings")) {
            JSONArray applicantsArray = jsonObject.getJSONArray("conferenceSpeakings");
            Logger.tag("applicantsArray  speakerArray length").log(Integer.valueOf(applicantsArray.length()));
            parseApplicants(applicantsArray);
        }
    }


    @Override
    public void setSharingPic(boolean sharingPic) {
        this.sharingPic = sharingPic;
    }

    @Override
    public void onDestroy() {
        // disconnect() and disconnectCompletable() are called on the client only if a connection was ever created; the
        // websocket is torn down in both the floating case and the closing case.
        if (stompClient != null) {
            stompClient.disconnect();
            stompClient.disconnectCompletable();
        }
        activity = null;

        // A picture share is stopped only when the floating window is not showing, so it is not
        // stopped when the call moves to the floating window.
        if (!FloatVideoWindowHelper.getInstance().isShowing()) {
            if (sharingPic) {
                Logger.tag("onDestroyPic").log("doStopSharePic");
                view.stopSharePic();
            }
        }
        // With the floating window up only the video view is detached and the SDK is not
        // disconnected; otherwise disconnectSdk closes media and signalling.
        if (FloatVideoWindowHelper.getInstance().isShowing()) {
            sdk.setVideoView(null);
        } else {
            disconnectSdk();
        }


        // Cancelling ends the ticks; this timer cannot be scheduled again afterwards.
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    public void unregisterReceivers(Context context) {
        // Must follow registerReceivers: before it, localBroadcastManager is null and this throws
        // NullPointerException.
        localBroadcastManager.unregisterReceiver(receiver);
        context.unregisterReceiver(headsetReceiver);
    }

    @Override
    public void noticeTerminals(ArrayList<Contact> contacts) {
        // Builds one JSON object per contact, posts the array with the conference id and only logs
        // the result.
        JSONArray parameters = new JSONArray();
        for (Contact contact : contacts) {
            JSONObject j = new JSONObject();
            try {
                // Only contacts whose sort key is "0" also carry an id field.
                if ("0".equals(contact.getSortKey())) {
                    j.put("id", contact.getCity());
                }

                j.put("phone", contact.getEmail());
                j.put("email", contact.getMobile());
                parameters.put(j);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        NoticeApi.noticeTerminals(conferenceInfo.getId(),
                parameters, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.tag(TAG).log("apiNoticeTerminal:" + object.toString());
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.tag(TAG).log("apiNoticeTerminal:", msg);
                    }

                });
    }

    @Override
    public void setHeadsetPlugged(boolean headsetPlugged) {
        this.headsetPlugged = headsetPlugged;
    }

    @Override
    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    @Override
    public boolean isVideoMuted() {
        return videoMuted;
    }

    @Override
    public void setSpeakingRequested(boolean speakingRequested) {
        this.speakingRequested = speakingRequested;
    }

    @Override
    public boolean isSelfViewMuted() {
        return selfViewMuted;
    }

    @Override
    public void saveTipsFirstShown(boolean isFirst) {
        // commit() writes synchronously, storing the flag under PREF_VIDEO_TIPS_ISFIRST before it
        // returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.PREF_VIDEO_TIPS_ISFIRST), isFirst);
        editor.commit();
    }

    @Override
    public boolean isFirstRun() {
        return firstRun;
    }

    @Override
    public void saveSlideFirstShown(boolean isFirst) {
        // Same synchronous write as saveTipsFirstShown, under the PREF_VIDEO_SLIDE_ISFIRST key.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.PREF_VIDEO_SLIDE_ISFIRST), isFirst);
        editor.commit();
    }

    @Override
    public boolean isMicMuted() {
        return micMuted;
    }

    @Override
    public boolean isSharingPic() {
        return sharingPic;
    }

    @Override
    public boolean isAudioOnly() {
        return audioOnly;
    }

    @Override
    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    @Override
    public boolean isSpeakerOn() {
        return speakerOn;
    }

    @Override
    public Conference getConferenceInfo() {
        return conferenceInfo;
    }

    @Override
    public boolean isFloatWindow() {
        return floatWindow;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public ConferenceMember getSelfParticipant() {
        return selfParticipant;
    }

    /**
     * Holds the value for the next tick, which is one more than the last displayed second once the
     * clock has run.
     */
    @Override
    public int getDurationSeconds() {
        return durationSeconds;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isSpeakingRequested() {
        return speakingRequested;
    }

    @Override
    public void fetchSessionId() {
        String vmrAddress = conferenceInfo.getNumber();
        String pin = conferenceInfo.getJoinPin();
        String uuid = "";
        // Without a UUID an empty string is sent; debug builds also show a message.
        if (app.getSdk().getUUID() != null) {
            uuid = app.getSdk().getUUID().toString();

        } else if (NetworkUtils.isDebug()) {

            view.showMessage("uuid为空！");
        }
        // Only the part before the first @ is sent, so 8001@host gives 8001; a null number throws
        // NullPointerException.
        if (vmrAddress.contains("@")) {
            vmrAddress = vmrAddress.split("@")[0];
        }
        Logger.tag("SessionInfo").log("vmr = " + vmrAddress + "  pin = " + pin + "  uuid = " + uuid);

        ConferenceApi.getInstance();
        ConferenceApi.getMeetingSessionId(vmrAddress, pin, uuid, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.tag("apiGetMeetingSessionId").log(object);
                JSONObject jsonObject = (JSONObject) object;
                try {
                    if (jsonObject.getBoolean("success")) {
                        // Token and conference both come from data; the id must be set before
                        // queryMeetingById and subscribeStompMessages use it.
                        JSONObject dataObject = jsonObject.getJSONObject("data").getJSONObject("conference");
                        token = jsonObject.getJSONObject("data").getString("token");
                        conferenceInfo.setTitle(dataObject.getString("title"));
                        conferenceInfo.setId(dataObject.getString("id"));
                        conferenceInfo.setStartTime(dataObject.getLong("startTime"));
                        conferenceInfo.setExtractedCode(dataObject.getString("extractedCode"));
                        conferenceInfo.setNeedHost(dataObject.getBoolean("needHost"));
                        if (CommonUtils.hasKey(dataObject, "checkIn")) {

                            conferenceInfo.setCheckIn(dataObject.getBoolean("checkIn"));

                        }

                        // meetingNumber is refreshed from the conference number so later share
                        // links use it.
                        meetingNumber = conferenceInfo.getNumber();
                        queryMeetingById(conferenceInfo.getId());
                        Log.d("mStompClienttest", "mStompClient " + String.valueOf(stompClient));
                        if (stompClient != null)
                            Log.d("mStompClienttest", "  mStompClient.isConnected() " + stompClient.isConnected());
                        // A new websocket is created and subscribed only when none exists or isConnected()
                        // reports false; connectStomp closes the one it replaces. This keeps repeated
                        // session fetches (every 5 s while the participant list is empty) from stacking
                        // connections and subscriptions.
                        if (stompClient == null || !stompClient.isConnected()) {
                            connectStomp();
                            subscribeStompMessages();
                            fetchApplicants();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg) {
                Logger.tag("apiGetMeetingSessionId").debug(msg);
            }


        });
    }

    /**
     * The last-host dialog appears only when more than one terminal is online, exactly one
     * non-guest is connected, the user is not a guest and the meeting needs a host. For 3 online,
     * 1 connected, a non-guest self and needHost true it appears; with 2 connected the plain
     * hang-up dialog shows.
     */
    @Override
    public void onHangUp() {
        if (onlineTerminalAmount <= 1 ||
                connectedCount != 1 ||
                selfParticipant.isGuest() ||
                !conferenceInfo.isNeedHost()) {
            view.showHangUpDialog();
        } else {
            view.showLastHostHangUpDialog();
        }
    }

    @Override
    public void fetchApplicants() {
        if (CommonUtils.isEmpty(token)) {
            fetchSessionId();
        }
        ConferenceApi.getApplicantList(
                conferenceInfo.getId(),
                token,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.tag("noAccountCallApiGetApplicantList ").log(object.toString());
                        JSONObject j = (JSONObject) object;
                        try {
                            if (j.getBoolean("success")) {
                                // Lists are cleared only on success, so a failed fetch keeps the
                                // previous applicants on screen.
                                applicants.clear();
                                JSONArray applicantsArray = j.getJSONArray("data");
                                undoApplicants.clear();
                                Logger.tag("applicantsArray length").log(Integer.valueOf(applicantsArray.length()));
                                parseApplicants(applicantsArray);
                                // Pushed again here so the view also gets the cleared lists when
                                // the array is empty, since parseApplicants returns early then.
                                view.setApplicants(applicants, undoApplicants);
                            } else {
                                TextUtils.isEmpty(j.getString("msg").trim());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Logger.tag("noAccountCallApiGetApplicantList ")
                                .log(errorMsg.toString());
                        TextUtils.isEmpty(errorMsg.trim());
                    }
                });
    }

    @Override
    public String getPicturePath() {
        return picturePath;
    }

    /**
     * Asks whether the signed-in contact is checked in; when data is false it calls checkIn at
     * once, so the view first gets false and later true if that check-in succeeds.
     */
    @Override
    public void judgeCheckIn() {
        CheckInApi.judgeCheckIn(conferenceInfo.getId(), MyApplication.getInstance().getContactManager(),
                new ApiCallbacks.ApiCallback() {

                    @Override
                    public void onSuccess(Object res) {
                        Logger.tag(TAG).log("apiJudgeCheckIn" + res);
                        JSONObject r = (JSONObject) res;
                        try {
                            if (r.getBoolean("success")) {
                                checkedIn = r.getBoolean("data");
                                if (!checkedIn) {
                                    checkIn();
                                }
                                view.setCheckedIn(checkedIn);
                            } else {
                                CommonUtils.showToast(context, r.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.tag(TAG).log("apiJudgeCheckIn" + msg);
                    }

                });
    }

    private void toggleMic() {

        // The flag flips only when the SDK accepts the change; the icon is refreshed either way to
        // match the flag.
        if (sdk.muteSelfMicPhone(!micMuted)) {
            micMuted = !micMuted;
        }
        view.updateMicIcon();
    }

    private void toggleVideo() {
        // The view prepares while videoMuted is still true, before the unmute request.
        if (videoMuted) {
            view.prepareVideoUnmute();
        }

        if (sdk.muteSelfVideo(!videoMuted)) {
            videoMuted = !videoMuted;
        }
        // The self view is closed or opened to match the flag as it stands after the attempt.
        sdk.closeSelfView(videoMuted);

        view.updateVideoIcon();
    }
    private void toggleSpeaker(View v) {
        // Unlike toggleMic, speakerOn flips unconditionally after the request.
        setSpeakerphone(context, !speakerOn);
        speakerOn = !speakerOn;
        view.refreshSpeakerIcon();
    }

    private void parseParticipants(JSONArray participants) {
        // Rebuilds the participant list and counts connected non-guest terminals; statuses
        // connected, connected and disconnected, with one of the connected a guest, give
        // connectedCount 1.
        this.participants.clear();
        connectedCount = 0;
        for (int i = 0; i < participants.length(); i++) {
            ConferenceMember p = new ConferenceMember();
            try {
                JSONObject j = (JSONObject) participants.get(i);
                p.setName(j.getString("name"));
                p.setAddress(j.getString("address"));
                p.setStatus(j.getString("status"));
                p.setAudioRxMuted(j.getBoolean("audioRxMuted"));
                p.setVideoRxMuted(j.getBoolean("videoRxMuted"));

                p.setMainFlag(j.getBoolean("mainFlag"));
                p.setParticipantId(j.getString("participantId"));
                p.setParticipantType(j.getString("participantType"));
                p.setQualityEvaluating(j.getInt("qualityEvaluating"));
                p.setGuest(j.getBoolean("guest"));
                p.setStatus(j.getString("status"));
                if ("connected".equalsIgnoreCase(p.getStatus())
                        && !p.isGuest()) {
                    connectedCount++;
                }
                // A terminalType of WebRTC, in any letter case, marks the member as a WebRTC
                // terminal.
                if ("WebRTC".equalsIgnoreCase(j.getString("terminalType"))) {
                    p.setWebRtc(true);
                } else {
                    p.setWebRtc(false);
                }


                // The entry whose participantId equals the SDK UUID, ignoring case, is copied into
                // selfParticipant; without a UUID no entry is matched and selfParticipant keeps
                // its old fields.
                if (sdk.getUUID() != null) {

                    if (p.getParticipantId().equalsIgnoreCase(sdk.getUUID().toString())) {
                        selfParticipant.setParticipantId(p.getParticipantId());
                        selfParticipant.setAddress(p.getAddress());
                        selfParticipant.setName(p.getName());
                        selfParticipant.setAudioRxMuted(p.isAudioMuted());
                        selfParticipant.setQualityEvaluating(p.getQualityEvaluating());
                        selfParticipant.setStatus(p.getStatus());

                        selfParticipant.setGuest(p.isGuest());
                    }
                }

                this.participants.add(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void onTick() {
        // Formats the elapsed seconds as HH:mm:ss in GMT so no time-zone offset is added; 3725
        // gives 01:02:05. HH wraps after 24 hours, so 90000 gives 01:00:00.
        long millis = durationSeconds * 1000L;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String time = formatter.format(millis);
        view.setDurationText(time);
        // Polling runs only on ticks where durationSeconds is a positive multiple of 5, so the
        // first poll is at 5 seconds, then 10, 15 and so on. This block refreshes the meeting and
        // the applicants only while stompClient is null or its isConnected() returns false; otherwise the
        // websocket messages are relied on instead.
        if ((durationSeconds > 0 && durationSeconds % 5 == 0)
                && !CommonUtils.isEmpty(conferenceInfo.getId())
                && (stompClient == null || !stompClient.isConnected())) {
            queryMeetingById(conferenceInfo.getId());
            fetchApplicants();
        }
        // Separately from the websocket check, an empty participant list every fifth second
        // triggers a session fetch and an applicant fetch, so both blocks can run on the same
        // tick.
        if ((durationSeconds > 0 && durationSeconds % 5 == 0) && participants.size() == 0) {
            fetchSessionId();
            fetchApplicants();

        }
        view.refreshPerSecond();
        // Incremented after display, so the first tick shows the starting value.
        durationSeconds++;
    }


    /**
     * Runs onTick for message 1, the only what value the timer sends; any other message is
     * ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onTick();
                    break;
            }

        }

    }

}
