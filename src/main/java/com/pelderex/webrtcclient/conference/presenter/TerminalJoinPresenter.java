/*
 * Lets the user have a hardware terminal dial into a meeting by number and PIN. readIntentExtras
 * stores the terminal address, and a click on the attend button checks the number and the network
 * before callTerminalJoin sends the number, PIN and address through MeetingApi.callTerminal. On
 * success the view starts its redial, a TERMINAL_CALL event is posted on the default EventBus, and
 * the page closes; server refusals and failures are shown as toasts.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.logging.core.Logger;
import com.umeng.analytics.MobclickAgent;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.MeetingApi;
import com.pelderex.webrtcclient.conference.view.JoinView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalJoinPresenter implements TerminalJoinContract {

    private static String TAG = "TerminalJoinActivity";
    private Context context;
    private JoinView view;

    /**
     * Stays empty unless readIntentExtras finds the extra; sent as terminalAddress in the request.
     */
    private String terminalAddress = "";

    public TerminalJoinPresenter(JoinView view, Context context) {
        this.view = view;
        this.context = context;
    }

    private void validateAndJoin() {
        if (CommonUtils.isInvalidNumber(view.getNumber())) {
            // For an invalid number containing "@", the hint's second argument is empty; otherwise
            // the default domain string fills it.
            if (view.getNumber().contains("@")) {
                view.showToast(String.format(context.getResources().getString(R.string.str_sip_call_hint), view.getNumber(), ""));
            } else {
                view.showToast(String.format(context.getResources().getString(R.string.str_sip_call_hint), view.getNumber(), context.getResources().getString(R.string.defaultdomain_cci)));
            }
        } else if (CommonUtils.isNetworkAvailable(context))
            callTerminalJoin();
        else view.showToast(context.getResources().getString(R.string.str_network_error));
    }

    private void callTerminalJoin() {
        // Logs the same "terminal_join" analytics event as HardwareTerminalPresenter, before the
        // request is sent.
        MobclickAgent.onEvent(context.getApplicationContext(), "terminal_join");

        JSONObject meetingJson = new JSONObject();
        try {
            meetingJson.put("number", view.getNumber());
            meetingJson.put("pin", view.getPinText());
            meetingJson.put("terminalAddress", terminalAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MeetingApi.callTerminal(meetingJson, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.tag(TAG).log("apiCallTerminal" + response);
                JSONObject jsonObject = (JSONObject) response;
                try {
                    if (jsonObject.getBoolean("success")) {
                        // On success the view redials, shows a toast, the event is posted, and
                        // only then does finishPage close the page.
                        view.startRedial();
                        view.showToast(context.getResources().getString(R.string.str_call_success));

                        notifyCallStarted();
                        view.finishPage();

                    } else {
                        view.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String t) {
                Logger.tag(TAG).log("apiCallTerminal" + t);
                if (!CommonUtils.isEmpty(t)) {
                    // A failure with an empty message shows no toast.
                    view.showToast(t.toString());
                }
            }
        });
    }

    @Override
    public String getTerminalAddress() {
        return terminalAddress;
    }

    @Override
    public void readIntentExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle intentExtras = intent.getExtras();
            // Unlike HardwareTerminalPresenter, the view is not notified here; the address is
            // available through getTerminalAddress.
            terminalAddress = intentExtras.getString(Constants.EXTRA_TERMINAL_ADDRESS, "");
        }
    }

    @Override
    public void onViewClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.back_image:
                view.finishPage();
                break;
            case R.id.show_image:
                view.togglePassword();
                break;
            case R.id.attend_button:
                validateAndJoin();
                break;
            default:
                break;
        }
    }

    public void notifyCallStarted() {
        // Posts a TERMINAL_CALL AppEvent on the default EventBus for any subscriber elsewhere in
        // the app.
        AppEvent event = new AppEvent();
        event.setType(AppEvent.AppEventType.TERMINAL_CALL);
        EventBus.getDefault().post(event);
    }

}
