package com.pelderex.webrtcclient.conference;

import android.content.Context;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.model.FeedbackDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceJsonParser {

    /**
     * Maps a feedback detail code to display text; an unknown code gives "". A null detail throws,
     * as a Java string switch does.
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
                // The note is inserted into the localized offline template.
                return String.format(context.getResources().getString(R.string.str_reply_offline2), item.getNote());
            default:
                return "";


        }
    }

    /**
     * Returns an empty list when success is false, after showing the server msg. If a JSON error
     * stops parsing partway, the rows already parsed are returned.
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
                    // Every entry in rows must be an object; anything else throws
                    // ClassCastException, which is not caught here.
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
     * Each key is optional and fills its field only when present. A JSONException stops all later
     * fields, while the ones already set are kept.
     */
    public static void parseAttendee(JSONObject jobj, FeedbackDetail item) {
        try {
            if (CommonUtils.hasKey(jobj, "id")) {
                item.setId(jobj.getString("id"));
            }
            if (CommonUtils.hasKey(jobj, "createDatetime")) {
                String str = jobj.getString("createDatetime");
                // Drops everything up to the first "-", so "yyyy-MM-dd HH:mm" becomes "MM-dd
                // HH:mm". Without a "-", indexOf gives -1 and the whole string is kept.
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
                String head_image = jobj.getString("headImageUrl");
                // The raw value is formatted into the head_url template to build a full image
                // address.
                item.setHeadImageUrl(String.format(MyApplication.getInstance().getPortalServer(R.string.head_url), head_image));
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
     * On success with empty data, the msg is shown. When success is false, an empty FeedbackDetail
     * comes back with no message.
     */
    public static FeedbackDetail parseFeedbackDetail(JSONObject json) {
        MyApplication app = MyApplication.getInstance();
        FeedbackDetail feedBack = new FeedbackDetail();
        try {
            boolean success = json.getBoolean("success");
            if (success) {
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
     * Returns null if any of the four counts is missing. Otherwise the order is attending,
     * refusing, tentative, no feedback.
     */
    public static String[] buildNoticeTexts(JSONObject data_json) {
        String[] noticeTexts = null;

        try {
            int tentative = data_json.getInt("tentative");
            int unattending = data_json.getInt("unattending");
            int attending = data_json.getInt("attending");
            int unfeedback = data_json.getInt("unfeedback");

            String join_notice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_join), attending + "");
            String refuse_notice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_refuse), unattending + "");
            String tentative_notice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_provisional), tentative + "");
            String unfeedback_notice = String.format(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_notice_ignore), unfeedback + "");

            noticeTexts = new String[]{join_notice, refuse_notice, tentative_notice, unfeedback_notice};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noticeTexts;
    }

}
