// Stand-in for StompProtocolAndroid's StompMessage (ua.naiksoftware.stomp.dto; JitPack only): a received frame.
package ua.naiksoftware.stomp.dto;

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

    public String getPayload() {
        return payload;
    }
}
