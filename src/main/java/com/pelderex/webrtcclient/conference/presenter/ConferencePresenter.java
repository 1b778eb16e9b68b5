/*
 * Declares the three calls a meetings-tab fragment makes on its presenter;
 * ConferenceFragmentPresenter implements them.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.app.Activity;
import android.view.View;

/**
 * Presenter of the meetings tab: turns clicks into screens, and while attached follows meeting
 * changes.
 */
public interface ConferencePresenter {
    void handleClick(View v);

    void attach(Activity activity);

    void detach(Activity activity);
}
