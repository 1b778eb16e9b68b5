/*
 * Presenter calls for the terminal join screen: reading the address, reading the intent and
 * handling clicks.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

public interface TerminalJoinContract {
    String getTerminalAddress();

    void readIntentExtras(Intent intent);

    void onViewClick(View clickedView);
}
