/*
 * Lets the user enter the SIP address of a hardware terminal and then open
 * HardwareTerminalInfoActivity for it. The address can be typed, picked from a drop-down of at
 * most three recent history entries anchored under the address field, or chosen from contacts.
 * Every click goes to ContactSelectPresenter, which calls back through the CallView methods here
 * (showPopup, reloadHistory, refreshHistory, show/hidePassword, openContactPicker, onCallClicked).
 * onCreate must create the presenter before bindViews, because bindViews reads the presenter's
 * stored SIP address. The history list is a single ArrayList shared with the adapter, so it is
 * only ever changed in place.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.conference.IntValueCallback;
import com.pelderex.webrtcclient.conference.storage.HistoryStore;
import com.pelderex.webrtcclient.conference.presenter.ContactSelectContract;
import com.pelderex.webrtcclient.conference.presenter.ContactSelectPresenter;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.loginhomepage.adapter.HistoryAdapter;
import com.pelderex.webrtcclient.loginhomepage.model.HistoryRecord;

import java.util.ArrayList;
import java.util.Collections;

public class TerminalCallActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, IntValueCallback, CallView {

    private TextView chooseAddressText;
    private TextView callNoticeText;
    private Button loginButton;
    private ClearEditText meetingNumberEdit;
    private ClearEditText meetingPinEdit;
    private ClearEditText sipEdit;
    /**
     * This is the same list instance the HistoryAdapter shows. Rows clicked in the popup are
     * indexed into it directly.
     */
    private ArrayList<HistoryRecord> historyList;

    private ContactSelectContract presenter;
    private HistoryAdapter historyAdapter;
    private ListPopupWindow historyPopup;
    private ImageView passwordToggle;

    private CallRedialTimer redialTimer;

    /**
     * Built with this activity as its context when the activity object is created.
     */
    private HistoryStore historyStore = new HistoryStore(this);

    /**
     * Does nothing until bindViews has found loginButton.
     */
    private void updateCallButton(boolean clickable, String text, int background) {
        if (loginButton != null) {
            loginButton.setClickable(clickable);
            loginButton.setText(text);
            loginButton.setBackground(getResources().getDrawable(background));
        }
    }

    /**
     * A countdown that disables the call button and shows a seconds hint on each tick, then
     * re-enables the button when it finishes.
     */
    class CallRedialTimer extends CountDownTimer {
        public CallRedialTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            callNoticeText.setVisibility(View.GONE);
            updateCallButton(true, getResources().getString(R.string.str_call), R.drawable.rounded_button_blue);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callNoticeText.setVisibility(View.VISIBLE);
            // Seconds are rounded up. With 2400 ms left, 2400/1000+1 = 3, so the hint reads 3s.
            String redialHint = String.format(getString(R.string.str_redial2), " （" + (millisUntilFinished / 1000 + 1) + "s）");
            updateCallButton(false, redialHint, R.drawable.rounded_button_bluetrans);
        }
    }

    private void bindViews() {
        chooseAddressText = findViewById(R.id.choose_address);
        chooseAddressText.setOnClickListener(this);

        passwordToggle = findViewById(R.id.show_image);
        passwordToggle.setOnClickListener(this);

        callNoticeText = findViewById(R.id.call_notice_text);
        ImageView backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(this);

        meetingNumberEdit = findViewById(R.id.meeting_number_edit);
        meetingPinEdit = findViewById(R.id.meeting_pin_edit);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        TextView cancelText = findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(this);
        sipEdit = findViewById(R.id.sip_edit);
        // Pre-fills the address from the presenter. This is why onCreate creates the presenter
        // before calling bindViews.
        sipEdit.setText(presenter.getSipAddress());
        // Runs for 3 s and ticks once a second.
        redialTimer = new CallRedialTimer(3000, 1000);

        // All three fields trigger refreshCallButton, but only the SIP field decides whether the
        // button is enabled.
        meetingNumberEdit.addTextChangedListener(this);
        meetingPinEdit.addTextChangedListener(this);
        sipEdit.addTextChangedListener(this);

        // The button starts disabled until the SIP field has text.
        updateCallButton(false, getResources().getString(R.string.str_call), R.drawable.rounded_button_bluetrans);

        ImageView historyImage = findViewById(R.id.history_image);
        historyImage.setOnClickListener(this);

        setupHistoryPopup();
    }

    private void setupHistoryPopup() {
        historyPopup = new ListPopupWindow(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int margin = CommonUtils.dip2px(this, 40.0f);
        // The popup is 40 dp narrower than the screen. Example: a 1080 px screen at density 3
        // gives a 120 px margin and a 960 px popup.
        historyPopup.setWidth(displayMetrics.widthPixels - margin);

        historyPopup.setOnItemClickListener(this);
        historyPopup.setAnchorView(sipEdit);
        historyList = historyStore.loadRecords();
        // Reversing puts the last stored record first, before trimming keeps the first three.
        Collections.reverse(historyList);
        trimHistory();
        // The adapter holds historyList itself. That is why trimHistory and reloadHistory clear
        // and refill it rather than assigning a new list.
        historyAdapter = new HistoryAdapter(this, historyList);
        historyAdapter.setCountCallback(this);
        historyPopup.setAdapter(historyAdapter);
    }

    // keeps only the first three entries (newest first after the reverse)
    private void trimHistory() {
        if (historyList.size() > 3) {
            // subList returns a view of the list it comes from, so the entries are copied before
            // historyList is cleared. Example: five records keep indices 0 to 2.
            ArrayList<HistoryRecord> copy = new ArrayList<>();
            copy.addAll(historyList);
            historyList.clear();
            historyList.addAll(copy.subList(0, 3));
        }
    }

    private void refreshCallButton() {
        boolean clickable;
        String text;
        int background;
        // The label is str_next in both branches. Only clickability and background depend on
        // whether the SIP field is empty.
        if (!CommonUtils.isEmpty(getSipText())) {
            clickable = true;
            text = getResources().getString(R.string.str_next);
            background = R.drawable.rounded_button_blue;
        } else {
            clickable = false;
            text = getResources().getString(R.string.str_next);
            background = R.drawable.rounded_button_bluetrans;
        }
        updateCallButton(clickable, text, background);
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Called by the adapter with its item count. The popup closes once no entries remain.
     */
    @Override
    public void onCountChanged(int count) {
        if (count == 0 && historyPopup != null) {
            historyPopup.dismiss();
        }
    }

    @Override
    public void setSipFromContact(Contact contact) {
        // Fills the SIP field with the contact's getGroups() value. The resulting text change then
        // refreshes the call button.
        sipEdit.setText(contact.getGroups());
    }

    public void openHardwareTerminal(String sip) {
        Intent intent = new Intent();
        intent.setClass(this, HardwareTerminalInfoActivity.class);
        intent.putExtra(Constants.EXTRA_TERMINAL_ADDRESS, sip);
        this.startActivity(intent);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        refreshCallButton();
    }

    /**
     * Returns "" until sipEdit is bound.
     */
    public String getSipText() {
        String text = "";
        if (sipEdit != null) {
            text = sipEdit.getText().toString();
        }
        return text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //handle nothing
    }

    @Override
    public void showPopup() {
        historyPopup.show();
    }

    @Override
    public void reloadHistory() {
        // Refills the shared list in place with the same reverse-and-trim rule, but does not
        // notify the adapter. refreshHistory does that.
        historyList.clear();
        historyList.addAll(historyStore.loadRecords());
        Collections.reverse(historyList);
        trimHistory();
    }

    @Override
    public void refreshHistory() {
        // Closes the popup when the list is empty, then tells the adapter to redraw.
        if (historyList.size() == 0) {
            historyPopup.dismiss();
        }
        if (historyAdapter != null) {
            this.historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPassword() {
        meetingPinEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordToggle.setImageResource(R.drawable.open);
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // pin.
        meetingPinEdit.setSelection(meetingPinEdit.getText().toString().length());
    }

    @Override
    public void hidePassword() {
        meetingPinEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordToggle.setImageResource(R.drawable.close);
        meetingPinEdit.setSelection(meetingPinEdit.getText().toString().length());
    }

    @Override
    public void openContactPicker() {
        Intent intent2Select = new Intent(this, ChooseFromContactActivity.class);
        intent2Select.putExtra(Constants.KEY_IS_SINGLE_CHOICE, true);
        intent2Select.putExtra(Constants.EXTRA_SELECT_MODE, true);
        intent2Select.putExtra(Constants.KEY_CHOOSE_SIP_ADDRESS, true);

        // Empty existing and selected lists mean the picker starts with nothing preselected.
        intent2Select.putExtra(Constants.EXTRA_EXISTING_LIST, new ArrayList<>());
        intent2Select.putExtra(Constants.EXTRA_SELECTED_LIST, new ArrayList<>());

        intent2Select.putExtra("isSelectTextClickable", false);
        intent2Select.putExtra("isSelectRecorder", false);
        intent2Select.putExtra("defaultHost", new Contact());

        intent2Select.putExtra(Constants.KEY_IS_TERMINAL_CALL, true);

        // The picked contact comes back through onActivityResult, which hands it to the presenter.
        startActivityForResult(intent2Select, NewMeetingActivity.recorderRequestCode);
    }

    @Override
    public void onCallClicked() {
        // Only an address that passes isSipAddress is saved as a contact and opened. Anything else
        // shows an error toast and nothing more.
        if (CommonUtils.isSipAddress(sipEdit.getText().toString())) {
            presenter.saveContact(sipEdit.getText().toString());
            openHardwareTerminal(sipEdit.getText().toString());
        }
        else {
            CommonUtils.showToast(this, getResources().getString(R.string.str_sip_error_hint));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the presenter, including the contact picker's.
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        presenter.onViewClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.initWindow(this);
        setContentView(R.layout.activity_terminal_call);
        presenter = new ContactSelectPresenter(this, this);
        bindViews();
        // Runs after bindViews so the pin starts masked with the closed-eye icon.
        hidePassword();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (redialTimer != null) {
            redialTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches historyList because the adapter shows that same trimmed, reversed list.
        this.sipEdit.setText(this.historyList.get(position).getAddress());
        historyPopup.dismiss();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
