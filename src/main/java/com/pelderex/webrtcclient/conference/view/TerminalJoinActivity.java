/*
 * Join screen for a terminal. The user enters a meeting number and pin, and TerminalJoinPresenter
 * supplies the terminal address from the launching intent. The attend button is enabled only when
 * the pin, the number and the terminal address are all non-empty. Clicks go to the presenter,
 * which can call startRedial. That begins a 20 s countdown during which the button is disabled and
 * text changes do not re-enable it. Views come from data binding.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.databinding.JoinActivityBinding;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.presenter.TerminalJoinContract;
import com.pelderex.webrtcclient.conference.presenter.TerminalJoinPresenter;

public class TerminalJoinActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener, JoinView {

    private static String TAG = "TerminalJoinActivity";
    private Context context;
    private JoinActivityBinding binding;
    private TerminalJoinContract presenter;
    private JoinRedialTimer redialTimer;
    /**
     * Starts false, so the first togglePassword call reveals the pin.
     */
    private boolean passwordVisible = false;
    /**
     * True from the first countdown tick until it finishes. afterTextChanged checks it so typing
     * cannot re-enable the button mid-countdown.
     */
    private boolean redialing = false;

    class JoinRedialTimer extends CountDownTimer {
        public JoinRedialTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Recomputes the button from the current fields instead of simply enabling it.
            redialing = false;
            binding.callNoticeText.setVisibility(View.GONE);
            refreshAttendButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            redialing = true;
            binding.callNoticeText.setVisibility(View.VISIBLE);
            // With 12400 ms left, 12400/1000+1 = 13, so the hint shows 13s.
            String redialHint = String.format(getString(R.string.str_redial2), " （" + (millisUntilFinished / 1000 + 1) + "s）");
            updateAttendButton(false, redialHint);
        }
    }

    private void updateAttendButton(boolean clickable, String text) {
        if (binding.attendButton != null) {
            binding.attendButton.setClickable(clickable);
            binding.attendButton.setText(text);
            // Disabled buttons are drawn at 0.3 alpha.
            binding.attendButton.setAlpha(clickable ? 1.0f : 0.3f);
        }
    }

    @Override
    public String getNumber() {
        String text = "";
        if (binding.numberEdit != null) {
            text = binding.numberEdit.getText().toString();
        }
        return text;
    }

    private void setupViews() {
        binding.titleBar.backImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_back));
        binding.titleBar.titleText.setText(getResources().getString(R.string.str_join_meeting));
        binding.numberEdit.addTextChangedListener(this);
        binding.pinEdit.addTextChangedListener(this);
        binding.showImage.setOnClickListener(this);
        binding.attendButton.setOnClickListener(this);
        binding.titleBar.backImage.setOnClickListener(this);

        CommonUtils.configurePasswordEdit(binding.pinEdit);
        // presenter is not yet assigned when this runs. The pin field must be empty at this point
        // so the && stops before presenter.getTerminalAddress() is reached.
        refreshAttendButton();
        // Runs for 20 s and ticks once a second. It only starts when the presenter calls
        // startRedial.
        redialTimer = new JoinRedialTimer(20000, 1000);
    }

    @Override
    public void showToast(String hint) {
        CommonUtils.showToast(context, hint);
    }

    private void refreshAttendButton() {
        // All three values must be non-empty. The && checks them left to right and stops at the
        // first empty one.
        boolean clickable = !CommonUtils.isEmpty(getPinText()) && !CommonUtils.isEmpty(getNumber()) && !CommonUtils.isEmpty(presenter.getTerminalAddress());
        updateAttendButton(clickable, getResources().getString(R.string.str_conference_attend));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (redialing) {
            return;
        }
        refreshAttendButton();
    }

    @Override
    public String getPinText() {
        String text = "";
        if (binding.pinEdit != null) {
            text = binding.pinEdit.getText().toString();
        }
        return text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //handle nothing
    }

    @Override
    public void togglePassword() {
        if (passwordVisible) {
            binding.pinEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            binding.showImage.setImageResource(R.drawable.close);
        } else {
            binding.pinEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            binding.showImage.setImageResource(R.drawable.open);
        }
        // Keeps the cursor at the end of the pin after the transformation changes, then flips the
        // stored state.
        binding.pinEdit.setSelection(binding.pinEdit.getText().toString().length());
        passwordVisible = !passwordVisible;
    }

    @Override
    public void startRedial() {
        redialTimer.start();
    }

    @Override
    public void finishPage() {
        TerminalJoinActivity.this.finish();
    }

    @Override
    public void onClick(View view) {
        presenter.onViewClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_terminal_join);
        setupViews();

        this.context = this;
        // The presenter is created only after the views are bound. It then reads the terminal
        // address and any other extras from the intent.
        presenter = new TerminalJoinPresenter(this, context);
        presenter.readIntentExtras(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the countdown state and cancels the timer so its callbacks stop once the activity
        // is destroyed.
        redialing = false;
        if (redialTimer != null) {
            redialTimer.cancel();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
