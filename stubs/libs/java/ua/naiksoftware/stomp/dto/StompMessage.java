// Stand-in for StompProtocolAndroid's StompMessage (ua.naiksoftware.stomp.dto; JitPack only): one STOMP frame,
// "COMMAND\nkey:value\n...\n\nbody\0" on the wire.
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;

public class StompMessage {
    private final String stompCommand;
    private final List<StompHeader> stompHeaders;
    private final String payload;

    public StompMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        this.stompCommand = stompCommand;
        this.stompHeaders = stompHeaders;
        this.payload = payload;
    }

    public String getStompCommand() {
        return stompCommand;
    }

    public String getPayload() {
        return payload;
    }

    public String findHeader(String key) {
        for (StompHeader h : stompHeaders) if (h.getKey().equals(key)) return h.getValue();
        return null;
    }

    public String compile() {
        StringBuilder b = new StringBuilder(stompCommand).append('\n');
        for (StompHeader h : stompHeaders) b.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        return b.append('\n').append(payload == null ? "" : payload).append('\0').toString();
    }

    /** The frame in this text, or null for a heart-beat (a bare end of line). */
    public static StompMessage from(String data) {
        if (data == null || data.trim().isEmpty()) return null;
        String text = data.replace("\r\n", "\n");
        int end = text.indexOf("\n\n");
        String head = end < 0 ? text : text.substring(0, end);
        String body = end < 0 ? "" : text.substring(end + 2);
        if (body.endsWith("\0")) body = body.substring(0, body.length() - 1);
        String[] lines = head.trim().split("\n");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.add(new StompHeader(lines[i].substring(0, colon), lines[i].substring(colon + 1)));
        }
        return new StompMessage(lines[0], headers, body);
    }
}
