/*
 * Collects a display name, meeting number and PIN, then joins a video conference. The fields are
 * filled from the signed-in account, from extras sent by another screen, or from a link URI's
 * query. A join runs from the login button or a link through requestPermissionAndJoin (network
 * check, then camera/audio permission) and joinMeeting, which picks the PIN and calls
 * CallUtils.joinConference. That call happens directly for addresses containing "@" and after
 * resolveVmrDomain otherwise. Outcomes arrive as local broadcasts in handleBroadcast: success
 * starts VideoNewActivity, and some failures ask for a role or PIN and retry. The fields vmr, pin,
 * displayName, conferenceInfo and waitDialog are written while joining and read later by these
 * callbacks.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.logging.core.Logger;
import com.baozi.Zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.PermissionActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CallUtils;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.util.ErrorCodeUtil;
import com.pelderex.webrtcclient.common.util.PermissionConstants;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.ToggleButton;
import com.pelderex.webrtcclient.conference.MeetingApi;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.pelderex.webrtcclient.myhomepage.WebBrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingLoginActivity extends CCIBaseActivity implements View.OnClickListener {
    private static String logTag = "MeetingLoginActivity";

    /**
     * Default shared preferences holding the saved DISPLAYNAME and MEETINGNUM; assigned in
     * onCreate before initViews, because defaultDisplayName reads it there.
     */
    private SharedPreferences preferences;

    private ClearEditText nameEdit;
    private ClearEditText numberEdit;
    private ClearEditText pinEdit;
    private TextView websiteText;
    private CheckBox modelCheck;

    /**
     * Created empty in onCreate; handleIntentExtras may replace it with a Conference from the
     * extras. Its host flag decides whether the MC PIN or the guest PIN is used, and it is handed
     * to VideoNewActivity.
     */
    private Conference conferenceInfo;

    private LocalBroadcastManager broadcastManager = null;
    private BroadcastReceiver broadcastReceiver = null;

    /**
     * Shown at the end of joinMeeting and dismissed by any broadcast in handleBroadcast, by a
     * failed domain lookup, or in onDestroy.
     */
    private Dialog waitDialog;

    /**
     * Last chosen PIN. Several paths overwrite it, and the domain callback and launchVideoActivity
     * read it later, so it holds whatever was set most recently.
     */
    private String pin = "";
    /**
     * Starting states; the toggle listeners in initViews set each one to the inverse of its
     * toggle, and both travel to VideoNewActivity as the MUTEMIC and MUTEVIDEO extras.
     */
    private boolean muteMic = false;
    private boolean muteVideo = true;

    private String vmr;
    private String displayName;

    /**
     * Set when the intent carries a data URI; makes launchVideoActivity finish this screen after
     * the call starts.
     */
    private boolean launchedFromWeb = false;

    private MyApplication app = MyApplication.getInstance();

    /**
     * Read from KEY_JOIN_WITH_CONFERENCE; when true, launchVideoActivity leaves conferenceInfo's
     * number and PIN as they arrived and finishes this screen.
     */
    private boolean launchedFromExtras = false;

    private String pendingText = "";

    private void showLoginError(int errorCode) {
        // The generic failure text is followed by the code-specific text from ErrorCodeUtil, in a
        // single toast.
        String message = getString(R.string.err_LoginFailure);
        message += ErrorCodeUtil.getErrorMessage(this, errorCode);
        CommonUtils.showToast(this, message);
    }

    /**
     * 设置当前号码
     */
    private void setCurrentNumber(String number) {
        MyApplication.getInstance().setCurrentSubject(number);
    }

    /**
     * 保存名称，号码
     */
    private void saveJoinInfo(String displayname, String meetingNum) {
        // Empty values are skipped so the previously saved entry survives; commit writes
        // synchronously.
        if (!CommonUtils.isEmpty(displayname)) {
            preferences.edit().putString("DISPLAYNAME", displayname).commit();
        }

        if (!CommonUtils.isEmpty(meetingNum)) {
            preferences.edit().putString("MEETINGNUM", meetingNum).commit();
        }
    }

    /**
     * Only non-empty values overwrite the fields, so anything already shown stays in place. The
     * join then starts with pinNo; since joinMeeting prefers a typed PIN, a PIN written into
     * pinEdit here is the one that wins.
     */
    private void fillFields(String conferenceNumber, String pinNo, String displayName) {
        if (!TextUtils.isEmpty(conferenceNumber)) {
            numberEdit.setText(conferenceNumber);
        }

        if (!TextUtils.isEmpty(pinNo)) {
            pinEdit.setText(pinNo);
        }

        if (!TextUtils.isEmpty(displayName)) {
            nameEdit.setText(displayName);
        }

        requestPermissionAndJoin(pinNo);
    }

    /**
     * With fillFields true (link path) the passed link data is used. With false (login button) the
     * PIN comes from conferenceInfo: host gets the MC PIN, others the guest PIN.
     */
    private void showAlreadyInMeetingDialog(final boolean fillFields, final String conferenceNumber, final String pinNo, final String displayName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        String continueStr = getString(R.string.str_continue);
        builder.setMessage(getString(R.string.str_meeting_already));
        builder.setPositiveButton(continueStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The floating-window call is ended before the new join starts, so two calls never
                // overlap.
                FloatVideoWindowHelper.getInstance().endCall();
                if(fillFields)
                    fillFields(conferenceNumber, pinNo, displayName);
                else {
                    String pinToJoin = "";
                    if(!conferenceInfo.isHost())
                        pinToJoin = conferenceInfo.getGuestPin();
                    else
                        pinToJoin = conferenceInfo.getMcPin();

                    MeetingLoginActivity.this.pin = pinToJoin;
                    requestPermissionAndJoin(pinToJoin);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 读取其他页面传过来的会议信息，显示在当前页面
     */
    private void handleIntentExtras() {
        // Runs after loadUserInfo in onCreate, so a non-blank conference number from the extras
        // replaces the number taken from the user's homepage. A blank number leaves the field
        // untouched. The whole conferenceInfo object is swapped for the one in the extras.
        Intent intent = getIntent();
        if(null == intent) {
            return;
        }

        if(null == intent.getExtras()) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if(null != bundle.get(Constants.KEY_CONFERENCE)) {
            conferenceInfo = (Conference) bundle.get(Constants.KEY_CONFERENCE);
            if(!CommonUtils.isBlank(conferenceInfo.getNumber()))
                numberEdit.setText(conferenceInfo.getNumber());
        }

        launchedFromExtras = bundle.getBoolean(Constants.KEY_JOIN_WITH_CONFERENCE, false);
    }

    /**
     * 请求权限并加入会议
     */
    private void requestPermissionAndJoin(final String pinNo) {
        // Without a network only a toast is shown and pin is left unchanged. Otherwise pin is
        // stored first, and joinMeeting runs only from onGranted, so a denied permission ends the
        // flow here.
        if (CommonUtils.isNetworkAvailable(this)) {
            pin = pinNo;
            PermissionActivity.requestPermissions(MeetingLoginActivity.this, getResources().getString(R.string.str_permission_camera_audio),
                    PermissionConstants.CAMERA_AND_AUDIO,
                    new PermissionActivity.PermissionCallback() {
                        @Override
                        public void onGranted(String... permissions) {
                            joinMeeting(pinNo);
                        }
                    });
            return;
        }

        CommonUtils.showToast(this,getResources().getString(R.string.str_network_error));
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // A signed-in user's display name (or user name when it is blank) overwrites the default
        // name from initViews, and their homepage number fills the number field.
        if (app.getLoginStatus()) { // 已登录时填入用户信息
            String name = app.getContactManager().getDisplayName();
            if (CommonUtils.isBlank(name)) {
                name = app.getContactManager().getUserName();
            }

            nameEdit.setText(name);
            numberEdit.setText(app.getContactManager().getHomepage().getNumber());
        }

        //处理intent传过来的数据
        handleIntentData();
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        startActivity(intent);
    }

    /**
     * 处理从链接跳转过来的会议数据，显示在当前页面并加入会议
     */
    private void handleIntentData() {
        // Acts only when the intent has a data URI. It reads the conference, pin and name query
        // parameters; a missing parameter yields null. Example: a query of
        // conference=1001&pin=22&name=Ann fills number 1001 and PIN 22, then chooses how to join.
        Intent intent = getIntent();
        if (null != intent) {
            Log.i(logTag, " meetingloginactivity taskid:" + this.getTaskId());
            Log.i("getIntentFromWeb", "scheme:" + intent.getScheme());
            Uri uri = intent.getData();
            if(null != uri) {
                Log.i("getIntentFromWeb", "scheme: " + uri.getScheme());
                Log.i("getIntentFromWeb", "host: " + uri.getHost());
                Log.i("getIntentFromWeb", "port: " + uri.getPort());
                Log.i("getIntentFromWeb", "path: " + uri.getPath());
                Log.i("getIntentFromWeb", "queryString: " + uri.getQuery());

                launchedFromWeb = true;
                final String conferenceNumber = uri.getQueryParameter("conference");
                final String pinNo = uri.getQueryParameter("pin");
                pin = pinNo;
                final String displayName = uri.getQueryParameter("name");

                if(null != numberEdit) {
                    numberEdit.setText(conferenceNumber);
                }

                if (null != pinEdit) {
                    pinEdit.setText(pinNo);
                }

                // conferenceInfo keeps the link's number and PIN as well as the visible fields.
                conferenceInfo.setNumber(conferenceNumber);
                conferenceInfo.setPin(pinNo);

                //如果当前视频会议存在，先将当前会议关闭
                if(closeVideoActivity()) {
                    // 关闭当前会议后，停留1500ms再加入会议
                    new Handler().postDelayed(new Runnable() {
                        // Runs 1500 ms after an open video screen was closed, giving the
                        // disconnect time before the new join starts.
                        public void run() {
                            fillFields(conferenceNumber, pinNo, displayName);
                        }

                    }, 1500);
                } else if(app.inCall) {
                    // Another call is in progress, so the link is shown but not joined.
                    CommonUtils.showToast(this,getResources().getString(R.string.str_call_warning));
                    return;
                } else if(FloatVideoWindowHelper.getInstance().isShowing()) { // 判断是否在当前会议进行中
                    // The current subject is the number saved on the last successful join; a link
                    // for that same meeting returns to the running call instead of joining again.
                    if(app.getCurrentSubject().equals(conferenceNumber)) {
                        FloatVideoWindowHelper.getInstance().returnToCallActivity();
                        return;
                    }

                    showAlreadyInMeetingDialog(true, conferenceNumber, pinNo, displayName);
                    return;
                } else {
                    fillFields(conferenceNumber, pinNo, displayName);
                }
            }
        }
    }

    /**
     * 加入会议
     */
    private void joinMeeting(String pinNo) {
        // If a video screen still exists it is finished and this attempt stops with a "wait"
        // toast; the user has to start the join again.
        if (null != VideoNewActivity.getInstance()) {
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_wait));
            VideoNewActivity.instance.finish();
            if(null != waitDialog) {
                waitDialog.dismiss();
            }

            return;
        }

        // The display name is trimmed; the number is taken as typed and is trimmed only later in
        // handleBroadcast.
        displayName = nameEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(displayName)) {
            CommonUtils.showToast(MeetingLoginActivity.this, getString(R.string.err_emptydisplayname));
            return;
        }

        vmr = numberEdit.getText().toString();
        if (CommonUtils.isEmpty(vmr)) {
            CommonUtils.showToast(MeetingLoginActivity.this, getString(R.string.err_emptyvmr));
            return;
        }

        // A typed PIN goes before the one the caller chose.
        if (!CommonUtils.isBlank(pinEdit.getText().toString())) {
            pinNo = pinEdit.getText().toString().trim();
        }

        //如果VMR号与当前登录用户的VMR号相同，优先使用登陆用户账号的PIN码
        if (vmr.equalsIgnoreCase(app.getContactManager().getHomepage().getNumber()) && app.getLoginStatus()) {
            String webrtcPin = app.getContactManager().getHomepage().getPin();
            // The literal text "null" is treated like a blank PIN and ignored.
            if (!CommonUtils.isBlank(webrtcPin) && !"null".equals(webrtcPin)) {
                pinNo = webrtcPin;
            }
        }

        pin = pinNo;

        // 号码中带有@时直接加入，否则先查询号码的域名
        if (vmr.contains("@")) {
            // A number with "@" must pass isSipAddress; if it fails, a toast is shown and no wait
            // dialog appears.
            if (!CommonUtils.isSipAddress(vmr)) {
                CommonUtils.showToast(MeetingLoginActivity.this, getString(R.string.err_badvmrformat));
                return;
            }

            CallUtils.joinConference(vmr, pin, displayName);
        } else {
            // Without "@" the domain is looked up asynchronously, and the join happens in the
            // callback.
            resolveVmrDomain(vmr);
        }

        // Shown for both branches after the join request is issued; handleBroadcast dismisses it
        // when the outcome arrives.
        waitDialog = DialogUtils.showLoadingDialog(this);

        // Records an analytics event once for every attempt that gets this far.
        MobclickAgent.onEvent(this,"join_meet");
    }

    /**
     * Expects JSON with a boolean "success" and "data"."domain", and joins the number with "@" and
     * the domain appended; for example "1001" with domain "d" gives "1001@d". The pin and
     * displayName fields are read when the response arrives. When success is false, the server's
     * "msg" is shown and the wait dialog is closed. A parse error is only printed.
     */
    private void resolveVmrDomain(final String vmrNo) {
        MeetingApi.getVmrDomain(vmrNo, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getVmrDomain", object.toString());
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        String domain = jsonObject.getJSONObject("data").getString("domain");
                        vmr = vmrNo.concat("@" + domain);
                        CallUtils.joinConference(vmr, pin, displayName);
                    } else {
                        DialogUtils.dismissDialog(waitDialog);
                        CommonUtils.showToast(MeetingLoginActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                DialogUtils.dismissDialog(waitDialog);
                // A blank failure message is replaced by the generic network error text.
                CommonUtils.showToast(MeetingLoginActivity.this, CommonUtils.isBlank(s) ? getString(R.string.str_network_error) : s);
            }
        });
    }

    /**
     * 关闭Video页面
     */
    private boolean closeVideoActivity() {
        // The SDK is disconnected before the video screen is finished; returning true makes the
        // link path wait before joining.
        VideoNewActivity videoactivity = VideoNewActivity.getInstance();
        if(null != videoactivity) {
            Log.i("getIntentFromWeb", "Close Video Activity");
            MyApplication.getInstance().getSdk().disconnect();
            videoactivity.finish();
            return true;
        }

        return false;
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Uses the app-local broadcast manager; the login success, login failure and
        // fill-meeting-info actions all go to handleBroadcast. Registered in onCreate and removed
        // in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    //广播事件处理
                    handleBroadcast(intent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_LOGIN_FAILURE);
        filter.addAction(Constants.ACTION_LOGIN_SUCCESS);
        filter.addAction(Constants.ACTION_FILL_MEETING_INFO);
        broadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Reached when the join failed with error code 63004. Host leads to the PIN dialog; guest
     * retries right away with the vmr and displayName of the failed attempt.
     */
    private void showRoleDialog() {
        if (null != VideoNewActivity.getInstance()) {
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_wait));
            if(null != waitDialog) {
                waitDialog.dismiss();
            }

            return;
        }


        new AlertDialog.Builder(this).setTitle("选择您的角色")
                .setPositiveButton(R.string.role_meeting_control_host,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showPinDialog();
                            }
                        })
                .setNegativeButton(R.string.role_meeting_control_guest,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The guest retry sends the literal "#" as the PIN.
                                CallUtils.joinConference(vmr, "#", displayName);
                            }
                        }).show();
    }

    /**
     * 弹出PIN码输入框
     */
    private void showPinDialog() {
        // The text entered in the dialog is used untrimmed, stored in pin and sent straight to
        // joinConference for the current vmr. The wait dialog is not shown again.
        if (null != VideoNewActivity.getInstance()) {
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_wait));
            if(null != waitDialog) {
                waitDialog.dismiss();
            }
            return;
        }

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        builder.setMessage(getString(R.string.str_input_pin));
        builder.setPositiveButton(getString(R.string.str_OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClearEditText myPinEdit = (ClearEditText) dialogView.findViewById(R.id.dialog_edit);
                        String pinStr = myPinEdit.getText().toString();
                        pin = pinStr;
                        CallUtils.joinConference(vmr, pinStr, displayName);
                    }
                });
        builder.setNegativeButton(getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 发送准备完毕的广播
     */
    private void sendReadyBroadcast() {
        // Sent with the context's sendBroadcast, not the local manager, and its action is not in
        // this screen's filter, so this screen never receives it.
        Intent intent = new Intent(Constants.ACTION_MEETING_READY);
        sendBroadcast(intent);
    }

    /**
     * 取消注册广播
     */
    private void unregisterBroadcast() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private void initViews() {
        final ToggleButton toggleMicroPhoneButton = (ToggleButton) findViewById(R.id.microphone_toggle);
        // The microphone starts switched on, which matches muteMic starting as false.
        toggleMicroPhoneButton.setToggleOn();
        toggleMicroPhoneButton.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                muteMic = !on;
            }
        });

        ToggleButton toggleCameraButton = (ToggleButton) findViewById(R.id.camera_toggle);
        toggleCameraButton.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                muteVideo = !on;
            }
        });

        ImageView backImageView = (ImageView) findViewById(R.id.back_image);
        backImageView.setOnClickListener(this);

        TextView versionTextView = (TextView) findViewById(R.id.version_text);
        versionTextView.setText(this.getVersionName());

        websiteText = (TextView) findViewById(R.id.website_text);
        websiteText.setOnClickListener(this);

        TextView qrScanTextView = (TextView) findViewById(R.id.qrscan_text);
        qrScanTextView.setOnClickListener(this);
        ImageView qrScanImageView = (ImageView) findViewById(R.id.qrscan_image);
        qrScanImageView.setOnClickListener(this);

        nameEdit = (ClearEditText) findViewById(R.id.meeting_name_edit);
        nameEdit.setText(defaultDisplayName());

        numberEdit = (ClearEditText) findViewById(R.id.meeting_number_edit);

        pinEdit = (ClearEditText) findViewById(R.id.meeting_pin_edit);

        ImageView historyImageView = (ImageView) findViewById(R.id.history_image);
        historyImageView.setOnClickListener(this);

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        modelCheck = (CheckBox) findViewById(R.id.model_check);

        TextView cancelTextView = (TextView) findViewById(R.id.cancel_text);
        cancelTextView.setOnClickListener(this);

        TextView loginTextView = (TextView) findViewById(R.id.login_text);
        loginTextView.setOnClickListener(this);
    }

    /**
     * Order: the saved DISPLAYNAME, otherwise the Bluetooth adapter name, otherwise "" on devices
     * with no adapter. Requires preferences to be assigned already.
     */
    private String defaultDisplayName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String deviceName = bluetoothAdapter != null ? bluetoothAdapter.getName() : ""; // 设备可能没有蓝牙
        return preferences.getString("DISPLAYNAME", deviceName);
    }

    private void goToUserLogin() {
        Logger.tag(logTag).debug("goToUserLoginActivity");
        Intent intent = new Intent(MeetingLoginActivity.this, UserLoginActivity.class);
        startActivity(intent);
    }

    private void openWebsite() {
        openWebPage(websiteText.getText().toString());
    }

    private void openScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("ScanIsShowHistory", false);

        // Request code 3 matches the case in onActivityResult; scan history is hidden.
        startActivityForResult(intent, 3);
    }

    private void launchVideoActivity() {
        Logger.tag(logTag).info("innerLaunchVideoActivity begin");

        // vmr has just been reset from the trimmed number field in handleBroadcast, so the number
        // stored here is the typed one, without a resolved domain.
        if(!launchedFromExtras) {
            conferenceInfo.setNumber(vmr);
            conferenceInfo.setJoinPin(pin);
        }
        Intent intent = new Intent(MeetingLoginActivity.this, VideoNewActivity.class);
        intent.putExtra(VideoNewActivity.conferenceBeanKey, conferenceInfo);
        intent.putExtra("MUTEMIC", muteMic);
        intent.putExtra("MUTEVIDEO", muteVideo);
        startActivity(intent);

        // Screens opened from a link or from extras are closed so that going back does not land on
        // this form.
        if(launchedFromWeb || launchedFromExtras)
            finish();
    }

    private boolean isWebrtcLoggedIn() {
        Context context = app.getApplicationContext();
        // Reads a flag from a named private preferences file; a missing flag counts as not logged
        // in.
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        return sp.getBoolean(context.getString(R.string.PREF_WEBRTC_LOGIN), false);
    }

    public String getVersionName() {
        String version = null;
        try {
            // On any lookup failure null is returned and shown as the version text.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The wait dialog is closed first, whatever the action.
        DialogUtils.dismissDialog(waitDialog);

        if (intent == null) {
            return;
        }

        if (intent.getAction().equalsIgnoreCase(Constants.ACTION_LOGIN_SUCCESS)) {
            String displayname = nameEdit.getText().toString().trim();
            vmr = numberEdit.getText().toString().trim();
            // The name and number are saved and the number becomes the current subject, which the
            // link path and the login button later compare against to detect the running meeting.
            saveJoinInfo(displayname, vmr);
            setCurrentNumber(vmr);

            this.sendReadyBroadcast();

            launchVideoActivity();
        } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION_LOGIN_FAILURE)) {
            Bundle bundle = intent.getExtras();
            // A missing ERRORCODE reads as 0, which falls through to the generic error toast.
            int errorCode = bundle.getInt("ERRORCODE");
            // Code 63004 asks for a role and code 63003 asks for a PIN; any other code shows the
            // error text.
            if(errorCode == 63004) {
                showRoleDialog();
            } else if(errorCode == 63003) {
                showPinDialog();
            } else {
                showLoginError(errorCode);
            }
        } else if(intent.getAction().equalsIgnoreCase(Constants.ACTION_FILL_MEETING_INFO)) {
            Bundle bundle = intent.getExtras();
            if(null == bundle) {
                return;
            }

            // Overwrites the number and name fields with the broadcast's VMR and DISPLAYNAME
            // extras without starting a join.
            numberEdit.setText(bundle.getString("VMR"));

            nameEdit.setText(bundle.getString("DISPLAYNAME"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(null == data) {
            return;
        }

        switch (requestCode) {
            case 3:
                // Result code 3 carries ScanResult, which is shown as a toast and then opened as a
                // web page.
                if (resultCode == 3) {
                    String contents = data.getStringExtra("ScanResult");

                    CommonUtils.showToast(MeetingLoginActivity.this, contents);

                    openWebPage(contents);
                }
                else if (resultCode == 2) {
                    String next = data.getStringExtra("ScanHistoryResult");
                    if (!TextUtils.isEmpty(next)) {

                    }
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.cancel_text:
                // Back and cancel share this path. When not logged in, the cached environment is
                // put back before closing.
                if(!isWebrtcLoggedIn()) {
                    // 未登录时将当前环境恢复为缓存的环境
                    app.environment = app.cachedEnvironment;
                }
                finish();
                break;
            case R.id.qrscan_image:
            case R.id.qrscan_text:
                openScanner();
                break;
            case R.id.website_text:
                openWebsite();
                break;
            case R.id.history_image:
                break;
            case R.id.login_button:
                // An ongoing call blocks a new join.
                if(app.inCall) {
                    CommonUtils.showToast(MeetingLoginActivity.this, getResources().getString(R.string.str_call_warning));
                    return;
                }  else if(FloatVideoWindowHelper.getInstance().isShowing()) { // 判断是否在当前会议进行中
                    // The number is taken untrimmed here; only an exact match with the current
                    // subject returns to the running call.
                    vmr = numberEdit.getText().toString();

                    if(app.getCurrentSubject().equals(vmr)) {
                        FloatVideoWindowHelper.getInstance().returnToCallActivity();
                        return;
                    }

                    showAlreadyInMeetingDialog(false, "", "", "");
                    return;
                }

                // The PIN from conferenceInfo is only a starting value; joinMeeting still prefers
                // a typed PIN or the account's PIN.
                String pinToJoin = "";
                if(!conferenceInfo.isHost())
                    pinToJoin = conferenceInfo.getGuestPin();
                else
                    pinToJoin = conferenceInfo.getMcPin();
                pin = pinToJoin;
                requestPermissionAndJoin(pin);
                break;
            case R.id.login_text:
                goToUserLogin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window is configured before the activity is created.
        CommonUtils.initWindow(MeetingLoginActivity.this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_login);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Must exist before loadUserInfo, because handleIntentData writes the link's number and
        // PIN into it.
        conferenceInfo = new Conference();

        this.initViews();
        this.loadUserInfo();

        this.handleIntentExtras();

        this.registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcast in onCreate; the wait dialog is closed so it does not
        // outlive the screen.
        this.unregisterBroadcast();

        if (null != waitDialog) {
            waitDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.i(logTag, "onNewIntent");

        // setIntent makes getIntent in handleIntentData return the new link; extras are not read
        // again on this path.
        this.setIntent(intent);

        //处理intent传过来的数据
        handleIntentData();
    }
}
