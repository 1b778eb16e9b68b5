/*
 * One text screen with two uses. When started for a result, submit hands the trimmed text back to
 * the caller and finishes, even if the text is empty. When started plainly, it refuses empty text,
 * sends the text through MyHomePageApi.apiFeedback, and closes only after the server reports
 * success. The title, back label and starting text all come from optional intent extras.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.Intent;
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
 * A text to write. Started for a result (the new-meeting agenda) it returns the text under
 * CONTENT_KEY with RESULT_CODE; otherwise the text is sent to the server as feedback.
 */
public class FeedbackActivity extends CCIBaseActivity implements View.OnClickListener {
    /** The text beside the back arrow: the screen the user came from. */
    public static final String EXTRA_FROM = "from";
    /**
     * Title shown at the top; without this extra the screen is titled as feedback.
     */
    public static final String TITLE_KEY = "title";
    /** The text to start with, and the text returned. */
    public static final String CONTENT_KEY = "content";
    /**
     * The result code set on return. Callers match on this value rather than RESULT_OK.
     */
    public static final int RESULT_CODE = 401;

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the window is set up before the base class runs.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Intent intent = getIntent();
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(intent.hasExtra(TITLE_KEY) ? intent.getStringExtra(TITLE_KEY) : getString(R.string.str_feedback));
        if (intent.hasExtra(EXTRA_FROM)) {
            ((TextView) findViewById(R.id.back_text)).setText(intent.getStringExtra(EXTRA_FROM));
        }
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
        contentEdit = findViewById(R.id.feedback_edit);
        if (intent.hasExtra(CONTENT_KEY)) {
            contentEdit.setText(intent.getStringExtra(CONTENT_KEY));
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow and its text both land here and simply close the screen.
        if (v.getId() != R.id.submit_button) {
            finish();
            return;
        }
        String content = contentEdit.getText().toString().trim();
        // getCallingActivity is non-null only when the screen was started for a result, which is
        // how result mode is told apart.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(CONTENT_KEY, content);
            setResult(RESULT_CODE, data);
            finish();
            return;
        }
        // This check comes after the result branch, so a caller can receive empty text; only the
        // server path rejects it.
        if (CommonUtils.isEmpty(content)) {
            CommonUtils.showToast(this, getString(R.string.str_feedback_empty));
            return;
        }
        MyHomePageApi.apiFeedback(content, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject reply = (JSONObject) response;
                // A reply without a true success flag counts as a failure: its msg is shown and
                // the screen stays open for another try.
                if (reply.optBoolean("success")) {
                    CommonUtils.showToast(FeedbackActivity.this, getString(R.string.str_feedback_sent));
                    finish();
                } else {
                    CommonUtils.showToast(FeedbackActivity.this, reply.optString("msg"));
                }
            }

            @Override
            public void onFailure(String error) {
                // The text stays in place after a network or parse error.
                CommonUtils.showToast(FeedbackActivity.this, error);
            }
        });
    }
}
