package com.pelderex.webrtcclient.common.event;

/**
 * A message posted on the EventBus.
 */
public class EventMessage {
}
