/*
 * Stand-in for the STOMP-over-WebSocket client library (ua.naiksoftware StompProtocolAndroid,
 * served only from JitPack). Only the members the app calls. The JWS transport is the
 * Java-WebSocket library.
 */
package ua.naiksoftware.stomp;

import ua.naiksoftware.stomp.client.StompClient;

public class Stomp {

    /** The WebSocket transport under the STOMP client. */
    public enum ConnectionProvider {
        JWS
    }

    public static StompClient over(ConnectionProvider provider, String url) {
        // The stub ignores provider; the library picks its transport by it.
        return new StompClient(url);
    }
}
