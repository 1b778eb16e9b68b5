/*
 * Drives the screen for creating, editing or re-initiating a meeting: it gathers title, start
 * time, duration, reminders, PINs, participants, rooms, agenda and on/off flags into a Conference,
 * and turns them into the JSON returned by getMeetingParams. An int mode from the intent picks the
 * set-up in initMode. Modes 0 and 1 load a Conference from the extras, mode 2 builds an immediate
 * meeting and mode 3 a scheduled one. Clicks go to a MeetingSetupPresenter, which calls back
 * through the MeetingControlView methods to show pickers, popups, dialogs and sub-screens, whose
 * results come back in onActivityResult. The participants, rooms and remindList lists are shared
 * with the adapters and the presenter, so they are changed in place rather than replaced. onCreate
 * must bind views and create the presenter before the intent is read, and onDestroy writes changed
 * needHost and autoCall choices back to the contact manager.
 */
package com.pelderex.webrtcclient.conference.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.AnalyticsEvents;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.util.MenuHelper;
import com.pelderex.webrtcclient.common.util.TimeUtils;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.DurationPicker;
import com.pelderex.webrtcclient.common.ui.MySlideAndDragListView;
import com.pelderex.webrtcclient.common.ui.PickerType;
import com.pelderex.webrtcclient.common.ui.TimePicker;
import com.pelderex.webrtcclient.common.ui.ToggleButton;
import com.pelderex.webrtcclient.conference.ConferenceDetailActivity;
import com.pelderex.webrtcclient.conference.ConferenceRoomActivity;
import com.pelderex.webrtcclient.conference.ParticipantState;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.MeetingType;
import com.pelderex.webrtcclient.conference.adapter.ParticipantAdapter;
import com.pelderex.webrtcclient.conference.adapter.RoomAdapter;
import com.pelderex.webrtcclient.conference.presenter.MeetingSetupPresenter;
import com.pelderex.webrtcclient.conference.presenter.NewMeetingPresenterImpl;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactRecord;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.myhomepage.CloudRoomPinActivity;
import com.pelderex.webrtcclient.myhomepage.FeedbackActivity;
import com.pelderex.webrtcclient.myhomepage.HomepageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMeetingActivity extends CCIBaseActivity implements View.OnClickListener,View.OnFocusChangeListener, MeetingControlView{

    /**
     * Intent extra key for the int mode read in readIntentExtras. Values 0 to 3 are handled in
     * initMode; when the extra is absent, -1 matches no case.
     */
    public static String meetingModelKey = "MEETING_MODEL";
    public static String personListKey = "PERSONLIST";
    public static String backTextKey = "BACKTEXT";
    public static String editMeetDataKey = "EDITMEETDATA";
    /**
     * Result code set by finishWithResult, with the Conference stored under editMeetDataKey.
     */
    public static int editResultCode = 49;

    public static String agendaKey = "MEETINGAGENDA";
    /**
     * Request codes for startActivityForResult. onActivityResult checks each one together with the
     * matching screen's own result code.
     */
    public static int feedbackRequestCode = 47;
    public static int conferenceRoomRequestCode = 121;
    public static int moreRequestCode = 43;
    public static int recorderRequestCode = 44;

    @BindView(R.id.meeting_title_edit)
    public EditText meetingTitle_edit;

    @BindView(R.id.help_img)
    public View help_img;
    @BindView(R.id.warn_image)
    public ImageView warn_image;

    @BindView(R.id.starttime_item_relative)
    public RelativeLayout startTimeItem_relative;

    @BindView(R.id.meeting_type_relative)
    public RelativeLayout meeting_type_relative;

    @BindView(R.id.meeting_type_text)
    public TextView meeting_type_text;

    @BindView(R.id.meeting_start_text)
    public TextView meetingStart_text;

    @BindView(R.id.meeting_duration_text)
    public TextView duration_text;

    /**
     * Each reminder slot (15, 30, 60, 1440 and 2880 minutes) has a small and a large view.
     * highlightDuration shows the large view of the chosen slot in place of its small one.
     */
    @BindView(R.id.onehour_large_viewgroup)
    public View onehour_large_btn;

    @BindView(R.id.onehour_small_viewgroup)
    public View onehour_small_btn;

    @BindView(R.id.thirty_small_viewgroup)
    public View thirty_small_btn;

    @BindView(R.id.oneday_small_viewgroup)
    public View oneday_small_btn;

    @BindView(R.id.twoday_small_viewgroup)
    public View twoday_small_btn;

    @BindView(R.id.fifteen_small_viewgroup)
    public View fifteen_small_btn;

    @BindView(R.id.oneday_large_viewgroup)
    public View oneday_large_btn;

    @BindView(R.id.twoday_large_viewgroup)
    public View twoday_large_btn;

    @BindView(R.id.thirty_large_viewgroup)
    public View thirty_large_btn;

    @BindView(R.id.fifteen_large_viewgroup)
    public View fifteen_large_btn;

    /**
     * Container of the reminder slots, shown or hidden by setRemindVisible to follow the reminder
     * toggle.
     */
    @BindView(R.id.remind_time_viewgroup)
    public View remind_detail_viewgroup;

    @BindView(R.id.onehour_small_text)
    public TextView onehour_small_text;

    @BindView(R.id.twoday_small_text)
    public TextView twoday_small_text;

    @BindView(R.id.oneday_small_text)
    public TextView oneday_small_text;

    @BindView(R.id.thirty_small_text)
    public TextView thirty_small_text;

    @BindView(R.id.fifteen_small_text)
    public TextView fifteen_small_text;

    /**
     * Text of pin_edit becomes both mcPin and pin, and guestPin_edit becomes the guest PIN, but
     * only in modes 1 and 3 and only without the personal VMR (see fillConferenceFromInputs).
     */
    @BindView(R.id.pin_edit)
    public ClearEditText pin_edit;
    @BindView(R.id.guestPin_edit)
    public ClearEditText guestPin_edit;
    @BindView(R.id.guestpin_viewgroup)
    public ViewGroup guestpin_viewgroup;
    @BindView(R.id.mcpin_viewgroup)
    public ViewGroup mcpin_viewgroup;
    @BindView(R.id.video_conf_btn)
    public ToggleButton video_conf_btn;

    @BindView(R.id.video_meeting_more_view)
    public View video_meeting_more_view;

    @BindView(R.id.confstart_type_btn)
    public ToggleButton confstart_type_btn;

    @BindView(R.id.personal_vmr_room_btn)
    public ToggleButton personal_vmr_room_btn;

    @BindView(R.id.personal_vmr_room_relative)
    public View personal_vmr_room_relative;

    @BindView(R.id.automatic_call_btn)
    public ToggleButton automatic_call_btn;

    @BindView(R.id.remind__btn)
    public ToggleButton remind__btn;
    @BindView(R.id.remind_relative)
    public ViewGroup remind_relative;
    @BindView(R.id.check_in_btn)
    public ToggleButton check_in_btn;

    @BindView(R.id.participant_num_text)
    public TextView participant_num_text;

    @BindView(R.id.type_text)
    public TextView type_text;
    @BindView(R.id.recoder_text)
    public TextView recoder_text;
    @BindView(R.id.recoder_viewgroup)
    public View recoder_viewgroup;

    @BindView(R.id.new_meeting_ok_text)
    public TextView ok_text;

    /**
     * Slide-to-delete list of participants. The verified host at index 0 cannot be removed.
     */
    @BindView(R.id.attender_listview)
    public MySlideAndDragListView person_list;

    @BindView(R.id.automatic_recording_btn)
    public ToggleButton automatic_recording_btn;

    @BindView(R.id.agenda)
    public TextView agenda;

    /**
     * Slide-to-delete list of rooms, backed by the rooms field.
     */
    @BindView(R.id.offline_room_listview)
    public MySlideAndDragListView offline_room_listview;
    private MeetingSetupPresenter presenter;

    private PopupWindow popupWindow;

    /**
     * Backing list of personAdapter. When its first entry is verified it is the host from
     * createHostContact, and the shown count leaves it out.
     */
    private ArrayList<Contact> participants = new ArrayList<>();
    /**
     * Start time in epoch milliseconds, as compared with System.currentTimeMillis in validateInput
     * and the reminder watcher.
     */
    private long meetingStartTime;
    /**
     * Meeting length in minutes. It stays at 60 unless a loaded meeting or the duration picker
     * sets it.
     */
    private int durationMinutes = 60;
    private boolean extraFlag;
    /**
     * Set only by initFromType. It skips the start-time check and makes the JSON type "immediate"
     * with an empty start time.
     */
    private boolean immediate = false;//true代表立即会议类型

    private ParticipantAdapter personAdapter;
    private AlertDialog timeDialog;
    private AlertDialog durationDialog;
    private Unbinder unbinder;

    /**
     * Recording choice. It is changed through setRecording, toggleRecording or a loaded meeting,
     * and updateAutoRecordButton mirrors it onto the button.
     */
    private boolean autoRecord = false;
    /**
     * Current conference. loadMeeting, setMeeting and the more-settings result replace the whole
     * object, so do not keep older references to it.
     */
    private Conference meeting = new Conference();


    /**
     * While true, PINs are taken from the user's HomepageInfo instead of the edit fields, and both
     * PIN rows are hidden.
     */
    private boolean usePersonalVmr = false;

    /**
     * Title restored by onFocusChange when the title field is left blank. Only initFromType sets
     * it, so in modes 0 and 1 it stays empty.
     */
    private String defaultTitle = "";


    /**
     * Agenda text. It comes from the loaded meeting or the feedback screen, and refreshAgenda
     * shows it trimmed.
     */
    private String agendaText = "";
    private ArrayList<ParticipantState> rooms = new ArrayList<>();
    private RoomAdapter roomAdapter;
    /**
     * needHost and autoCall values at load time. onDestroy compares them with the meeting to
     * decide whether the stored preferences change.
     */
    private boolean autoCallSaved = false;
    private boolean needHostSaved = false;
    /**
     * True until the reminder toggle is first switched, which is the only time a default reminder
     * is picked.
     */
    private boolean firstRemind = true;
    /**
     * Reminder minutes as strings. The same list object is given to the presenter and set on the
     * meeting as its notices.
     */
    private ArrayList<String> remindList = new ArrayList<>();
    private boolean checkIn = false;
    /**
     * Meeting types offered in the type popups, filled by addMeetingTypes.
     */
    private ArrayList<MeetingType> meetingTypes = new ArrayList<>();
    private Dialog loadingDialog;
    /**
     * Mode from the intent: 0 edit, 1 initiate again, 2 immediate, 3 scheduled, as read from the
     * strings and branches in initMode and openFeedback.
     */
    private int meetingMode;
    private MyApplication app;

    /**
     * Reads the mode, then binds listeners before initMode. The adapters are created in
     * bindListeners, and refreshLists does nothing while they are null, so this order lets the
     * list changes made by loading reach the views.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        meetingMode = intent.getIntExtra(meetingModelKey, -1);
        extraFlag = intent.getBooleanExtra(Constants.CONFERENCE_FLAG, false);

        bindListeners();

        initMode(intent);
    }

    /**
     * Sets the button from autoRecord and leaves the flag itself unchanged.
     */
    private void updateAutoRecordButton() {
        if (autoRecord) {
            automatic_recording_btn.toggleOn();
        } else {
            automatic_recording_btn.toggleOff();
        }
    }

    /**
     * Wires the listeners, turns video on by default, creates the list adapters and shows the
     * agenda. A loaded meeting later overrides the video state.
     */
    private void bindListeners() {
        help_img.setOnClickListener(v -> presenter.onClick(v));

        meeting_type_relative.setOnClickListener(v -> presenter.onClick(v));

        meetingStart_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whole minutes until the start, truncated. It is rounded up to the next reminder
                // slot. A past start gives a negative value, which becomes 15. Example: a start 45
                // minutes away lands in 30..59, so 60 is used, and the 60, 1440 and 2880 slots are
                // disabled. Values of 2880 or more stay unchanged and disable nothing.
                int minutes = (int) ((meetingStartTime - System.currentTimeMillis()) / 1000 / 60);
                if (minutes < 15) {
                    minutes = 15;
                } else if (15 <= minutes && minutes < 30) {
                    minutes = 30;
                } else if (30 <= minutes && minutes < 60) {
                    minutes = 60;
                } else if (60 <= minutes && minutes < 1440) {
                    minutes = 1440;
                } else if (1440 <= minutes && minutes < 2880) {
                    minutes = 2880;
                }
                // Reset first, so slots disabled for an earlier start time become usable again
                // before the new limit is applied. The watcher runs on every setText of the start
                // label, which includes loading and the time picker.
                resetDurationTextColors();
                disableDurationOptions(minutes);
            }
        });


        // On losing focus, the PIN is checked with presenter.isValidPin: gray text when valid, red
        // text and a toast when not. A valid PIN is also compared with the guest PIN through
        // isSameValue.
        pin_edit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                pin_edit.setHint(getResources().getString(R.string.str_pin_hint));
            } else {
                CommonUtils.hideSoftInput(getApplicationContext(), view);
                pin_edit.setHint(getResources().getString(R.string.str_default));
                if (presenter.isValidPin(pin_edit.getText().toString())) {
                    pin_edit.setTextColor(getResources().getColor(R.color.textgray));
                    if (presenter.isSameValue(pin_edit.getText().toString(), guestPin_edit.getText().toString())) {
                        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_meeting_host_join_cant_equal));
                    }
                } else {
                    pin_edit.setTextColor(getResources().getColor(R.color.ccired2));
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_format_error));
                }
            }
        });
        //文本变化监听
        pin_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Same focus-loss check for the guest PIN, again comparing it with the host PIN when the
        // format is valid.
        guestPin_edit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                guestPin_edit.setHint(getResources().getString(R.string.str_pin_hint));
            } else {
                CommonUtils.hideSoftInput(getApplicationContext(), view);
                guestPin_edit.setHint(getResources().getString(R.string.str_default));
                if (presenter.isValidPin(guestPin_edit.getText().toString())) {
                    guestPin_edit.setTextColor(getResources().getColor(R.color.textgray));
                    if (presenter.isSameValue(pin_edit.getText().toString(), guestPin_edit.getText().toString())) {
                        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_meeting_host_join_cant_equal));
                    }
                } else {
                    guestPin_edit.setTextColor(getResources().getColor(R.color.ccired2));
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_format_error));
                }
            }
        });
        //文本变化监听
        guestPin_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Keeps the meeting's video flag in step with the toggle, and shows the video-only
        // settings only while it is on.
        video_conf_btn.setOnToggleChanged(on -> {
            meeting.setVideo(on);
            setVideoMoreVisible(on);
        });
        // Clearing focus first makes a PIN field being edited run its focus-loss check before
        // needHost changes.
        confstart_type_btn.setOnToggleChanged(on -> {
            guestPin_edit.clearFocus();
            pin_edit.clearFocus();
            meeting.setNeedHost(on);
        });
        automatic_call_btn.setOnToggleChanged(on -> meeting.setAutoCall(on));
        // The first time reminders are switched on, slot 15 is picked as the default when the
        // start is at least 15 minutes away. Otherwise highlightDuration(0) leaves every slot
        // unselected. Example: a start 10 minutes away gives 10, so no slot is picked and
        // remindList is unchanged. firstRemind is cleared even if that first switch turns
        // reminders off.
        remind__btn.setOnToggleChanged(on -> {
            if (firstRemind) {
                if (on) {//设置成开启
                    int minute = (int) ((meeting.getStartTime() - System.currentTimeMillis()) / 1000 / 60);
                    if (minute >= 15) {//默认选择第一个-15分钟
                        remindList.clear();
                        remindList.add("15");
                        highlightDuration(15);
                    } else {
                        //默认不选中
                        highlightDuration(0);
                    }
                }
                firstRemind = false;
            }
            meeting.setBeforeNotice(on);

            setRemindVisible(on);
        });
        video_conf_btn.toggleOn();

        initAdapters();

        refreshAgenda();

        // The title field reports focus changes to onFocusChange, which puts back the default
        // title when the field is left blank.
        meetingTitle_edit.setOnFocusChangeListener(this);
    }

    private void initAdapters() {
        // The adapter shares the participants list, so removing from the list followed by
        // refreshLists updates the view.
        personAdapter = new ParticipantAdapter(this, participants);
        //侧滑删除
        person_list.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View view, int itemPosition, int buttonPosition, int direction) {
                // Position -1 means no row and is ignored. A verified contact, meaning the host,
                // is not removed: the toast explains this and the row slides closed.
                switch (itemPosition) {
                    case -1:
                        break;
                    default:
                        if (participants.get(itemPosition).isVerified()) {
                            showToast(getResources().getString(R.string.str_delete_defaulthost));
                            person_list.closeSlidedItem();
                        } else {
                            participants.remove(itemPosition);
                            refreshLists();
                        }
                        break;
                }
                // ITEM_NOTHING is returned in every case, so the removal or refusal above is the
                // only effect of the menu click.
                return Menu.ITEM_NOTHING;
            }
        });
        // The room adapter is put into edit mode. Its removal menu drops the room from the shared
        // rooms list and refreshes.
        roomAdapter = new RoomAdapter(this, rooms, true);
        roomAdapter.setEditMode(true);
        //侧滑删除
        offline_room_listview.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View view, int itemPosition, int buttonPosition, int direction) {
                switch (itemPosition) {
                    case -1:
                        break;
                    default:
                        rooms.remove(itemPosition);
                        refreshLists();
                        break;
                }
                return Menu.ITEM_NOTHING;
            }
        });

        // Menus are attached to both lists before their adapters are set.
        initSlideMenus();

        offline_room_listview.setAdapter(roomAdapter);
        person_list.setAdapter(personAdapter);
    }

    private void initSlideMenus() {
        offline_room_listview.setMenu(MenuHelper.createMenu(this));
        person_list.setMenu(MenuHelper.createMenu(this));
    }


    /**
     * Text that is empty after trimming hides the agenda view. Otherwise the trimmed text is
     * shown, while agendaText itself keeps the untrimmed value.
     */
    private void refreshAgenda() {
        if (agendaText.trim().length() > 0) {
            agenda.setVisibility(View.VISIBLE);
            agenda.setText(agendaText.trim());
        } else {
            agenda.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the reminder list and, in modes 1 and 3 only, the PINs into the meeting. Modes 0 and
     * 2 keep whatever PINs the meeting already holds.
     */
    private void fillConferenceFromInputs() {
        //赋值提醒列表
        meeting.setNotices(remindList);
        //提交前获取Pin值
        if (meetingMode == 1 || meetingMode == 3) {
            if (usePersonalVmr) {
                HomepageInfo info = app.getContactManager().getHomepageInfo();
                meeting.setMcPin(info.getPin());
                meeting.setPin(info.getPin());
                // With the personal VMR, host and control PIN both come from the stored personal
                // PIN. The guest PIN is replaced by "0000" when the stored guest PIN is longer
                // than four characters.
                meeting.setGuestPin(app.getContactManager().getHomepageInfo().getGuestPin().length() > 4 ? "0000" : info.getGuestPin());
            } else {
                // Without the personal VMR, the trimmed host field feeds both mcPin and pin.
                meeting.setMcPin(pin_edit.getText().toString().trim());
                meeting.setPin(pin_edit.getText().toString().trim());
                meeting.setGuestPin(guestPin_edit.getText().toString().trim());
            }
        }
    }

    /**
     * These three analytics helpers run at the end of getMeetingParams, each only when its feature
     * is in use: a non-empty agenda, auto recording, or a starred recorder.
     */
    private void trackAgendaIfSet() {
        if (!CommonUtils.isEmpty(agendaText)) {
            AnalyticsEvents.trackAgenda();
        }
    }

    private void trackAutoRecordIfSet() {
        if (autoRecord) {
            AnalyticsEvents.trackAutoRecord();
        }
    }

    private void trackRecorderIfSet() {
        if (!CommonUtils.isEmpty(getRecorderName(participants))) {
            AnalyticsEvents.trackRecorder();
        }
    }

    /**
     * Checks for a window and whether it is showing, so the OK button, the cancel button and an
     * outside touch can each call it without error after the popup has closed.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Loads the meeting for the mode, then sets the needHost and autoCall buttons from it. In
     * modes 2 and 3 those values come from the contact manager's stored preferences.
     */
    private void initMode(Intent intent) {
        //初始化数据
        switch (meetingMode) {
            case 0:
                loadMeeting(getResources().getString(R.string.str_modify_meeting), intent);
                break;
            case 1:
                loadMeeting(getResources().getString(R.string.str_initiate_meeting_again), intent);
                break;
            case 2:
                initFromType("immediate", intent);
                break;
            case 3:
                initFromType("common", intent);
                break;
        }
        if (meeting.isNeedHost()) {
            confstart_type_btn.toggleOn();
        } else {
            confstart_type_btn.toggleOff();
        }
        if (meeting.isAutoCall()) {
            automatic_call_btn.toggleOn();
        } else {
            automatic_call_btn.toggleOff();
        }
        //与会人
        if (recoder_text != null) {
            recoder_text.setText(getRecorderName(participants));
        }
        if (participants.size() > 0 && participants.get(0).isVerified()) {
            participant_num_text.setText((participants.size() - 1) + "");
        } else {
            participant_num_text.setText(participants.size() + "");
        }
    }

    /**
     * Returns the name of the first starred participant, or "" when none is starred. A starred
     * participant is sent with type "recorder" in getMeetingParams.
     */
    private String getRecorderName(ArrayList<Contact> participants) {
        for (Contact p : participants) {
            if (p.isStarred()) {
                return p.getName();
            }
        }
        return "";
    }
 

    /**
     * Adds one name-and-description row per loaded meeting type, in list order. The OK view closes
     * the popup.
     */
    private void bindTypeDescriptionPopup(View view) {
        view.findViewById(R.id.v_ok).setOnClickListener(v -> dismissPopup());
        LinearLayout vgTypeDescription = (LinearLayout) view.findViewById(R.id.vg_type_description);
        for (int i = 0; i < meetingTypes.size(); i++) {
            MeetingType type = meetingTypes.get(i);
            View item = LayoutInflater.from(this).inflate(R.layout.item_meeting_type_description, null);
            TextView typeNameText = item.findViewById(R.id.v_type);
            typeNameText.setText(type.getTypeName());
            TextView descriptionText = item.findViewById(R.id.v_description);
            descriptionText.setText(type.getDescription());
            vgTypeDescription.addView(item);
        }
    }

    private void bindMeetingTypePopup(View view) {
        // The title view goes to this activity's onClick, and from there to the presenter.
        view.findViewById(R.id.v_title).setOnClickListener(this);

        view.findViewById(R.id.v_cancel_text).setOnClickListener(v -> dismissPopup());
        LinearLayout vgMeetingType = (LinearLayout) view.findViewById(R.id.vg_meeting_type);
        for (int i = 0; i < meetingTypes.size(); i++) {
            MeetingType type = meetingTypes.get(i);
            View item = LayoutInflater.from(this).inflate(R.layout.item_popup, null);
            // Each row captures its own type. Tapping it sets that type on the meeting, updates
            // the label and closes the popup.
            item.setOnClickListener((v) -> {
                meeting.setMeetingType(type);
                meeting_type_text.setText(type.getTypeName());
                dismissPopup();
            });
            TextView textView = (TextView) item.findViewById(R.id.v_content);
            textView.setText(type.getTypeName());
            // The row whose vmrType equals the meeting's current type is shown bold in the
            // highlight colour.
            if (type.getVmrType().equals(meeting.getMeetingType().getVmrType())) {
                textView.setTextColor(getResources().getColor(R.color.cci_4A90E2));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            vgMeetingType.addView(item);
        }
    }

    //选择15分钟
    public void selectFifteenMinutes() {
        // Each select method hides one slot's small view and shows its large view.
        // highlightDuration resets all slots before calling one of them.
        fifteen_small_btn.setVisibility(View.GONE);
        fifteen_large_btn.setVisibility(View.VISIBLE);
    }

    //选择30分钟
    public void selectThirtyMinutes() {
        thirty_small_btn.setVisibility(View.GONE);
        thirty_large_btn.setVisibility(View.VISIBLE);
    }

    //选择1小时
    public void selectOneHour() {
        onehour_small_btn.setVisibility(View.GONE);
        onehour_large_btn.setVisibility(View.VISIBLE);
    }

    //选择1天
    public void selectOneDay() {
        oneday_small_btn.setVisibility(View.GONE);
        oneday_large_btn.setVisibility(View.VISIBLE);
    }

    //选择2天
    public void selectTwoDays() {
        twoday_small_btn.setVisibility(View.GONE);
        twoday_large_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Returns all five small reminder slots to the normal colour and makes them clickable again.
     * It undoes disableDurationOptions.
     */
    public void resetDurationTextColors() {
        fifteen_small_text.setTextColor(getResources().getColor(R.color.ccicolor_666));
        thirty_small_text.setTextColor(getResources().getColor(R.color.ccicolor_666));
        onehour_small_text.setTextColor(getResources().getColor(R.color.ccicolor_666));
        oneday_small_text.setTextColor(getResources().getColor(R.color.ccicolor_666));
        twoday_small_text.setTextColor(getResources().getColor(R.color.ccicolor_666));
        fifteen_small_btn.setEnabled(true);
        thirty_small_btn.setEnabled(true);
        onehour_small_btn.setEnabled(true);
        oneday_small_btn.setEnabled(true);
        twoday_small_btn.setEnabled(true);
    }

    @Override
    public void onChooseMeetingType() {
        // If no types have been loaded, the popup is not shown and presenter.loadMeetingTypes(false) is
        // called instead.
        if (meetingTypes.size() > 0) {
            showMeetingTypePopup();
        } else {
            presenter.loadMeetingTypes(false);
        }
    }

    @Override
    public void showMeetingTypeDescription() {
        // Builds a new full-screen popup each time and keeps it in popupWindow, so dismissPopup
        // closes the most recent one.
        View layout = getLayoutInflater().inflate(R.layout.popup_meeting_type_description, null, false);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindTypeDescriptionPopup(layout);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        // Any touch on the popup's root closes it. Returning false lets the touch still reach the
        // views below.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                dismissPopup();
                return false;
            }
        });
    }

    @Override
    public void showMeetingTypePopup() {
        // Same set-up as the description popup, with the selectable type rows bound by
        // bindMeetingTypePopup.
        View layout = getLayoutInflater().inflate(R.layout.popup_meeting_type, null, false);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindMeetingTypePopup(layout);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                dismissPopup();
                return false;
            }
        });
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Shows all small slots and hides all large ones, then enlarges the slot for the given
     * minutes. A value that matches no slot, such as 0 or 45, leaves none highlighted.
     */
    @Override
    public void highlightDuration(int minutes) {
        showDurationButtons();
        hideDurationLarge();
        switch (minutes) {
            case 15:
                selectFifteenMinutes();
                break;
            case 30:
                selectThirtyMinutes();
                break;
            case 60:
                selectOneHour();
                break;
            case 1440:
                selectOneDay();
                break;
            case 2880:
                selectTwoDays();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the meeting reference only. No view is refreshed from the new object.
     */
    @Override
    public void setMeeting(Conference conference) {
        this.meeting = conference;
    }

    @Override
    public void showToast(String str) {
        CommonUtils.showToast(this, str);
    }


    /**
     * Loads the Conference passed by the detail screen. The mode is told apart by comparing the
     * label with the modify-meeting string: the modify branch is edit mode 0, the other branch is
     * mode 1 (initiate again).
     */
    public void loadMeeting(String type, Intent intent) {
        Bundle bundle = intent.getExtras();
        meeting = (Conference) bundle.get(ConferenceDetailActivity.CONFERENCE_KEY);

        // Notices are appended to remindList, which is shared with the presenter.
        remindList.addAll(meeting.getNotices());
        type_text.setText(type);
        ArrayList<Contact> list = filterContacts(meeting.getParticipants());
        participants.clear();
        if (!type.equalsIgnoreCase(getString(R.string.str_modify_meeting))) {
            // Re-initiating clears the PINs and the meeting type. The meeting number is kept only
            // when it equals the user's personal VMR id; in that case the personal VMR is switched
            // on and the PIN rows are hidden.
            meeting.setGuestPin("");
            meeting.setMeetingType(new MeetingType());
            meeting.setMcPin("");
            meeting.setPin("");
            if (CommonUtils.isEmpty(meeting.getNumber()) || !meeting.getNumber().equals(app.getContactManager().getHomepageInfo().getId())) {
                meeting.setNumber("");
            } else {
                personal_vmr_room_btn.toggleOn();
                guestpin_viewgroup.setVisibility(View.GONE);
                mcpin_viewgroup.setVisibility(View.GONE);
                usePersonalVmr = true;
            }
            // The start is reset to now and the host is put first. The host's own entry, matched
            // by getCity (the value sent as attendee id), is then dropped from the loaded list so
            // the host appears once.
            meetingStartTime = TimeUtils.now();
            Contact host = createHostContact();
            participants.add(host);
            for (Contact person : list) {
                if (host.getCity().equals(person.getCity())) {
                    // Breaking right after remove stops the for-each loop, which would throw
                    // ConcurrentModificationException if it went on iterating the modified list.
                    list.remove(person);
                    break;
                }
            }
        } else {
            // Edit mode keeps the stored start time and hides the PIN, personal VMR and meeting
            // type rows, so those values cannot be changed here.
            meetingStartTime = meeting.getStartTime();
            mcpin_viewgroup.setVisibility(View.GONE);
            guestpin_viewgroup.setVisibility(View.GONE);
            personal_vmr_room_relative.setVisibility(View.GONE);
            meeting_type_relative.setVisibility(View.GONE);
        }


        setVideoMoreVisible(meeting.isVideo());

        participants.addAll(filterContacts(list));

        autoRecord = meeting.isRecord();
        updateAutoRecordButton();
        agendaText = meeting.getAgenda();
        refreshAgenda();
        meetingStart_text.setText(TimeUtils.formatDateTime(meetingStartTime));
        meetingTitle_edit.setText(meeting.getTitle());
        meetingTitle_edit.setSelection(meeting.getTitle().length());
        durationMinutes = meeting.getDuration();
        duration_text.setText(TimeUtils.formatDuration(durationMinutes));
        rooms.clear();
        // The room list is refilled in place, because roomAdapter holds the same list object.
        rooms.addAll(meeting.getRooms()); //房间信息
        refreshLists();
        if (meeting.isVideo()) {
            video_conf_btn.toggleOn();
        } else {
            video_conf_btn.toggleOff();
        }
        setRemindVisible(meeting.isBeforeNotice());
        if (meeting.isBeforeNotice()) {
            remind__btn.toggleOn();
            ArrayList<String> noticeList = meeting.getNotices();
            if (noticeList.size() > 0) {
                // The first notice must be an integer string, because Integer.parseInt throws on
                // anything else. It selects the highlighted reminder slot.
                int minute = Integer.parseInt(noticeList.get(0));
                highlightDuration(minute);
            }
        } else {
            remind__btn.toggleOff();
        }
        pin_edit.setText(meeting.getMcPin());
        // PIN colors follow presenter.isValidPin, the same rule as the focus check: gray when
        // valid, red otherwise.
        pin_edit.setTextColor(presenter.isValidPin(meeting.getMcPin()) ? getResources().getColor(R.color.textgray) : getResources().getColor(R.color.ccired2));
        guestPin_edit.setText(meeting.getGuestPin());
        guestPin_edit.setTextColor(presenter.isValidPin(meeting.getGuestPin()) ? getResources().getColor(R.color.textgray) : getResources().getColor(R.color.ccired2));
        // Baselines for onDestroy are taken from the loaded meeting.
        autoCallSaved = meeting.isAutoCall();
        needHostSaved = meeting.isNeedHost();
        // The check-in flag and the button are set together from the meeting.
        if (meeting.isCheckIn()) {
            check_in_btn.toggleOn();
            checkIn = true;
        } else {
            check_in_btn.toggleOff();
            checkIn = false;
        }
    }

    /**
     * Appends to the existing list without checking for duplicates.
     */
    @Override
    public void addMeetingTypes(ArrayList<MeetingType> meetingTypes) {
        this.meetingTypes.addAll(meetingTypes);
    }

    /**
     * The warning image is hidden when the argument is true and shown when it is false. The
     * more-settings result passes its validity flag, which defaults to true when missing.
     */
    public void setWarnVisible(boolean visible) {
        if (warn_image != null) {
            warn_image.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Delegates to presenter.loadNoticeFlags. Every list that enters participants passes through
     * it.
     */
    public ArrayList<Contact> filterContacts(ArrayList<Contact> contacts) {
        return presenter.loadNoticeFlags(contacts);
    }

    /**
     * Sends the current rooms. The returned list replaces them in onActivityResult.
     */
    @Override
    public void openConferenceRoom() {
        Intent intent = new Intent(NewMeetingActivity.this, ConferenceRoomActivity.class);
        intent.putExtra(Constants.ROOM_LIST_KEY, rooms);
        startActivityForResult(intent, conferenceRoomRequestCode);
    }

    /**
     * Greys out the slot equal to the rounded value and every longer slot, and disables them too.
     * All five cases share the twoday disable after the switch; unknown values return before it.
     * Example: 1440 greys the one-day and two-day slots and disables both.
     */
    public void disableDurationOptions(int minutes) {
        switch (minutes) {
            case 15:
                fifteen_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                thirty_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                onehour_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                oneday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                twoday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                fifteen_small_btn.setEnabled(false);
                thirty_small_btn.setEnabled(false);
                onehour_small_btn.setEnabled(false);
                oneday_small_btn.setEnabled(false);
                break;
            case 30:
                thirty_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                onehour_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                oneday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                twoday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                thirty_small_btn.setEnabled(false);
                onehour_small_btn.setEnabled(false);
                oneday_small_btn.setEnabled(false);
                break;
            case 60:
                onehour_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                oneday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                twoday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                onehour_small_btn.setEnabled(false);
                oneday_small_btn.setEnabled(false);
                break;
            case 1440:
                oneday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                twoday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                oneday_small_btn.setEnabled(false);
                break;
            case 2880:
                twoday_small_text.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
                break;
            default:
                return;
        }
        twoday_small_btn.setEnabled(false);
    }


    /**
     * Builds a new meeting for modes 2 and 3. The host comes first, then the passed contacts minus
     * the host's own entry, matched by getCity.
     */
    public void initFromType(String type, Intent intent) {
        Bundle bundle = intent.getExtras();
        Contact host = createHostContact();
        participants.add(host);

        ArrayList<Contact> list = (ArrayList<Contact>) bundle.get(NewMeetingActivity.personListKey);
        for (Contact person : list) {
            if (host.getCity().equals(person.getCity())) {
                list.remove(person);
                break;
            }
        }
        participants.addAll(filterContacts(list));
        refreshLists();

        // The default title is the user's name followed by a fixed string. onFocusChange also
        // restores it.
        defaultTitle = String.format(app.getContactManager().getName() + getString(R.string.str_someone_meeting));
        meetingTitle_edit.setText(defaultTitle);
        meetingTitle_edit.setSelection(defaultTitle.length());
        // An immediate meeting hides the start time, PIN and reminder rows. A scheduled one takes
        // TimeUtils.defaultStartTime, and setting its label runs the reminder watcher.
        if ("immediate".equals(type)) {
            type_text.setText(getString(R.string.str_meeting_immediate));
            ok_text.setText(getResources().getString(R.string.str_initiate));
            immediate = true;
            startTimeItem_relative.setVisibility(View.GONE);
            mcpin_viewgroup.setVisibility(View.GONE);
            guestpin_viewgroup.setVisibility(View.GONE);
            remind_relative.setVisibility(View.GONE);
        } else if ("common".equals(type)) {
            ok_text.setText(getResources().getString(R.string.str_order));
            type_text.setText(getString(R.string.str_create_common_meet));
            immediate = false;
            startTimeItem_relative.setVisibility(View.VISIBLE);
            meetingStartTime = TimeUtils.defaultStartTime();
            meetingStart_text.setText(TimeUtils.formatDateTime(meetingStartTime));
        }
        duration_text.setText(TimeUtils.formatDuration(durationMinutes));
        // needHost and autoCall start from the stored preferences and become the baselines checked
        // in onDestroy.
        meeting.setNeedHost(app.getContactManager().isNeedHost());
        meeting.setAutoCall(app.getContactManager().isAutoCall());
        autoCallSaved = app.getContactManager().isAutoCall();
        needHostSaved = app.getContactManager().isNeedHost();
        meeting.setStartTime(meetingStartTime);
        // When the personal VMR is enabled, only the meeting number is set here. usePersonalVmr
        // and its button are left as they are.
        if (app.getContactManager().isPersonalVmrEnabled()) {
            meeting.setNumber(app.getContactManager().getHomepageInfo().getId());
        }
        setRemindVisible(false);
        updateAutoRecordButton();
    }

    /**
     * Sets both the button and the flag. toggleRecording relies on this path for switching on.
     */
    @Override
    public void setRecording(boolean on) {
        if (on) {
            automatic_recording_btn.toggleOn();
        } else {
            automatic_recording_btn.toggleOff();
        }
        autoRecord = on;
    }

    @Override
    public void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        // The feedback screen's title follows the mode, and its content starts from the current
        // agenda. The edited text comes back under CONTENT_KEY.
        if (meetingMode == 0) {
            intent.putExtra(FeedbackActivity.TITLE_KEY, getResources().getString(R.string.str_modify_meeting));
        } else if (meetingMode == 1) {
            intent.putExtra(FeedbackActivity.TITLE_KEY, getResources().getString(R.string.str_initiate_meeting_again));
        } else if (meetingMode == 2) {
            intent.putExtra(FeedbackActivity.TITLE_KEY, getResources().getString(R.string.str_meeting_immediate));
        } else if (meetingMode == 3) {
            intent.putExtra(FeedbackActivity.TITLE_KEY, getResources().getString(R.string.str_create_common_meet));
        }
        intent.putExtra(FeedbackActivity.CONTENT_KEY, agendaText);
        intent.putExtra("CURRENTUSER", new ContactRecord());
        startActivityForResult(intent, feedbackRequestCode);
    }

    /**
     * Changes clickability only, so the OK text looks the same whether or not it responds.
     */
    @Override
    public void setOkEnabled(boolean clickable) {
        if (ok_text != null) {
            ok_text.setClickable(clickable);
        }
    }

    @Override
    public void openMoreSettings() {
        // Passes the whole meeting and the mode. On return, the meeting object is replaced by the
        // one sent back.
        Intent intent = new Intent(this, NewMeetingMoreActivity.class);
        intent.putExtra(Constants.MEETING_KEY, meeting);
        intent.putExtra(meetingModelKey, meetingMode);
        startActivityForResult(intent, moreRequestCode);
    }

    public void setVideoMoreVisible(boolean visible) {
        video_meeting_more_view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes all participants. The returned list replaces participants as a whole, host included.
     */
    @Override
    public void openRecorder() {
        Intent intent = new Intent(this, MeetingRecorderActivity.class);
        intent.putExtra(Constants.RECORDER_LIST_KEY, participants);
        startActivityForResult(intent, recorderRequestCode);
    }

    public void setRemindVisible(boolean visible) {
        remind_detail_viewgroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //使用个人VMR
    @Override
    public void togglePersonalVmr() {
        if (app.getContactManager().getHomepageInfo().getId().isEmpty()) {
            CommonUtils.showToast(this, getResources().getString(R.string.str_nopersonalvmr));
        } else {
            String pin = app.getContactManager().getHomepageInfo().getPin();
            String guestPin = app.getContactManager().getHomepageInfo().getGuestPin();
            // Switching off clears the number. The PIN rows come back only in modes 1 and 3, the
            // modes in which fillConferenceFromInputs reads them.
            if (usePersonalVmr) {//切换到false
                personal_vmr_room_btn.toggleOff();
                meeting.setNumber("");
                if (meetingMode == 3 || meetingMode == 1) {
                    mcpin_viewgroup.setVisibility(View.VISIBLE);
                    guestpin_viewgroup.setVisibility(View.VISIBLE);
                }
            } else {//切换到true
                // The personal PIN must be exactly four characters. Otherwise a dialog offers to
                // edit it, and the method returns before the flag changes.
                if (pin.length() != 4) {
                    showPinLengthError();
                    return;
                }
                // A guest PIN of another length does not block switching on. presenter.updateUser() is
                // called and the switch still proceeds.
                if (guestPin.length() != 4) {
                    presenter.updateUser();
                }
                personal_vmr_room_btn.toggleOn();
                meeting.setNumber(app.getContactManager().getHomepageInfo().getId());
                guestpin_viewgroup.setVisibility(View.GONE);
                mcpin_viewgroup.setVisibility(View.GONE);
            }
            usePersonalVmr = !usePersonalVmr;
        }
    }

    @Override
    public void toggleRecording() {
        // Only switching off is done here. Switching on is passed to
        // presenter.checkRecordPermission(), and the flag changes only through setRecording.
        if (autoRecord) {
            automatic_recording_btn.toggleOff();
            autoRecord = !autoRecord;
        } else {
            presenter.checkRecordPermission();
        }
    }

    @Override
    public void toggleCheckIn() {
        // Flips the flag, then sets the button from it. The meeting itself gets the value only in
        // mode 0 through getMeetingParams, while the JSON reads checkIn directly.
        checkIn = !checkIn;
        if (checkIn) {
            check_in_btn.toggleOn();
        } else {
            check_in_btn.toggleOff();
        }
    }

    @Override
    public void showRecordError() {
        // Reports a recording storage error. One button closes the dialog, and the other calls the
        // hotline number from resources through CommonUtils.callPhone.
        new AlertDialog.Builder(NewMeetingActivity.this)
                .setMessage(getResources().getString(R.string.str_record_memory_error))
                .setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number), getApplicationContext());
                    }
                }).create().show();
    }

    /**
     * Checks run in order and only the first failure is shown as a toast. A type must be chosen in
     * modes 2 and 3, the title must not be empty, and the start must not be in the past unless the
     * meeting is immediate. Example: an immediate meeting with a title and valid PINs passes
     * without any start-time test.
     */
    @Override
    public boolean validateInput() {
        String errorMessage = "";
        if (meeting_type_text.getText().toString().isEmpty() && (meetingMode == 2 || meetingMode == 3)) {
            errorMessage = getResources().getString(R.string.str_meeting_type_choose);
        } else if (meetingTitle_edit != null && meetingTitle_edit.getText().toString().isEmpty()) {
            errorMessage = getResources().getString(R.string.str_title_empty);
        } else if (immediate || meetingStartTime >= System.currentTimeMillis()) {
            // PIN formats are checked only for video meetings that do not use the personal VMR.
            // Both trimmed fields must pass isValidPin.
            if (meeting.isVideo() && (!usePersonalVmr && (!presenter.isValidPin(pin_edit.getText().toString().trim()) || !presenter.isValidPin(guestPin_edit.getText().toString().trim())))) {
                errorMessage = getString(R.string.str_pin_format_error);
            } else if (presenter.isSameValue(meeting.getMcPin(), meeting.getGuestPin())) {
                errorMessage = getString(R.string.str_meeting_host_join_cant_equal);
            } else {
                return true;
            }
        } else {
            errorMessage = getResources().getString(R.string.str_starttimr_error);
        }
        CommonUtils.showToast(this, errorMessage);
        return false;
    }

    @Override
    public void openMeetingDetail() {
        // Opens the detail screen for the current meeting without waiting for a result.
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        intent.putExtra(ConferenceFragment.conferenceDetailKey, meeting);
        startActivity(intent);
    }

    /**
     * Copies the PINs first. In mode 0 it also writes every edited value into the meeting, and in
     * other modes the meeting keeps what the toggles and pickers set. Then it builds the request
     * JSON.
     */
    @Override
    public JSONObject getMeetingParams() {
        fillConferenceFromInputs();
        if (meetingMode == 0) {
            meeting.setTitle(meetingTitle_edit.getText().toString());
            meeting.setStartTime(meetingStartTime);
            meeting.setDuration(durationMinutes);
            if (immediate) {
                meeting.setStatus(Conference.ConferenceStatus.going);
            }

            meeting.setAgenda(agendaText);
            meeting.setParticipants(participants);
            meeting.setRooms(rooms);
            meeting.setRecord(autoRecord);
            meeting.setCheckIn(checkIn);
        }
        JSONObject meetingJson = new JSONObject();
        try {
            JSONArray notifiedModeArray = new JSONArray();
            notifiedModeArray.put("email");
            notifiedModeArray.put("message");
            notifiedModeArray.put("IM");
            notifiedModeArray.put("wechat");
            JSONArray attendeesArray = new JSONArray();
            for (int i = 0; i < participants.size(); ++i) {
                Contact participant = participants.get(i);
                JSONObject attendeeObj = new JSONObject();
                attendeeObj.put("name", participant.getName());
                // The attendee id is the contact's getCity value for the host (sortKey "0") or in
                // modes 0 and 1, and empty otherwise.
                attendeeObj.put("id", "0".equalsIgnoreCase(participant.getSortKey()) || meetingMode == 0 || meetingMode == 1 ? participant.getCity() : "");
                // "phone" is taken from getEmail with spaces removed and "email" from getMobile,
                // the same field swap used in createHostContact.
                attendeeObj.put("phone", participant.getEmail().replace(" ", ""));
                // A starred participant is the recorder and is never a guest. Contacts other than
                // the user take their guest flag from isVisible. The user's own entry, with the
                // same city as the contact manager, is not a guest.
                if (participant.isStarred()) {
                    attendeeObj.put("type", "recorder");
                    attendeeObj.put("guest", false);
                } else if (!participant.getCity().equals(MyApplication.getInstance().getContactManager().getCity())) {
                    attendeeObj.put("guest", participant.isVisible());
                } else {
                    attendeeObj.put("guest", false);
                }
                attendeeObj.put("email", participant.getMobile());
                attendeeObj.put("address", participant.getAddress());
                attendeesArray.put(attendeeObj);
            }
            // The title text is sent under both "name" and "title".
            meetingJson.put("name", meetingTitle_edit.getText().toString());
            // Line breaks are sent as CRLF; agendaText itself keeps them as they are.
            meetingJson.put("agenda", agendaText != null ? agendaText.replace("\n", "\r\n") : null);
            meetingJson.put("title", meetingTitle_edit.getText().toString());
            meetingJson.put("duration", durationMinutes);
            meetingJson.put("number", meeting.getNumber());
            meetingJson.put("guestEnabled", true);
            meetingJson.put("notifiedMode", notifiedModeArray);
            // An immediate meeting sends an empty start time. The id is sent only when editing, so
            // other modes create a new meeting.
            meetingJson.put("type", immediate ? "immediate" : "common");
            meetingJson.put("startTime", immediate ? "" : TimeUtils.formatStartTime(meetingStartTime));
            meetingJson.put("id", meetingMode == 0 ? meeting.getId() : "");
            meetingJson.put("participants", attendeesArray);
            meetingJson.put("record", autoRecord);
            meetingJson.put("mcpin", meeting.getMcPin());
            // Both "mcpin" and "pin" carry the meeting's control PIN.
            meetingJson.put("pin", meeting.getMcPin());
            meetingJson.put("guestPin", meeting.getGuestPin());
            meetingJson.put("needHost", meeting.isNeedHost());
            meetingJson.put("autoCall", meeting.isAutoCall());
            meetingJson.put("beforeNotice", meeting.isBeforeNotice());
            JSONArray noticeList = new JSONArray();
            // Only the first reminder is sent, and only when reminders are on.
            if (meeting.isBeforeNotice() && meeting.getNotices().size() > 0) {
                noticeList.put(meeting.getNotices().get(0));

            }
            meetingJson.put("notices", noticeList);
            JSONArray terminalsArray = new JSONArray();
            StringBuffer stringBuffer = new StringBuffer();
            ParticipantState room;
            for (int i = 0; i < rooms.size(); ++i) {
                room = rooms.get(i);
                // Existing rooms are added as terminal entries to attendeesArray, which is already
                // stored under "participants". put keeps the array reference, so they appear
                // there. Other rooms are joined by commas. Example: existing A with new rooms B
                // and C gives a terminal A and "rooms" as "B,C".
                if (room.getJoinType().equals(ParticipantState.JoinKind.rtExisted)) {
                    JSONObject terminalJson = new JSONObject();
                    terminalJson.put("id", room.getId());
                    terminalJson.put("type", "terminal");
                    terminalJson.put("name", room.getName());
                    attendeesArray.put(terminalJson);

                } else {
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(room.getName());

                }
            }
            meetingJson.put("rooms", stringBuffer);//save rooms info
            meetingJson.put("video", meeting.isVideo());
            meetingJson.put("checkIn", checkIn);
            meetingJson.put("vmrType", meeting.getMeetingType().getVmrType());
            meetingJson.put("typeName", meeting.getMeetingType().getTypeName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full request, PINs included.
        Log.d("meetingJson", meetingJson.toString());
        trackAgendaIfSet();
        trackAutoRecordIfSet();
        trackRecorderIfSet();
        return meetingJson;
    }

    @Override
    public void showDurationPicker() {
        // Starts from the current duration. A result of 0 or less is refused with a toast and
        // leaves durationMinutes unchanged.
        DurationPicker picker = new DurationPicker(this, durationMinutes, PickerType.DURATION);
        picker.setOnDurationSetListener(new DurationPicker.OnDurationSetListener() {
            @Override
            public void onDurationSet(DurationPicker view, int duration) {
                if (duration > 0) {
                    durationMinutes = duration;
                    duration_text.setText(TimeUtils.formatDuration(durationMinutes));
                } else {
                    CommonUtils.showToast(NewMeetingActivity.this, getResources().getString(R.string.str_duration_hint));
                }
            }
        });
        durationDialog = picker.create();
        // The window size is set after create and before show, in pixels.
        durationDialog.getWindow().setLayout(560, 500);
        durationDialog.show();
    }

    @Override
    public void showStartTimePicker() {
        // The chosen time updates the field, the label and the meeting. Past times are accepted
        // here and rejected later in validateInput; the label change reruns the reminder limit.
        TimePicker picker = new TimePicker(this, meetingStartTime);
        picker.setOnTimeSetListener(new TimePicker.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, long millis) {
                meetingStartTime = millis;
                meetingStart_text.setText(TimeUtils.formatDateTime(meetingStartTime));
                meeting.setStartTime(meetingStartTime);
            }
        });
        timeDialog = picker.create();
        timeDialog.getWindow().setLayout(560, 500);
        timeDialog.show();
    }

    /**
     * Redraws both lists. The recorder name and the count, which excludes a verified host at index
     * 0, are updated only when the participant adapter exists. Example: host, A and B show "2".
     */
    @Override
    public void refreshLists() {
        if (personAdapter != null) {
            personAdapter.notifyDataSetChanged();
            if (recoder_text != null) {
                recoder_text.setText(getRecorderName(participants));
            }
            if (participants.size() > 0 && participants.get(0).isVerified()) {
                participant_num_text.setText((participants.size() - 1) + "");
            } else {
                participant_num_text.setText(participants.size() + "");
            }
        }
        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, so results without extras never reach the branches
        // below.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Each branch needs both its request code and its screen's result code. The chooser and
        // recorder results replace the whole participant list in place.
        if (requestCode == Constants.CHOOSE_CONTACT_REQUEST_CODE && resultCode == Constants.RESULT_CONFIRM) {
            ArrayList<Contact> peopleList = (ArrayList<Contact>) bundle.get(Constants.EXTRA_RESULT_LIST);
            participants.clear();
            participants.addAll(filterContacts(peopleList));
            refreshLists();
        } else if (requestCode == feedbackRequestCode && resultCode == FeedbackActivity.RESULT_CODE) {
            agendaText = bundle.getString(FeedbackActivity.CONTENT_KEY);
            refreshAgenda();
        } else if (requestCode == conferenceRoomRequestCode && resultCode == Constants.ROOM_RESULT_CODE) {
            ArrayList<ParticipantState> roomList = (ArrayList<ParticipantState>) bundle.get(Constants.ROOM_LIST_KEY);
            rooms.clear();
            rooms.addAll(roomList);
            refreshLists();
        } else if (requestCode == moreRequestCode && resultCode == NewMeetingMoreActivity.RESULT_CODE) {
            // The returned conference replaces the meeting. Its validity flag drives the warning
            // image.
            meeting = (Conference) bundle.get(Constants.MEETING_KEY);
            setWarnVisible(bundle.getBoolean(Constants.MORE_SETTINGS_VALID_KEY, true));
        } else if (requestCode == recorderRequestCode && resultCode == MeetingRecorderActivity.RESULT_CODE) {
            ArrayList<Contact> recorders = (ArrayList<Contact>) bundle.get(Constants.RECORDER_LIST_KEY);
            participants.clear();
            participants.addAll(filterContacts(recorders));
            refreshLists();
        }
    }
    

    // clickable views of the layout, dispatched by the presenter
    @OnClick({R.id.recoder_viewgroup, R.id.duration_relative, R.id.starttime_relative, R.id.back_button,
            R.id.add_attenders_viewgroup, R.id.agenda_button, R.id.new_meeting_ok_text, R.id.automatic_recording_btn,
            R.id.more_viewgroup, R.id.fifteen_small_viewgroup, R.id.thirty_small_viewgroup, R.id.onehour_small_viewgroup,
            R.id.oneday_small_viewgroup, R.id.twoday_small_viewgroup, R.id.personal_vmr_room_btn, R.id.check_in_btn})
    @Override
    public void onClick(View v) {
        // Every listed view, the popup title and the help and type rows reach the presenter here,
        // and it acts on the view passed in.
        presenter.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window set-up runs before super.onCreate and setContentView.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting);
        // Views are bound, and app and presenter are created, before readIntentExtras. Loading
        // attaches listeners to the views and calls presenter.isValidPin and filterContacts.
        unbinder = ButterKnife.bind(this);
        app = MyApplication.getInstance();

        presenter = new NewMeetingPresenterImpl(this, remindList);
        // Meeting types are requested before the intent is read. onChooseMeetingType asks again
        // when none have arrived.
        presenter.loadMeetingTypes(true);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        // For each flag, an unchanged value keeps the stored preference. A value that differs from
        // its baseline is written to the contact manager. Example: autoCall loaded true and
        // switched off calls setAutoCall(false) and passes false on.
        boolean needHost = false;
        if (needHostSaved == meeting.isNeedHost()) {
            needHost = app.getContactManager().isNeedHost();
        } else {
            needHost = meeting.isNeedHost();
            app.getContactManager().setNeedHost(needHost);
        }
        boolean autoCall = false;
        if (autoCallSaved == meeting.isAutoCall()) {
            autoCall = app.getContactManager().isAutoCall();
        } else {
            autoCall = meeting.isAutoCall();
            app.getContactManager().setAutoCall(autoCall);
        }
        // Both results go to the presenter before views are unbound.
        presenter.saveAttribute(needHost, autoCall);

        unbinder.unbind();

        // A loading dialog still showing is closed before the activity is destroyed.
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Leaving a blank or whitespace-only title restores defaultTitle, which is empty in modes
        // 0 and 1.
        if (!hasFocus) {
            if (meetingTitle_edit.getText().toString().trim().isEmpty()) {
                meetingTitle_edit.setText(defaultTitle);
            }

        }
    }

    /**
     * Builds the current user as a participant from the contact manager. A false visible flag
     * makes it a non-guest, sortKey "0" makes its id be sent, and verified marks it as the host
     * that cannot be deleted and is left out of the count.
     */
    public Contact createHostContact() {
        Contact host = new Contact();
        host.setVisible(false);
        host.setCity(app.getContactManager().getCity());
        host.setName(app.getContactManager().getName());
        // As in every Contact, mobile holds the e-mail and email the phone number.
        host.setMobile(app.getContactManager().getEmail());
        host.setEmail(app.getContactManager().getMobile());
        // The address is set only when the homepage address is not empty.
        if (!CommonUtils.isEmpty(app.getContactManager().getHomepageInfo().getAddress())) {
            host.setAddress(app.getContactManager().getHomepageInfo().getAddress());
        }
        host.setGroups(app.getContactManager().getGroups());
        host.setType(Contact.ContactType.ptCompany);
        host.setCompany(app.getContactManager().getCompany());
        host.setStreet(app.getContactManager().getStreet());
        host.setSortKey("0");
        // The avatar URL fills the portal server's head_url template with the user's avatar value.
        host.setAvatarUrl(String.format(MyApplication.getInstance().getPortalServer(R.string.head_url), app.getContactManager().getAvatarUrl()));
        host.setVerified(true);
        return host;
    }

    @Override
    public void openContactChooser() {
        // Opens multi-select with the current participants preselected, together with whether a
        // verified host leads the list and that host, or an empty Contact when the list is empty.
        // The result replaces participants.
        Intent intent = new Intent(this, ChooseFromContactActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, true);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, false);
        intent.putExtra(Constants.EXTRA_SHOW_PHONE_CONTACTS, true);
        intent.putExtra(Constants.EXTRA_SELECTED_LIST, participants);
        intent.putExtra(Constants.EXTRA_EXISTING_LIST, new ArrayList<Contact>());
        boolean hostVerified = participants.size() > 0 && participants.get(0).isVerified();
        intent.putExtra("isHaveDefaultHost", hostVerified);
        intent.putExtra(Constants.FROM_MEETING_KEY, true);
        intent.putExtra("defaultHost", participants.size() > 0 ? participants.get(0) : new Contact());
        startActivityForResult(intent, Constants.CHOOSE_CONTACT_REQUEST_CODE);
    }

    public void showPinLengthError() {
        // Fixed title and message. OK opens the personal PIN screen without waiting for a result,
        // so the personal VMR stays off until it is toggled again.
        new AlertDialog.Builder(this).setTitle("会控密码长度错误")
                .setMessage("会控密码长度必须为四位，请点击确定去修改您的个人云会议室密码！")
                .setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openPersonalVmrPin();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public void openPersonalVmrPin() {
        Intent intent = new Intent(this, CloudRoomPinActivity.class);
        // Passes the stored HomepageInfo to the PIN screen.
        intent.putExtra("mPersonalVMR", app.getContactManager().getHomepageInfo());
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        // Each call stores the newest dialog, and hideLoading and onDestroy close that one.
        loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void hideLoading() {
        // The reference is kept after dismissal, so onDestroy dismisses it again.
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public int getMeetingMode() {
        return meetingMode;
    }

    @Override
    public Conference getMeeting() {
        return meeting;
    }

    @Override
    public void finishWithResult() {
        // Sets the result with the current meeting but does not finish; close() does that.
        Intent intent = new Intent();
        intent.putExtra(editMeetDataKey, meeting);
        setResult(editResultCode, intent);
    }

    /**
     * Makes all five small reminder slots visible again.
     */
    public void showDurationButtons() {
        fifteen_small_btn.setVisibility(View.VISIBLE);
        thirty_small_btn.setVisibility(View.VISIBLE);
        onehour_small_btn.setVisibility(View.VISIBLE);
        oneday_small_btn.setVisibility(View.VISIBLE);
        twoday_small_btn.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the hidden large views' layout space.
     */
    public void hideDurationLarge() {
        fifteen_large_btn.setVisibility(View.INVISIBLE);
        thirty_large_btn.setVisibility(View.INVISIBLE);
        onehour_large_btn.setVisibility(View.INVISIBLE);
        oneday_large_btn.setVisibility(View.INVISIBLE);
        twoday_large_btn.setVisibility(View.INVISIBLE);
    }

}
