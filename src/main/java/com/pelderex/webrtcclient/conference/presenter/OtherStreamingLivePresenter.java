/*
 * Contract for the external live-stream settings screen: click handling, streaming state, the
 * loaded conference and saving the stream URL and key.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

import com.pelderex.webrtcclient.conference.model.Conference;

public interface OtherStreamingLivePresenter {
    void onClick(View v);

    boolean isStreaming();

    Conference getConference();

    void loadFromIntent(Intent intent);

    void submitLiveSettings();
}
