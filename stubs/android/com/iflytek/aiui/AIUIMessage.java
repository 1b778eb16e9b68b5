/*
 * Stand-in for the iFlytek AIUI voice service (com.iflytek.aiui), which no registry serves: one
 * command sent to the agent. msgType is one of the CMD_* values.
 */
package com.iflytek.aiui;

public class AIUIMessage {
    public static final int CMD_STOP = 6;
    public static final int CMD_WAKEUP = 7;
    public static final int CMD_START_RECORD = 22;
    public static final int CMD_STOP_RECORD = 23;

    public int msgType;
    public int arg1;
    public int arg2;
    public String params;
    public byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.params = params;
        this.data = data;
    }
}
