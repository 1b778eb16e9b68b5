/*
 * Presenter calls for a hardware-terminal screen: intent reading, account lookup, click handling,
 * calling the terminal, seeding the call throttle and listing meetings.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

import com.pelderex.webrtcclient.conference.model.Conference;

public interface HardwareTerminalContract {
    void fetchTerminalAccount();

    void setLastCallTime(long time);

    void readIntentExtras(Intent intent);

    void onViewClick(View view);

    void callTerminal(Conference conference);

    void loadTerminalList();
}
