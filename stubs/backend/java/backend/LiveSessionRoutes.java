// Stand-in for the app's backend (the real one can't be had here): joining a live session's meeting, its recording,
// the notes of a live session or course live class, and the learner's link into the community scenes.
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.str;

import backend.BackendServer.HttpError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LiveSessionRoutes {
    private LiveSessionRoutes() {}

    static void register(BackendServer s) {
        s.route("GET", "livesession/{id}/join", r -> join(s, r));
        s.route("GET", "livesession/{id}/index.m3u8", r -> recording(s, r));
        s.route("POST", "videos/{id}/recording/notes/download/url/get", r -> notesUrl(s, r));
        s.route("GET", "livesession/{id}/notes.zip", r -> notes(s, r));
        s.route("GET", "user/create/scenes/url", r -> sceneUrl(s, r));
    }

    /** A webinar the session's user is registered for (ProfileRoutes keeps the registrations). */
    private static JsonObject registered(BackendServer s, Request r, String id) {
        JsonObject session = find(s.list("liveSessions"), "id", id);
        if (session == null) throw new HttpError(404, "No such webinar");
        if (!ProfileRoutes.registered(s, session, s.currentUser(r))) throw new HttpError(403, "You are not registered for this webinar");
        return session;
    }

    /** A registered learner joins a webinar: a new participant token, kept in "liveSessionJoins". */
    private static Response join(BackendServer s, Request r) {
        JsonObject session = registered(s, r, r.pathParam("id"));
        JsonObject join = new JsonObject();
        join.addProperty("liveSessionId", str(session, "id"));
        join.addProperty("userId", str(s.currentUser(r), "userId"));
        join.addProperty("token", BackendServer.token());
        join.addProperty("joinedAt", System.currentTimeMillis());
        s.list("liveSessionJoins").add(join);
        JsonObject out = new JsonObject();
        out.addProperty("url", s.baseUrl() + "livesession/" + str(session, "id") + "/meeting");
        out.addProperty("meetingId", str(session, "id"));
        out.addProperty(str(session, "type").equals("webinarV2") ? "dyteAuthToken" : "jwtToken", str(join, "token"));
        return Response.ok(out);
    }

    private static boolean hasRecording(JsonObject session) {
        return session.has("zoomResource") && str(session.getAsJsonObject("zoomResource"), "recordingCompleted").equals("true");
    }

    /** A finished webinar's recording: a one-segment HLS playlist (there is no media here). */
    private static Response recording(BackendServer s, Request r) {
        if (!hasRecording(registered(s, r, r.pathParam("id")))) throw new HttpError(404, "No recording yet");
        return Response.text(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3600\n#EXTINF:3600,\nsegment0.ts\n#EXT-X-ENDLIST\n")
                .header("Content-Type", "application/vnd.apple.mpegurl");
    }

    /** The whiteboard notes link of a webinar (isWebinar=true) or of a course's live class (enrolled, or a sample item). */
    private static Response notesUrl(BackendServer s, Request r) {
        String id = r.pathParam("id"), link;
        if (r.str("isWebinar").equals("true")) {
            JsonObject session = registered(s, r, id);
            link = session.has("zoomResource") ? str(session.getAsJsonObject("zoomResource"), "whiteboardPDFLink") : "";
        } else {
            JsonObject item = null;
            String me = str(s.currentUser(r), "userId");
            for (JsonElement c : s.list("courses")) {
                JsonObject course = c.getAsJsonObject();
                for (JsonObject found : CourseRoutes.flat(course)) {
                    if (!str(found, "id").equals(id)) continue;
                    if (!CourseRoutes.enrolled(s, me, course) && !CourseRoutes.isSample(course, id)) throw new HttpError(403, "course not purchased");
                    if (CourseRoutes.overdue(s, me, CommerceRoutes.id(course))) throw new HttpError(403, "Locked due to delayed payment");
                    item = found;
                }
            }
            link = item == null ? "" : str(item, "whiteboardPDFLink");
        }
        if (link.isEmpty()) throw new HttpError(404, "No notes for this class");
        JsonObject out = new JsonObject();
        out.addProperty("pdfUrl", s.baseUrl() + "livesession/" + id + "/notes.zip");
        return Response.ok(out);
    }

    /** The notes file: a zip holding the class's whiteboard notes. */
    private static Response notes(BackendServer s, Request r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write(("Whiteboard notes of " + r.pathParam("id")).getBytes(StandardCharsets.UTF_8));
        }
        return Response.bytes(200, "application/zip", bytes.toByteArray());
    }

    /** The learner's sign-in link into the organisation's community scenes (org "scenesKey"), kept in "sceneLogins". */
    private static Response sceneUrl(BackendServer s, Request r) {
        JsonObject me = s.currentUser(r), org = find(s.list("organizations"), "_id", str(me, "orgId"));
        if (str(org, "scenesKey").isEmpty()) throw new HttpError(404, "Community scenes are not enabled");
        JsonObject login = new JsonObject();
        login.addProperty("userId", str(me, "userId"));
        login.addProperty("token", BackendServer.token());
        s.list("sceneLogins").add(login);
        JsonObject out = new JsonObject();
        out.addProperty("scenesUrl", s.baseUrl() + "scenes/" + str(org, "scenesKey") + "?token=" + str(login, "token"));
        return Response.ok(out);
    }
}
