/*
 * Backs the screen that saves an external live-stream URL and key for a conference through
 * StreamingApi. loadFromIntent must run first: it replaces the placeholder conference with the one
 * in the intent extras and records whether it already has a live-stream URL. That flag decides
 * onClick: with a URL, both the OK and back buttons just close, and otherwise the view is asked to
 * confirm. submitLiveSettings sends the view's URL and key and closes the view on success.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.api.StreamingApi;
import com.pelderex.webrtcclient.conference.view.ProfileView;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherStreamingLivePresenterImpl implements OtherStreamingLivePresenter {
    private static String logTag = "OtherStreamingLivePresenterImpl";
    private Conference conference;
    private ProfileView view;
    private Context context;
    private StreamingApi streamingApi;
    /**
     * Set once in loadFromIntent; a successful submit does not change it.
     */
    private boolean hasStreamingUrl = false;

    public OtherStreamingLivePresenterImpl(ProfileView view, Context context) {
        this.view = view;
        this.context = context;
        // Placeholder until loadFromIntent runs; submitLiveSettings returns early while its id is
        // empty.
        this.conference = new Conference();
        this.streamingApi = new StreamingApi();
    }

    @Override
    public void submitLiveSettings() {
        // Returns without a request or a message when the conference id, stream URL or stream key
        // is empty.
        if (CommonUtils.isEmpty(this.conference.getId())) {
            return;
        }
        if (CommonUtils.isEmpty(view.getStreamUrl())) {
            return;
        }
        if (CommonUtils.isEmpty(view.getStreamKey())) {
            return;
        }

        // init() runs before every save request.
        this.streamingApi.init();
        this.streamingApi.saveOtherStreaming(conference.getId(), view.getStreamUrl(), view.getStreamKey(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Logger.tag(logTag).log(payload);
                try {
                    JSONObject response = new JSONObject(payload.toString());
                    // On success any msg is shown and the view closes. When success is false, a
                    // non-empty msg is shown and the screen stays open.
                    if (response.getBoolean("success")) {
                        String message = response.getString("msg");
                        if (!CommonUtils.isEmpty(message)) {
                            CommonUtils.showToast(context, response.getString("msg"));
                        }
                        view.close();
                    } else {
                        String message = response.getString("msg");
                        if (!CommonUtils.isEmpty(message)) {
                            CommonUtils.showToast(context, response.getString("msg"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String payload) {
                // A request failure is only logged.
                Logger.tag(logTag).log(payload);
            }
        });
    }

    @Override
    public void loadFromIntent(Intent intent) {
        // Expects the conference under Constants.EXTRA_CONFERENCE and a non-null live stream on
        // it.
        this.conference = (Conference) intent.getExtras().get(Constants.EXTRA_CONFERENCE);
        hasStreamingUrl = !CommonUtils.isEmpty(conference.getLiveStream().getUrl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_text:
                if (isStreaming())
                    view.close();
                else
                    view.confirmSettings();
                break;
            case R.id.back_image:
                if (isStreaming())
                    view.close();
                else
                    view.confirmExit();
                break;
        }
    }

    @Override
    public boolean isStreaming() {
        return hasStreamingUrl;
    }

    @Override
    public Conference getConference() {
        return this.conference;
    }
}
