/*
 * Sends conference-control commands to the portal server as POST requests. Every public call
 * builds an optional JSON body and goes through send. send fills the chosen URL template with the
 * conference id and the signed-in user's token, and also passes the token to JsonBodyRequest. Only
 * handleApply builds its own URL, because its template takes a status as well. The callback gets
 * the server's answer, and nothing is kept between calls.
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
 * Conference control for the signed-in user: members, speaker, host, screen mode, requests to
 * speak and notices, each sent with the user's token.
 */
public class NoticeApi {

    /**
     * Created eagerly when the class loads; no field or call depends on it.
     */
    private static final NoticeApi instance = new NoticeApi();

    private NoticeApi() {
    }

    /**
     * All calls are static; the one instance is only handed out.
     */
    public static NoticeApi getInstance() {
        return instance;
    }

    /** Sends the current guests-muted state; the server switches it. */
    public static void switchMuteAll(String conferenceId, boolean muted, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a fixed key and a boolean cannot throw, so the catch only
            // satisfies the checked exception.
            body.put("mute", muted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(R.string.api_meeting_guests_mute, conferenceId, body, callback);
    }

    /** terminals: [{address, mute}]. */
    public static void switchAudioMute(String conferenceId, JSONArray terminals, ApiCallback callback) {
        send(R.string.api_meeting_mute_terminals, conferenceId, terminals, callback);
    }

    public static void setSpeaker(String conferenceId, ConferenceMember member, ApiCallback callback) {
        // ConferenceApi.address builds the JSON object sent for this member; hangupTerminal and
        // deleteTerminal send the same body.
        send(R.string.api_meeting_set_speaker, conferenceId, ConferenceApi.address(member), callback);
    }

    public static void cancelSpeaker(String conferenceId, ApiCallback callback) {
        // The conference id and token in the URL are all this call sends.
        send(R.string.api_meeting_cancel_speaker, conferenceId, null, callback);
    }

    /** A guest becomes host and a host becomes guest. */
    public static void switchHost(String conferenceId, ConferenceMember member, ApiCallback callback) {
        JSONObject body = ConferenceApi.address(member);
        try {
            // The flag sent is the opposite of the member's current one. A guest (isGuest true) is
            // sent guest false and becomes host, while a host is sent guest true.
            body.put("guest", !member.isGuest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(R.string.api_meeting_switch_host, conferenceId, body, callback);
    }

    public static void hangupTerminal(String conferenceId, ConferenceMember member, ApiCallback callback) {
        send(R.string.api_meeting_hangup_terminal, conferenceId, ConferenceApi.address(member), callback);
    }

    public static void deleteTerminal(String conferenceId, ConferenceMember member, ApiCallback callback) {
        send(R.string.api_meeting_delete_terminal, conferenceId, ConferenceApi.address(member), callback);
    }

    /** terminals: [{address, guest, name?, protocolType?}]. */
    public static void callTerminals(String conferenceId, JSONArray terminals, ApiCallback callback) {
        send(R.string.api_meeting_call_terminals, conferenceId, terminals, callback);
    }

    /** terminals: [{name, address, id?}]. */
    public static void inviteTerminals(String conferenceId, JSONArray terminals, ApiCallback callback) {
        send(R.string.api_meeting_invite_terminals, conferenceId, terminals, callback);
    }

    /** contacts: [{id?, phone, email}] to be told of the conference. */
    public static void noticeTerminals(String conferenceId, JSONArray contacts, ApiCallback callback) {
        send(R.string.api_meeting_notice_terminals, conferenceId, contacts, callback);
    }

    /** mode is one of "one" to "five". */
    public static void setScreenMode(String conferenceId, String mode, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(R.string.api_meeting_screen_mode, conferenceId, body, callback);
    }

    /** Answers requests to speak: applicants [{participantAddress}], status "accepted" or "refused". */
    public static void handleApply(String conferenceId, JSONArray applicants, String status, ApiCallback callback) {
        String token = MyApplication.getInstance().getContactManager().getToken();
        // This template takes three values in order: conference id, status, token. The applicants
        // array goes as the body.
        String url = String.format(MyApplication.getInstance().getPortalServer(R.string.api_meeting_handle_speakings),
                conferenceId, status, token);
        JsonBodyRequest.send(Request.Method.POST, url, applicants, token, callback);
    }

    /**
     * body may be a JSONObject, a JSONArray or null and is handed on unchanged. Placeholders are
     * filled with the conference id first and then the token, so every template used here must
     * take them in that order.
     */
    private static void send(int resId, String conferenceId, Object body, ApiCallback callback) {
        String token = MyApplication.getInstance().getContactManager().getToken();
        String url = String.format(MyApplication.getInstance().getPortalServer(resId), conferenceId, token);
        // Every command is a POST, even the ones that carry no body.
        JsonBodyRequest.send(Request.Method.POST, url, body, token, callback);
    }
}
