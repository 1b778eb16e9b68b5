/*
 * Stand-in for the STOMP-over-WebSocket client library (ua.naiksoftware StompProtocolAndroid,
 * served only from JitPack): a change of the connection's state.
 */
package ua.naiksoftware.stomp;

public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR
    }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    /** The failure of an ERROR event, else null. */
    public Exception getException() {
        return exception;
    }
}
