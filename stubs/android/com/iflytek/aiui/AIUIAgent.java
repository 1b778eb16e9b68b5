/*
 * Stand-in for the iFlytek AIUI voice service (com.iflytek.aiui), which no registry serves. The
 * real agent records speech and returns recognized intents; this one has no speech engine. It
 * takes the commands and reports the state and recording events the service would send, on the
 * main thread, but never a recognition result.
 */
package com.iflytek.aiui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AIUIAgent {

    private final AIUIListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    /**
     * Context and config are ignored here, whereas the real AIUI agent takes its service settings
     * from the config string.
     */
    public static AIUIAgent createAgent(Context context, String config, AIUIListener listener) {
        return new AIUIAgent(listener);
    }

    public void sendMessage(AIUIMessage message) {
        switch (message.msgType) {
            case AIUIMessage.CMD_WAKEUP:
                report(AIUIEvent.EVENT_WAKEUP, 0);
                report(AIUIEvent.EVENT_STATE, AIUIEvent.STATE_WORKING);
                break;
            case AIUIMessage.CMD_START_RECORD:
                report(AIUIEvent.EVENT_START_RECORD, 0);
                break;
            case AIUIMessage.CMD_STOP_RECORD:
                report(AIUIEvent.EVENT_STOP_RECORD, 0);
                break;
            case AIUIMessage.CMD_STOP:
                report(AIUIEvent.EVENT_STATE, AIUIEvent.STATE_IDLE);
                break;
            default:
                break;
        }
    }

    /** After this no more events are delivered. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(final int eventType, final int arg1) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onEvent(new AIUIEvent(eventType, arg1, 0, "", null));
                }
            }
        });
    }
}
