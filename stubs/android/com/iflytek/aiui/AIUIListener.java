/*
 * Stand-in for the iFlytek AIUI voice service (com.iflytek.aiui), which no registry serves: the
 * listener that receives the agent's events.
 */
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
