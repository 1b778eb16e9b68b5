/*
 * Drives the new-or-edit meeting screen: it turns click ids into calls on MeetingControlView,
 * writes the chosen duration shortcut into the shared selectedTimes list, and sends create, edit,
 * meeting-type, record-permission, attribute, user and notice-flag requests through ConferenceApi
 * and AttributeApi. Every server call is asynchronous, and results come back through ApiCallback.
 * In onSuccess the JSON "success" flag decides between updating the view and showing the server's
 * "msg". The OK button runs getMeetingParams and validateInput, then calls editConference or
 * createConference depending on the meeting mode. A successful create broadcasts a
 * conference-changed intent, and a successful edit rewrites the device calendar event through
 * addToCalendar.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.CalendarHelper;
import com.pelderex.webrtcclient.conference.ConferenceDetailActivity;
import com.pelderex.webrtcclient.conference.ConferenceJsonParser;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.MeetingType;
import com.pelderex.webrtcclient.conference.api.AttributeApi;
import com.pelderex.webrtcclient.conference.api.AttributeApiImpl;
import com.pelderex.webrtcclient.conference.api.ConferenceApi;
import com.pelderex.webrtcclient.conference.api.ConferenceApiImpl;
import com.pelderex.webrtcclient.conference.view.MeetingControlView;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMeetingPresenterImpl implements MeetingSetupPresenter {
    private MeetingControlView view;
    /**
     * This is the list handed in by the caller, not a copy. A duration shortcut tap clears it and
     * leaves one minute count as text, so the caller sees the new value.
     */
    private ArrayList<String> selectedTimes;
    private MyApplication app;
    private ConferenceApi conferenceApi;
    private AttributeApi attributeApi;

    /**
     * Creates its own API clients. app comes from MyApplication.getInstance() and supplies
     * resources, the current user and the context for toasts.
     */
    public NewMeetingPresenterImpl(MeetingControlView view, ArrayList<String> selectedTimes) {
        this.view = view;
        this.conferenceApi = new ConferenceApiImpl();
        this.attributeApi = new AttributeApiImpl();
        this.app = MyApplication.getInstance();
        this.selectedTimes = selectedTimes;
    }

    // keeps only the contacts whose sort key is "0"
    private ArrayList<Contact> filterNoticeUsers(ArrayList<Contact> contacts) {
        // A null or empty list yields a new empty list, so the request built from it carries an
        // empty "users" array.
        if (contacts == null || contacts.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<Contact> noticeUsers = new ArrayList<>();
        for (Contact contact : contacts) {
            // Calling equalsIgnoreCase on the literal tolerates a null sort key, which simply
            // counts as not matching.
            if ("0".equalsIgnoreCase(contact.getSortKey())) {
                noticeUsers.add(contact);
            }
        }
        return noticeUsers;
    }

    @Override
    public ArrayList<Contact> loadNoticeFlags(final ArrayList<Contact> contacts) {
        ArrayList<Contact> noticeUsers = filterNoticeUsers(contacts);
        JSONArray jsonArray = new JSONArray();
        for (Contact contact : noticeUsers) {
            JSONObject param = new JSONObject();
            try {
                param.put("id", contact.getCity());
                jsonArray.put(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject users = new JSONObject();
        try {
            users.put("users", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.conferenceApi.getMemberNotice(users, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Logger.tag("apiGetMeetingMemberNoticeMethod").debug(payload.toString());
                try {
                    JSONObject json = (JSONObject) payload;
                    // When "success" is false no flag changes, but refreshLists still runs because
                    // it follows the try block. A JSONException part way through leaves the
                    // earlier contacts updated and still refreshes.
                    if (json.getBoolean("success")) {
                        JSONArray data = json.getJSONArray("data");
                        // Walks the full input list, not noticeUsers, so the other contacts also get
                        // flags from their own fields.
                        for (Contact contact : contacts) {
                            if ("0".equalsIgnoreCase(contact.getSortKey())) {
                                // notice flags come from the server response
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    // Matching is case-insensitive and stops at the first hit, and
                                    // a notice user with no matching entry keeps whatever flags it
                                    // had. emailNotice sets pinned, wechatNotice sets shareable
                                    // and smsNotice sets selectable.
                                    if (contact.getCity().equalsIgnoreCase(object.getString("id"))) {
                                        boolean receivedEmail = object.getBoolean("emailNotice");
                                        boolean receivedWeChat = object.getBoolean("wechatNotice");
                                        boolean receivedSMS = object.getBoolean("smsNotice");
                                        if (receivedEmail) {
                                            contact.setPinned(true);
                                        } else {
                                            contact.setPinned(false);
                                        }
                                        if (receivedWeChat) {
                                            contact.setShareable(true);
                                        } else {
                                            contact.setShareable(false);
                                        }
                                        if (receivedSMS) {
                                            contact.setSelectable(true);
                                        } else {
                                            contact.setSelectable(false);
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // other contacts: notice flags follow the filled-in fields
                                if (!CommonUtils.isEmpty(contact.getEmail())) {
                                    contact.setSelectable(true);
                                } else {
                                    contact.setSelectable(false);
                                }
                                if (!CommonUtils.isEmpty(contact.getMobile())) {
                                    contact.setPinned(true);
                                } else {
                                    contact.setPinned(false);
                                }
                                if (!CommonUtils.isEmpty(contact.getPhotoKey())) {
                                    contact.setShareable(true);
                                } else {
                                    contact.setShareable(false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                view.refreshLists();
            }

            @Override
            public void onFailure(String payload) {

            }
        });
        return contacts;
    }

    @Override
    public void updateUser() {
        // Sends the current user from the contact manager with false as the second argument, and
        // ignores both outcomes.
        this.conferenceApi.updateUser(this.app.getContactManager().getCurrentUser(), false, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
            }

            @Override
            public void onFailure(String payload) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.automatic_recording_btn:
                this.view.toggleRecording();
                break;

            case R.id.personal_vmr_room_btn:
                this.view.togglePersonalVmr();
                break;

            case R.id.more_viewgroup:
                this.view.openMoreSettings();
                break;

            case R.id.check_in_btn:
                this.view.toggleCheckIn();
                break;

            case R.id.starttime_relative:
                this.view.showStartTimePicker();
                break;

            case R.id.duration_relative:
                this.view.showDurationPicker();
                break;

            case R.id.meeting_type_relative:
                this.view.onChooseMeetingType();

                break;

            case R.id.back_button:
                this.view.close();
                break;

            case R.id.recoder_viewgroup:
                this.view.openRecorder();
                break;
            case R.id.add_attenders_viewgroup:
                this.view.openContactChooser();
                break;
            case R.id.agenda_button:
                this.view.openFeedback();
                break;
            case R.id.offline_room_button:
                this.view.openConferenceRoom();
                break;

            case R.id.help_img:
                this.view.showMeetingTypeDescription();
                break;
            // Each duration shortcut highlights its length in minutes and replaces selectedTimes
            // with that number as text. For example, one day is 24 * 60 = 1440 and two days is
            // 2880.
            case R.id.thirty_small_viewgroup:
                this.view.highlightDuration(30);
                this.selectedTimes.clear();
                this.selectedTimes.add("30");
                break;

            case R.id.onehour_small_viewgroup:
                this.view.highlightDuration(60);
                this.selectedTimes.clear();
                this.selectedTimes.add("60");
                break;

            case R.id.fifteen_small_viewgroup:
                this.view.highlightDuration(15);
                this.selectedTimes.clear();
                this.selectedTimes.add("15");
                break;

            case R.id.oneday_small_viewgroup:
                this.view.highlightDuration(24 * 60);
                this.selectedTimes.clear();
                this.selectedTimes.add("1440");
                break;

            case R.id.twoday_small_viewgroup:
                this.view.highlightDuration(24 * 2 * 60);
                this.selectedTimes.clear();
                this.selectedTimes.add("2880");
                break;

            case R.id.new_meeting_ok_text:
                // The return value is dropped here; createConference and editConference call
                // getMeetingParams again to build their request.
                this.view.getMeetingParams();
                if (this.view.validateInput()) {
                    this.view.showLoading();
                    // The button stays unclickable until a callback answers, and the create and
                    // edit callbacks both call view.setOkEnabled(true) on success and on failure.
                    // If validation fails nothing is disabled.
                    v.setClickable(false);
                    // mode 0 means an existing meeting is being edited
                    if (this.view.getMeetingMode() == 0) {
                        this.editConference();
                    } else {
                        this.createConference();
                    }
                }
                break;
        }
    }

    @Override
    public void loadMeetingTypes(final boolean preload) {
        this.conferenceApi.getMeetingTypes(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Log.d("NewMeetingActivity", " getMeetingTypes    " + payload.toString());
                try {
                    // The payload is parsed again from its text rather than cast, so any payload
                    // whose toString is JSON works.
                    JSONObject json = new JSONObject(payload.toString());
                    if (json.getBoolean("success")) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        ArrayList<MeetingType> types = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MeetingType meetingType = new MeetingType();
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            // Each field is copied only when CommonUtils.hasValue reports it; an
                            // absent field leaves the MeetingType default.
                            if (CommonUtils.hasValue(object, "vmrType")) {
                                meetingType.setVmrType(object.getString("vmrType"));
                            }
                            if (CommonUtils.hasValue(object, "conferenceType")) {
                                meetingType.setConferenceType(object.getString("conferenceType"));
                            }
                            if (CommonUtils.hasValue(object, "typeName")) {
                                meetingType.setTypeName(object.getString("typeName"));
                            }
                            if (CommonUtils.hasValue(object, "description")) {
                                meetingType.setDescription(object.getString("description"));
                            }
                            types.add(meetingType);
                        }
                        view.addMeetingTypes(types);
                        if (!preload) {
                            view.showMeetingTypePopup();
                        }
                    } else {
                        if (!preload) {
                            view.showToast(json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException anywhere drops the whole list, so addMeetingTypes is not
                    // called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                if (!preload) {
                    view.showToast("查询会议类型失败");
                }
            }
        });
    }


    @Override
    public void saveAttribute(boolean needHost, boolean autoCall) {
        attributeApi.saveAttribute(needHost, autoCall, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("NewMeetingMoreActivity", " apiSaveAttribute    " + o.toString());
            }

            @Override
            public void onFailure(String s) {

            }
        });

    }

    @Override
    public boolean isValidPin(String pin) {
        return (pin.trim().length() == 4 || pin.trim().length() == 0);
    }

    @Override
    public boolean isSameValue(String newValue, String old) {
        return (!(newValue.trim().length() == 0)
                && (newValue.trim().equalsIgnoreCase(old.trim())));
    }

    @Override
    public void checkRecordPermission() {
        this.conferenceApi.getRecordPermission(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Log.d("apiRecordPermission  success", "payload   " + payload.toString());
                JSONObject object = (JSONObject) payload;
                int code = 0;
                try {

                    // Success turns recording on in the view. Otherwise "code" picks the message:
                    // 510 shows the permission-error string, 509 hands off to showRecordError, and
                    // any other code shows the server msg. A reply without "code" throws
                    // JSONException and shows nothing.
                    if (object.getBoolean("success")) {
                        view.setRecording(true);
                    } else {
                        code = object.getInt("code");
                        switch (code) {
                            case 510:
                                view.showToast(app.getApplicationContext().getResources().getString(R.string.str_record_permission_error));
                                break;
                            case 509:
                                view.showRecordError();
                                break;
                            default:
                                view.showToast(object.getString("msg"));
                                break;

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String payload) {

            }
        });
    }

    /**
     * Sends Constants.ACTION_CONFERENCE_CHANGED through the application context, so receivers
     * registered for that action can react.
     */
    public void sendRefreshBroadcast() {
        Intent intent = new Intent(Constants.ACTION_CONFERENCE_CHANGED);
        this.app.getApplicationContext().sendBroadcast(intent);
    }

    public void addToCalendar() {
        // The event location is built from the view's meeting by joining room names with ";" and
        // no trailing separator. Rooms A and B give "A;B", and no rooms gives the
        // str_noaddress_add text.
        String result = "";
        Conference conference = this.view.getMeeting();
        if (conference.getRooms().size() == 0) {
            result = this.app.getApplicationContext().getResources().getString(R.string.str_noaddress_add);
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < conference.getRooms().size(); i++) {
                if (i == conference.getRooms().size() - 1)
                    buffer.append(conference.getRooms().get(i).getName());
                else
                    buffer.append(conference.getRooms().get(i).getName() + ";");
            }
            result = buffer.toString();
        }
        CalendarHelper calendarHelper = new CalendarHelper(this.app.getApplicationContext());
        // Looks up the event saved earlier for this conference id. An eventId of 0 is treated as
        // no event, and a calendarId of -1 as no usable calendar.
        calendarHelper.loadEvent(conference.getId());
        long eventId = calendarHelper.getEventId();
        int calendarId = calendarHelper.getCalendarId();
        long startBeginTime = conference.getStartTime();
        // Duration is in minutes, so a 30-minute meeting ends 30 * 60000 = 1,800,000 ms after its
        // start.
        long endTime = 60 * 1000 * conference.getDuration() + startBeginTime;


        // Without a calendar nothing is written. Otherwise the old event is deleted first so the
        // new one replaces it. The new event is then added, and getEventId() is read again after
        // addEvent to record it against the conference id.
        if (calendarId != -1) {
            if (eventId != 0) {
                calendarHelper.deleteEvent(eventId);
            }
            calendarHelper.addEvent(conference.getTitle(), calendarId, startBeginTime, endTime, result);
            calendarHelper.saveEventRecord(calendarHelper.getEventId(), calendarId, conference.getId());
        }
    }

    public void createConference() {
        this.conferenceApi.createConference(this.view.getMeetingParams(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                // Broadcasting, hiding the loading state and re-enabling OK happen on every
                // success callback, before "success" is checked.
                sendRefreshBroadcast();

                view.hideLoading();
                view.setOkEnabled(true);
                Log.d("createConference", payload.toString());
                try {
                    JSONObject response = (JSONObject) payload;
                    // msg is read before the success check, so a reply without it throws
                    // JSONException and neither branch runs.
                    String status = response.getString("msg").trim();
                    if (response.getBoolean("success")) {
                        // The created meeting is parsed from "data" and stored on the view before
                        // openMeetingDetail and close run. Any ConferenceDetailActivity instance
                        // still held is finished first.
                        Conference conference = ConferenceJsonParser.parseConference(response.getJSONObject("data"));
                        view.setMeeting(conference);
                        conference.needsCalendarSync();
                        CommonUtils.showToast(app.getApplicationContext(), status);
                        ConferenceDetailActivity activity = ConferenceDetailActivity.getInstance();
                        if (activity != null) {
                            activity.finish();
                        }
                        view.openMeetingDetail();
                        view.close();
                    } else {
                        // A blank msg falls back to the str_newmeeting_error string.
                        if (!status.isEmpty() && (!status.equals(null))) {
                            CommonUtils.showToast(app.getApplicationContext(), status);
                        } else {
                            CommonUtils.showToast(app.getApplicationContext(), app.getApplicationContext().getResources().getString(R.string.str_newmeeting_error));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String payload) {
                view.hideLoading();
                view.setOkEnabled(true);
                Log.d("createConference error", payload);

            }
        });
    }

    public void editConference() {
        // Unlike create, a successful edit does not broadcast. It shows a fixed toast, rewrites
        // the calendar event from view.getMeeting(), then calls finishWithResult before close.
        this.conferenceApi.editConference(this.view.getMeetingParams(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                view.setOkEnabled(true);
                view.hideLoading();
                Log.d("apiEditMeeting response", payload.toString());
                try {
                    JSONObject response = (JSONObject) payload;
                    if (response.getBoolean("success")) {
                        CommonUtils.showToast(app.getApplicationContext(), "修改会议成功");

                        addToCalendar();
                        view.finishWithResult();
                        view.close();
                    } else {
                        // Here msg is read only when success is false, and a blank one falls back
                        // to a fixed failure toast.
                        String status = response.getString("msg").trim();
                        if (status.equals(null) || status.equals("")) {
                            CommonUtils.showToast(app.getApplicationContext(), "修改会议失败");
                        } else {
                            CommonUtils.showToast(app.getApplicationContext(), status);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String payload) {
                view.setOkEnabled(true);
                view.hideLoading();
                CommonUtils.showToast(app.getApplicationContext(), "修改会议失败");
            }
        });
    }
}
