/*
 * Runs a search each time the search text changes and shows the hits in one ListView. The source
 * depends on the search type: portal contact or group endpoints, a cached phone list, paged
 * meeting queries, or conference rooms. onCreate reads the intent extras before building views,
 * because initViews and initSelectedRecycler branch on the search type and the choose flags.
 * Contact picks collect in selectedContacts and go back to the caller through setResult; room
 * picks go in selectedConferenceRooms. Meeting rows add join, start-early, live and
 * attendance-feedback actions, all sharing selectedMeeting and popupWindow. A one-second Timer
 * posts to uiHandler to count meeting countdowns down.
 */
package com.pelderex.webrtcclient.contact;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.sortlistview.CharacterParser;
import com.pelderex.webrtcclient.common.sortlistview.PinyinComparator;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.util.CacheStore;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.util.ErrorCodeUtil;
import com.pelderex.webrtcclient.conference.ConferenceDetailActivity;
import com.pelderex.webrtcclient.conference.ConferenceJsonParser;
import com.pelderex.webrtcclient.conference.ConferenceRoomApi;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.conference.MeetingApi;
import com.pelderex.webrtcclient.conference.ParticipantState;
import com.pelderex.webrtcclient.conference.adapter.AttendOfflineAdapter;
import com.pelderex.webrtcclient.conference.adapter.RoomAdapter;
import com.pelderex.webrtcclient.conference.adapter.MeetingListAdapter;
import com.pelderex.webrtcclient.conference.api.FeedbackApi;
import com.pelderex.webrtcclient.conference.api.FeedbackApiImpl;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.FeedbackDetail;
import com.pelderex.webrtcclient.conference.view.ConferenceExtras;
import com.pelderex.webrtcclient.conference.view.ConferenceFragment;
import com.pelderex.webrtcclient.conference.view.LiveActionPopup;
import com.pelderex.webrtcclient.conference.view.LiveActivity;
import com.pelderex.webrtcclient.conference.view.MeetingRecorderActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingLoginActivity;
import com.pelderex.webrtcclient.conference.view.OtherStreamingLiveActivity;
import com.pelderex.webrtcclient.conference.view.ReplyPopupWindow;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.adapter.GroupAdapter;
import com.pelderex.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactGroup;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen shared by several entry points. The SEARCH_TYPE extra decides which adapter is
 * built and which query each change of the text runs. In choose mode the screen also carries the
 * caller's current selection and hands it back through setResult. The result code depends on the
 * path: RESULT_PARTIAL leaves the screen open, RESULT_CONFIRM and RESULT_ROOMS
 * finish it.
 */
public class SearchActivity extends CCIBaseActivity implements TextWatcher,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        MeetingListAdapter.OnJoinListener, MeetingListAdapter.OnEditListener,
        MeetingListAdapter.OnReplyClickListener, MeetingListAdapter.OnLiveClickListener, LiveActionPopup.OnLiveActionListener, ReplyPopupWindow.ReplyActionListener, ReplyPopupWindow.PopupLifecycleListener, SelectedMemberAdapter.OnMemberRemoveListener {

    /**
     * Bound to the main layout's cancel_text; onClick's cancel_text case finishes the screen, so
     * popups that reuse that id bind their own listener instead.
     */
    private TextView cancelText;
    private ClearEditText searchEdit;
    private ListView resultListView;
    private MyApplication app;
    /**
     * Only one of the four adapters below is built in initViews, picked by searchType; the rest
     * stay null, which is why notifyAdapters checks each one.
     */
    private ContactAdapter contactAdapter;
    private GroupAdapter groupAdapter;
    private MeetingListAdapter meetingAdapter;
    private RoomAdapter conferenceRoomAdapter;
    /**
     * Last portal URL built by onSearchChanged; it is rebuilt on every text change and only read
     * by searchPersons through its argument.
     */
    private String apiUrl = "";
    /**
     * Comes from the SEARCH_TYPE extra, but readIntentExtras replaces it with
     * "SEARCH_COMPANY_CONTACT" when IS_COMPANY_CONTACT is set. It picks the adapter, the query run
     * in onSearchChanged, the click handling in onItemClick and the empty-state layout in
     * parseContactList.
     */
    private String searchType = "";
    /**
     * String resource id read from the SEARCH_HINT extra, defaulting to str_search_hint; initViews
     * sets it first and then overrides it for the contact and phone search types.
     */
    private int searchHint;
    /**
     * Read from EXTRA_GROUP_ID, default empty; only the SEARCH_GROUP_MEMBER URL uses it, as the
     * first format argument.
     */
    private String groupId = "";
    /**
     * Backing list of contactAdapter. It is cleared and refilled in place rather than replaced, so
     * the adapter keeps pointing at the same list.
     */
    private ArrayList<Contact> contactResults = new ArrayList<>();
    /**
     * Set from EXTRA_SELECT_MODE; when true, taps and the choose button add contacts to
     * selectedContacts instead of opening details, and the result is returned to the caller.
     */
    private boolean isChooseMode = false;
    private boolean isSingleChoose = false;
    private boolean isCompanyContact;
    private boolean showCompanyInfo = false;
    private boolean isInvite = false;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to request the next
     * meeting page.
     */
    private boolean isLastItemVisible;
    private PinyinComparator letterSorter = new PinyinComparator();
    private CharacterParser pinyinHelper = CharacterParser.getInstance();
    private ArrayList<ContactGroup> groupResults = new ArrayList<>();
    /**
     * Overwritten for every group parsed in parseGroupList, so after a parse it holds the member
     * count of the last group.
     */
    private int groupMemberCount = 0;
    /**
     * Created in initSelectedRecycler and shared by reference with SelectedMemberAdapter, so any
     * add or remove here must be followed by a notify on that adapter. It is null until onCreate
     * reaches initSelectedRecycler.
     */
    private ArrayList<Contact> selectedContacts;
    /**
     * Filled from EXTRA_EXISTING_LIST in choose mode; parseContactList marks matching results as
     * preselected, and openGroupDetail forwards it for multi-select.
     */
    private ArrayList<Contact> initialSelected = new ArrayList<>();
    private TextView emailAddText;
    private TextView chooseText;
    private TextView addText;
    private TextView addSuccessText;
    private LinearLayout addLinear;
    private RelativeLayout addRelative;
    private RelativeLayout whetherAddRelative;
    private TextView noResultText;
    private ArrayList<Conference> meetingResults = new ArrayList<>();
    private FeedbackApi feedbackApi;
    /**
     * Page count from the last meeting response, computed as ceil(total / 10). It stays 0 for
     * every other search type.
     */
    private int totalPages = 0;
    /**
     * True when the next searchMeetings call should wipe meetingResults first; scrolling to the
     * end sets it false and a new keyword or a feedback submit sets it back to true.
     */
    private boolean isFirstPage = true;
    private RecyclerView selectedMemberRecycler;
    private SelectedMemberAdapter selectedMemberAdapter;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver contactReceiver;
    /**
     * Starts empty and is replaced by the CONFERENCE_ROOMS extra when the caller passes one. Room
     * taps and returnConferenceRooms add to it, and the whole list is returned under RESULT_ROOMS.
     */
    private ArrayList<ParticipantState> selectedConferenceRooms = new ArrayList<>();
    private ArrayList<ParticipantState> conferenceRoomResults = new ArrayList<>();
    private RelativeLayout noConferenceRoomRelative;
    private TextView createConferenceRoomText;
    /**
     * Meeting the user last acted on through join, edit, reply or live. Feedback, login-success
     * and live-status calls all read it, so each entry point sets it before opening its popup or
     * request.
     */
    private Conference selectedMeeting = new Conference();
    /**
     * Page of meeting results to request; reset to 1 for each new keyword and each successful
     * feedback submit.
     */
    private int pageNo = 1;

    // 弹出框
    private ReplyPopupWindow meetingPopupHelper;
    /**
     * Dismissed on login broadcasts and in onDestroy, which checks it for null first.
     */
    private Dialog loadingDialog;

    /**
     * Its emptiness decides whether onSearchChanged queries or clears. For example "a b" becomes
     * "a+b".
     */
    private String encodedKeyword = ""; //utf-8 encode
    /**
     * Raw search text; passed unencoded to the meeting and room queries and reused when paging or
     * refreshing meetings.
     */
    private String keyword = "";
    /**
     * Replaced by startRefreshTimer on each meeting search and cancelled in onDestroy so no ticks
     * arrive after the screen is gone.
     */
    private Timer refreshTimer = new Timer();
    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on that thread's looper; the Timer thread posts here so the list is changed and
     * redrawn on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            // What 1 is the only code sent, by the TimerTask in startRefreshTimer.
            switch (message.what) {
                case 1:
                    // Each tick subtracts one from every loaded meeting's countdown, so a meeting
                    // at 60 shows 59 one second later; this runs for page-1 and later-page rows
                    // alike.
                    for (int i = 0; i < meetingResults.size(); i++) {
                        meetingResults.get(i).setCountdown(meetingResults.get(i).getCountdown() - 1);
                    }
                    notifyAdapters();
                    break;
            }
        }
    };

    /**
     * Read from EXTRA_FROM_GROUP and forwarded unchanged to ContactDetailActivity in
     * openContactDetail.
     */
    private boolean isFromDetail = false;
    /**
     * Read from the "isHaveDefaultHost" extra and only passed to the ContactAdapter constructor.
     */
    private boolean isFromNewMeeting = false;


    /**
     * Must run after readIntentExtras, because the hint, the adapter choice and the ContactAdapter
     * flags all depend on searchType and the choose flags read there.
     */
    private void initViews() {
        feedbackApi = new FeedbackApiImpl();
        cancelText = (TextView) findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(this);
        searchEdit = (ClearEditText) findViewById(R.id.search_edit);
        // The hint from the extra is applied first and then replaced for the contact and phone
        // types, so the extra only matters for the remaining types.
        searchEdit.setHint(searchHint);
        if (searchType.equals("SEARCH_CONTACT") || searchType.equals("SEARCH_PERSONAL_CONTACT")) {
            searchEdit.setHint(getResources().getString(R.string.str_search_hint_contact));
        } else if (searchType.equals("SEARCH_PHONE")) {
            searchEdit.setHint(getResources().getString(R.string.str_search_hint_phone));
        }
        searchEdit.addTextChangedListener(this);
        noResultText = (TextView) findViewById(R.id.noresult_tv);
        resultListView = (ListView) findViewById(R.id.result_lv);
        resultListView.setOnItemClickListener(this);
        resultListView.setOnScrollListener(this);
        // Exactly one adapter is built here. The meeting branch also creates both popups, so
        // meetingPopupHelper and liveActionPopup exist only for meeting searches, the only type
        // whose rows can call onReplyClick and onLiveClick.
        if (searchType.equals("SEARCH_GROUP")) {
            groupAdapter = new GroupAdapter(this, groupResults);
            resultListView.setAdapter(groupAdapter);
        } else if (searchType.equals("SEARCH_MEETING")) {
            meetingAdapter = new MeetingListAdapter(this, meetingResults);
            meetingAdapter.setOnJoinListener(this);
            meetingAdapter.setOnEditListener(this);
            meetingAdapter.setOnReplyClickListener(this);
            meetingAdapter.setOnLiveClickListener(this);
            meetingPopupHelper = new ReplyPopupWindow(this);
            meetingPopupHelper.setActionListener(this);
            meetingPopupHelper.setDismissListener(this);
            liveActionPopup = new LiveActionPopup(this, this);
            resultListView.setAdapter(meetingAdapter);
        } else if (searchType.equals("SEARCH_CONFERENCE_ROOM")) {
            conferenceRoomAdapter = new RoomAdapter(this, conferenceRoomResults, false);
            resultListView.setAdapter(conferenceRoomAdapter);
        } else {
            contactAdapter = new ContactAdapter(this, contactResults, isChooseMode, isSingleChoose, false, true, isFromNewMeeting);
            resultListView.setAdapter(contactAdapter);
        }
        addRelative = (RelativeLayout) findViewById(R.id.add_relative);
        whetherAddRelative = (RelativeLayout) findViewById(R.id.whether_add_relative);
        emailAddText = (TextView) findViewById(R.id.email_add_text);
        chooseText = (TextView) findViewById(R.id.choose_text);
        chooseText.setOnClickListener(this);
        addText = (TextView) findViewById(R.id.add_text);
        addText.setOnClickListener(this);
        addSuccessText = (TextView) findViewById(R.id.add_success_text);
        addLinear = (LinearLayout) findViewById(R.id.add_linear);
        noConferenceRoomRelative = (RelativeLayout) findViewById(R.id.noconfenrenroom_relative);
        // Only the room empty-state button gets a click listener; the create-room text just shows
        // the typed name set in searchConferenceRooms.
        TextView chooseConferenceRoomTextView = (TextView) findViewById(R.id.choose_conferenceroom_text);
        chooseConferenceRoomTextView.setOnClickListener(this);
        createConferenceRoomText = (TextView) findViewById(R.id.create_conferenceroom_text);
    }

    /**
     * Handles clicks from the main layout and from the feedback popups whose views were bound to
     * this activity, telling them apart by view id.
     */
    @Override
    public void onClick(View v) {
        String reason;
        switch (v.getId()) {
            case R.id.cancel_text:
                // In multi-choose the current selection is stored as a RESULT_PARTIAL result
                // before finishing; single-choose and non-choose modes close with whatever result
                // was set earlier.
                if (isChooseMode && !isSingleChoose) {
                    returnSelectedResult();
                }
                finish();
                break;
            case R.id.choose_text:
                chooseContact();
                break;
            case R.id.add_text:
                // Adding a personal contact needs an e-mail; a phone number or free text only
                // shows the e-mail error toast.
                if (CommonUtils.isEmail(searchEdit.getText().toString().trim())) {
                    addPersonalContact();
                } else {
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_err_email));
                }
                break;
            case R.id.ok_text:
                returnWithSelected();
                break;
            case R.id.choose_conferenceroom_text:
                returnConferenceRooms();
                break;
            // Conflict and leave both send an "unattending" feedback with the reason as detail and
            // an empty note; submitFeedback closes the popup once the server answers.
            case R.id.conflict_text:
                reason = "conflict";
                submitFeedback(buildFeedbackJson("unattending", reason, ""));
                break;
            case R.id.leave_text:
                reason = "leave";
                submitFeedback(buildFeedbackJson("unattending", reason, ""));
                break;
            // The refusal popup is replaced by the note popup, which reuses popupWindow, so only
            // the note popup remains open.
            case R.id.other_reason_text:
                dismissPopup(popupWindow);
                showRefuseNotePopup();
                break;
            case R.id.feedback_cancel_text:
                dismissPopup(popupWindow);
                break;
            case R.id.attend_online_text:
                submitAttendOnline();
                break;
            // anchorView is the row view saved by onEdit; without it the reply popup cannot be
            // positioned and nothing further opens.
            case R.id.feedback_edit_text:
                dismissPopup(popupWindow);
                if (anchorView != null) {
                    meetingPopupHelper.showAnchored(anchorView);
                }
                break;
            case R.id.reply_btn:
                // The note is cleared right after the request is sent, so the next note popup
                // starts empty whatever the server answers.
                submitFeedback(buildFeedbackJson("unattending", "other", feedbackNote));
                feedbackNote = "";
                break;
        }
    }

    /**
     * Single-choose result: uses MeetingRecorderActivity's result code and the EXTRA_RECORDER_LIST
     * key.
     */
    private void returnSelectedMembers() {
        // Sets the result but does not finish; both callers finish the screen right after.
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_RECORDER_LIST, selectedContacts);
        setResult(MeetingRecorderActivity.RESULT_CODE, intent);
    }

    private void finishPage() {
        finish();
    }

    /**
     * Turns the typed text into a new room entry marked as added with join kind rtAdded, appends
     * it to the rooms already chosen, and returns the whole list under RESULT_ROOMS.
     */
    private void returnConferenceRooms() {
        Intent intent = new Intent();
        ParticipantState participantState = new ParticipantState(searchEdit.getText().toString(), true);
        participantState.setJoinKind(ParticipantState.JoinKind.rtAdded);
        selectedConferenceRooms.add(participantState);
        intent.putExtra(Constants.CONFERENCE_ROOMS, selectedConferenceRooms);
        setResult(Constants.RESULT_ROOMS, intent);
        finish();
    }

    /**
     * Runs from the add_text button after onClick has already checked that the text is an e-mail.
     */
    private void addPersonalContact() {
        submitNewContact();
    }

    /**
     * Uses the same typed text as both name and e-mail; the e-mail check repeats so the method
     * still rejects bad input if it is called from elsewhere.
     */
    private void submitNewContact() {
        Contact apiContact = new Contact();
        String displayName = searchEdit.getText().toString();
        String email = searchEdit.getText().toString();
        if (!CommonUtils.isEmail(email)) {
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_err_email));
            return;
        }
        apiContact.setName(displayName);
        apiContact.setEmail(email);

        // On success the server's "msg" is shown, the contact-changed broadcast goes out, and the
        // add area is swapped for the success text. If "msg" is missing the JSONException skips
        // the broadcast and the swap.
        ContactApi.addPersonalContact(apiContact, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("apiAddPersonalContact", "apiAddPersonalContact Success");
                Log.i("apiAddPersonalContact", object.toString());
                JSONObject json = (JSONObject) object;
                try {
                    String msg = json.getString("msg");
                    CommonUtils.showToast(getApplicationContext(), msg);

                    sendContactChangedBroadcast();
                    addSuccessText.setVisibility(View.VISIBLE);
                    addLinear.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.i("apiAddPersonalContact", "apiAddPersonalContact Fail");
                CommonUtils.showToast(getApplicationContext(), errorMsg);
            }
        });

    }

    /**
     * Local broadcast with the same action the receiver from registerContactReceiver listens for,
     * so other screens with such a receiver can refresh their contact lists.
     */
    public void sendContactChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_CONTACT_CHANGED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds an ad-hoc contact from the typed text, which updateSearchUi mirrors into
     * emailAddText. A phone match takes precedence, so text that is a phone number gets a mobile
     * and no e-mail; the name is always the raw text.
     */
    private void chooseContact() {
        Contact contact = new Contact();
        String name = emailAddText.getText().toString().trim();
        if (CommonUtils.isPhone(name)) {
            contact.setMobile(name);
        } else if (CommonUtils.isEmail(name)) {
            contact.setEmail(name);
        }
        contact.setName(name);
        String firstLetter = firstLetter(contact.getName());
        contact.setFirstLetter(firstLetter);

        // Duplicates are detected by e-mail alone, so typing an address that is already selected
        // shows a toast and keeps the screen open.
        if (!isContactSelected(contact)) {
            if (isChooseMode) {
                // Single-choose replaces the single pick via selectContact and returns under
                // MeetingRecorderActivity's result code; multi-choose appends the contact and
                // returns RESULT_PARTIAL.
                if (isSingleChoose) {
                    selectContact(contact);
                    returnSelectedMembers();
                } else {
                    contact.setSelected(true);
                    selectedContacts.add(contact);
                    contactAdapter.notifyDataSetChanged();
                    returnSelectedResult();
                }
            }
            // The screen closes after any new contact, including when not in choose mode, where
            // nothing is returned.
            finishPage();
        } else {
            CommonUtils.showToast(this, getString(R.string.str_email_exist));
        }
    }

    /**
     * Bound to ok_text in initSelectedRecycler; it is also the path taken when a multi-select
     * group screen comes back with RESULT_CONFIRM.
     */
    private void returnWithSelected() {
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_RESULT_LIST, selectedContacts);
        setResult(Constants.RESULT_CONFIRM, intent);
        finish();
    }

    /**
     * Linear scan over the selection comparing e-mails with equals, so the match is
     * case-sensitive.
     */
    private boolean isContactSelected(Contact contact) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getEmail().equals(contact.getEmail())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The current single pick is demoted to previously selected rather than removed, so the list
     * keeps older picks and only the newly added contact carries the single-selected flag.
     */
    private void selectContact(Contact contact) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).isSingleSelected()) {
                selectedContacts.get(i).setSingleSelected(false);
                selectedContacts.get(i).setPreviouslySelected(true);
            }
        }
        contact.setSingleSelected(true);
        selectedContacts.add(contact);
    }

    /**
     * Leaves the screen open; the callers finish it themselves, or back navigation does.
     */
    private void returnSelectedResult() {
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_RESULT_LIST, selectedContacts);
        setResult(Constants.RESULT_PARTIAL, intent);
    }

    /**
     * Falls back to "#" unless the pinyin form starts with a Latin letter. For example, pinyin
     * starting with "m" gives "M", while pinyin starting with "9" or an empty string gives "#".
     */
    private String firstLetter(String input) {
        CharacterParser pinyinHelper = CharacterParser.getInstance();
        String pinyin = pinyinHelper.toPinyin(input);
        String firstLetter = "#";
        if (pinyin.length() > 0) {
            String firstChar = pinyin.substring(0, 1).toUpperCase();
            if (firstChar.matches("[A-Z]")) {
                firstLetter = firstChar.toUpperCase();
            }
        }
        return firstLetter;
    }

    private void unregisterContactReceiver() {
        if (this != null) {
            localBroadcastManager.unregisterReceiver(contactReceiver);
        }
    }

    /**
     * The receiver only listens for ACTION_CONTACT_CHANGED. It sends each broadcast to
     * handleLoginBroadcast when isTopActivity reports this screen on top, and to
     * handleContactBroadcast otherwise.
     */
    private void registerContactReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        contactReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (isTopActivity(SearchActivity.this)) {
                        handleLoginBroadcast(intent);
                    } else {
                        handleContactBroadcast(intent);
                    }
                }
            }
        };

        IntentFilter contactFilter = new IntentFilter();
        contactFilter.addAction(Constants.ACTION_CONTACT_CHANGED);
        localBroadcastManager.registerReceiver(contactReceiver, contactFilter);
    }

    /**
     * On login success the current subject is set to the selected meeting's number before the
     * video screen opens. On failure, codes 63004 and 63003 return without a toast and every other
     * code shows the login error.
     */
    @Override
    protected void handleLoginBroadcast(Intent intent) {
        DialogUtils.dismissDialog(loadingDialog);
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(Constants.ACTION_LOGIN_SUCCESS)) {
                Log.i("BROADCAST_LOGIN_SUCCESS SearchActivity", "BROADCAST_LOGIN_SUCCESS");
                storeCurrentSubject(selectedMeeting.getNumber());
                openVideoCall();
                return;
            }
            if (intent.getAction().equalsIgnoreCase(Constants.ACTION_LOGIN_FAILURE)) {
                Bundle extras = intent.getExtras();
                Log.i("BROADCAST_LOGIN_FAILURE myMeetingFragment", "BROADCAST_LOGIN_FAILURE");
                // getInt gives 0 when the extra is absent, so a failure broadcast without
                // ERRORCODE still shows a toast.
                int errorCode = extras.getInt("ERRORCODE");
                if (errorCode == 63004) {
                    return;
                }
                if (errorCode == 63003) {
                    return;
                }
                showLoginError(errorCode);
            }
        }
    }

    /**
     * Re-runs the search for the current text, so results pick up the contact change.
     */
    @Override
    protected void handleContactBroadcast(Intent intent) {
        if (intent != null && intent.getAction().equalsIgnoreCase(Constants.ACTION_CONTACT_CHANGED)) {
            Log.i("ContactChanged", "ContactChanged SearchActivity");
            onSearchChanged();
        }
    }

    /**
     * getRunningTasks(1) asks only for the most recent task. The method returns true only when
     * ComponentName.getClassName() of that task's top activity equals the literal
     * "SearchActivity", and false when no task is returned.
     */
    private boolean isTopActivity(Context context) {
        String TAG;
        TAG = "getTopApp";
        Log.i(TAG, TAG);
        String topActivityName = "";

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            topActivityName = cn.getClassName();
        }
        return ("SearchActivity".equals(topActivityName));
    }

    /**
     * Passes both the whole Conference and its number; the number matches the subject stored just
     * before in handleLoginBroadcast.
     */
    private void openVideoCall() {
        if (this != null) {
            Intent intent = new Intent(this, VideoNewActivity.class);
            intent.putExtra(VideoNewActivity.conferenceBeanKey, selectedMeeting);
            intent.putExtra(ConferenceExtras.KEY_MEETING_NUMBER, selectedMeeting.getNumber());
            startActivity(intent);
        }
    }

    /**
     * Shown by onJoin for meetings in the ready state. Only the positive button sends the start
     * request; cancel just closes the dialog.
     */
    private void confirmStartInAdvance(final Conference conference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        String okText = getString(R.string.str_OK);
        builder.setMessage(getString(R.string.str_start_meeting_in_advance));
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startMeetingInAdvance(conference);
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
     * On a success response the status is set to going on the local object and the list redrawn,
     * without reloading from the server. Network failures are ignored without feedback.
     */
    private void startMeetingInAdvance(final Conference conference) {
        MeetingApi.startOrEndMeeting(R.string.api_start_meeting, conference.getId(),
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        JSONObject content = (JSONObject) value;
                        try {
                            if (content.getBoolean("success")) {
                                conference.setStatus(Conference.ConferenceStatus.going);
                                notifyAdapters();
                                CommonUtils.showToast(SearchActivity.this, getString(R.string.str_meeting_started_early));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
    }

    /**
     * Shows the fixed login-failure prefix followed by the text ErrorCodeUtil maps for the code,
     * using the application context for the toast.
     */
    private void showLoginError(int err) {
        CommonUtils.showToast(app, getResources().getString(R.string.err_LoginFailure)
                + ErrorCodeUtil.getErrorMessage(this, err));
    }

    /**
     * Back always stores the selection as RESULT_PARTIAL before closing, in every mode, so a
     * caller gets the list even if the user never confirmed.
     */
    @Override
    public void onBackPressed() {
        returnSelectedResult();
        super.onBackPressed();
    }

    /**
     * Assumes the launch intent carries extras; getExtras is used without a null check.
     * showCompanyInfo defaults to true and every other flag to false.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        searchType = extras.getString("SEARCH_TYPE");
        isChooseMode = extras.getBoolean(Constants.EXTRA_SELECT_MODE, false);
        isSingleChoose = extras.getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
        showCompanyInfo = extras.getBoolean(Constants.SHOW_COMPANY_INFO, true);
        isInvite = extras.getBoolean(Constants.EXTRA_INVITE_ONLY, false);
        groupId = extras.getString(Constants.EXTRA_GROUP_ID, "");
        isFromDetail = extras.getBoolean(Constants.EXTRA_FROM_GROUP, false);
        searchHint = extras.getInt("SEARCH_HINT", R.string.str_search_hint);
        isFromNewMeeting = extras.getBoolean("isHaveDefaultHost", false);
        // Only replaced when the caller sent a room list; otherwise the empty list from the field
        // initializer stays.
        if (extras.get(Constants.CONFERENCE_ROOMS) != null) {
            selectedConferenceRooms = (ArrayList<ParticipantState>) extras.get(Constants.CONFERENCE_ROOMS);
        }
        isCompanyContact = extras.getBoolean(Constants.IS_COMPANY_CONTACT, false);
        // Company-contact mode overrides whatever SEARCH_TYPE said, so it decides the query and
        // click handling from here on.
        if (isCompanyContact) {
            searchType = "SEARCH_COMPANY_CONTACT";
        }
    }

    private void storeCurrentSubject(String cciNumber) {
        app.setCurrentSubject(cciNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window setup runs before super.onCreate and setContentView.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        app = MyApplication.getInstance();
        // Extras are read first because initViews and initSelectedRecycler depend on searchType,
        // the choose flags and the lists from the intent.
        readIntentExtras();
        initViews();
        initSelectedRecycler();
        registerContactReceiver();
    }

    /**
     * Builds selectedContacts and the one-row horizontal strip showing it, and binds ok_text. The
     * strip is set to GONE after loading in every mode.
     */
    private void initSelectedRecycler() {
        selectedContacts = new ArrayList<>();
        selectedMemberRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
        selectedMemberRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        selectedMemberRecycler.setLayoutManager(layoutManager);
        selectedMemberAdapter = new SelectedMemberAdapter(selectedContacts);
        selectedMemberAdapter.setOnMemberRemoveListener(this);
        selectedMemberRecycler.setAdapter(selectedMemberAdapter);
        TextView okText = (TextView) findViewById(R.id.ok_text);
        okText.setOnClickListener(this);
        if (isChooseMode) {
            // The intent lists are loaded only in choose mode, since only then must the caller
            // supply them.
            loadSelectedFromIntent();
        }
        selectedMemberRecycler.setVisibility(View.GONE);
    }

    /**
     * Runs after every text change and on contact-changed broadcasts. Each search type either
     * queries the portal, filters the local cache, or queries meetings or rooms, always for the
     * full current text.
     */
    private void onSearchChanged() {
        if (this.keyword == null) {
            return;
        }
        keyword = searchEdit.getText().toString();
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!encodedKeyword.isEmpty()) {
            switch (searchType) {
                case "SEARCH_GROUP":
                    // The format strings come from resources, and their placeholder order must
                    // match the argument order here; SEARCH_GROUP_MEMBER is the one type that puts
                    // groupId before the keyword.
                    apiUrl = String.format(app.getPortalServer(R.string.api_group), encodedKeyword, app.getContactManager().getUserId());
                    searchPersons(apiUrl);
                    break;
                case "SEARCH_COMPANY_COMMON":
                    apiUrl = String.format(app.getPortalServer(R.string.api_company_usually_search), encodedKeyword, app.getContactManager().getUserId());
                    searchPersons(apiUrl);
                    break;
                case "SEARCH_GROUP_MEMBER":
                    apiUrl = String.format(app.getPortalServer(R.string.api_search_groupbyid), groupId, encodedKeyword, app.getContactManager().getUserId());
                    searchPersons(apiUrl);
                    break;
                case "SEARCH_CONTACT":
                    String contactsearchApiUrl = app.getPortalServer(R.string.api_usercontact_search);
                    apiUrl = String.format(contactsearchApiUrl, encodedKeyword, app.getContactManager().getUserId());
                    searchPersons(apiUrl);
                    break;
                case "SEARCH_COMPANY_CONTACT":
                    String contactCompanysearchApiUrl = app.getPortalServer(R.string.api_contact_company_search);
                    apiUrl = String.format(contactCompanysearchApiUrl, encodedKeyword, app.getContactManager().getUserId());
                    searchPersons(apiUrl);
                    break;
                case "SEARCH_PHONE":
                    // Phone search needs no request: it filters the cached contact list
                    // synchronously with the raw keyword.
                    filterContacts(keyword);
                    break;
                case "SEARCH_PERSONAL_CONTACT":
                    // Personal contacts and favorites send the login token in place of the user id
                    // used by the other portal searches.
                    apiUrl = String.format(app.getPortalServer(R.string.api_curuser_getpersonalcontacts), encodedKeyword, app.getContactManager().getToken());
                    searchPersons(apiUrl);
                    break;
                case "SEARCH_MY_FAVORITE":
                    apiUrl = String.format(app.getPortalServer(R.string.api_myfavorites), encodedKeyword,
                            app.getContactManager().getToken());
                    searchPersons(apiUrl);
                    break;
                case "SEARCH_MEETING":
                    // The meeting search passes the raw keyword. It restarts the countdown
                    // ticker and the list from page 1.
                    startRefreshTimer();
                    pageNo = 1;
                    isFirstPage = true;
                    searchMeetings(pageNo, keyword);
                    break;
                case "SEARCH_CONFERENCE_ROOM":
                    searchConferenceRooms(keyword);
                    break;
            }
        } else {
            // Empty text clears all four lists and hides both empty-state views; the add area is
            // hidden separately by updateSearchUi.
            clearResults();
            if (noConferenceRoomRelative != null) {
                noConferenceRoomRelative.setVisibility(View.GONE);
            }
            if (noResultText != null) {
                noResultText.setVisibility(View.GONE);
            }
        }
    }

    private void startRefreshTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                // Runs on the Timer's background thread, so it only posts to uiHandler instead of
                // changing meetingResults directly.
                uiHandler.sendMessage(message);
            }
        };
        // First tick after 1000 ms, then every 1000 ms. Each call replaces the Timer and its
        // task, so one ticker runs until onDestroy cancels it.
        refreshTimer.cancel();
        refreshTimer = new Timer();
        // After this first tick, the countdowns lose one unit per second.
        refreshTimer.schedule(task, 1000, 1000);
    }

    /**
     * In choose mode both EXTRA_SELECTED_LIST and EXTRA_EXISTING_LIST extras must be present. size() is
     * called on each one without a null check.
     */
    private void loadSelectedFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        ArrayList<Contact> selectedList = (ArrayList<Contact>) extras.get(Constants.EXTRA_SELECTED_LIST);
        // A list that is present but empty adds nothing.
        if (selectedList.size() > 0) {
            selectedContacts.addAll(selectedList);
        }
        ArrayList<Contact> initialList = (ArrayList<Contact>) extras.get(Constants.EXTRA_EXISTING_LIST);
        if (initialList.size() > 0) {
            initialSelected.addAll(initialList);
        }
    }

    /**
     * Called after onTextChanged has cancelled pending requests, so the new query starts after the
     * old ones were cancelled.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        onSearchChanged();
    }

    /**
     * The row is looked up in the current results by mobile number, and its checkbox is set to the
     * opposite of the removed entry's selected flag. A removed contact with selected true
     * therefore shows unchecked if it is among the results. The entry then leaves the selection
     * and the strip redraws.
     */
    @Override
    public void onMemberRemove(View view, int position) {
        setContactChecked(selectedContacts.get(position).getMobile(),
                selectedContacts.get(position).isSelected());
        selectedContacts.remove(position);
        notifySelectedChanged();
    }

    private void notifySelectedChanged() {
        selectedMemberAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Refreshes the add and choose area, then cancels pending contact and meeting requests before
     * afterTextChanged issues the next query; room queries are not cancelled here.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSearchUi(s);
        ContactApi.cancelAllRequests();
        MeetingApi.cancelAll();
    }

    // Updates the "add / choose" area for the typed e-mail or phone number
    private void updateSearchUi(CharSequence s) {
        String text = s.toString();
        if (text.length() > 0) {
            if (!isChooseMode) {
                chooseText.setVisibility(View.GONE);
            } else if (isInvite) {
                chooseText.setText(getResources().getString(R.string.str_invite));
            } else {
                chooseText.setText(getResources().getString(R.string.str_choose));
            }
            emailAddText.setText(text);
            if (!CommonUtils.isEmail(text) && !CommonUtils.isPhone(text)) {
                chooseText.setEnabled(false);
                chooseText.setClickable(false);
                chooseText.setTextColor(getResources().getColor(R.color.ccidarkgray));
            } else {
                chooseText.setEnabled(true);
                chooseText.setClickable(true);
                chooseText.setTextColor(getResources().getColor(R.color.cciblue));
            }
            if (CommonUtils.isEmail(text)) {
                addText.setEnabled(true);
                addText.setClickable(true);
                addText.setTextColor(getResources().getColor(R.color.cciblue));
            } else {
                addText.setEnabled(false);
                addText.setClickable(false);
                addText.setTextColor(getResources().getColor(R.color.ccidarkgray));
            }
        } else {
            // Empty text hides the add area; non-empty text never shows it here, because
            // parseContactList shows it only when a search returns no rows.
            addRelative.setVisibility(View.GONE);
        }
        // Company-contact search never offers adding, whatever was typed.
        if (isCompanyContact) {
            addRelative.setVisibility(View.GONE);
        }
    }

    /**
     * All four lists are cleared even though only one adapter exists, so this works for any search
     * type.
     */
    private void clearResults() {
        contactResults.clear();
        groupResults.clear();
        meetingResults.clear();
        conferenceRoomResults.clear();
        notifyAdapters();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Stops the countdown ticker so the Timer thread no longer posts to uiHandler after the
        // screen is gone.
        refreshTimer.cancel();

        unregisterContactReceiver();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed for both key down and key up, so it never reaches the search field; it
        // only hides the keyboard, because the search already runs on every text change.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            //隐藏软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * True when the last row is on screen: first 5 plus 10 visible equals a total of 15. An empty
     * list also gives true, because 0 + 0 equals 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        isLastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    /**
     * Any scroll state change hides the keyboard. Paging runs only when the list stops with the
     * last row visible; for non-meeting searches totalPages stays 0, so the check 1 <= 0 fails and
     * no meeting request goes out.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        CommonUtils.hideSoftInput(this, cancelText);
        if (isLastItemVisible && scrollState == SCROLL_STATE_IDLE) {
            isFirstPage = false;
            if (pageNo <= totalPages) {
                pageNo++;
                searchMeetings(pageNo, keyword);
            }
        }
    }

    /**
     * Rows are indexed straight into the result list of the current type, so the list must not
     * have header rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (searchType) {
            case "SEARCH_GROUP":
                openGroupDetail(position);
                break;
            case "SEARCH_PERSONAL_CONTACT":
            case "SEARCH_COMPANY_CONTACT":
            case "SEARCH_CONTACT":
            case "SEARCH_COMPANY_COMMON":
            case "SEARCH_MY_FAVORITE":
            case "SEARCH_GROUP_MEMBER":
            case "SEARCH_PHONE":
                Contact contact = contactResults.get(position);

                if (isChooseMode) {
                    if (isSingleChoose) {
                        // Single-choose hands the pick to ContactCache.selectSingle, returns the
                        // selection and closes the screen right away.
                        ContactCache.selectSingle(contact, selectedContacts);

                        returnSelectedMembers();
                        finishPage();
                    } else {
                        // Locked rows and rows already picked at company level ignore taps in
                        // multi-choose.
                        if (contact.isLocked() || contact.isCompanySelected()) {
                            return;
                        }
                        // Deselecting removes only the first selected entry whose user ids match
                        // ignoring case or whose mobile number is equal, then stops looking.
                        if (contact.isSelected()) { //selected
                            for (int i = 0; i < selectedContacts.size(); i++) {
                                Contact selectedContact = selectedContacts.get(i);
                                if (contact.getUserIds().equalsIgnoreCase(selectedContact.getUserIds())
                                        || selectedContact.getMobile().equals(contact.getMobile())) {
                                    contact.setSelected(false);
                                    selectedContacts.remove(i);
                                    contactAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            if (!contact.isLocked()) {
                                contact.setSelected(true);
                                contactAdapter.notifyDataSetChanged();
                                selectedContacts.add(contact);
                            }
                        }
                        // Every multi-choose tap posts the add or remove event, stores the
                        // selection as RESULT_PARTIAL and closes the screen, so one visit changes
                        // one contact.
                        postContactEvent(contact);
                        returnSelectedResult();
                        finish();
                    }
                } else {
                    openContactDetail(contact);
                }
                break;
            case "SEARCH_MEETING":
                Intent intent = new Intent(this, ConferenceDetailActivity.class);
                intent.putExtra(ConferenceFragment.conferenceDetailKey, meetingResults.get(position));
                startActivity(intent);
                break;
            // A selected room is removed by id, including every duplicate entry. An unselected
            // room is flagged and appended. Either way the whole room list is returned under
            // RESULT_ROOMS and the screen closes.
            case "SEARCH_CONFERENCE_ROOM":
                ParticipantState thisParticipantState = conferenceRoomResults.get(position);

                if (thisParticipantState.isSelected()) {
                    for (Iterator<ParticipantState> iterator = selectedConferenceRooms.iterator(); iterator.hasNext(); ) {
                        ParticipantState participantState = iterator.next();
                        if (thisParticipantState.getId().equals(participantState.getId())) {
                            iterator.remove();
                        }
                    }
                } else {
                    thisParticipantState.setSelected(!thisParticipantState.isSelected());
                    selectedConferenceRooms.add(thisParticipantState);
                }
                Intent intentRoom = new Intent();
                intentRoom.putExtra(Constants.CONFERENCE_ROOMS, selectedConferenceRooms);
                setResult(Constants.RESULT_ROOMS, intentRoom);
                finish();
                break;
        }
    }

    /**
     * The event type follows the contact's selected flag after the tap handler changed it: true
     * posts ADD_SELECT_CONTACT, false posts REMOVE_SELECT_CONTACT.
     */
    private void postContactEvent(Contact contact) {
        AppEvent event = new AppEvent();
        event.setType(contact.isSelected() ? AppEvent.AppEventType.ADD_SELECT_CONTACT
                : AppEvent.AppEventType.REMOVE_SELECT_CONTACT);
        event.setContact(contact);
        EventBus.getDefault().post(event);
    }

    /**
     * Marks the login as outgoing and carries the whole Conference.
     */
    private void openNewMeetingLogin(Conference conference) {
        Intent intent = new Intent(this, NewMeetingLoginActivity.class);
        intent.putExtra(Constants.KEY_CONFERENCE, conference);
        intent.putExtra(Constants.KEY_OUTGOING, true);
        startActivity(intent);
    }

    /**
     * A source of exactly "0" sends false as the detail flag; any other source, including null,
     * sends true.
     */
    private void openContactDetail(Contact contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);

        if ("0".equals(contact.getSource())) {
            intent.putExtra(Constants.EXTRA_DETAIL_FLAG, false);
        } else {
            intent.putExtra(Constants.EXTRA_DETAIL_FLAG, true);
        }
        intent.putExtra(Constants.EXTRA_FROM_GROUP, isFromDetail);
        intent.putExtra(Constants.EXTRA_CONTACT, contact);
        startActivity(intent);
    }

    /**
     * In choose mode the group screen is started for a result, so its picks come back through
     * onActivityResult. Multi-select also forwards the caller's original list and the current
     * selection so the group screen starts from the same state.
     */
    private void openGroupDetail(int position) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        ContactGroup group = groupResults.get(position);
        intent.putExtra(Constants.EXTRA_GROUP_ID, group.getId());
        intent.putExtra(Constants.EXTRA_SELECT_MODE, isChooseMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, isSingleChoose);

        if (isChooseMode) {
            int requestCode;
            if (isSingleChoose) {
                requestCode = Constants.REQUEST_SINGLE_SELECT;

            } else {
                intent.putExtra(Constants.EXTRA_EXISTING_LIST, initialSelected);
                intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedContacts);
                requestCode = Constants.REQUEST_MULTI_SELECT;
            }
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * A single pick from the group screen is passed straight on to this screen's caller, and this
     * screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_SINGLE_SELECT) {
            if (resultCode == Constants.RESULT_SINGLE_SELECT && data != null) {
                Bundle extras = data.getExtras();
                Contact contact = (Contact) extras.get(Constants.EXTRA_SELECTED_CONTACT);
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_SELECTED_CONTACT, contact);
                setResult(Constants.RESULT_SINGLE_SELECT, intent);
                finish();
            }
        }

        // RESULT_CONFIRM replaces the selection, then returns and finishes.
        // RESULT_PARTIAL replaces it and stays open.
        if (requestCode == Constants.REQUEST_MULTI_SELECT) {
            if (resultCode == Constants.RESULT_CONFIRM && data != null) {
                Bundle extras = data.getExtras();
                ArrayList<Contact> selectedList = (ArrayList<Contact>) extras.get(Constants.EXTRA_RESULT_LIST);
                selectedContacts.clear();
                selectedContacts.addAll(selectedList);
                selectedMemberAdapter.notifyDataSetChanged();
                returnWithSelected();
            }
            if (resultCode == Constants.RESULT_PARTIAL && data != null) {
                Bundle extras = data.getExtras();
                ArrayList<Contact> selectedList = (ArrayList<Contact>) extras.get(Constants.EXTRA_RESULT_LIST);
                selectedContacts.clear();
                selectedContacts.addAll(selectedList);
                selectedMemberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == Constants.REQUEST_CONFERENCE_ROOM) {
            if (resultCode == Constants.RESULT_CONFERENCE_ROOM) {
                // Reuses the returned intent as this screen's result, so its CONFERENCE_ROOM extra
                // travels along with the updated CONFERENCE_ROOMS list.
                Bundle extras = data.getExtras();
                ParticipantState participantState = (ParticipantState) extras.get(Constants.CONFERENCE_ROOM);
                selectedConferenceRooms.add(participantState);
                data.putExtra(Constants.CONFERENCE_ROOMS, selectedConferenceRooms);
                setResult(Constants.RESULT_ROOMS, data);
                finish();
            }
        }
    }

    /**
     * A contact matches when its pinyin name, its name or its phone number contains the text, all
     * compared case-sensitively after trimming. Null or empty text returns an empty list.
     */
    private ArrayList<Contact> filterCachedContacts(String text) {
        ArrayList<Contact> contactsList = (ArrayList<Contact>) CacheStore.getInstance(this).get(Constants.CACHED_CONTACTS);
        if (text != null && text.length() > 0) {
            ArrayList<Contact> searchResults = new ArrayList<>();

            for (Contact contact : contactsList) {
                if (CharacterParser.getInstance().toPinyin(contact.getName())
                        .trim().contains(text)
                        || contact.getName().trim().contains(text)
                        || contact.getPhoneNumber().trim().contains(text)) {
                    // The scan stops at the first selected contact of type "2" with the same phone
                    // number ignoring case, so the flag ends true. Otherwise each non-matching
                    // entry sets it false. With an empty selection the loop does not run and the
                    // flag keeps its earlier value.
                    for (Contact selectedContact : selectedContacts) {
                        if ("2".equalsIgnoreCase(selectedContact.getContactType()) && selectedContact.getPhoneNumber().equalsIgnoreCase(contact.getPhoneNumber())) {
                            contact.setSelected(true);
                            break;
                        } else {
                            contact.setSelected(false);
                        }
                    }
                    searchResults.add(contact);
                }
            }
            return searchResults;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Besides turning the JSON rows into contacts, this sets the result and empty-state
     * visibility, so it must run on the UI thread, as it does from searchPersons' callback.
     */
    private ArrayList<Contact> parseContactList(JSONArray result) {
        Logger.tag("getContactList").log(result);
        ArrayList<Contact> contactsList = new ArrayList<>();
        try {
            if (result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonObject = (JSONObject) result.get(i);
                    Contact contact = new Contact();
                    ContactCache.parse(contact, jsonObject);
                    // Any source other than "0" marks the contact as "1". A row without a source
                    // key throws; the catch returns the contacts parsed so far and skips the
                    // visibility updates.
                    if ("0".equalsIgnoreCase(jsonObject.getString("source"))) {
                        contact.setSourceFlag("0");
                        contact.setSourceType("0");
                    } else {
                        contact.setSourceFlag("1");
                        contact.setSourceType("1");
                    }
                    // Group-member rows are filled by ContactCache.fillGroupMember; other rows
                    // take their id and keep userId only when it is present and non-empty.
                    if ("SEARCH_GROUP_MEMBER".equals(searchType)) {
                        ContactCache.fillGroupMember(contact, jsonObject);
                    } else {
                        contact.setId(jsonObject.getString("id"));
                        if (jsonObject.has("userId")) {
                            String userId = jsonObject.getString("userId");
                            if (!CommonUtils.isEmpty(userId)) {
                                contact.setUserId(userId);
                            }
                        }
                    }
                    // A result matches a selected entry by non-empty, non-"[]" user ids equal
                    // ignoring case, or by equal mobile. In multi-choose a company-level pick
                    // copies only the company flag, so onItemClick then blocks the row; otherwise
                    // the single and selected flags are copied.
                    if (isChooseMode) {
                        for (int j = 0; j < selectedContacts.size(); j++) {
                            Contact selectedContact = selectedContacts.get(j);
                            if ((!CommonUtils.isEmpty(selectedContact.getUserIds())
                                    && !"[]".equalsIgnoreCase(selectedContact.getUserIds())
                                    && selectedContact.getUserIds().equalsIgnoreCase(contact.getUserIds()))
                                    || selectedContact.getMobile().equals(contact.getMobile())) {
                                if (selectedContact.isCompanySelected() && !isSingleChoose) {
                                    contact.setCompanySelected(selectedContact.isCompanySelected());
                                } else {
                                    contact.setSingleSelected(selectedContact.isSingleSelected());
                                    contact.setSelected(selectedContact.isSelected());
                                }
                                break;
                            }
                        }
                        // Contacts the caller already had are flagged preselected using the same
                        // match, except that "[]" user ids are not excluded here.
                        for (Contact c : initialSelected) {
                            if ((!CommonUtils.isEmpty(c.getUserIds()) && c.getUserIds().equalsIgnoreCase(contact.getUserIds()))
                                    || c.getMobile().equals(contact.getMobile())) {
                                contact.setPreselected(true);
                                break;
                            }
                        }
                    }
                    // Same letter rule as firstLetter, applied to the server's "firstLetter" field
                    // instead of the name.
                    String firstLetter = "#";
                    String pinyin = pinyinHelper.toPinyin(jsonObject.getString("firstLetter"));
                    if (pinyin.length() > 0) {
                        String firstChar = pinyin.substring(0, 1).toUpperCase();
                        if (firstChar.matches("[A-Z]")) {
                            firstLetter = firstChar.toUpperCase();
                        }
                    }
                    contact.setFirstLetter(firstLetter);
                    contactsList.add(contact);
                }

                // Any hits hide the add area, so adding is offered only when a contact search
                // finds nothing.
                resultListView.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                addRelative.setVisibility(View.GONE);
                whetherAddRelative.setVisibility(View.GONE);
            } else {
                // With no hits, only contact and personal-contact searches offer adding the typed
                // text, and the choose button appears only in choose mode; other types show just
                // the no-result text.
                if (!isChooseMode) {
                    if (searchType.equals("SEARCH_CONTACT") || searchType.equals(
                            "SEARCH_PERSONAL_CONTACT")) {
                        addRelative.setVisibility(View.VISIBLE);
                        whetherAddRelative.setVisibility(View.VISIBLE);
                        chooseText.setVisibility(View.GONE);
                    } else {
                        addRelative.setVisibility(View.GONE);
                        whetherAddRelative.setVisibility(View.GONE);
                    }
                } else {
                    if (searchType.equals("SEARCH_CONTACT") || searchType.equals(
                            "SEARCH_PERSONAL_CONTACT")) {
                        addRelative.setVisibility(View.VISIBLE);
                        whetherAddRelative.setVisibility(View.VISIBLE);
                        chooseText.setVisibility(View.VISIBLE);
                    } else {
                        addRelative.setVisibility(View.GONE);
                        whetherAddRelative.setVisibility(View.GONE);
                    }
                }
                resultListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactsList;
    }

    /**
     * Every result with the same mobile number is set to the opposite of checked, so several rows
     * sharing a number all change.
     */
    private void setContactChecked(String number, boolean checked) {
        for (int i = 0; i < contactResults.size(); i++) {
            if (contactResults.get(i).getMobile().equals(number)) {
                contactResults.get(i).setSelected(!checked);
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    private void notifyAdapters() {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        if (meetingAdapter != null) {
            meetingAdapter.notifyDataSetChanged();
        }
        if (conferenceRoomAdapter != null) {
            conferenceRoomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        if (searchEdit != null) {
            CommonUtils.hideSoftInput(this, searchEdit);
        }
        super.onPause();
    }

    /**
     * Cancels earlier contact requests before sending, so two quick keystrokes leave only the
     * newer query pending. A failure only logs and the previous results stay on screen.
     */
    private void searchPersons(String url) {
        ContactApi.cancelAllRequests();
        ContactApi.searchPersonContacts(url, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getPersonSearchData response", object.toString());
                JSONArray result = (JSONArray) object;
                // Group searches replace groupResults; every other portal type replaces
                // contactResults, which also updates the empty state through parseContactList.
                if (searchType.equals("SEARCH_GROUP")) {
                    groupResults.clear();
                    groupResults.addAll(parseGroupList(result));
                } else {
                    contactResults.clear();
                    contactResults.addAll(parseContactList(result));
                }
                notifyAdapters();
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d("getPersonSearchData error", errorMsg);
            }
        });
    }

    private void searchConferenceRooms(String keyword) {
        // Only page 1 of the room query is requested, and rooms do not use the scroll paging.
        ConferenceRoomApi.queryRooms(1, keyword, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    Log.d("apiGetConferenceRoom response", object.toString());

                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONArray result = jsonData.getJSONArray("rows");
                        // Cleared only on a success response, so a failed or unparsable response
                        // leaves the earlier rooms on screen.
                        conferenceRoomResults.clear();
                        if (result.length() > 0) {
                            ArrayList<ParticipantState> participantStates = new ArrayList<>();

                            for (int i = 0; i < result.length(); i++) {
                                ParticipantState participantState = new ParticipantState();
                                JSONObject conferenceRoomJO = (JSONObject) result.get(i);
                                participantState.setName(conferenceRoomJO.getString("name"));
                                participantState.setId(conferenceRoomJO.getString("id"));
                                // A row counts as selected when its id matches a room already
                                // chosen; with no rooms chosen the loop does not run and the row
                                // keeps ParticipantState's default.
                                for (ParticipantState selectedParticipantState : selectedConferenceRooms) {
                                    if (selectedParticipantState.getId().equals(participantState.getId())) {
                                        participantState.setSelected(true);
                                        break;
                                    } else {
                                        participantState.setSelected(false);
                                    }
                                }

                                participantStates.add(participantState);
                            }
                            conferenceRoomResults.addAll(participantStates);
                            conferenceRoomAdapter.notifyDataSetChanged();
                            resultListView.setVisibility(View.VISIBLE);
                            noResultText.setVisibility(View.GONE);
                            noConferenceRoomRelative.setVisibility(View.GONE);
                        } else {
                            // No rooms shows the create-room row labelled with the typed text; its
                            // choose button leads to returnConferenceRooms.
                            resultListView.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                            noConferenceRoomRelative.setVisibility(View.VISIBLE);
                            createConferenceRoomText.setText(searchEdit.getText().toString());
                        }
                    } else {
                        // An unsuccessful response shows the server's "msg" only when it is
                        // non-empty.
                        if (!CommonUtils.isEmpty(jsonObject.getString("msg"))) {
                            CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!CommonUtils.isEmpty(errorMsg)) {
                    CommonUtils.showToast(getApplicationContext(), errorMsg);
                }
            }
        });
    }

    private void searchMeetings(int pageNo, String keyword) {

        // isFirstPage is set to false by a scroll to the list end, and to true again when the
        // list restarts from page 1. So this clear, and the empty-result branch below, apply only
        // to page 1.
        if (isFirstPage) {
            meetingResults.clear();
        }

        // The keyword and page arguments shadow the fields of the same names; callers pass the
        // field values.
        MeetingApi.queryMeetings(pageNo, keyword, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getQueryMeetDatas response", object.toString());

                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        int totalCount = jsonData.getInt("total");
                        // Pages are ten rows: a total of 23 gives ceil(2.3) = 3, 20 gives 2, and 0
                        // gives 0.
                        totalPages = (int) Math.ceil((float) totalCount / 10);
                        JSONArray result = jsonData.getJSONArray("rows");
                        // An empty first page shows the no-result text and returns before anything
                        // is appended.
                        if (isFirstPage && result.length() == 0) {
                            resultListView.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                            return;
                        }
                        // An empty later page changes nothing, so the rows already loaded stay.
                        if (result.length() > 0) {
                            meetingResults.addAll(ConferenceJsonParser.parseConferences(result));
                            notifyAdapters();
                            resultListView.setVisibility(View.VISIBLE);
                            noResultText.setVisibility(View.GONE);

                        }
                    } else {
                        CommonUtils.showToast(SearchActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d("getPersonSearchData error", errorMsg);
            }
        });
    }

    /**
     * A group's member count is the length of its "userGroupDetails" array. A JSONException ends
     * the loop and skips the visibility update, returning the groups parsed so far.
     */
    private ArrayList<ContactGroup> parseGroupList(JSONArray jsonArray) {
        ArrayList<ContactGroup> contactGroups = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String groupName = jsonObj.getString("name");
                groupMemberCount = jsonObj.getJSONArray("userGroupDetails").length();
                String groupId = jsonObj.getString("id");
                ContactGroup group = new ContactGroup(groupName, groupMemberCount,
                        groupId);
                contactGroups.add(group);
            }

            if (contactGroups.size() == 0) {
                resultListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            } else {
                resultListView.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactGroups;
    }

    /**
     * Runs synchronously on the UI thread; it toggles only the no-result text and leaves the list
     * visible.
     */
    private void filterContacts(String keywords) {
        contactResults.clear();
        contactResults.addAll(filterCachedContacts(keywords));
        if (contactResults.size() > 0) {
            noResultText.setVisibility(View.GONE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }
        notifyAdapters();
    }

    @Override
    public void onJoin(Conference conference) {
        // Going and prepare meetings can be joined; ready meetings ask to start early; any other
        // status does nothing.
        if (conference.getStatus() == Conference.ConferenceStatus.going || conference.getStatus() == Conference.ConferenceStatus.prepare) {
            selectedMeeting = conference;
            if (app.inCall) {
                CommonUtils.showToast(this, getResources().getString(R.string.str_call_warning));
            } else {
                // A new login is opened unless the floating call window is showing this same
                // meeting number, in which case the existing call screen is brought back.
                if (!FloatVideoWindowHelper.getInstance().isShowing() || !MyApplication.getInstance().getCurrentSubject().equals(conference.getNumber())) {
                    openNewMeetingLogin(conference);
                } else {
                    FloatVideoWindowHelper.getInstance().returnToCallActivity();
                }
            }
        } else if (conference.getStatus() == Conference.ConferenceStatus.ready) {
            confirmStartInAdvance(conference);
        }
    }

    /**
     * Row view passed to onEdit, later used to anchor the reply popup when the edit option is
     * chosen.
     */
    private View anchorView;
    /**
     * Holds the most recently created feedback or live-type popup; each show method replaces it,
     * so dismissPopup(popupWindow) closes only the latest one.
     */
    private PopupWindow popupWindow;
    private LiveActionPopup liveActionPopup;

    /**
     * Saves the meeting and row so the edit popup's reply option can reopen the reply popup at the
     * same row.
     */
    @Override
    public void onEdit(Conference conference, View v) {
        selectedMeeting = conference;
        anchorView = v;
        showEditPopup();
    }

    @Override
    public void onReplyClick(Conference conference, View v) {
        selectedMeeting = conference;
        meetingPopupHelper.showAnchored(v);
    }

    @Override
    public void onLiveClick(Conference conference, View v) {
        selectedMeeting = conference;
        // A meeting without live enabled, or with a deleted live, goes to the live-type chooser
        // instead of the action popup.
        if (!conference.isLiveEnabled() || conference.getLiveStatus().equals(Conference.ConferenceLiveStatus.Live_Deleted)) {
            showLiveTypePopup(conference);
            return;
        }
        // Not started or ended offers Modify, living offers Pause, and paused offers Recover; any
        // other live status opens nothing.
        if (conference.isLiveEnabled() && (conference.getLiveStatus().equals(Conference.ConferenceLiveStatus.Live_UnStart) || conference.getLiveStatus().equals(Conference.ConferenceLiveStatus.Live_End))) {
            liveActionPopup.show(v, LiveActionPopup.ActionType.Modify);
        } else if (conference.isLiveEnabled() && conference.getLiveStatus().equals(Conference.ConferenceLiveStatus.Living)) {
            liveActionPopup.show(v, LiveActionPopup.ActionType.Pause);
        } else if (conference.isLiveEnabled() && conference.getLiveStatus().equals(Conference.ConferenceLiveStatus.Live_Pause)) {
            liveActionPopup.show(v, LiveActionPopup.ActionType.Recover);
        }
    }

    @Override
    public void onLiveAction(LiveActionPopup.ActionType type) {
        // Modify needs no request and opens the live settings screen with type 0.
        if (type == LiveActionPopup.ActionType.Modify) {
            openLiveActivity(selectedMeeting, 0);
            return;
        }
        // The meeting is captured now, so the callback updates this meeting even if
        // selectedMeeting changes before the response.
        final Conference meeting = selectedMeeting;
        final boolean pause = type == LiveActionPopup.ActionType.Pause;
        // Pause sends status 2; any other type reaching here, which is Recover, sends 1. The local
        // status changes only after a success response.
        MeetingApi.setLiveStatus(meeting.getId(), pause ? 2 : 1, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (!jsonObject.getBoolean("success")) {
                        CommonUtils.showToast(SearchActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                    meeting.setLiveStatus(pause ? Conference.ConferenceLiveStatus.Live_Pause : Conference.ConferenceLiveStatus.Living);
                    notifyAdapters();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                CommonUtils.showToast(SearchActivity.this, errorMsg);
            }
        });
    }

    @Override
    public void onAttend() {
        submitAttendFeedback();
    }

    @Override
    public void onRefuse() {
        showRefusePopup();
    }

    @Override
    public void onProvisional() {
        // Tentative uses the same string for status and detail, with no note.
        submitFeedback(buildFeedbackJson("tentative", "tentative", ""));
    }

    @Override
    public void onBeforeShow() {
    }

    @Override
    public void onAfterDismiss() {
    }

    /**
     * Replaced by each loadFeedbackDetail call with the parsed server detail.
     */
    private FeedbackDetail feedbackDetail = new FeedbackDetail();

    /**
     * Re-fetches the current user's feedback for selectedMeeting; failures are ignored and the
     * previous detail is kept.
     */
    private void loadFeedbackDetail() {
        feedbackApi.getFeedbackDetail(selectedMeeting.getId(), selectedMeeting.getConferenceUserId(),
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        Logger.tag("getFeedbackDetailByUserId").debug("    " + value.toString());
                        feedbackDetail = ConferenceJsonParser.parseFeedbackDetail((JSONObject) value);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
    }

    private void showAttendPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_feedback_attend, null, false);
        // All feedback popups use a focusable full-screen window whose root fills the screen, so
        // taps outside the inner content land on the root view.
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        bindAttendPopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        // A touch on the root closes the popup. Returning false lets the touch continue to the
        // views that received it.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Video meetings report "online" attendance and other meetings report "nonVideo".
     */
    private void submitAttendOnline() {
        submitFeedback(buildFeedbackJson("attending", selectedMeeting.isVideo() ? "online" : "nonVideo", ""));
    }

    private void showRefusePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_feedback_refuse, null, false);
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        bindRefusePopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Kept across openings of the note popup, so a draft survives closing and reopening until a
     * reply is sent.
     */
    private String feedbackNote = "";

    private void showRefuseNotePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_feedback_refuse_note, null, false);
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        bindNoteEdit(popupView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        // Sets a background drawable on this popup only, before showing it and forcing the
        // keyboard open for the note field.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        showSoftKeyboard();

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Posted with no delay, so it runs after the current message, once the popup's showAtLocation
     * has returned; SHOW_FORCED opens the keyboard without waiting for focus.
     */
    private void showSoftKeyboard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 0);
    }

    private void showEditPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_feedback_edit, null, false);
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        bindEditPopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Restores the saved draft and keeps feedbackNote in step with the field. The reply button is
     * enabled only for a non-empty trimmed note, so a note of only spaces stays disabled.
     */
    private void bindNoteEdit(View popupView) {
        final View replyButton = popupView.findViewById(R.id.reply_btn);
        replyButton.setOnClickListener(this);
        EditText feedbackNoteEdit = (EditText) popupView.findViewById(R.id.feedback_note_edit);
        feedbackNoteEdit.setText(feedbackNote);
        updateReplyButton(replyButton, feedbackNote);

        feedbackNoteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                feedbackNote = editable.toString().trim();
                updateReplyButton(replyButton, feedbackNote);
            }
        });
    }

    /**
     * Uses its own listeners instead of this activity, because the popup's cancel_text id would
     * otherwise hit onClick's cancel case and finish the screen.
     */
    private void bindLiveTypePopup(View popupView, final PopupWindow popupWindow, final Conference conference) {
        TextView cancelText = (TextView) popupView.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView cciLiveText = (TextView) popupView.findViewById(R.id.cci_live_text);
        cciLiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both live choices close the popup after starting the next screen.
                openLiveActivity(conference, 0);
                popupWindow.dismiss();
            }
        });
        TextView otherStreamingText = (TextView) popupView.findViewById(R.id.other_live_text);
        otherStreamingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherStreamingLive(conference);
                popupWindow.dismiss();
            }
        });
    }

    private void showLiveTypePopup(Conference conference) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_live_type_choose, null, false);
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        bindLiveTypePopup(popupView, popupWindow, conference);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    private void bindAttendPopup(View popupView, final PopupWindow popupWindow) {
        TextView onlineText = (TextView) popupView.findViewById(R.id.attend_online_text);
        View lineView = popupView.findViewById(R.id.line_view);
        // The online option and its divider appear only for video meetings.
        onlineText.setVisibility(selectedMeeting.isVideo() ? View.VISIBLE : View.GONE);
        lineView.setVisibility(selectedMeeting.isVideo() ? View.VISIBLE : View.GONE);
        onlineText.setOnClickListener(this);
        ListView attendListView = (ListView) popupView.findViewById(R.id.attend_listview);
        final ArrayList<String> names = new ArrayList<>();
        // One offline option per room of the selected meeting; tapping a room sends
        // "attending"/"offline" with that room's name as the note.
        for (int i = 0; i < selectedMeeting.getRooms().size(); i++) {
            names.add(selectedMeeting.getRooms().get(i).getName());
        }
        AttendOfflineAdapter adapter = new AttendOfflineAdapter(this, names);
        attendListView.setAdapter(adapter);
        attendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject feedbackJSON = buildFeedbackJson("attending", "offline", names.get(i));
                submitFeedback(feedbackJSON);
            }
        });
        View cancelText = popupView.findViewById(R.id.feedback_cancel_text);
        cancelText.setOnClickListener(this);
    }

    private void bindEditPopup(View popupView, final PopupWindow popupWindow) {
        View editText = popupView.findViewById(R.id.feedback_edit_text);
        editText.setOnClickListener(this);
        View cancelText = popupView.findViewById(R.id.feedback_cancel_text);
        cancelText.setOnClickListener(this);
    }

    private void bindRefusePopup(View popupView, final PopupWindow popupWindow) {
        View conflictText = popupView.findViewById(R.id.conflict_text);
        conflictText.setOnClickListener(this);
        View leaveText = popupView.findViewById(R.id.leave_text);
        leaveText.setOnClickListener(this);
        View otherReasonText = popupView.findViewById(R.id.other_reason_text);
        otherReasonText.setOnClickListener(this);
        View cancelText = popupView.findViewById(R.id.feedback_cancel_text);
        cancelText.setOnClickListener(this);
    }

    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    private void updateReplyButton(View replyButton, String text) {
        if (CommonUtils.isEmpty(text)) {
            replyButton.setEnabled(false);
            replyButton.setBackgroundResource(R.drawable.circle_d8_5rad);
        } else {
            replyButton.setEnabled(true);
            replyButton.setBackgroundResource(R.drawable.circle_4a90e2_5rad);
        }
    }

    /**
     * Example: a video meeting with 2 rooms opens the picker, a video meeting with 0 rooms submits
     * online, a non-video meeting with exactly 1 room submits offline for that room at once, and a
     * non-video meeting with 0 rooms submits "nonVideo".
     */
    private void submitAttendFeedback() {
        if (selectedMeeting.isVideo() || selectedMeeting.getRooms().size() != 1) {
            if (selectedMeeting.getRooms().size() > 0) {
                showAttendPopup();
            } else {
                submitAttendOnline();
            }
        } else {
            String name = selectedMeeting.getRooms().get(0).getName();
            JSONObject feedbackJSON = buildFeedbackJson("attending", "offline", name);
            submitFeedback(feedbackJSON);
        }
    }

    /**
     * Combines the logged-in user's e-mail, phone and wechat id with the selected meeting's
     * conference user id and the given status, detail and note. A JSONException is printed and the
     * object returned holds the keys put before it.
     */
    private JSONObject buildFeedbackJson(String status, String detail, String note) {
        JSONObject feedbackObj = new JSONObject();
        ContactRecord user = app.getContactManager();
        try {
            feedbackObj.put("conferenceUserId", selectedMeeting.getConferenceUserId());
            feedbackObj.put("email", user.getEmail());
            feedbackObj.put("phone", user.getPhone());
            feedbackObj.put("wechatId", user.getWechatId());
            feedbackObj.put("status", status);
            feedbackObj.put("detail", detail);
            feedbackObj.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feedbackObj;
    }

    /**
     * On success, the feedback detail is reloaded and the list is queried again from page 1. The
     * popup closes after any success callback, even when "success" is false. On error it stays
     * open.
     */
    private void submitFeedback(JSONObject feedback) {
        feedbackApi.putFeedback(selectedMeeting.getId(), feedback,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        Logger.tag("putFeedbackNotice").debug("    " + value.toString());
                        JSONObject object = (JSONObject) value;
                        try {
                            if (object.getBoolean("success")) {
                                CommonUtils.showToast(getApplicationContext(), getString(R.string.str_feedback_response));
                                loadFeedbackDetail();
                                // A successful reply reloads the meeting list from page 1 for the
                                // current keyword, so the changed feedback shows in the rows.
                                pageNo = 1;
                                isFirstPage = true;
                                searchMeetings(pageNo, keyword);
                            } else {
                                CommonUtils.showToast(getApplicationContext(), object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Closes whichever popup is currently held in popupWindow.
                        dismissPopup(popupWindow);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
    }

    /**
     * Both callers pass type 0.
     */
    private void openLiveActivity(Conference conference, int type) {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra(Constants.EXTRA_CONFERENCE, conference);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Carries the whole Conference for the third-party streaming screen.
     */
    private void openOtherStreamingLive(Conference conference) {
        Intent intent = new Intent(this, OtherStreamingLiveActivity.class);
        intent.putExtra(Constants.EXTRA_CONFERENCE, conference);
        startActivity(intent);
    }

}
