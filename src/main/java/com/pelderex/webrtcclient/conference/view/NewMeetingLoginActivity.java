/*
 * Screen for joining a meeting in one of two modes: an in-app join by meeting name, with
 * microphone and camera toggles, or a join by SIP address, with a contact picker and a popup of
 * recent addresses. Clicks and activity results go to MeetingLoginPresenter, which calls back
 * through the NewMeetingLoginView methods to switch tabs, show loading, start the countdown,
 * reload history or launch the video screen. In onCreate, views are bound and extras read before
 * the presenter is built, and the history popup and its list exist only once initPopup has run.
 * The muteMic and muteVideo flags follow the toggles and are passed to VideoNewActivity at launch.
 */
package com.pelderex.webrtcclient.conference.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.ToggleButton;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.conference.IntValueCallback;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.storage.HistoryStore;
import com.pelderex.webrtcclient.conference.presenter.MeetingLoginPresenter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.loginhomepage.adapter.HistoryAdapter;
import com.pelderex.webrtcclient.loginhomepage.model.HistoryRecord;

import java.util.ArrayList;
import java.util.Collections;

public class NewMeetingLoginActivity extends CCIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IntValueCallback, NewMeetingLoginView {

    private static String logTag = "NewMeetingLoginActivity";
    private MyApplication app;

    @BindView(R.id.back_image)
    public ImageView back_image;
    @BindView(R.id.cancel_text)
    public TextView cancel_text;

    //app加入
    @BindView(R.id.app_enter_text)
    public TextView app_enter_text;
    @BindView(R.id.app_enter_line)
    public View app_enter_line;

    //sip加入
    @BindView(R.id.sip_enter_text)
    public TextView sip_enter_text;
    @BindView(R.id.sip_enter_line)
    public View sip_enter_line;

    //app加入界面
    @BindView(R.id.meeting_login_view)
    public ViewGroup meeting_login_view;
    @BindView(R.id.meeting_name_edit)
    public ClearEditText meeting_name_edit;
    @BindView(R.id.login_button)
    public Button login_button;
    @BindView(R.id.microphone_toggle)
    public ToggleButton microphone_toggle;
    @BindView(R.id.camera_toggle)
    public ToggleButton camera_toggle;

    //sip加入界面
    @BindView(R.id.call_sipaddress_view)
    public ViewGroup call_sipaddress_view;
    @BindView(R.id.choose_address)
    public TextView choose_address;
    @BindView(R.id.sip_edit)
    public ClearEditText sip_edit;
    @BindView(R.id.history_image)
    public ImageView history_image;
    @BindView(R.id.login_button2)
    public Button login_button2;
    @BindView(R.id.call_notice_text)
    public TextView call_notice_text;

    @BindView(R.id.app_enter_view)
    public View app_enter_view;

    //私有变量
    private Unbinder unbinder;
    /**
     * The microphone starts unmuted and the video muted. bindListeners turns the microphone toggle
     * on to match, and each toggle listener stores the inverse of its state.
     */
    private boolean muteMic = false;
    private boolean muteVideo = true;
    private boolean outgoing;
    /**
     * Set from the launching intent and left null when that extra is absent. It is handed to both
     * the presenter and VideoNewActivity.
     */
    private Conference conference;

    private MeetingLoginPresenter presenter;
    private Dialog loadingDialog;

    private ListPopupWindow popupWindow;
    private HistoryAdapter historyAdapter;
    /**
     * Backing list of historyAdapter, so it is cleared and refilled in place rather than replaced.
     * It holds at most three records, with the last stored record first.
     */
    private ArrayList<HistoryRecord> historyRecords;
    private HistoryStore historyStore = new HistoryStore(this);

    //sip呼叫等待倒计时
    private CountDownTimer noticeTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            call_notice_text.setVisibility(View.VISIBLE);
            // The label shows millisUntilFinished / 1000 + 1 seconds, so ticks near 2990, 1990 and
            // 990 ms read 3s, 2s and 1s.
            setButtonState(login_button2, false, String.format(getString(R.string.enter_meeting2), " （" + (millisUntilFinished / 1000 + 1) + "s）"), R.drawable.rounded_button_bluetrans);
        }

        @Override
        public void onFinish() {
            // Re-enables the SIP button only while sip_edit holds an address.
            call_notice_text.setVisibility(View.GONE);
            updateButtonState(getSipAddress(), login_button2);
        }
    };

    /**
     * Sets clickability, label and background together. A null button, as after unbind, is
     * skipped.
     */
    private void setButtonState(Button button, boolean clickable, String text, int bg) {
        if (button != null) {
            button.setClickable(clickable);
            button.setText(text);
            button.setBackground(getResources().getDrawable(bg));
        }
    }

    /**
     * One enable rule for both join buttons. Non-empty content makes the button clickable with the
     * solid blue background, and empty content disables it with the translucent one. The label is
     * the same either way. The meeting name reaches here trimmed; the SIP address does not.
     */
    private void updateButtonState(String editContent, Button loginButton) {
        boolean clickable;
        String text;
        int bg;
        if (!CommonUtils.isEmpty(editContent)) {
            clickable = true;
            text = getResources().getString(R.string.enter_meeting);
            bg = R.drawable.rounded_button_blue;
        } else {
            clickable = false;
            text = getResources().getString(R.string.enter_meeting);
            bg = R.drawable.rounded_button_bluetrans;
        }
        setButtonState(loginButton, clickable, text, bg);
    }

    /**
     * Must run after view binding and after app is set, because it dereferences the bound views
     * and the contact manager.
     */
    private void bindListeners() {
        back_image.setOnClickListener(this);
        cancel_text.setOnClickListener(this);
        app_enter_text.setOnClickListener(this);
        sip_enter_text.setOnClickListener(this);
        login_button.setOnClickListener(this);
        choose_address.setOnClickListener(this);
        history_image.setOnClickListener(this);
        login_button2.setOnClickListener(this);

        // The user's own SIP address prefills the field. The text watchers are attached further
        // down, so this setText fires none of them.
        sip_edit.setText(app.getContactManager().getSipAddress());

        // Explicit refresh, because no watcher has seen the prefilled text yet.
        updateButtonState(getSipAddress(), login_button2);
        updateButtonState(getMeetingName(), login_button);
        microphone_toggle.setToggleOn();

        microphone_toggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                muteMic = !on;
            }
        });

        camera_toggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                muteVideo = !on;
            }
        });

        // From here on, every edit re-evaluates its button, including programmatic setText calls
        // from fillMeetingName, a history pick or a chosen contact.
        meeting_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState(getMeetingName(), login_button);
            }
        });
        sip_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState(getSipAddress(), login_button2);
            }
        });
    }

    /**
     * The conference is replaced only when the extra is non-null. outgoing defaults to false when
     * the key is missing.
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.get(Constants.KEY_CONFERENCE) != null) {
                conference = (Conference) bundle.get(Constants.KEY_CONFERENCE);
            }
            outgoing = bundle.getBoolean(Constants.KEY_OUTGOING, false);
        }
    }


    /**
     * Only for a logged-in user. The display name is used, falling back to the user name when it
     * is empty. Because the watcher is already attached, this also enables the join button.
     */
    private void fillMeetingName() {
        if (app.getLoginStatus()) {
            String username = app.getContactManager().getDisplayName();
            if (CommonUtils.isEmpty(username)) {
                username = app.getContactManager().getUserName();
            }
            meeting_name_edit.setText(username);
        }
    }

    /**
     * The popup is anchored to the SIP field and sized to the screen width less 40 dp of margin.
     * Stored records are reversed so the last stored comes first, then cut to three.
     */
    private void initPopup() {
        popupWindow = new ListPopupWindow(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        popupWindow.setWidth(dm.widthPixels - CommonUtils.dip2px(this, 40.0F));
        popupWindow.setOnItemClickListener(this);
        popupWindow.setAnchorView(sip_edit);
        historyRecords = historyStore.loadRecords();
        Collections.reverse(historyRecords);
        trimHistory();
        historyAdapter = new HistoryAdapter(this, historyRecords);
        // The adapter reports its item count back through onCountChanged, which closes the popup
        // once the list is empty.
        historyAdapter.setCountCallback(this);
        popupWindow.setAdapter(historyAdapter);
    }

    /**
     * Keeps the first three entries in place, for example A, B, C, D, E becomes A, B, C. The copy
     * is needed because subList is a view of its source list, so taking it from historyRecords
     * after clear() would fail.
     */
    private void trimHistory() {
        if (historyRecords.size() > 3) {
            ArrayList<HistoryRecord> list = new ArrayList<>();
            list.addAll(historyRecords);
            historyRecords.clear();
            historyRecords.addAll(list.subList(0, 3));
        }
    }

    @Override
    public void showAppEnterView() {
        app_enter_text.setTextColor(getResources().getColor(R.color.ccitextblack));
        app_enter_line.setVisibility(View.VISIBLE);
        sip_enter_text.setTextColor(getResources().getColor(R.color.ccitextgray9));
        sip_enter_line.setVisibility(View.GONE);
        meeting_login_view.setVisibility(View.VISIBLE);
        call_sipaddress_view.setVisibility(View.GONE);
    }

    @Override
    public void onCountChanged(int count) {
        // The popup is null until initPopup has run, so a count arriving earlier is ignored.
        if (count == 0 && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onContactChosen(Contact contact) {
        sip_edit.setText(contact.getGroups());
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showToast(this, message);
    }

    @Override
    public void showMeetingAlreadyDialog(final boolean alreadyIn, final String conferenceId, final String name, final String password) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.str_meeting_already));
        builder.setPositiveButton(getString(R.string.str_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The current floating call is always ended. A new join follows only when
                // alreadyIn is false: the Join tap goes through again, with its PIN.
                FloatVideoWindowHelper.getInstance().endCall();
                if (alreadyIn) {
                    return;
                }
                NewMeetingLoginActivity.this.presenter.onClick(login_button);
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void showSipEnterView() {
        app_enter_text.setTextColor(getResources().getColor(R.color.ccitextgray9));
        app_enter_line.setVisibility(View.GONE);
        sip_enter_text.setTextColor(getResources().getColor(R.color.ccitextblack));
        sip_enter_line.setVisibility(View.VISIBLE);
        meeting_login_view.setVisibility(View.GONE);
        call_sipaddress_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // Keeps the dialog handle so that dismissProgress can close it.
        loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void dismissProgress() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void launchVideoActivity() {
        Logger.tag(logTag).log("innerLaunchVideoActivity begin");
        Intent intent = new Intent(this, VideoNewActivity.class);

        // The mute flags carry the toggle states at the moment of launch. This screen then
        // finishes, so Back from the video screen does not return here.
        intent.putExtra(VideoNewActivity.conferenceBeanKey, conference);
        intent.putExtra("MUTEMIC", muteMic);
        intent.putExtra("MUTEVIDEO", muteVideo);
        startActivity(intent);
        finishView();
    }

    @Override
    public void openContactChooser() {
        // Opens the contact picker in single-choice SIP-address mode with empty selected and
        // existing lists. The pick returns through onActivityResult under
        // NewMeetingActivity.recorderRequestCode.
        Intent intent = new Intent(this, ChooseFromContactActivity.class);
        intent.putExtra(Constants.KEY_IS_SINGLE_CHOICE, true);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, true);
        intent.putExtra(Constants.KEY_HIDE_GROUPS, true);
        intent.putExtra(Constants.EXTRA_SELECTED_LIST, new ArrayList<Contact>());
        intent.putExtra(Constants.EXTRA_EXISTING_LIST, new ArrayList<Contact>());
        intent.putExtra("isSelectTextClickable", false);
        intent.putExtra("isSelectRecorder", true);
        intent.putExtra("defaultHost", new Contact());
        intent.putExtra(Constants.KEY_CHOOSE_SIP_ADDRESS, true);
        startActivityForResult(intent, NewMeetingActivity.recorderRequestCode);
    }

    @Override
    public String getMeetingName() {
        // Trimmed, so a name of only spaces leaves the join button disabled.
        return meeting_name_edit.getText().toString().trim();
    }

    @Override
    public String getSipAddress() {
        // Returns the text untrimmed, or an empty string once the bindings have been cleared.
        if (sip_edit != null) {
            return sip_edit.getText().toString();
        }
        return "";
    }

    @Override
    public void showHistoryPopup() {
        popupWindow.show();
    }

    @Override
    public void reloadHistory() {
        // Refills the list the adapter already holds, newest first and cut to three. The popup
        // redraws only when refreshHistoryList is called afterwards.
        ArrayList<HistoryRecord> list = historyStore.loadRecords();
        historyRecords.clear();
        for (int i = 0; i < list.size(); i++) {
            historyRecords.add(list.get(i));
        }
        Collections.reverse(historyRecords);
        trimHistory();
    }

    @Override
    public void refreshHistoryList() {
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startNoticeTimer() {
        noticeTimer.start();
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    //====================================系统回调===============================================
    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate and setContentView.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting_login);
        unbinder = ButterKnife.bind(NewMeetingLoginActivity.this);
        app = MyApplication.getInstance();
        readExtras();
        // The presenter receives the conference that readExtras just set, so these two calls
        // cannot swap.
        presenter = new MeetingLoginPresenter(this, this, conference);
        bindListeners();
        fillMeetingName();
        presenter.start();
        initPopup();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before unbinding, so that no pending tick touches call_notice_text or
        // login_button2 after they are nulled.
        if (noticeTimer != null) {
            noticeTimer.cancel();
        }
        unbinder.unbind();
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the trimmed, newest-first list that the adapter displays.
        HistoryRecord record = historyRecords.get(position);
        sip_edit.setText(record.getAddress());
        popupWindow.dismiss();
    }

}
