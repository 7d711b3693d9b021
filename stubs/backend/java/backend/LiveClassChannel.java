// Stand-in for the app's live-class message server (the real one can't be had here): STOMP 1.2 over a WebSocket,
// served by OkHttp's MockWebServer on its own loopback port beside the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * A learner connects to {@code /t/api/campaign/public/ws?userId=&liveClassId=} and sends CONNECT with its session token
 * in the "authorization" header. The class's host opens a poll with {@link #startPoll}: it is kept under "livePolls"
 * (with its correctAnswers and the answers so far) and POLL_CREATE goes to {@code /topic/public.<liveClassId>}.
 * A learner's SEND to {@code /app/poll.answer} ({pollId, answeredAt, answers}) is counted once per learner while the poll
 * is open, and the poll's counts (POLL_ANSWER) go back to {@code /queue/liveclass.<liveClassId>.user.<userId>}.
 * {@link #endPoll} closes it for the class (POLL_END, then POLL_LEADERBOARD).
 */
public final class LiveClassChannel {
    private final BackendServer backend;
    private final MockWebServer server = new MockWebServer();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    LiveClassChannel(BackendServer backend, SSLSocketFactory tls) throws IOException {
        this.backend = backend;
        server.useHttps(tls, false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getRequestUrl().encodedPath().equals("/t/api/campaign/public/ws"))
                    return new MockResponse().setResponseCode(404);
                Connection c = new Connection(request.getRequestUrl().queryParameter("userId"),
                        request.getRequestUrl().queryParameter("liveClassId"));
                connections.add(c);
                return new MockResponse().withWebSocketUpgrade(c);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /** The URL the app connects to (the setting reader.LIVE_CLASS_URL). */
    public String url() {
        return "https://localhost:" + server.getPort() + "/t/api/campaign/public/ws";
    }

    /**
     * Opens a poll in a live class: {pollNumber, type, pollOptions, includeInLeaderBoard, correctAnswers, durationSec}.
     * Returns how many learners of the class it reached (the poll is kept either way).
     */
    public int startPoll(String liveClassId, JsonObject poll) {
        JsonObject stored = poll.deepCopy();
        synchronized (backend) {
            stored.addProperty("id", "poll-" + BackendServer.token().substring(0, 8));
            stored.addProperty("liveClassId", liveClassId);
            stored.addProperty("active", true);
            stored.addProperty("endEpoch", System.currentTimeMillis() + 1000L * stored.remove("durationSec").getAsLong());
            stored.add("answers", new JsonObject());
            backend.list("livePolls").add(stored);
            backend.save();
        }
        JsonObject event = stored.deepCopy();
        event.remove("correctAnswers");
        event.remove("answers");
        event.addProperty("event", "POLL_CREATE");
        int reached = 0;
        for (Connection c : connections)
            if (liveClassId.equals(c.liveClassId) && c.deliver("/topic/public." + liveClassId, event.toString())) reached++;
        return reached;
    }

    private JsonObject answer(Connection c, String body) {
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        synchronized (backend) {
            JsonObject poll = BackendServer.find(backend.list("livePolls"), "id", BackendServer.str(sent, "pollId"));
            if (poll == null || !c.liveClassId.equals(BackendServer.str(poll, "liveClassId"))) return null;
            JsonObject answers = poll.getAsJsonObject("answers");
            if (System.currentTimeMillis() <= poll.get("endEpoch").getAsLong() && !answers.has(c.userId)) {
                answers.add(c.userId, sent.has("answers") ? sent.get("answers") : new JsonArray());
                backend.save();
            }
            return counts(poll, "POLL_ANSWER");
        }
    }

    /**
     * Ends a poll: POLL_END with its counts, then POLL_LEADERBOARD (the class's learners by their correct answers over
     * its polls) go to the class.
     */
    public void endPoll(String pollId) {
        JsonObject end;
        JsonObject board = new JsonObject();
        String liveClassId;
        synchronized (backend) {
            JsonObject poll = BackendServer.find(backend.list("livePolls"), "id", pollId);
            if (poll == null) throw new IllegalArgumentException("no poll " + pollId);
            liveClassId = BackendServer.str(poll, "liveClassId");
            poll.addProperty("active", false);
            poll.addProperty("endEpoch", Math.min(System.currentTimeMillis(), poll.get("endEpoch").getAsLong()));
            end = counts(poll, "POLL_END");
            Map<String, int[]> scores = new LinkedHashMap<>();
            for (JsonElement e : backend.list("livePolls")) {
                JsonObject p = e.getAsJsonObject();
                if (!liveClassId.equals(BackendServer.str(p, "liveClassId"))) continue;
                for (Map.Entry<String, JsonElement> a : p.getAsJsonObject("answers").entrySet()) {
                    int[] score = scores.computeIfAbsent(a.getKey(), k -> new int[2]);
                    score[1]++;
                    if (new HashSet<>(a.getValue().getAsJsonArray().asList()).equals(new HashSet<>(p.getAsJsonArray("correctAnswers").asList()))) score[0]++;
                }
            }
            JsonArray users = new JsonArray();
            scores.entrySet().stream().sorted((x, y) -> y.getValue()[0] - x.getValue()[0]).forEach(e -> {
                JsonObject u = BackendServer.find(backend.list("users"), "userId", e.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("name", u == null ? e.getKey() : BackendServer.str(u, "name"));
                row.addProperty("totalCorrectAnswers", e.getValue()[0]);
                row.addProperty("totalAttempts", e.getValue()[1]);
                users.add(row);
            });
            board.addProperty("event", "POLL_LEADERBOARD");
            board.add("users", users);
            backend.save();
        }
        for (Connection c : connections) {
            if (!liveClassId.equals(c.liveClassId)) continue;
            c.deliver("/topic/public." + liveClassId, end.toString());
            c.deliver("/topic/public." + liveClassId, board.toString());
        }
    }

    private static JsonObject counts(JsonObject poll, String event) {
        JsonObject answers = poll.getAsJsonObject("answers");
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, JsonElement> e : answers.entrySet())
            for (JsonElement option : e.getValue().getAsJsonArray())
                counts.addProperty(option.getAsString(), counts.has(option.getAsString()) ? counts.get(option.getAsString()).getAsInt() + 1 : 1);
        JsonObject stats = new JsonObject();
        stats.addProperty("event", event);
        stats.add("correctAnswers", poll.get("correctAnswers"));
        stats.add("answerAttempts", counts);
        stats.addProperty("totalAttempts", answers.size());
        return stats;
    }

    public void stop() throws IOException {
        for (Connection c : connections) if (c.socket != null) c.socket.close(1001, "server stopping");
        server.shutdown();
    }

    /** One learner's WebSocket: its STOMP session and subscriptions (destination -> subscription id). */
    private final class Connection extends WebSocketListener {
        final String userId;
        final String liveClassId;
        final Map<String, String> subscriptions = new ConcurrentHashMap<>();
        volatile WebSocket socket;
        volatile boolean authenticated;

        Connection(String userId, String liveClassId) {
            this.userId = userId == null ? "" : userId;
            this.liveClassId = liveClassId == null ? "" : liveClassId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
        }

        /**
         * No frame is answered with a RECEIPT here, whatever receipt header it carries, whereas
         * under STOMP 1.2 a server acknowledges any client frame that has a receipt header with a
         * RECEIPT frame.
         */
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            StompMessage frame = StompMessage.from(text);
            if (frame == null) return;
            String command = frame.getStompCommand();
            if (command.equals("CONNECT") || command.equals("STOMP")) {
                JsonElement sid;
                synchronized (backend) {
                    sid = backend.map("sessions").get(String.valueOf(frame.findHeader("authorization")));
                }
                if (sid == null || !sid.getAsString().equals(userId) || liveClassId.isEmpty()) {
                    error("unauthorized");
                    return;
                }
                authenticated = true;
                // CONNECTED always names version 1.2 without reading the frame's accept-version
                // header, whereas under STOMP 1.2 a CONNECT without that header means a client of
                // version 1.0 only, and the server answers with the highest version both sides
                // support.
                send("CONNECTED", null, "version", "1.2", "heart-beat", "0,0");
            } else if (!authenticated) {
                error("not connected");
            } else if (command.equals("SUBSCRIBE")) {
                subscriptions.put(frame.findHeader("destination"), frame.findHeader("id"));
            } else if (command.equals("UNSUBSCRIBE")) {
                subscriptions.values().remove(frame.findHeader("id"));
            } else if (command.equals("SEND") && "/app/poll.answer".equals(frame.findHeader("destination"))) {
                JsonObject stats = answer(this, frame.getPayload());
                if (stats == null) error("poll not found");
                else deliver("/queue/liveclass." + liveClassId + ".user." + userId, stats.toString());
            } else if (command.equals("DISCONNECT")) {
                // The socket is closed at once with code 1000 and no RECEIPT is sent, whereas
                // under STOMP 1.2 a DISCONNECT with a receipt header is answered with a RECEIPT
                // before the connection ends.
                webSocket.close(1000, null);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connections.remove(this);
        }

        boolean deliver(String destination, String body) {
            String id = subscriptions.get(destination);
            if (id != null) send("MESSAGE", body, "destination", destination, "subscription", id,
                    "message-id", BackendServer.token(), "content-type", "application/json");
            return id != null;
        }

        private void error(String message) {
            send("ERROR", null, "message", message);
            socket.close(1008, message);
        }

        private void send(String command, String body, String... keyValues) {
            List<StompHeader> headers = new ArrayList<>();
            for (int i = 0; i < keyValues.length; i += 2) headers.add(new StompHeader(keyValues[i], keyValues[i + 1]));
            socket.send(new StompMessage(command, headers, body).compile());
        }
    }
}
