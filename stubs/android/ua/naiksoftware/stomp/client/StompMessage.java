/*
 * Stand-in for the STOMP-over-WebSocket client library (ua.naiksoftware StompProtocolAndroid,
 * served only from JitPack): one STOMP frame, with its text form both ways.
 */
package ua.naiksoftware.stomp.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class StompMessage {

    private final String command;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getCommand() {
        return command;
    }

    public String findHeader(String name) {
        return headers.get(name);
    }

    /** The frame's body; empty when it has none. */
    public String getPayload() {
        return payload;
    }

    /** The frame as sent on the wire: command, headers, blank line, body, NUL. */
    public String compile() {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            frame.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) {
            frame.append(payload);
        }
        return frame.append('\u0000').toString();
    }

    /** Parses a received frame; a heart-beat (only line ends) gives null. */
    public static StompMessage from(String data) {
        String text = data.replace("\r\n", "\n");
        int start = 0;
        while (start < text.length() && text.charAt(start) == '\n') {
            start++;
        }
        if (start >= text.length() || text.charAt(start) == '\u0000') {
            return null;
        }
        int end = text.indexOf('\u0000', start);
        text = text.substring(start, end < 0 ? text.length() : end);
        int bodyStart = text.indexOf("\n\n");
        String head = bodyStart < 0 ? text : text.substring(0, bodyStart);
        String body = bodyStart < 0 ? "" : text.substring(bodyStart + 2);
        String[] lines = head.split("\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // The first value of a repeated header counts.
            if (colon > 0 && !headers.containsKey(lines[i].substring(0, colon))) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        return new StompMessage(lines[0], headers, body);
    }
}
