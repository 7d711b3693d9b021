// Stand-in for StompProtocolAndroid's StompClient (ua.naiksoftware.stomp; JitPack only, no registry serves it).
// Speaks STOMP 1.2 over an OkHttp WebSocket to the given URL: CONNECT with the caller's headers, SUBSCRIBE per
// topic() (MESSAGE frames go to that subscription), SEND, DISCONNECT. Frames sent before the socket opens are
// queued by OkHttp. Called members only.
package ua.naiksoftware.stomp;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private final String uri;
    private final Map<String, FlowableEmitter<StompMessage>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private int clientHeartbeat;
    private int serverHeartbeat;
    private volatile WebSocket socket;

    StompClient(String uri) {
        this.uri = uri;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public void connect(List<StompHeader> headers) {
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(uri).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                StompMessage message = StompMessage.from(text);
                if (message == null || !message.getStompCommand().equals("MESSAGE")) return;
                FlowableEmitter<StompMessage> emitter = subscriptions.get(String.valueOf(message.findHeader("subscription")));
                if (emitter != null) emitter.onNext(message);
            }
        });
        List<StompHeader> all = new ArrayList<>();
        all.add(new StompHeader("accept-version", "1.2"));
        // Only announces the heartbeat intervals: this stub never sends heartbeat frames or
        // watches for the server's, while StompProtocolAndroid runs a heartbeat task for both.
        all.add(new StompHeader("heart-beat", clientHeartbeat + "," + serverHeartbeat));
        if (headers != null) all.addAll(headers);
        socket.send(new StompMessage("CONNECT", all, null).compile());
    }

    /** Subscribes to a destination while the returned Flowable is subscribed. */
    public Flowable<StompMessage> topic(String destinationPath) {
        // Each subscriber gets its own SUBSCRIBE frame and id, even for a destination already
        // subscribed, whereas StompProtocolAndroid shares one subscription per destination path.
        return Flowable.create(emitter -> {
            String id = String.valueOf(ids.incrementAndGet());
            subscriptions.put(id, emitter);
            emitter.setCancellable(() -> {
                subscriptions.remove(id);
                WebSocket s = socket;
                if (s != null) s.send(frame("UNSUBSCRIBE", "id", id));
            });
            if (!connected().send(frame("SUBSCRIBE", "id", id, "destination", destinationPath)))
                emitter.onError(new IOException("connection closed"));
        }, BackpressureStrategy.BUFFER);
    }

    /** Completes once the frame is queued on the connection; fails while the client is not connected. */
    public Completable send(String destination, String data) {
        return Completable.fromAction(() -> {
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("destination", destination));
            headers.add(new StompHeader("content-type", "application/json"));
            if (!connected().send(new StompMessage("SEND", headers, data).compile())) throw new IOException("connection closed");
        });
    }

    public void disconnect() {
        WebSocket s = socket;
        socket = null;
        if (s == null) return;
        s.send(frame("DISCONNECT"));
        s.close(1000, null);
    }

    private WebSocket connected() {
        WebSocket s = socket;
        if (s == null) throw new IllegalStateException("not connected to " + uri);
        return s;
    }

    private static String frame(String command, String... keyValues) {
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) headers.add(new StompHeader(keyValues[i], keyValues[i + 1]));
        return new StompMessage(command, headers, null).compile();
    }
}
