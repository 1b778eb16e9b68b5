/*
 * Drives a screen for one hardware terminal whose address arrives in the launching intent.
 * readIntentExtras stores that address and shows it, so it has to run before the lookups and calls
 * that send terminalAddress. fetchTerminalAccount replaces terminalInfo with the server's account
 * data, and loadTerminalList fetches meetings into historyList for the view. The terminal can be
 * told to dial into an existing meeting through placeCall, or an immediate meeting can be created
 * with the terminal as its participant through createMeeting. Both paths, and opening the join
 * screen, are held back for 20 seconds after lastCallTime, and results come back through
 * ConferenceEventListener callbacks and toasts.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.logging.core.Logger;
import com.umeng.analytics.MobclickAgent;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceInfo;
import com.pelderex.webrtcclient.conference.api.ConferenceApiImpl;
import com.pelderex.webrtcclient.conference.MeetingApi;
import com.pelderex.webrtcclient.conference.api.TerminalApi;
import com.pelderex.webrtcclient.conference.ConferenceJsonParser;
import com.pelderex.webrtcclient.conference.parser.TerminalAccountParser;
import com.pelderex.webrtcclient.conference.view.ConferenceEventListener;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HardwareTerminalPresenter implements HardwareTerminalContract {
    private static String TAG = "HardwareTerminalInfoActivity";
    private Context context;
    private ConferenceEventListener view;

    /**
     * Stays empty until readIntentExtras finds the extra; sent in the call request and the account
     * lookup.
     */
    private String terminalAddress = "";
    private ArrayList<Conference> historyList = new ArrayList<Conference>();
    /**
     * Millisecond timestamp; the initial 0 lies far enough in the past that the first call passes
     * the 20-second check.
     */
    private long lastCallTime = 0;
    /**
     * Starts empty, gets its address in readIntentExtras and is replaced whole by
     * fetchTerminalAccount; buildMeetingJson reads its number and address.
     */
    ConferenceInfo terminalInfo = new ConferenceInfo();
    /**
     * Holds the meeting parsed from the last successful createMeeting reply.
     */
    private Conference conference = new Conference();

    public HardwareTerminalPresenter(ConferenceEventListener view, Context context) {
        this.view = view;
        this.context = context;
    }

    private void placeCall(Conference newMeeting) {
        // Calls to the terminal are throttled to one per 20 seconds
        if ((System.currentTimeMillis() - lastCallTime) / 1000 < 20) {
            // Remaining wait in whole seconds. Integer division truncates, so 7,500 ms since the
            // last call counts as 7 s and the toast shows 13.
            String lastCallTimeGap = "" + (20 - ((System.currentTimeMillis() - lastCallTime) / 1000));
            CommonUtils.showToast(context, String.format(context.getResources().getString(R.string.str_call_10s_later), lastCallTimeGap));
            return;
        }

        // The analytics event is logged before the request, so it counts attempts, not successes.
        MobclickAgent.onEvent(context, "terminal_join");

        JSONObject meetingJson = new JSONObject();
        try {
            meetingJson.put("number", newMeeting.getNumber());
            meetingJson.put("pin", newMeeting.getPin());
            meetingJson.put("terminalAddress", terminalAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // lastCallTime is set only when the server reports success, so a refused or failed call
        // does not start the 20-second wait.
        MeetingApi.callTerminal(meetingJson, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.tag(TAG).log("apiCallTerminal" + response);
                JSONObject jsonObject = (JSONObject) response;
                try {
                    if (jsonObject.getBoolean("success")) {
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_called));
                        lastCallTime = System.currentTimeMillis();
                    } else {
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String t) {
                Logger.tag(TAG).log("apiCallTerminal" + t);
                // A failure with an empty message shows no toast.
                if (!CommonUtils.isEmpty(t)) {
                    CommonUtils.showToast(context, t.toString());
                }
            }
        });
    }

    private void createMeeting() {
        // Each showLoading here is matched by hideLoading in both callbacks.
        view.showLoading();
        ConferenceApiImpl meetingApi = new ConferenceApiImpl();
        meetingApi.createConference(buildMeetingJson(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.tag(TAG).log("createMeetingAuto" + response);
                view.hideLoading();
                JSONObject jsonObject = (JSONObject) response;
                try {
                    // "msg" is read before "success"; a response without it gives "".
                    String msg = jsonObject.optString("msg").trim();
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The parsed meeting is stored in conference, handed to the view, and then
                        // the screen closes.
                        conference = ConferenceJsonParser.parseConference(data);

                        view.onConferenceSelected(conference);
                        view.finishScreen();
                    } else if (msg.isEmpty() || msg.equals(null)) {
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_newmeeting_error));
                    } else {
                        CommonUtils.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                view.hideLoading();
                if (msg.isEmpty() || msg.equals(null)) {
                    // An empty failure message falls back to the generic new-meeting error string,
                    // as an empty server message does above.
                    CommonUtils.showToast(context, context.getResources().getString(R.string.str_newmeeting_error));
                } else {
                    CommonUtils.showToast(context, msg);
                }
            }
        });
    }

    /**
     * Builds the create-conference request. The terminal is the only entry put into participants,
     * and the other fields are fixed values for an immediate, video, auto-called meeting with
     * guests enabled and no recording, check-in or advance notice.
     */
    private JSONObject buildMeetingJson() {
        JSONObject meetingJson = new JSONObject();
        try {
            JSONArray participantsJson = new JSONArray();

            Contact localContact = createHostContact();

            JSONObject hostJson = new JSONObject();
            hostJson.put("name", localContact.getName());
            if ("0".equalsIgnoreCase(localContact.getSortKey())) {
                hostJson.put("id", localContact.getCity());
            }
            hostJson.put("phone", localContact.getEmail().replace(" ", ""));
            hostJson.put("guest", false);
            hostJson.put("email", localContact.getMobile());
            hostJson.put("address", localContact.getAddress());

            JSONObject terminalJson = new JSONObject();
            // The terminal's number is used as its name when set, otherwise its address.
            terminalJson.put("name", CommonUtils.isEmpty(terminalInfo.getNumber()) ? terminalInfo.getAddress() : terminalInfo.getNumber());
            terminalJson.put("address", terminalInfo.getAddress());
            terminalJson.put("guest", false);

            participantsJson.put(terminalJson);

            // The meeting title is the user's name followed by a localized suffix string.
            meetingJson.put("name", localContact.getName() + context.getString(R.string.str_someone_meeting));
            meetingJson.put("duration", 60);
            meetingJson.put("guestEnabled", true);
            meetingJson.put("type", "immediate");
            meetingJson.put("startTime", "");
            meetingJson.put("participants", participantsJson);
            meetingJson.put("record", false);
            meetingJson.put("needHost", false);
            meetingJson.put("autoCall", true);
            meetingJson.put("beforeNotice", false);
            meetingJson.put("ownVmrPriority", true);
            meetingJson.put("video", true);
            meetingJson.put("checkIn", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.tag(TAG).log("meetingJson" + meetingJson);
        return meetingJson;
    }

    /**
     * Fills a Contact for the signed-in user from the contact manager. city carries the user id,
     * and buildMeetingJson copies that id only when sortKey is "0", which is set below.
     */
    private Contact createHostContact() {
        MyApplication application = MyApplication.getInstance();

        Contact localContact = new Contact();
        localContact.setVisible(false);
        localContact.setCity(application.getContactManager().getUserId());
        localContact.setName(application.getContactManager().getUserName());
        // As in every Contact, mobile holds the e-mail and email the phone number.
        localContact.setMobile(application.getContactManager().getEmail());
        localContact.setEmail(application.getContactManager().getMobile());
        // The address is left unset when the homepage address is empty.
        if (!CommonUtils.isEmpty(application.getContactManager().getHomepageInfo().getAddress()))
            localContact.setAddress(application.getContactManager().getHomepageInfo().getAddress());
        localContact.setGroups(application.getContactManager().getGroups());
        localContact.setType(Contact.ContactType.ptCompany);
        localContact.setCompany(application.getContactManager().getCompany());
        localContact.setStreet(application.getContactManager().getStreet());
        localContact.setSortKey("0");
        // The avatar URL is the portal's head_url template formatted with the value getAvatarUrl
        // returns.
        localContact.setAvatarUrl(String.format(application.getPortalServer(R.string.head_url), application.getContactManager().getAvatarUrl()));
        localContact.setVerified(true);
        return localContact;
    }

    @Override
    public void fetchTerminalAccount() {
        // Looks up the account for terminalAddress, so readIntentExtras must have run for a real
        // address to be sent.
        TerminalApi.getTerminalAccount(terminalAddress, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.tag(TAG).log("getTerminalAccount" + object);
                try {
                    // Parses the response's text instead of casting it to JSONObject, as the call
                    // and create callbacks do.
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        terminalInfo = TerminalAccountParser.parse(json);
                        // A reply without success leaves terminalInfo and the view unchanged, and
                        // a failure is only logged.
                        view.onTerminalSelected(terminalInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.tag(TAG).log("getTerminalAccount" + error);
            }
        });
    }

    @Override
    public void setLastCallTime(long time) {
        // Seeds the 20-second throttle with a timestamp in milliseconds, the same clock as
        // System.currentTimeMillis.
        lastCallTime = time;
    }

    @Override
    public void readIntentExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle intentExtras = intent.getExtras();
            // Without extras the previous address, empty at first, is kept.
            terminalAddress = intentExtras.getString(Constants.EXTRA_TERMINAL_ADDRESS, "");
        }
        // The view is notified even when no address was read.
        terminalInfo.setAddress(terminalAddress);
        view.onTerminalSelected(terminalInfo);
    }

    @Override
    public void onViewClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.back_image:
                view.finishScreen();
                break;
            case R.id.v_join_conf:
                // Same 20-second check as placeCall, applied here so that both opening the join
                // screen and creating a meeting wait out the throttle.
                if ((System.currentTimeMillis() - lastCallTime) / 1000 < 20) {
                    String lastCallTimeGap = "" + (20 - ((System.currentTimeMillis() - lastCallTime) / 1000));
                    CommonUtils.showToast(context, String.format(context.getResources().getString(R.string.str_call_10s_later), lastCallTimeGap));
                } else {
                    view.openTerminalJoin(terminalAddress);
                }
                break;
            case R.id.v_new_conf:
                if ((System.currentTimeMillis() - lastCallTime) / 1000 < 20) {
                    String lastCallTimeGap = "" + (20 - ((System.currentTimeMillis() - lastCallTime) / 1000));
                    CommonUtils.showToast(context, String.format(context.getResources().getString(R.string.str_call_10s_later), lastCallTimeGap));
                } else {
                    createMeeting();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callTerminal(Conference newMeeting) {
        // The network check runs before the throttle check inside placeCall.
        if (CommonUtils.isNetworkAvailable(context))
            placeCall(newMeeting);
        else CommonUtils.showToast(context, context.getResources().getString(R.string.str_network_error));
    }

    @Override
    public void loadTerminalList() {
        // Emptied before the request so that the reply's rows replace the earlier list instead of
        // adding to it.
        historyList.clear();
        MeetingApi.queryMeetings(1, "", new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.tag(TAG).log(object);
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                        // When there are no rows, the view still receives the list, now empty.
                        if (dataArray.length() > 0)
                            historyList.addAll(ConferenceJsonParser.parseConferences(dataArray));
                        view.onMeetingsLoaded(historyList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.tag(TAG).log(error);
            }
        });
    }
}
