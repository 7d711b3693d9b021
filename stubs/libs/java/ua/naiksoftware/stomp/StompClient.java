// Stand-in for StompProtocolAndroid's StompClient (ua.naiksoftware.stomp; JitPack only, no registry serves it).
// No socket is opened: all clients in this process share one in-process broker, so a message sent to a
// destination reaches every subscriber of that destination (as the server relays it). Called members only.
package ua.naiksoftware.stomp;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private static final Map<String, FlowableProcessor<StompMessage>> BROKER = new ConcurrentHashMap<>();

    private final String uri;
    private volatile boolean connected;

    StompClient(String uri) {
        this.uri = uri;
    }

    public StompClient withClientHeartbeat(int ms) {
        return this;
    }

    public StompClient withServerHeartbeat(int ms) {
        return this;
    }

    public void connect(List<StompHeader> headers) {
        connected = true;
    }

    public Flowable<StompMessage> topic(String destinationPath) {
        return destination(destinationPath);
    }

    /** Completes once the message is handed to the broker; fails while the client is not connected. */
    public Completable send(String destination, String data) {
        return Completable.fromAction(() -> {
            if (!connected) throw new IllegalStateException("not connected to " + uri);
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("destination", destination));
            destination(destination).onNext(new StompMessage("MESSAGE", headers, data));
        });
    }

    public void disconnect() {
        connected = false;
    }

    private static FlowableProcessor<StompMessage> destination(String path) {
        return BROKER.computeIfAbsent(path, p -> PublishProcessor.<StompMessage>create().toSerialized());
    }
}
