/*
 * A typed EventBus message that reaches each screen's onEvent in CCIBaseActivity; its type is null
 * until set.
 */
package com.pelderex.webrtcclient.common.event;

/**
 * A message posted on the EventBus: its type says what happened.
 */
public class EventMessage {

    public enum EventType {
        /** The personal meeting rooms changed: their list is loaded again. */
        REFRESH_VMRLIST
    }

    private EventType type;

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }
}
