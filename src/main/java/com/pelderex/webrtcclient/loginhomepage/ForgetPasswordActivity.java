/*
 * Takes an account name, prefilled from the "UserName" extra, and sends it with
 * LoginApi.apiForgetPassword. The server's msg is shown whatever the outcome, and the screen
 * closes only when the reply says success.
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
 * Asks the server to help the owner of an account (extra "UserName", prefilled) set a new password.
 */
public class ForgetPasswordActivity extends CCIBaseActivity implements View.OnClickListener {

    private EditText accountEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_forget_password);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
        accountEdit = findViewById(R.id.account_edit);
        // Without the extra, the field starts empty.
        String userName = getIntent().getStringExtra("UserName");
        if (userName != null) {
            accountEdit.setText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        // Every other click comes from the back controls and closes the screen.
        if (v.getId() != R.id.submit_button) {
            finish();
            return;
        }
        // Trimmed before the check, so blanks alone count as no account.
        String userName = accountEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(userName)) {
            CommonUtils.showToast(this, getString(R.string.str_input_account));
            return;
        }
        LoginApi.apiForgetPassword(userName, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject reply = (JSONObject) response;
                // The toast comes before the success check, so the user sees the server's words
                // even when the screen then closes.
                CommonUtils.showToast(ForgetPasswordActivity.this, reply.optString("msg"));
                if (reply.optBoolean("success")) {
                    finish();
                }
            }

            @Override
            public void onFailure(String error) {
                // Request failures show the error and keep the entered account.
                CommonUtils.showToast(ForgetPasswordActivity.this, error);
            }
        });
    }
}
