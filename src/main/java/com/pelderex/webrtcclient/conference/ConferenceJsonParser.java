/*
 * Builds conference models from server JSON. parseConference and parseConferences both go through
 * fillConference, which reads each field only when present and derives time values (time span,
 * time to start, countdowns) from the start, create and modify times and the current clock. Some
 * results depend on app state: the current user id and the server version string from the contact
 * manager. Attendee feedback rows and a conference's own noticeFeedback share parseAttendee, while
 * getStatusText and buildNoticeTexts turn feedback data into display strings.
 */
package com.pelderex.webrtcclient.conference;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceFile;
import com.pelderex.webrtcclient.conference.model.ConferenceRecordFile;
import com.pelderex.webrtcclient.conference.model.FeedbackDetail;
import com.pelderex.webrtcclient.conference.model.MeetingType;
import com.pelderex.webrtcclient.conference.model.ThirdLiveInfo;
import com.pelderex.webrtcclient.conference.model.TranscriptSegment;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.p2pcall.P2PCall;
import com.pelderex.webrtcclient.p2pcall.P2PCallApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn server JSON into Conference objects, conference lists and transcript
 * segments. A JSONException is caught inside each parser, so callers get whatever was filled
 * before it, never an exception.
 * The notice feedback of a conference (attendee replies and their counts) is read here too.
 */
public class ConferenceJsonParser {

    /**
     * Maps a feedback detail code to display text. "other" puts the free-text note after a fixed
     * prefix, "offline" formats the note into a string resource, and any unknown code gives an
     * empty string. getDetail() must not return null, because switching on a null String throws
     * NullPointerException.
     */
    public static String getStatusText(final Context context, final FeedbackDetail item) {
        switch (item.getDetail()) {
            case "nonVideo":
                return context.getString(R.string.str_join);
            case "leave":
                return context.getString(R.string.str_leave);
            case "conflict":
                return context.getString(R.string.str_conflict2);
            case "other":
                return "原因：" + item.getNote();
            case "online":
                return context.getString(R.string.str_attend_online);
            case "tentative":
                return context.getString(R.string.str_provisional);
            case "offline":
                return String.format(context.getResources().getString(R.string.str_reply_offline2), item.getNote());
            default:
                return "";


        }
    }

    /**
     * When success is false, the server msg is shown as a toast and an empty list is returned.
     * Otherwise each entry of data.rows becomes one FeedbackDetail, in array order. A missing data
     * or rows key also yields an empty list.
     */
    public static ArrayList<FeedbackDetail> parseAttendeeList(JSONObject json) {
        MyApplication app = MyApplication.getInstance();
        ArrayList<FeedbackDetail> attendees = new ArrayList<>();
        try {
            boolean success = json.getBoolean("success");
            if (!success) {
                CommonUtils.showToast(app.getApplicationContext(), json.getString("msg"));
            } else {
                JSONObject data = json.getJSONObject("data");
                JSONArray rows = data.getJSONArray("rows");
                int lenItem = rows.length();
                for (int i = 0; i < lenItem; ++i) {
                    JSONObject jobj = (JSONObject) rows.get(i);
                    FeedbackDetail item = new FeedbackDetail();
                    parseAttendee(jobj, item);
                    attendees.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attendees;
    }

    /**
     * Fills the given item in place and sets only the keys that are present, so absent keys keep
     * the item's existing values. A JSONException partway leaves the fields set before it.
     */
    public static void parseAttendee(JSONObject jobj, FeedbackDetail item) {
        try {
            if (CommonUtils.hasKey(jobj, "id")) {
                item.setId(jobj.getString("id"));
            }
            if (CommonUtils.hasKey(jobj, "createDatetime")) {
                String str = jobj.getString("createDatetime");
                // Keeps the text after the first '-', so a value shaped like "YYYY-MM-DD hh:mm"
                // becomes "MM-DD hh:mm". Without any '-', indexOf gives -1 and the whole string is
                // kept.
                str = str.substring(str.indexOf("-") + 1, str.length());
                item.setCreateDatetime(str);
            }
            if (CommonUtils.hasKey(jobj, "modifyDatetime")) {
                String str = jobj.getString("modifyDatetime");
                str = str.substring(str.indexOf("-") + 1, str.length());
                item.setModifyDatetime(str);
            }
            if (CommonUtils.hasKey(jobj, "conferenceId")) {
                item.setConferenceId(jobj.getString("conferenceId"));
            }
            if (CommonUtils.hasKey(jobj, "userId")) {
                item.setUserId(jobj.getString("userId"));
            }
            if (CommonUtils.hasKey(jobj, "conferenceUserId")) {
                item.setConferenceUserId(jobj.getString("conferenceUserId"));
            }
            if (CommonUtils.hasKey(jobj, "headImageUrl")) {
                String headImage = jobj.getString("headImageUrl");
                // The raw image name is formatted into the portal server's head_url template to
                // build a full image address.
                item.setHeadImageUrl(String.format(MyApplication.getInstance().getPortalServer(R.string.head_url), headImage));
            }
            if (CommonUtils.hasKey(jobj, "email")) {
                item.setEmail(jobj.getString("email"));
            }
            if (CommonUtils.hasKey(jobj, "phone")) {
                item.setPhone(jobj.getString("phone"));
            }
            if (CommonUtils.hasKey(jobj, "wechatId")) {
                item.setWechatId(jobj.getString("wechatId"));
            }
            if (CommonUtils.hasKey(jobj, "name")) {
                item.setName(jobj.getString("name"));
            }
            if (CommonUtils.hasKey(jobj, "status")) {
                item.setStatus(jobj.getString("status"));
            }
            if (CommonUtils.hasKey(jobj, "detail")) {
                item.setDetail(jobj.getString("detail"));
            }
            if (CommonUtils.hasKey(jobj, "note")) {
                item.setNote(jobj.getString("note"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a blank FeedbackDetail when success is false, without any toast. When success is
     * true but data is empty, the server msg is shown as a toast and the blank object is returned.
     */
    public static FeedbackDetail parseFeedbackDetail(JSONObject json) {
        MyApplication app = MyApplication.getInstance();
        FeedbackDetail feedBack = new FeedbackDetail();
        try {
            boolean success = json.getBoolean("success");
            if (success) {
                // Emptiness is judged on the string form of data through CommonUtils.isEmpty. A
                // missing data key throws here and also ends with the blank object.
                if (CommonUtils.isEmpty(json.get("data").toString())) {
                    CommonUtils.showToast(app.getApplicationContext(), json.getString("msg"));
                } else {
                    parseAttendee(json.getJSONObject("data"), feedBack);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feedBack;

    }

    /**
     * Returns null when any of the four counts is missing or not an int, since the array is only
     * built after all four reads succeed.
     */
    public static String[] buildNoticeTexts(JSONObject data) {
        String[] noticeTexts = null;

        try {
            int tentative = data.getInt("tentative");
            int unattending = data.getInt("unattending");
            int attending = data.getInt("attending");
            int unfeedback = data.getInt("unfeedback");

            String joinNotice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_join), attending + "");
            String refuseNotice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_refuse), unattending + "");
            String tentativeNotice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_provisional), tentative + "");
            String unfeedbackNotice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_ignore), unfeedback + "");

            // The order is fixed: 0 attending, 1 unattending (refuse), 2 tentative, 3 unfeedback
            // (ignore). For counts 5, 1, 2, 3 the first text is formatted with "5".
            noticeTexts = new String[]{joinNotice, refuseNotice, tentativeNotice, unfeedbackNotice};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noticeTexts;
    }

    // Function of parsing conference from JSONObject string
    public static Conference parseConference(JSONObject oneJSONObject){
        // Starting from a new Conference means any field absent from the JSON keeps the value the
        // Conference constructor gives it.
        Conference conference = new Conference();
        conference = fillConference(oneJSONObject,conference);
        return conference;
    }

    // Function of filling conference object with property values from JSONObject object
    private static Conference fillConference(JSONObject oneJSONObject, Conference conference){
        // Order matters: startTime, createDatetime and modifyDatetime are read before endTime and
        // status, because the time span and countdowns are computed from them. The status switch
        // must also come before readyStatus and the participants loop. On a JSONException the
        // partly filled conference is still returned, with defaults for everything after the
        // failing key.
        MyApplication myApplication = MyApplication.getInstance();
        JSONArray jsonArray;
        JSONObject creatorJson;

        try {
            // confeence property value setting
            // isliving
            if (CommonUtils.hasValue(oneJSONObject,"live")) {
                conference.setLive(oneJSONObject.getBoolean("live"));
            }
            // liveStatus
            if (CommonUtils.hasValue(oneJSONObject,"liveStatus")) {
                // Codes 0 to 4 map to unstarted, living, paused, ended and deleted. Any other code
                // leaves the live status as it was.
                switch (oneJSONObject.getInt("liveStatus")){
                    case 0:
                        conference.setLiveStatus(Conference.ConferenceLiveStatus.Live_UnStart);
                        break;
                    case 1:
                        conference.setLiveStatus(Conference.ConferenceLiveStatus.Living);
                        break;
                    case 2:
                        conference.setLiveStatus(Conference.ConferenceLiveStatus.Live_Pause);
                        break;
                    case 3:
                        conference.setLiveStatus(Conference.ConferenceLiveStatus.Live_End);
                        break;
                    case 4:
                        conference.setLiveStatus(Conference.ConferenceLiveStatus.Live_Deleted);
                        break;

                    default: break;
                }
            }
            // Readed状态
            if (CommonUtils.hasValue(oneJSONObject,"readed")) {
                conference.setReaded(oneJSONObject.getBoolean("readed"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "modifyDatetime")) {
                conference.setModifyDatetime(oneJSONObject.getLong("modifyDatetime"));
            }
            if (CommonUtils.hasValue(oneJSONObject, "id")) {
                conference.setId(oneJSONObject.getString("id"));
            }
            //会议是否为视频会议
            if (CommonUtils.hasValue(oneJSONObject, "video")) {
                conference.setVideo(oneJSONObject.getBoolean("video"));
            }
            if (CommonUtils.hasValue(oneJSONObject, "name")) {
                // The same name fills both name and title.
                conference.setName(oneJSONObject.getString("name"));
                conference.setTitle(oneJSONObject.getString("name"));
            }
            //会议创建人
            if (CommonUtils.hasValue(oneJSONObject, "createuser")) {
                creatorJson = oneJSONObject.getJSONObject("createuser");

                if (CommonUtils.hasValue(creatorJson, "name")) {
                    conference.setCreatorName(creatorJson.getString("name"));
                }
                if (CommonUtils.hasValue(creatorJson, "id")) {
                    conference.setCreatorId(creatorJson.getString("id"));
                }

                // The current user is marked not a guest when they created the conference. The
                // participants loop below can override this from their own participant entry.
                String myID = MyApplication.getInstance().getContactManager().getUserId();
                if (myID.equals(conference.getCreatorId()))
                    conference.setGuest(false);
                if (CommonUtils.hasValue(creatorJson, "deptName")) {
                    conference.setCreatorDeptName(creatorJson.getString("deptName"));
                }
                if (CommonUtils.hasValue(creatorJson, "phone")) {
                    conference.setCreatorPhone(creatorJson.getString("phone"));
                }
            }
            if (CommonUtils.hasValue(oneJSONObject, "number")){
                conference.setNumber(oneJSONObject.getString("number"));
            }
            if (CommonUtils.hasValue(oneJSONObject, "startTime")) {
                conference.setStartTime(oneJSONObject.getLong("startTime"));
            }
            if (CommonUtils.hasValue(oneJSONObject, "createDatetime")) {
                conference.setCreateDatetime(oneJSONObject.getLong("createDatetime"));
            }
            if(CommonUtils.hasValue(oneJSONObject,"extractedCode")){
                conference.setExtractedCode(oneJSONObject.getString("extractedCode"));
            }

            //是否需要录播
            if (CommonUtils.hasValue(oneJSONObject, "record")) {
                conference.setRecord(oneJSONObject.getBoolean("record"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "endTime")) {
                long endTime = oneJSONObject.getLong("endTime");
                // The time span is end minus the start parsed above. A start of 1,000,000 and an
                // end of 4,600,000 give 3,600,000. If startTime was absent, the Conference default
                // start is used instead.
                conference.setTimeSpan(endTime - conference.getStartTime());
            }
            // 议程
            if (CommonUtils.hasValue(oneJSONObject, "agenda"))
                // 将\r\n替换成\n
                conference.setAgenda(oneJSONObject.getString("agenda").replace("\r\n","\n"));
            if (CommonUtils.hasValue(oneJSONObject, "duration")) {
                conference.setDuration(oneJSONObject.getInt("duration"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "status")) {
                // The clock is read once here for timeToStart and the old-server countdowns. The
                // new-server branch reads the clock again on each comparison.
                long currentTime = System.currentTimeMillis();
                int status = oneJSONObject.getInt("status");
                switch (status) {
                    case 1: // ready
                        conference.setStatus(Conference.ConferenceStatus.ready);
                        // Negative once the start time has passed. With a start 120,000 ms from
                        // now the value is 120,000.
                        conference.setTimeToStart(conference.getStartTime() - currentTime);
                        if(myApplication.getContactManager().getServerVersion().equals("new")) {
                            // New server: created within the last 60000 ms gives countdown = whole
                            // seconds since creation (15,500 ms ago gives 15). Otherwise, modified
                            // within 60000 ms gives seconds since modification. Otherwise the
                            // countdown is -1.
                            if(System.currentTimeMillis()-conference.getCreateDatetime()<60000)
                                conference.setCountdown((int)((System.currentTimeMillis()-conference.getCreateDatetime())/1000));
                            else if (System.currentTimeMillis()-conference.getModifyDatetime()<60000)
                                conference.setCountdown((int)((System.currentTimeMillis()-conference.getModifyDatetime())/1000));
                            else
                                conference.setCountdown(-1);
                        }

                        break;
                    case 2: // going
                        conference.setStatus(Conference.ConferenceStatus.going);

                        if(myApplication.getContactManager().getServerVersion().equals("new")){
                            // do nothing
                        }
                        else {
                            // Old server: when the start came less than 60000 ms after creation,
                            // the countdown is the seconds left until one minute past the start. A
                            // start 20,000 ms ago gives (60000 - 20000) / 1000 = 40. startTime is
                            // read from the JSON directly here, not from the conference.
                            if (conference.getStartTime() - conference.getCreateDatetime() < 60000) {
                                long duration = (oneJSONObject.getLong("startTime") + 60000 - currentTime) / 1000;
                                conference.setCountdown((int) duration);
                            }
                        }

                        break;
                    case 3: // end
                    // Codes 3 and 4 both mean end. Unlisted codes leave the status unchanged, and
                    // so do no countdown setup.
                    case 4:
                        conference.setStatus(Conference.ConferenceStatus.end);
                        break;
                    case 5: // cancel
                        conference.setStatus(Conference.ConferenceStatus.cancel);
                        break;
                    case 6: // Prepare
                        conference.setStatus(Conference.ConferenceStatus.prepare);
                        if(myApplication.getContactManager().getServerVersion().equals("new")){
                            // do nothing
                        }
                        else {
                            // Old server: the countdown is the seconds until 600000 ms before the
                            // start. A start 900,000 ms away gives (900000 - 600000) / 1000 = 300,
                            // and the value turns negative once inside that window.
                            long duration = (oneJSONObject.getLong("startTime") - currentTime - 600000) / 1000;
                            conference.setCountdown((int) duration);
                        }

                        break;
                }
            }

            // readyStatus is read only for a prepare conference, so it depends on the status
            // switch above having run first. Codes other than 1 to 3 become Unknown.
            if (Conference.ConferenceStatus.prepare.equals(conference.getStatus())) {
                if (CommonUtils.hasValue(oneJSONObject, "readyStatus")) {
                    Conference.ConferenceReadyStatus conferenceReadyStatus;
                    switch (oneJSONObject.getInt("readyStatus")) {
                        case 1:
                            conferenceReadyStatus = Conference.ConferenceReadyStatus.Accessible;
                            break;
                        case 2:
                            conferenceReadyStatus = Conference.ConferenceReadyStatus.Going;
                            break;
                        case 3:
                            conferenceReadyStatus = Conference.ConferenceReadyStatus.Waiting;
                            break;
                        default: // unknown
                            conferenceReadyStatus = Conference.ConferenceReadyStatus.Unknown;
                            break;
                    }
                    conference.setReadyStatus(conferenceReadyStatus);
                }
            }
            // 会议type
            if (CommonUtils.hasValue(oneJSONObject, "type")) {
                conference.setType(oneJSONObject.getString("type"));
            }


            // Both PINs start empty, so a missing key yields an empty string and never null.
            String conferencePIN = "";
            String guestPIN = "";
            // 会议PIN码
            if (CommonUtils.hasValue(oneJSONObject, "guestPin")) {
                guestPIN = oneJSONObject.getString("guestPin");
            }

            if (CommonUtils.hasValue(oneJSONObject, "pin")) {
                conferencePIN = oneJSONObject.getString("pin");
            }
            // Old server with a blank or literal "null" guestPin: the guest pin falls back to the
            // conference pin. Otherwise the guest pin is stored as received, even when empty. The
            // conference pin is always stored as-is.
            if((guestPIN.trim().isEmpty() || guestPIN.trim() == null || guestPIN.trim().equals("null")) && myApplication.getContactManager().getServerVersion().equals("old") ){
                conference.setGuestPin(conferencePIN);
            }else {
                conference.setGuestPin(guestPIN);
            }
            conference.setPin(conferencePIN);

            if (CommonUtils.hasValue(oneJSONObject, "mcpin")) {
                conference.setMcPin(oneJSONObject.getString("mcpin"));
            }

            // 会议TransactionNo
            if (CommonUtils.hasValue(oneJSONObject, "transactionNo")) {
                conference.setTransactionNo(oneJSONObject.getString("transactionNo"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "mobile")) {
                conference.setMobile(oneJSONObject.getBoolean("mobile"));
            }

            // 与会人员
            ArrayList<Contact> contactList = new ArrayList();
            // Each participant becomes a Contact marked as attendee. Its fields are filled only
            // for keys that are present.
            if (CommonUtils.hasValue(oneJSONObject, "participants")) {
                jsonArray = oneJSONObject.getJSONArray("participants");
                JSONObject innerJsonObj;

                Contact contact;

                for (int j = 0; j < jsonArray.length(); j++) {
                    contact = new Contact();
                    innerJsonObj = (JSONObject) jsonArray.get(j);
                    if (CommonUtils.hasValue(innerJsonObj, "name")) {
                        contact.setName(innerJsonObj.getString("name"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "id")) {
                        // The participant id is stored in the contact's city field. The sort-key
                        // choice and the creator check further down read it back from there.
                        contact.setCity(innerJsonObj.getString("id"));
                    }

                    // Sort key "1" marks a participant without an id and "0" one with an id.
                    if (CommonUtils.isEmpty(contact.getCity()))
                        contact.setSortKey("1");
                    else
                        contact.setSortKey("0");

                    if (CommonUtils.hasValue(innerJsonObj, "email")) {
                        contact.setMobile(innerJsonObj.getString("email"));
                    }
                    if (CommonUtils.hasValue(innerJsonObj, "phone")) {
                        contact.setEmail(innerJsonObj.getString("phone"));
                    }
                    if (CommonUtils.hasValue(innerJsonObj, "imPhone")) {
                        contact.setImPhone(innerJsonObj.getString("imPhone"));
                    }
                    if (CommonUtils.hasValue(innerJsonObj, "deptName")) {
                        contact.setDeptName(innerJsonObj.getString("deptName"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "positions")) {
                        contact.setPositionName(innerJsonObj.getString("positions"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "guest")) {
                        // The participant's guest flag is kept as the contact's visible flag,
                        // which the creator check below tests.
                        contact.setVisible(innerJsonObj.getBoolean("guest"));
                    }
                    contact.setAttendee(true);

                    // type, guest and id are read only when present, so a participant without one,
                    // such as an outside guest without an id, leaves the parse going.
                    if (CommonUtils.hasValue(innerJsonObj, "type") && "recorder".equals(innerJsonObj.getString("type")))
                        contact.setStarred(true);

                    // This read repeats the one above with the same value.
                    if (CommonUtils.hasValue(innerJsonObj, "guest"))
                        contact.setVisible(innerJsonObj.getBoolean("guest"));
                    // 当前用户：记录自己的confUserId和来宾状态
                    if (CommonUtils.hasValue(innerJsonObj, "id") && MyApplication.getInstance().getContactManager().getUserId().equals(innerJsonObj.getString("id"))) {
                        // For the current user, conferenceUserId is read without a presence check.
                        // If it is missing, getString throws and the parse ends at this
                        // participant.
                        conference.setConferenceUserId(innerJsonObj.getString("conferenceUserId"));
                        // The current user's guest state comes from their own entry and replaces
                        // the creator-based value set earlier.
                        conference.setGuest(contact.isVisible());
                    }
                    if (CommonUtils.hasValue(innerJsonObj, "accounts")) {
                        JSONArray accountArray = innerJsonObj.getJSONArray("accounts");
                        // Only the first account is used, for its address and status. An empty
                        // accounts array leaves both unset.
                        if (accountArray.length() > 0) {
                            JSONObject accountItem = (JSONObject) accountArray.get(0);

                            if (CommonUtils.hasValue(accountItem, "address")) {
                                contact.setAddress(accountItem.getString("address"));
                            }

                            if (CommonUtils.hasValue(accountItem, "status")) {
                                contact.setAccountStatus(accountItem.getString("status"));
                            }
                        }
                    }
                    // The creator, when not flagged as guest, is marked verified and inserted at
                    // index 0. A creator listed third therefore ends up first and the others keep
                    // their order.
                    if (conference.getCreatorId().equals(contact.getCity()) && !contact.isVisible()) {
                        contact.setVerified(true);
                        contactList.add(0, contact);
                    } else {
                        contactList.add(contact);
                    }

                }
            }

            // Set on every successful pass, so a conference without participants gets an empty
            // list.
            conference.setParticipants(contactList);

            // 已入会room会议室列表（confRooms字段与rooms字段）
            ArrayList<ParticipantState> participantStateList = new ArrayList();
            // Rooms already in the conference come from confRooms, one rtExisted entry each with
            // name and id when present.
            if (CommonUtils.hasValue(oneJSONObject, "confRooms")) {
                jsonArray = oneJSONObject.getJSONArray("confRooms");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject roomItem = (JSONObject)jsonArray.get(j);
                    ParticipantState participantState = new ParticipantState();
                    if (CommonUtils.hasValue(roomItem, "name"))
                        participantState.setName(roomItem.getString("name"));
                    if (CommonUtils.hasValue(roomItem, "id"))
                        participantState.setId(roomItem.getString("id"));

                    participantState.setJoinKind(ParticipantState.JoinKind.rtExisted);

                    participantStateList.add(participantState);
                }
            }

            // 已添加room的会议室信息
            if (CommonUtils.hasValue(oneJSONObject, "rooms")){
                String roomStr = oneJSONObject.getString("rooms");
                // rooms is a comma-separated name list. An empty value or the literal text "null"
                // adds nothing, and "A,B" adds two rtAdded entries named A and B with no id.
                if (!TextUtils.isEmpty(roomStr)&&!roomStr.equals("null")&&!roomStr.equals(null)){
                    String[] rooms = roomStr.split(",");
                    for (int i=0;i<rooms.length;i++){
                        ParticipantState participantState = new ParticipantState();
                        participantState.setName(rooms[i]);
                        participantState.setJoinKind(ParticipantState.JoinKind.rtAdded);
                        participantStateList.add(participantState);
                    }
                }
            }

            // The list holds the confRooms entries first, then the added room names, and is set
            // even when both keys are absent.
            conference.setRooms(participantStateList);


            ArrayList<ConferenceFile> confFileList = new ArrayList();
            // Each confFiles entry becomes a ConferenceFile with only the keys that are present,
            // and the list keeps array order.
            if (CommonUtils.hasValue(oneJSONObject, "confFiles")){
                JSONArray confFileArray = oneJSONObject.getJSONArray("confFiles");
                JSONObject confFileItem;

                Log.d("confFileList"," confFileArray.size  "+confFileArray.toString());

                for (int i = 0; i <confFileArray.length() ; i++) {
                    confFileItem = (JSONObject) confFileArray.get(i);
                    ConferenceFile confFile =  new ConferenceFile();
                    if (CommonUtils.hasValue(confFileItem,"id"))
                        confFile.setId(confFileItem.getString("id"));
                    if (CommonUtils.hasValue(confFileItem,"createDatetime"))
                        confFile.setCreateDatetime(confFileItem.getString("createDatetime"));
                    if (CommonUtils.hasValue(confFileItem,"modifyDatetime"))
                        confFile.setModifyDatetime(confFileItem.getString("modifyDatetime"));
                    if (CommonUtils.hasValue(confFileItem,"filePath"))
                        confFile.setFilePath(confFileItem.getString("filePath"));
                    if (CommonUtils.hasValue(confFileItem,"fileName"))
                        confFile.setFileName(confFileItem.getString("fileName"));
                    if (CommonUtils.hasValue(confFileItem,"uploader"))
                        confFile.setUploader(confFileItem.getString("uploader"));
                    if (CommonUtils.hasValue(confFileItem,"pidPath"))
                        confFile.setPidPath(confFileItem.getString("pidPath"));
                    if (CommonUtils.hasValue(confFileItem,"confFileType"))
                        confFile.setConfFileType(confFileItem.getString("confFileType"));
                    if (CommonUtils.hasValue(confFileItem,"size")){
                        confFileItem.getString("size");
                        // The size is read as a long, so a non-numeric size throws and ends the
                        // parse here.
                        confFile.setSize(confFileItem.getLong("size"));
                    }
                    confFileList.add(confFile);
                }
            }

            // Set even when confFiles is absent, giving an empty list.
            conference.setConfFiles(confFileList);

            Log.d("confFileList"," confFileList.size  "+confFileList.size());

            // 录播文件列表
            ArrayList<ConferenceRecordFile> recordFileArrayList = new ArrayList();
            // Each record file also copies the conference's name, id, startTime and duration from
            // the outer object. This lets a file be shown without its Conference.
            if (CommonUtils.hasValue(oneJSONObject, "recordFiles")) {
                jsonArray = oneJSONObject.getJSONArray("recordFiles");

                for (int j = 0; j < jsonArray.length(); j++) {
                    ConferenceRecordFile recordFile = new ConferenceRecordFile();
                    if (CommonUtils.hasValue(oneJSONObject, "name")) {
                        recordFile.setConferenceName(oneJSONObject.getString("name"));
                    }

                    if (CommonUtils.hasValue(oneJSONObject, "id")) {
                        recordFile.setConferenceId(oneJSONObject.getString("id"));
                    }

                    if (CommonUtils.hasValue(oneJSONObject, "startTime")) {
                        recordFile.setStartTime(oneJSONObject.getLong("startTime"));
                    }

                    if (CommonUtils.hasValue(oneJSONObject, "duration")) {
                        recordFile.setConferenceDuration(oneJSONObject.getInt("duration"));
                    }

                    JSONObject innerJsonObj = (JSONObject) jsonArray.get(j);
                    if (CommonUtils.hasValue(innerJsonObj, "fileName")) {
                        recordFile.setFileName(innerJsonObj.getString("fileName"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "downloadUrl")) {
                        recordFile.setDownloadUrl(innerJsonObj.getString("downloadUrl"));
                    }
                    if (CommonUtils.hasValue(innerJsonObj, "recordId")) {
                        recordFile.setRecordId(innerJsonObj.getString("recordId"));
                    }
                    if (CommonUtils.hasValue(innerJsonObj, "size")) {
                        recordFile.setSize(innerJsonObj.getLong("size"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "duration")) {
                        recordFile.setDuration(innerJsonObj.getInt("duration"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "sid")) {
                        recordFile.setSid(innerJsonObj.getString("sid"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "id")) {
                        recordFile.setId(innerJsonObj.getString("id"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "content")) {
                        recordFile.setContent(innerJsonObj.getString("content"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "createDatetime")) {
                        recordFile.setCreateDatetime(innerJsonObj.getString("createDatetime"));
                    }

                    // Computed after content is read, so transcribed is true exactly when this
                    // file's content is non-blank after trimming.
                    recordFile.setTranscribed(!CommonUtils.isEmpty(recordFile.getContent().trim()));

                    if (CommonUtils.hasValue(innerJsonObj, "fileCreateTime")) {
                        recordFile.setFileCreateTime(innerJsonObj.getLong("fileCreateTime"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "transfer")) {
                        recordFile.setTransfer(innerJsonObj.getBoolean("transfer"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "downloadable")) {
                        recordFile.setDownloadable(innerJsonObj.getBoolean("downloadable"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "watchable")) {
                        recordFile.setWatchable(innerJsonObj.getBoolean("watchable"));
                    }

                    if (CommonUtils.hasValue(innerJsonObj, "transferStatus")) {
                        String status = innerJsonObj.getString("transferStatus");
                        switch (status) {
                            case "untransfer":
                                recordFile.setTransferStatus(ConferenceRecordFile.RecordFileTransferStatus.untransfer);
                                break;
                            case "transfering":
                                recordFile.setTransferStatus(ConferenceRecordFile.RecordFileTransferStatus.transfering);
                                break;
                            case "transfered":
                                recordFile.setTransferStatus(ConferenceRecordFile.RecordFileTransferStatus.transfered);
                                // A single transfered file marks the whole conference as having a
                                // transfered record. Unknown status strings leave the file's
                                // status at its default.
                                conference.setHasTransferedRecord(true);
                                break;
                        }
                    }

                    recordFileArrayList.add(recordFile);
                }
            }

            conference.setRecordFiles(recordFileArrayList);

            if (CommonUtils.hasValue(oneJSONObject, "hasHost")) {
                conference.setHasHost(oneJSONObject.getBoolean("hasHost"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "needHost")) {
                conference.setNeedHost(oneJSONObject.getBoolean("needHost"));
            }
            if (CommonUtils.hasValue(oneJSONObject, "communicationMode")) {
                // Only "host", in any letter case, selects host mode. Any other present value
                // selects voicing.
                conference.setCommunicationMode("host".equalsIgnoreCase(oneJSONObject.getString("communicationMode")) ? Conference.CommunicationMode.host : Conference.CommunicationMode.voicing);
            }

            if (CommonUtils.hasValue(oneJSONObject, "needHost")) {
                conference.setNeedHost(oneJSONObject.getBoolean("needHost"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "autoCall")) {
                conference.setAutoCall(oneJSONObject.getBoolean("autoCall"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "beforeNotice")) {
                conference.setBeforeNotice(oneJSONObject.getBoolean("beforeNotice"));
            }

            // The list is replaced only when notices has a value whose text is non-empty.
            if (CommonUtils.hasValue(oneJSONObject, "notices") && !CommonUtils.isEmpty(oneJSONObject.get("notices").toString())) {
                JSONArray notices = oneJSONObject.getJSONArray("notices");
                ArrayList<String> noticeArray = new ArrayList<String>();
                for (int i = 0; i < notices.length(); i++) {
                    // Each notice is kept as a string, in array order.
                    noticeArray.add(notices.getString(i));
                }
                conference.setNotices(noticeArray);
            }

            if (CommonUtils.hasValue(oneJSONObject, "noticeFeedbacked")) {
                conference.setNoticeFeedbacked(oneJSONObject.getInt("noticeFeedbacked"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "noticeFeedbacks")) {
                conference.setNoticeFeedbacks(oneJSONObject.getInt("noticeFeedbacks"));
            }

            // Uses has() rather than hasValue(), then skips a value whose string form is empty
            // before parsing it with parseAttendee into a FeedbackDetail.
            if (oneJSONObject.has("noticeFeedback")) {
                if (!CommonUtils.isEmpty(oneJSONObject.get("noticeFeedback").toString())) {
                    JSONObject noticeFeedback = oneJSONObject.getJSONObject("noticeFeedback");
                    FeedbackDetail feedbackDetail = new FeedbackDetail();
                    ConferenceJsonParser.parseAttendee(noticeFeedback, feedbackDetail);
                    conference.setNoticeFeedback(feedbackDetail);
                }
            }

            if (CommonUtils.hasValue(oneJSONObject, "video")) {
                conference.setVideo(oneJSONObject.getBoolean("video"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "checkIn")) {
                conference.setCheckIn(oneJSONObject.getBoolean("checkIn"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "thirdLive")) {
                // The third-party live info reads id and conferenceId as ints, so non-numeric
                // values throw and end the parse here.
                JSONObject thirdLiveObj = oneJSONObject.getJSONObject("thirdLive");
                ThirdLiveInfo thirdLiveInfo = new ThirdLiveInfo();
                if (CommonUtils.hasValue(thirdLiveObj, "id")) {
                    thirdLiveInfo.setId(thirdLiveObj.getInt("id"));
                }

                if (CommonUtils.hasValue(thirdLiveObj, "createDatetime")) {
                    thirdLiveInfo.setCreateDatetime(thirdLiveObj.getString("createDatetime"));
                }

                if (CommonUtils.hasValue(thirdLiveObj, "modifyDatetime")) {
                    thirdLiveInfo.setModifyDatetime(thirdLiveObj.getString("modifyDatetime"));
                }

                if (CommonUtils.hasValue(thirdLiveObj, "conferenceId")) {
                    thirdLiveInfo.setConferenceId(thirdLiveObj.getInt("conferenceId"));
                }

                if (CommonUtils.hasValue(thirdLiveObj, "rtmpUrl")) {
                    thirdLiveInfo.setRtmpUrl(thirdLiveObj.getString("rtmpUrl"));
                }

                if (CommonUtils.hasValue(thirdLiveObj, "rtmpCode")) {
                    thirdLiveInfo.setRtmpCode(thirdLiveObj.getString("rtmpCode"));
                }

                conference.setThirdLive(thirdLiveInfo);
            }

            // A MeetingType is always attached, with vmrType and typeName set only when present.
            MeetingType meetingType = new MeetingType();

            if (CommonUtils.hasValue(oneJSONObject, "vmrType")) {
                meetingType.setVmrType(oneJSONObject.getString("vmrType"));
            }

            if (CommonUtils.hasValue(oneJSONObject, "typeName")) {
                meetingType.setTypeName(oneJSONObject.getString("typeName"));
            }

            conference.setMeetingType(meetingType);

            return conference;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException. The object returned is the same one passed in,
        // partly filled.
        return conference;
    }

    // Function of parsing conference list from JSONArray string
    public static ArrayList<Conference> parseConferences(JSONArray conferenceArray){
        // Produces one Conference per array element, in order. fillConference catches its own
        // errors, so only a failure reading element i stops the loop, and that returns the first i
        // conferences.
        ArrayList<Conference> conferenceList = new ArrayList<>();

        try {
            for (int i=0;i<conferenceArray.length();i++){
                JSONObject oneJSONObject = (JSONObject) conferenceArray.get(i);
                Conference conference = new Conference();
                conference = fillConference(oneJSONObject,conference);
                conferenceList.add(conference);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return conferenceList;
    }


    /**
     * Saves the call through P2PCallApi without waiting. Both callbacks only log a message, so
     * callers never learn the result. onSuccess calls data.toString().
     */
    public static void saveP2PCall(P2PCall call) {
        P2PCallApi.saveP2PCall(call, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.tag("saveP2PCall").log("onSuccess  " + data.toString());
            }

            @Override
            public void onFailure(String errorMsg) {
                Logger.tag("saveP2PCall").log("onFailure  ");

            }
        });
    }

    // Function of parsing transcript list from JSONArray
    public static ArrayList<TranscriptSegment> parseTranscripts(JSONArray transcriptArray){
        // Segments are kept in array order, with no sorting by seq or begin time. bg is stored as
        // the begin time and onebest as the text, and a failure on element i returns the first i
        // segments.
        ArrayList<TranscriptSegment> transcriptArrayList = new ArrayList<>();
        JSONObject tempJson;
        TranscriptSegment item;
        try {
            for (int i = 0; i< transcriptArray.length(); i++){
                tempJson = (JSONObject)transcriptArray.get(i);
                item = new TranscriptSegment();
                if (CommonUtils.hasValue(tempJson,"onebest")) item.setOnebest(tempJson.getString("onebest"));
                if (CommonUtils.hasValue(tempJson,"bg")) item.setBeginTime(tempJson.getLong("bg"));
                if (CommonUtils.hasValue(tempJson,"seq")) item.setSeq(tempJson.getInt("seq"));
                if (CommonUtils.hasValue(tempJson,"recordId")) item.setRecordId(tempJson.getString("recordId"));
                if (CommonUtils.hasValue(tempJson,"sid")) item.setSid(tempJson.getString("sid"));
                if (CommonUtils.hasValue(tempJson,"conferenceId")) item.setConferenceId(tempJson.getString("conferenceId"));
                if (CommonUtils.hasValue(tempJson,"fileCreateTime")) item.setFileCreateTime(tempJson.getLong("fileCreateTime"));
                if (CommonUtils.hasValue(tempJson,"speaker")) item.setSpeaker(tempJson.getString("speaker"));

                transcriptArrayList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transcriptArrayList;
    }
}
