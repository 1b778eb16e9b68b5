/*
 * Checks the three password fields locally, then sends the old and new passwords with
 * LoginApi.apiChangePassword. Success shows a toast and closes the screen. Any failure shows a
 * toast and leaves the fields for another try.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;

import org.json.JSONObject;

/**
 * Changes the signed-in user's password: the old one, and the new one typed twice.
 */
public class ChangePasswordActivity extends CCIBaseActivity implements View.OnClickListener {

    private EditText oldEdit, newEdit, confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_change_password);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
        oldEdit = findViewById(R.id.old_password_edit);
        newEdit = findViewById(R.id.new_password_edit);
        confirmEdit = findViewById(R.id.confirm_password_edit);
    }

    @Override
    public void onClick(View v) {
        // The back image and back text share this listener and just close the screen.
        if (v.getId() != R.id.submit_button) {
            finish();
            return;
        }
        // Passwords are not trimmed, so spaces are part of them.
        String oldPassword = oldEdit.getText().toString();
        String newPassword = newEdit.getText().toString();
        if (CommonUtils.isEmpty(oldPassword) || CommonUtils.isEmpty(newPassword)) {
            CommonUtils.showToast(this, getString(R.string.str_input_password));
            return;
        }
        // Runs only after both fields are non-empty, so an empty confirm field fails here as a
        // mismatch.
        if (!newPassword.equals(confirmEdit.getText().toString())) {
            CommonUtils.showToast(this, getString(R.string.str_password_not_same));
            return;
        }
        LoginApi.apiChangePassword(oldPassword, newPassword, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The reply is taken to be a JSON object whose success flag decides between
                // closing and showing the server's msg.
                JSONObject reply = (JSONObject) response;
                if (reply.optBoolean("success")) {
                    CommonUtils.showToast(ChangePasswordActivity.this, getString(R.string.str_password_changed));
                    finish();
                } else {
                    CommonUtils.showToast(ChangePasswordActivity.this, reply.optString("msg"));
                }
            }

            @Override
            public void onFailure(String error) {
                // Network or request errors keep the screen open with the error shown.
                CommonUtils.showToast(ChangePasswordActivity.this, error);
            }
        });
    }
}
