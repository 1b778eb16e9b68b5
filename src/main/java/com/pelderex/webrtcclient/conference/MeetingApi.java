/*
 * Sends meeting-management requests to the portal server through the application's shared Volley
 * queue. Raw JSON results or error bodies go back to the caller via ApiCallback. Each public call
 * formats a portal endpoint template into a URL, usually with the contact manager's token as the
 * last argument. It may build a JSON body, then enqueues a JsonObjectRequest with a 30-second
 * timeout. Most calls also send the token in a header and show a loading indicator before
 * enqueueing. Two listener factories give every request the same success and error handling, and
 * cancelAll drops pending requests by tag.
 */
package com.pelderex.webrtcclient.conference;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.logging.core.Logger;
import com.pelderex.webrtcclient.LoadingHelper;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static Volley calls against the portal server. Each request is tagged so cancelAll can
 * drop it, and results reach the caller only through ApiCallback.
 */
public class MeetingApi {

    /**
     * Turns the callback into Volley's success listener. A null callback is allowed, and the
     * response is then simply dropped.
     */
    private static Response.Listener<JSONObject> createSuccessListener(final ApiCallback callback) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        };

    }

    private static Response.ErrorListener createErrorListener(final ApiCallback callback) {

        // Turns the callback into Volley's error listener. The raw server body is passed on as a
        // string rather than as the VolleyError.
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // resp starts empty, so a timeout or connection failure still reaches onFailure.
                // Those carry no networkResponse, and the callback gets "" rather than null.
                String resp = "";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The error body is decoded as UTF-8 whatever charset the response
                        // declares. UTF-8 is always supported on Java platforms, so the catch
                        // leaves resp empty only in theory.
                        resp = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("error", resp);
                if (callback != null) {
                    callback.onFailure(resp);
                }
            }
        };

    }

    /**
     * Cancels queued and in-flight requests whose tag equals one of these exact strings. Volley
     * then calls neither listener for a cancelled request, so its callback never fires.
     */
    public static void cancelAll() {
        MyApplication app = MyApplication.getInstance();
        app.getRequestQueue().cancelAll("apiGetHistoryMeetings");
        app.getRequestQueue().cancelAll("apiCreateMeeting");
        app.getRequestQueue().cancelAll("apiGetFreeVmr");
        app.getRequestQueue().cancelAll("apiCancelMeeting");
        app.getRequestQueue().cancelAll("apiEditMeeting");
        app.getRequestQueue().cancelAll("apiJoinMeeting");
        app.getRequestQueue().cancelAll("apiStartOrEndMeeting");
        app.getRequestQueue().cancelAll("apiQueryMeetList");
        app.getRequestQueue().cancelAll("apiQueryMeetByIdAndToken");
        app.getRequestQueue().cancelAll("apiQueryMeetStatusById");
        app.getRequestQueue().cancelAll("apiExtendConfTime");
        app.getRequestQueue().cancelAll("apiReadMeeting");
        app.getRequestQueue().cancelAll("apiGetConferenceUuid");
        app.getRequestQueue().cancelAll("apiSwitchLock");
        app.getRequestQueue().cancelAll("apiQueryVideoListByFileKey");
        app.getRequestQueue().cancelAll("apiQueryRecordFile");
        app.getRequestQueue().cancelAll("queryConferenceRequest");
        app.getRequestQueue().cancelAll("apiSwitchSilenceState");
        app.getRequestQueue().cancelAll("commonModeRequest");


    }

    public static void getHistoryMeetings(int page, final ApiCallback callback) {

        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        // This endpoint template takes only the token; paging travels in the body instead.
        String url = String.format(
                app.getPortalServer(R.string.api_historymeeting), token);
        LoadingHelper.show();

        Logger.tag("apiGetHistoryMeetings").log(url);
        // The body is {rows: 10, page}, so each call asks for one page of ten rows and page picks
        // which one.
        JSONObject jsonValue = new JSONObject();
        try {
            jsonValue.put("rows", 10);
            jsonValue.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("apiGetHistoryMeetings Json", jsonValue.toString());
        Log.d("apiGetHistoryMeetings url", url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, jsonValue, createSuccessListener(callback), createErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        // Only this request turns off Volley's response cache, so each page request goes to the
        // network.
        request.setShouldCache(false);
        // 30-second timeout and zero retries: a slow server gives one onFailure after about 30
        // seconds instead of a repeated POST.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000, 0, 1.0f));
        // add returns the request it was given, so setTag labels the queued request that cancelAll
        // looks for.
        app.getRequestQueue().add(request).setTag("apiGetHistoryMeetings");
    }

    /**
     * resId is a string resource id that selects the endpoint template. That template receives
     * meetingId and then token.
     */
    public static void startOrEndMeeting(int resId, String meetingId, final ApiCallback callback) {

        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(resId), meetingId, token);
        LoadingHelper.show();
        Log.d("apiStartOrEndMeetingUrl", url);

        // POST with no body. The token travels both in the URL and in the token header.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, null, createSuccessListener(callback),
                createErrorListener(callback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        app.getRequestQueue().add(request).setTag("apiStartOrEndMeeting");
    }

    /** Sets the live stream's state of the meeting: 1 living, 2 paused (as ConferenceJsonParser reads liveStatus). */
    public static void setLiveStatus(String meetingId, int liveStatus, final ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        // The template takes three arguments in this order: meeting id, numeric status, token.
        // This request has no token header, so the URL carries it alone.
        String url = String.format(app.getPortalServer(R.string.api_meeting_live_status), meetingId, liveStatus,
                app.getContactManager().getToken());
        LoadingHelper.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                createSuccessListener(callback), createErrorListener(callback));
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        app.getRequestQueue().add(request).setTag("apiSetLiveStatus");
    }

    public static void extendMeetingTime(String confNumber, int time,final ApiCallback callback){
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        // time is formatted into the URL between the conference number and the token, so the
        // template decides its unit.
        String url = String.format(app.getPortalServer(R.string.api_meeting_extendtime), confNumber, time, token);
        LoadingHelper.show();
        Log.d("apiExtendConfTime", url);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, null, createSuccessListener(callback),
                createErrorListener(callback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        app.getRequestQueue().add(request).setTag("apiExtendConfTime");

    }

    /**
     * recordId and sid must not be null, because isEmpty is called on both. An empty string only
     * leaves that field out of the body.
     */
    public static void queryRecordFile(final String conferenceId,int seq,final String recordId,String sid,final ApiCallback callback){
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_query_recordfile), conferenceId,token);
        Log.d("url:",url);

        /*
         * 获取录像列表参数的设定
          * */
        JSONObject json = new JSONObject();
        try {
            // seq goes in only when positive, and size is always 20. Example: seq 3, recordId ""
            // and sid "x" give {seq:3, size:20, sid:"x"}, while seq 0 with both strings empty
            // gives {size:20}.
            if(seq>0)json.put("seq",seq);
            json.put("size",20);
            if(!recordId.isEmpty())json.put("recordId",recordId);
            if(!sid.isEmpty())json.put("sid",sid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.d("apiQueryRecordFile  json", json.toString());

        LoadingHelper.show();
        Log.d("apiQueryRecordFile", url);



        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, json , createSuccessListener(callback),
                createErrorListener(callback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        // One retry. Volley's DefaultRetryPolicy raises the timeout by the multiplier before
        // retrying, so the second attempt waits 30000 + 30000 × 1.0 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        app.getRequestQueue().add(request).setTag("apiQueryRecordFile");
    }

    public static void cancelMeeting(String id, final ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_cancel_meeting), id, token);
        LoadingHelper.show();
        // HTTP DELETE with no body. The id and token go in the URL, and the token is repeated as a
        // header.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, null,
                createSuccessListener(callback), createErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        app.getRequestQueue().add(request).setTag("apiCancelMeeting");
    }

    public static void switchSilenceState(final String confNumber,boolean mute,final ApiCallback callback){
        final MyApplication app = MyApplication.getInstance();
        // The template receives the conference number then the token.
        String url = String.format(app.getPortalServer(R.string.api_meeting_mute),confNumber, app.getContactManager().getToken());
        LoadingHelper.show();
        Log.d("apiSwitchSilenceState", url);

        JSONObject json = new JSONObject();
        try {
            // The body is {mute: boolean}, taken straight from the argument.
            json.put("mute", mute);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, json, createSuccessListener(callback),
                createErrorListener(callback)){

            @Override
            public Map<String, String> getHeaders() {
                // These headers declare UTF-8 JSON but carry no token header, so here the token
                // reaches the server only through the URL.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // Like queryRecordFile, this call retries once, and the timeout grows to 60 seconds on the
        // second try.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        app.getRequestQueue().add(request).setTag("apiSwitchSilenceState");
    }

    public static void createMeeting(JSONObject json,final ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        // The token appears only in the URL, since this request does not override getHeaders.
        String url = String.format(app.getPortalServer(R.string.api_createmeeting),token);
        LoadingHelper.show();
        Log.d("apiCreateMeeting url", url);
        // json must not be null, because it is logged with toString before the request is built.
        // It is then sent as given.
        Log.d("apiCreateMeetingJson", json.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
                createSuccessListener(callback), createErrorListener(callback));
        request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 0, 1f));
        app.getRequestQueue().add(request).setTag("apiCreateMeeting");
    }

    public static void queryMeetings(int page,String key,final ApiCallback callback){
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_queryMeetList), token);
        Log.i("searchUrl", url);
        JSONObject json = new JSONObject();
        // The body is {page, key, sort: "startTime"}. sort is fixed, so callers choose only the
        // page and the search key.
        try{
            json.put("page",page);
            json.put("key",key);
            json.put("sort","startTime");
        }catch (JSONException e){
            e.printStackTrace();
        }

        Log.d("apiQueryMeetList  json", json.toString());

        LoadingHelper.show();
        Log.d("apiQueryMeetListUrl", url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, json, createSuccessListener(callback),
                createErrorListener(callback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        app.getRequestQueue().add(request).setTag("apiQueryMeetList");
    }

    public static void readMeeting(String confNumber, final ApiCallback callback){
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_meeting_read), confNumber,token);
        LoadingHelper.show();
        Log.d("apiReadMeeting url", url);
        Log.d("apiReadMeeting id", confNumber);
        // GET with no body. The meeting number and token form the URL, and the token is also sent
        // as a header.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, createSuccessListener(callback), createErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        app.getRequestQueue().add(request).setTag("apiReadMeeting");
    }
    public static void changeLockState(int resId, String confNumber, final ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        // resId selects the endpoint template, as in startOrEndMeeting, and it is formatted with
        // confNumber then token.
        String url = String.format(app.getPortalServer(resId), confNumber, token);
        LoadingHelper.show();
        Log.d("apiSwitchLock", url);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, null, createSuccessListener(callback),
                createErrorListener(callback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        app.getRequestQueue().add(request).setTag("apiSwitchLock");

    }

    public static void queryMeetingState(String confNumber,final ApiCallback callback){
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_queryMeetStatusById), confNumber, token);
        LoadingHelper.show();
        Log.d("apiQueryMeetStatusById", url);

        // POST with no body. The URL carries the meeting number and the token, and the header
        // repeats the token.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, null, createSuccessListener(callback),
                createErrorListener(callback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        app.getRequestQueue().add(request).setTag("apiQueryMeetStatusById");
    }

    public static void queryMeetById(String confNumber,final  ApiCallback callback){
        final MyApplication app = MyApplication.getInstance();
        final String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_queryMeetById), confNumber, token);
        LoadingHelper.show();
        Log.d("apiQueryMeetByIdAndToken url", url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                createSuccessListener(callback), createErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        // The one GET here that retries once, so a slow lookup can take up to 30 + 60 seconds
        // before onFailure.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        app.getRequestQueue().add(request).setTag("apiQueryMeetByIdAndToken");
    }

    /**
     * Created eagerly when the class loads. MeetingApi declares no instance fields, so this object
     * holds no state.
     */
    private static final MeetingApi instance = new MeetingApi();

    /**
     * All calls are static; the one instance is only handed out.
     */
    public static MeetingApi getInstance() {
        return instance;
    }

    /**
     * Asks the server to dial a hardware terminal into a meeting: json is {number, pin,
     * terminalAddress}. Works without sign-in, when the token is empty.
     */
    public static void callTerminal(JSONObject json, final ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        String url = String.format(app.getPortalServer(R.string.api_call_terminal), app.getContactManager().getToken());
        Log.d("apiCallTerminal", url);
        // No loading indicator and no token header; the caller's json goes out unchanged as the
        // POST body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
                createSuccessListener(callback), createErrorListener(callback));
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        app.getRequestQueue().add(request).setTag("apiCallTerminal");
    }

    /**
     * Looks up the SIP domain of a meeting number; data is {domain}.
     */
    public static void getVmrDomain(String vmr, final ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        // The template is formatted with the meeting number alone, so this lookup never uses the
        // sign-in token and shows no loading indicator.
        String url = String.format(app.getPortalServer(R.string.api_vmr_domain), vmr);
        Log.d("apiGetVmrDomain", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                createSuccessListener(callback), createErrorListener(callback));
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        app.getRequestQueue().add(request).setTag("apiGetVmrDomain");
    }

}
