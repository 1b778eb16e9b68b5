/*
 * Builds the HTTP requests for conference control without an account. Each method fills a URL
 * template from a string resource through url(), builds a JSON body if one is needed, and passes
 * method, URL, body, token and callback to JsonBodyRequest.send, which reports the answer to the
 * ApiCallback. The token appears both in the URL and as a separate argument. getMeetingSessionId
 * is the only call made without one and has to come first, because its answer supplies the token
 * that every other call needs. No state is kept between calls.
 */
package com.pelderex.webrtcclient.conference;

import com.android.volley.Request;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.network.JsonBodyRequest;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conference control for a participant without an account: every call carries the session token
 * that getMeetingSessionId hands out. Each answer is a JSON object with "success" and "msg".
 */
public class ConferenceApi {

    /**
     * Created when the class loads; the private constructor prevents any second instance.
     */
    private static final ConferenceApi instance = new ConferenceApi();

    private ConferenceApi() {
    }

    /**
     * All calls are static; the one instance is only handed out.
     */
    public static ConferenceApi getInstance() {
        return instance;
    }

    /**
     * Joins the conference's control session; the answer's data holds the token and the
     * conference.
     */
    public static void getMeetingSessionId(String vmr, String pin, String uuid, ApiCallback callback) {
        JSONObject body = new JSONObject();
        // put with string keys and values is not expected to throw. The catch only prints the
        // trace, and the request still goes out with whatever was put.
        try {
            body.put("vmr", vmr);
            body.put("pin", pin);
            body.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No token exists yet, so null goes in its place.
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_session), body, null, callback);
    }

    /** The conference's state object. */
    public static void queryMeetingState(String conferenceId, String token, ApiCallback callback) {
        // The template takes the conference id and then the token, and the arguments must match
        // the resource's placeholders in that order.
        JsonBodyRequest.send(Request.Method.GET, url(R.string.api_noaccount_meeting_state, conferenceId, token), null, token, callback);
    }

    /** resId is api_noaccount_lock_meeting or api_noaccount_unlock_meeting. */
    public static void changeLockState(int resId, String conferenceId, String token, ApiCallback callback) {
        // The resId chosen by the caller decides between lock and unlock; whichever template it
        // names must take the id and the token in that order.
        JsonBodyRequest.send(Request.Method.POST, url(resId, conferenceId, token), null, token, callback);
    }

    /** resId is the path of the state change, e.g. api_noaccount_end_meeting. */
    public static void startOrEndMeeting(int resId, String conferenceId, String token, ApiCallback callback) {
        // Works with any template that has the same two placeholders.
        JsonBodyRequest.send(Request.Method.POST, url(resId, conferenceId, token), null, token, callback);
    }

    public static void extendMeetingTime(String conferenceId, int minutes, String token, ApiCallback callback) {
        // minutes is passed as an Integer between the id and the token, so this template has three
        // placeholders in that order.
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_extend_meeting, conferenceId, minutes, token), null, token, callback);
    }

    /** Sends the current guests-muted state; the server switches it. */
    public static void switchGuestsMute(String conferenceId, String token, boolean muted, ApiCallback callback) {
        // The body is {"mute": true} or {"mute": false}, built by flag().
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_guests_mute, conferenceId, token), flag("mute", muted), token, callback);
    }

    /** Turns the conference's automatic muting of joining members on or off. */
    public static void switchSilenceState(String conferenceId, String token, boolean on, ApiCallback callback) {
        // Same body shape as switchGuestsMute, sent to a different path.
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_meeting_mute, conferenceId, token), flag("mute", on), token, callback);
    }

    /** mode is one of "one" to "five". */
    public static void setScreenMode(String conferenceId, String mode, String token, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // The mode string is sent as given; no value check happens here.
            body.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_screen_mode, conferenceId, token), body, token, callback);
    }

    public static void startRecord(String conferenceId, String token, ApiCallback callback) {
        // No body; the path alone says what to do.
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_start_record, conferenceId, token), null, token, callback);
    }

    public static void endRecord(String conferenceId, String token, ApiCallback callback) {
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_end_record, conferenceId, token), null, token, callback);
    }

    /** terminals: [{address, guest, name?, protocolType?}]. */
    public static void callTerminals(String conferenceId, JSONArray terminals, String token, ApiCallback callback) {
        // The array is the whole request body, not wrapped in an object.
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_call_terminals, conferenceId, token), terminals, token, callback);
    }

    /** terminals: [{name, address, id?}]. */
    public static void inviteTerminals(String conferenceId, JSONArray terminals, String token, ApiCallback callback) {
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_invite_terminals, conferenceId, token), terminals, token, callback);
    }

    /** contacts: [{id?, phone, email}] to be told of the conference. */
    public static void noticeTerminals(String conferenceId, JSONArray contacts, String token, ApiCallback callback) {
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_notice_terminals, conferenceId, token), contacts, token, callback);
    }

    /** terminals: [{address, mute}]. */
    public static void switchAudioMute(String conferenceId, JSONArray terminals, String token, ApiCallback callback) {
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_mute_terminals, conferenceId, token), terminals, token, callback);
    }

    public static void hangupTerminal(String conferenceId, ConferenceMember member, String token, ApiCallback callback) {
        // The body is the member's {"address": ...} from address().
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_hangup_terminal, conferenceId, token), address(member), token, callback);
    }

    public static void deleteTerminal(String conferenceId, ConferenceMember member, String token, ApiCallback callback) {
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_delete_terminal, conferenceId, token), address(member), token, callback);
    }

    /** Makes the member the conference's speaker (main screen). */
    public static void setSpeaker(String conferenceId, ConferenceMember member, String token, ApiCallback callback) {
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_set_speaker, conferenceId, token), address(member), token, callback);
    }

    public static void cancelSpeaker(String conferenceId, String token, ApiCallback callback) {
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_cancel_speaker, conferenceId, token), null, token, callback);
    }

    /** A guest becomes host and a host becomes guest. */
    public static void switchHost(String conferenceId, ConferenceMember member, String token, ApiCallback callback) {
        JSONObject body = address(member);
        try {
            // The flag sent is the opposite of the member's current one: a guest (true) sends
            // false, which makes it host.
            body.put("guest", !member.isGuest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_switch_host, conferenceId, token), body, token, callback);
    }

    /** The conference's requests to speak. */
    public static void getApplicantList(String conferenceId, String token, ApiCallback callback) {
        // GET on the same speakings template that speakingApply uses with POST; only the method
        // differs.
        JsonBodyRequest.send(Request.Method.GET, url(R.string.api_noaccount_speakings, conferenceId, token), null, token, callback);
    }

    /** Asks to speak; the answer's data is the request with its id and status. */
    public static void speakingApply(String conferenceId, ConferenceMember self, String token, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("participantAddress", self.getAddress());
            body.put("participantName", self.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_speakings, conferenceId, token), body, token, callback);
    }

    /** Answers requests to speak: applicants [{participantAddress}], status "accepted" or "refused". */
    public static void handleApply(String conferenceId, JSONArray applicants, String status, String token, ApiCallback callback) {
        // status goes into the URL between the id and the token, so the same array is accepted or
        // refused by changing one argument.
        JsonBodyRequest.send(Request.Method.POST, url(R.string.api_noaccount_handle_speakings, conferenceId, status, token), applicants, token, callback);
    }

    private static String url(int resId, Object... args) {
        // getPortalServer turns the resource into a URL template, and String.format fills it in
        // order. Too few arguments for its placeholders makes format throw
        // MissingFormatArgumentException.
        return String.format(MyApplication.getInstance().getPortalServer(resId), args);
    }

    /**
     * Builds a body with a single boolean key, such as {"mute": true}.
     */
    private static JSONObject flag(String name, boolean value) {
        JSONObject body = new JSONObject();
        try {
            body.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /** The body {address} that names one member; NoticeApi sends it too. */
    static JSONObject address(ConferenceMember member) {
        JSONObject body = new JSONObject();
        try {
            // A null address makes put remove the key, leaving an empty object.
            body.put("address", member.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
