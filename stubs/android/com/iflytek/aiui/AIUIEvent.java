/*
 * Stand-in for the iFlytek AIUI voice service (com.iflytek.aiui), which no registry serves: one
 * event from the agent. eventType is one of the EVENT_* values; for a state event arg1 holds the
 * new STATE_* value.
 */
package com.iflytek.aiui;

import android.os.Bundle;

public class AIUIEvent {
    public static final int EVENT_RESULT = 1;
    public static final int EVENT_STATE = 3;
    public static final int EVENT_WAKEUP = 4;
    public static final int EVENT_START_RECORD = 11;
    public static final int EVENT_STOP_RECORD = 12;

    public static final int STATE_IDLE = 1;
    public static final int STATE_WORKING = 3;

    public int eventType;
    public int arg1;
    public int arg2;
    public String info;
    public Bundle data;

    public AIUIEvent(int eventType, int arg1, int arg2, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.info = info;
        this.data = data;
    }
}
