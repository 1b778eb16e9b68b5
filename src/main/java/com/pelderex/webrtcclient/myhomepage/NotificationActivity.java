/*
 * Shows three switches for email, WeChat and SMS notices and keeps them in step with the user
 * record obtained from the application. Each switch starts from the record's current flag and then
 * writes every change straight back into that record, so the record holds the edits before
 * anything is sent. Leaving by the back key or the back image sends the whole record to the
 * server. On success a local broadcast tells in-process listeners that user info changed;
 * otherwise the server message or the failure text is shown as a toast.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.ToggleButton;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知设置界面
 */

public class NotificationActivity extends CCIBaseActivity implements View.OnClickListener {

    private MyApplication app;

    /**
     * Taken from the application, not from the intent, so switch changes are applied to that
     * object in place even if the later save fails.
     */
    private ContactRecord currentUser;      // current user

    private ToggleButton emailToggle;
    private ToggleButton wechatToggle;
    private ToggleButton messageToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        app = MyApplication.getInstance();

        currentUser = app.getContactManager();
        bindViews();
        initToggles();
    }

    private void bindViews() {
        emailToggle = findViewById(R.id.email_toggle);
        wechatToggle = findViewById(R.id.wechat_toggle);
        messageToggle = findViewById(R.id.message_toggle);

        ImageView backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
    }

    private void initToggles() {
        // The starting position is applied before the listener is attached, so setting it does not
        // go through the listener.
        if (currentUser.isEmailNotice()) {
            emailToggle.toggleOn();
        } else {
            emailToggle.toggleOff();
        }
        emailToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                currentUser.setEmailNotice(on);
            }
        });

        if (currentUser.isWechatNotice()) {
            wechatToggle.toggleOn();
        } else {
            wechatToggle.toggleOff();
        }
        wechatToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                currentUser.setWechatNotice(on);
            }
        });

        if (currentUser.isSmsNotice()) {
            messageToggle.toggleOn();
        } else {
            messageToggle.toggleOff();
        }
        messageToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                currentUser.setSmsNotice(on);
            }
        });
    }

    @Override
    public void onBackPressed() {
        saveUserSettings();
        super.onBackPressed();
    }

    /**
     * 保存用户消息通知设置
     */
    private void saveUserSettings() {
        // The activity finishes right after this call without waiting for the reply, so the
        // callbacks use the application context to show toasts after this screen is gone.
        MyHomePageApi.apiChangeUserInfo(currentUser, 5, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.tag("apiChangeUserInfo").log(result.toString());
                try {
                    // Expects a JSON object with a boolean success field; a missing field throws
                    // JSONException, which is only printed, so neither a toast nor a broadcast
                    // follows.
                    JSONObject resObj = (JSONObject) result;
                    if (resObj.getBoolean("success")) {
                        sendUserInfoChangedBroadcast();
                    } else {
                        String msg = resObj.getString("msg");
                        if (!CommonUtils.isEmpty(msg)) {
                            CommonUtils.showToast(getApplicationContext(), resObj.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String response) {
                if (!CommonUtils.isEmpty(response)) {
                    CommonUtils.showToast(getApplicationContext(), response);
                }
            }
        });
    }

    /**
     * 关闭当前界面
     */
    private void closeActivity() {
        finish();
    }

    /**
     * 发送用户资料更新广播
     */
    public void sendUserInfoChangedBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.ACTION_USER_INFO_CHANGED);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Saves before closing, the same order onBackPressed uses; tapping the back image does
            // not go through onBackPressed, so it needs its own save call.
            case R.id.back_image:saveUserSettings();
                closeActivity();
                break;
        }
    }
}
