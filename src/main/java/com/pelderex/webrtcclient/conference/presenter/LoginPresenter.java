/*
 * Declares what a join screen forwards to its presenter: lifecycle bounds, activity results,
 * clicks and a join request by passcode.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

/**
 * Presenter of a join-meeting screen. start() and stop() bracket the time it listens for login
 * results.
 */
public interface LoginPresenter {
    void start();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onClick(View v);

    void checkPermissionAndJoin(String passcode);

    void stop();
}
