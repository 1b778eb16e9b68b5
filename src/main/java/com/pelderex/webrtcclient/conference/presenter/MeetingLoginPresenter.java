/*
 * Drives the meeting join screen, which has two paths chosen in onClick. The app path
 * (onLoginClick, checkPermissionAndJoin, joinMeeting) checks for a running call, picks the host or
 * participant PIN, asks for camera and audio permission and dials the number directly or after a
 * domain lookup. Its result comes back as local broadcasts: the receiver registered in start() and
 * removed in stop() opens the video screen on success or shows the error code on failure. The
 * terminal path (checkNetworkAndJoin, callTerminal) asks the server to call a SIP address and, on
 * success, saves that address to preferences and to the history list.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.logging.core.Logger;
import com.umeng.analytics.MobclickAgent;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.PermissionActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CallUtils;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.ErrorCodeUtil;
import com.pelderex.webrtcclient.common.util.PermissionConstants;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.storage.HistoryStore;
import com.pelderex.webrtcclient.conference.MeetingApi;
import com.pelderex.webrtcclient.conference.view.MeetingRecorderActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingLoginView;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.loginhomepage.model.HistoryRecord;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingLoginPresenter implements LoginPresenter {
    private static String logTag = "NewMeetingLoginActivity";
    /**
     * Created in start() and unregistered in stop(), so stop() relies on start() having run first.
     */
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private NewMeetingLoginView view;
    private Conference model;
    private Context context;
    private String accessCode = "";
    /**
     * Written by onLoginClick and read later inside lookupVmrDomain's callback, which dials with
     * this field rather than with a method argument.
     */
    private String password = "";
    /**
     * Set from the view by joinMeeting before any dialing, so both the direct and the looked-up
     * join use the same name.
     */
    private String displayName = "";
    private MyApplication application;
    /**
     * Default shared preferences for the app; saveSipAddress stores the last successful terminal
     * address here under the key "SIP".
     */
    private SharedPreferences preferences;

    public MeetingLoginPresenter(Context context, NewMeetingLoginView view, Conference model) {
        this.view = view;
        this.context = context;
        this.model = model;
        application = MyApplication.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The failure text and the error code's message are joined with no separator between them.
     */
    private void showErrorMessage(int errorCode) {
        view.showMessage((context.getString(R.string.err_LoginFailure)) + ErrorCodeUtil.getErrorMessage(context, errorCode));
    }

    /**
     * Used for numbers without "@". It asks the server for the domain and dials "number@domain"
     * with the password field, which onLoginClick sets. A failed request shows its error, or the
     * network error when it carries none; a JSON parse error shows nothing to the user.
     */
    private void lookupVmrDomain(final String vmr) {
        MeetingApi.getVmrDomain(vmr, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getVmrDomain", object.toString());
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject dataobj = jsonObject.getJSONObject("data");

                        String domain = dataobj.getString("domain");
                        CallUtils.joinConference(vmr + "@" + domain, password, displayName);
                    } else {
                        view.dismissProgress();
                        view.showMessage(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                view.dismissProgress();
                view.showMessage(CommonUtils.isBlank(error) ? context.getString(R.string.str_network_error) : error);
            }
        });
    }

    /**
     * When offline only a toast is shown and no request is made.
     */
    private void checkNetworkAndJoin() {
        if (CommonUtils.isNetworkAvailable(context))
            callTerminal();
        else
            CommonUtils.showToast(context, context.getResources().getString(R.string.str_network_error));
    }

    private void saveSipAddress(String sipAddress) {
        // Empty addresses are not stored; commit() writes synchronously, so the value is on disk
        // before the success toast.
        if (!CommonUtils.isEmpty(sipAddress)) {
            preferences.edit().putString("SIP", sipAddress).commit();
        }
    }

    /**
     * Sends the meeting number, its participant PIN and the SIP address typed in the view, and
     * logs an analytics event on every attempt before any reply arrives.
     */
    private void callTerminal() {
        MobclickAgent.onEvent(context, "terminal_join");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number", model.getNumber());
            jsonObject.put("pin", model.getPin());
            jsonObject.put("terminalAddress", view.getSipAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MeetingApi.callTerminal(jsonObject, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.tag(logTag).log("apiCallTerminal" + object);
                // Unlike lookupVmrDomain, which parses object.toString(), this callback expects
                // the reply to already be a JSONObject.
                JSONObject jsonObject = (JSONObject) object;
                try {
                    if (jsonObject.getBoolean("success")) {

                        // The address is read from the view again when the reply arrives, so it is
                        // whatever the field holds at that moment.
                        saveSipAddress(view.getSipAddress());
                        saveRecentMeeting(view.getSipAddress());
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_call_success));
                    } else {
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.tag(logTag).log("apiCallTerminal" + error);
                // A blank error gives the user no feedback.
                if (!CommonUtils.isBlank(error))
                    CommonUtils.showToast(context, error.toString());
            }
        });

    }

    /**
     * Keeps each address in the history once: the loop deletes the first stored record whose
     * address matches ignoring case, then stops, and the new record is added. For example, saving
     * "room@host" when "Room@host" is stored deletes the old record and adds "room@host". The view
     * then reloads and redraws its list.
     */
    private void saveRecentMeeting(String sipAddress) {
        HistoryRecord newRecord = new HistoryRecord(sipAddress);
        HistoryStore historyStore = new HistoryStore(application.getApplicationContext());
        ArrayList<HistoryRecord> records = historyStore.loadRecords();
        Iterator<HistoryRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            HistoryRecord record = iterator.next();
            if (newRecord.getAddress().equalsIgnoreCase(record.getAddress())) {
                historyStore.deleteRecord(record.getId());
                break;
            }
        }
        historyStore.addRecord(newRecord);
        view.reloadHistory();
        view.refreshHistoryList();
    }

    /**
     * Checks run in this order. A live call only shows a warning. If the floating video window is
     * open for this same number, the user returns to that call. If it is open for another number,
     * the already-in-meeting dialog is shown. Only when no window is open does the join continue.
     */
    private void onLoginClick() {
        if (application.inCall) {
            view.showMessage(context.getResources().getString(R.string.str_call_warning));
            return;
        }

        if (FloatVideoWindowHelper.getInstance().isShowing()) {
            // The current subject is written by storeLoginAddress when a login succeeds, so this
            // compares against the number of the meeting last joined.
            if (application.getCurrentSubject().equals(model.getNumber())) {
                FloatVideoWindowHelper.getInstance().returnToCallActivity();
                return;
            }
            view.showMeetingAlreadyDialog(false,"","","");
            return;
        }
        // Hosts join with the meeting-control PIN and everyone else with the ordinary PIN; the
        // choice is also stored on the model as its join PIN.
        password = model.isHost() ? model.getMcPin() : model.getPin();
        model.setJoinPin(password);
        checkPermissionAndJoin(password);
    }

    private void storeLoginAddress(String address) {
        // Update state
        application.setCurrentSubject(address);
    }

    @Override
    public void start() {
        // Broadcast receiver
        broadcastManager = LocalBroadcastManager.getInstance(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null intents are dropped here and again inside handleBroadcast.
                if (intent != null) {
                    handleBroadcast(intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_LOGIN_FAILURE);
        intentFilter.addAction(Constants.ACTION_LOGIN_SUCCESS);
        // Status broadcasts still reach handleBroadcast, which only dismisses the progress
        // indicator for them.
        intentFilter.addAction(Constants.ACTION_LOGIN_STATUS);
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the contact recorder screen, with its own result code and data, is
        // handled.
        if (data != null && requestCode == NewMeetingActivity.recorderRequestCode
                && resultCode == MeetingRecorderActivity.RESULT_CODE) {
            ArrayList<Contact> selected = (ArrayList<Contact>) data.getExtras().get(Constants.EXTRA_RECORDER_LIST);
            // Only the first chosen contact is passed to the view; an empty selection changes
            // nothing.
            if (selected.size() > 0) {
                Contact contact = selected.get(0);
                view.onContactChosen(contact);
            }
        }
    }


    protected void handleBroadcast(Intent intent) {
        // Runs for every registered action, so any login broadcast closes the progress indicator.
        view.dismissProgress();
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(Constants.ACTION_LOGIN_SUCCESS)) {
                // The number is recorded as the current subject before the video screen opens;
                // onLoginClick later uses it to recognise the same meeting.
                storeLoginAddress(model.getNumber());
                view.launchVideoActivity();
            }
            // Check for login error
            else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_LOGIN_FAILURE)) {
                // Reads the integer extra "ERRORCODE" from the failure broadcast.
                showErrorMessage(intent.getExtras().getInt("ERRORCODE"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_enter_text:
                view.showAppEnterView();
                break;
            case R.id.sip_enter_text:
                view.showSipEnterView();
                break;
            case R.id.back_image:
                view.finishView();
                break;
            case R.id.choose_address:
                view.openContactChooser();
                break;
            // Terminal path: the view's notice timer starts even when the network check that
            // follows stops the call.
            case R.id.login_button2:
                view.startNoticeTimer();
                checkNetworkAndJoin();
                break;
            // App path, which goes through the in-call and floating-window checks first.
            case R.id.login_button:
                onLoginClick();
                break;
            case R.id.history_image:
                view.showHistoryPopup();
                break;
            case R.id.cancel_text:
                view.finishView();
                break;
        }
    }

    @Override
    public void checkPermissionAndJoin(final String passcode) {
        // joinMeeting runs only from onGranted; when offline, permission is never requested.
        if (CommonUtils.isNetworkAvailable(context))
            PermissionActivity.requestPermissions(context, context.getResources().getString(R.string.str_permission_camera_audio), PermissionConstants.CAMERA_AND_AUDIO, new PermissionActivity.PermissionCallback() {
                @Override
                public void onGranted(String... requestPermission) {
                    joinMeeting(passcode);
                }
            });
        else
            view.showMessage(context.getResources().getString(R.string.str_network_error));
    }

    @Override
    public void stop() {
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Each guard returns early with a message and dials nothing. For example, a blank display name
     * stops the join before the number is even read.
     */
    public void joinMeeting(String passcode) {

        // An existing video screen is finished instead of starting a join, so the user must tap
        // again once it has closed.
        if (VideoNewActivity.getInstance() != null) {
            view.showMessage(context.getResources().getString(R.string.str_wait));
            VideoNewActivity.instance.finish();
            view.dismissProgress();
            return;
        }
        displayName = view.getMeetingName();
        if (CommonUtils.isEmpty(displayName)) {
            view.showMessage(context.getString(R.string.err_emptydisplayname));
            return;
        }

        // Get vmr number
        String vmr = model.getNumber();
        if (CommonUtils.isEmpty(vmr)) {
            view.showMessage(context.getString(R.string.err_emptyvmr));
            return;
        }

        // Parse vmr
        if (vmr.contains("@")) {
            // Check format
            if (CommonUtils.isSipAddress(vmr)) {

                CallUtils.joinConference(vmr, passcode, displayName);
            } else {
                view.showMessage(context.getString(R.string.err_badvmrformat));
                return;
            }
        } else {
            // A bare number such as "1234" becomes "1234@" plus the domain the server returns.
            lookupVmrDomain(vmr);
        }

        // Reached as soon as the lookup starts, before the domain arrives; a refused or failed
        // lookup closes the joining state again.
        view.showLoading();

        // Add Umeng data statistics code 
        MobclickAgent.onEvent(context, "join_meet");
    }
}
