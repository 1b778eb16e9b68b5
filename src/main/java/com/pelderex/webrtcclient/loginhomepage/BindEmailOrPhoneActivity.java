/*
 * Collects one value, email or phone depending on an intent extra, writes it into the shared user
 * record, and sends the record to the server with the matching change code. The old value is kept,
 * so a failed call or a reply without success puts the record back. Only success broadcasts
 * ACTION_USER_INFO_CHANGED locally and closes the screen. The back image and back text just close
 * it.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.model.ContactRecord;
import com.pelderex.webrtcclient.myhomepage.MyHomePageApi;

import org.json.JSONObject;

/**
 * Binds an email address or a phone number (Constants.BIND_TYPE_KEY) to the signed-in account. On
 * success the user record changes and the profile page is told to reload.
 */
public class BindEmailOrPhoneActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * True only when the extra equals BIND_TYPE_EMAIL. A missing or other value means phone.
     */
    private boolean bindEmail;
    private EditText valueEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email_or_phone);
        bindEmail = Constants.BIND_TYPE_EMAIL.equals(getIntent().getStringExtra(Constants.BIND_TYPE_KEY));
        ((TextView) findViewById(R.id.title_text)).setText(bindEmail ? R.string.str_bind_email : R.string.str_bind_phone);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
        valueEdit = findViewById(R.id.bind_value_edit);
        valueEdit.setHint(bindEmail ? R.string.str_input_email : R.string.str_input_phone);
        // Email uses a text keyboard with the email variation, and phone uses the phone keypad.
        valueEdit.setInputType(bindEmail ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.submit_button) {
            finish();
            return;
        }
        // Trimmed, so spaces alone count as empty. The toast then repeats the field's hint as the
        // prompt.
        final String value = valueEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(value)) {
            CommonUtils.showToast(this, valueEdit.getHint().toString());
            return;
        }
        final ContactRecord user = MyApplication.getInstance().getContactManager();
        final String old = bindEmail ? user.getEmail() : user.getPhone();
        // The record is changed before the call because apiChangeUserInfo takes the whole record.
        // The value saved in old undoes the change on any failure.
        setValue(user, value);
        MyHomePageApi.apiChangeUserInfo(user, bindEmail ? MyHomePageApi.CHANGE_EMAIL : MyHomePageApi.CHANGE_PHONE,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The reply is taken to be a JSON object, and its success flag decides the
                        // outcome.
                        JSONObject reply = (JSONObject) response;
                        if (reply.optBoolean("success")) {
                            LocalBroadcastManager.getInstance(BindEmailOrPhoneActivity.this)
                                    .sendBroadcast(new Intent(Constants.ACTION_USER_INFO_CHANGED));
                            finish();
                        } else {
                            // When the server rejects the value, the old value returns and the
                            // server's msg is shown, leaving the screen open to retry.
                            setValue(user, old);
                            CommonUtils.showToast(BindEmailOrPhoneActivity.this, reply.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        setValue(user, old);
                        CommonUtils.showToast(BindEmailOrPhoneActivity.this, error);
                    }
                });
    }

    private void setValue(ContactRecord user, String value) {
        if (bindEmail) {
            user.setEmail(value);
        } else {
            user.setPhone(value);
        }
    }
}
