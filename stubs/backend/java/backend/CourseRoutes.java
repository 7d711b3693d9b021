// Stand-in for the app's backend (the real one can't be had here): the endpoints of course contents.
// Seed: seed/course.json ("courses" with their items, "enrollments" {userId, itemId} = who owns which course,
// "courseProgress" = completed items). The contents call works out each item's locks from these:
// "locked" (licence: the user does not own the course and the item is not a sample item) and
// "locked2" (flow: in a controlled-flow course every item after the first incomplete one; otherwise
// every incomplete item after an incomplete prerequisite). Completing an item is refused while it is
// locked, is stored, and so changes what the next contents call answers. A course whose instalment is overdue for
// the learner (their enrollments entry: createdDate + instalmentValidTill days has passed) is refused to them by the
// contents and item calls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CourseRoutes {
    private CourseRoutes() {}

    static void register(BackendServer s) {
        s.route("GET", "courses/{c}/contents", r -> contents(s, r));
        s.route("POST", "courses/{c}/items/{i}/completed", r -> complete(s, r));
        s.route("GET", "courses/{c}/videos/{v}/get", r -> video(s, r, false));
        s.route("GET", "preview/courses/{c}/videos/{v}/get", r -> video(s, r, true));
        s.route("GET", "v1/courses/{c}/videos/{v}/index.m3u8", r -> playlist(s, r, false));
        s.route("GET", "v1/preview/courses/{c}/videos/{v}/index.m3u8", r -> playlist(s, r, true));
        s.route("GET", "v1/courses/{c}/videos/{v}/segment0.ts", r -> segment(s, r, false));
        s.route("GET", "v1/preview/courses/{c}/videos/{v}/segment0.ts", r -> segment(s, r, true));
        s.route("GET", "v1/courses/{c}/pdfs/{p}/get", r -> pdf(s, r, false));
        s.route("GET", "v1/preview/courses/{c}/pdfs/{p}/get", r -> pdf(s, r, true));
        s.route("GET", "courses/{c}/pdfs/{p}/download", r -> pdfDownload(s, r));
        s.route("GET", "courses/{c}/pdfs/{p}/file", r -> pdfFile(s, r));
        s.route("GET", "courses/{c}/assessments/{a}/isAttempted", r -> attempts(s, r));
        s.route("GET", "assessments/{a}/meta", r -> assessmentMeta(s, r));
        s.route("GET", "v1/courses/{c}/liveclasses/{l}/get", r -> liveClass(s, r));
        s.route("GET", "courses/{c}/articles/{a}/get", r -> article(s, r));
        s.route("GET", "courses/{c}/certificate", r -> certificate(s, r));
        s.route("GET", "courses/{c}/certificate/{userId}/view", r -> Response.bytes(200, "text/html; charset=utf-8",
                ("<html><body><h1>Certificate of completion</h1><p>" + BackendServer.str(BackendServer.find(s.list("users"), "userId", r.pathParam("userId")), "name")
                        + " completed " + BackendServer.str(course(s, r.pathParam("c")), "title") + ".</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- contents and completion

    private static Response contents(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject course = course(s, r.pathParam("c"));
        String uid = BackendServer.str(user, "userId");
        if (overdue(s, uid, CommerceRoutes.id(course))) throw new BackendServer.HttpError(403, "Locked due to delayed payment");
        boolean enrolled = enrolled(s, uid, course);
        List<String> done = completed(s, uid, course);
        List<String> flowLocked = flowLocked(course, done);
        JsonObject out = new JsonObject();
        for (String k : new String[]{"_id", "title", "courseType", "isControlledFlow"}) out.add(k, course.get(k));
        out.addProperty("enrolled", enrolled);
        JsonArray data = new JsonArray();
        for (JsonElement e : course.getAsJsonArray("items")) data.add(entry(e.getAsJsonObject(), course, enrolled, done, flowLocked));
        out.add("data", data);
        return Response.ok(out);
    }

    private static JsonObject entry(JsonObject item, JsonObject course, boolean enrolled, List<String> done, List<String> flowLocked) {
        String id = BackendServer.str(item, "id");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "type", "title", "videoType", "duration", "prerequisite"})
            if (item.has(k)) o.add(k, item.get(k));
        o.addProperty("completed", done.contains(id));
        o.addProperty("locked", !enrolled && !isSample(course, id));
        o.addProperty("locked2", flowLocked.contains(id));
        if (item.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement c : item.getAsJsonArray("children")) children.add(entry(c.getAsJsonObject(), course, enrolled, done, flowLocked));
            o.add("children", children);
        }
        return o;
    }

    /** Ids locked by the flow: see the top of the file. Labels are never locked. */
    private static List<String> flowLocked(JsonObject course, List<String> done) {
        boolean controlled = course.has("isControlledFlow") && course.get("isControlledFlow").getAsBoolean();
        List<String> locked = new ArrayList<>();
        boolean blocked = false;
        for (JsonObject item : flat(course)) {
            if (BackendServer.str(item, "type").equals("label")) continue;
            String id = BackendServer.str(item, "id");
            boolean complete = done.contains(id);
            if (blocked && !complete) locked.add(id);
            if (!complete && (controlled || (item.has("prerequisite") && item.get("prerequisite").getAsBoolean()))) blocked = true;
        }
        return locked;
    }

    private static Response complete(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject course = course(s, r.pathParam("c"));
        String uid = BackendServer.str(user, "userId"), itemId = r.pathParam("i");
        JsonObject item = null;
        for (JsonObject i : flat(course)) if (itemId.equals(BackendServer.str(i, "id"))) item = i;
        if (item == null) throw new BackendServer.HttpError(404, "item not found");
        JsonObject out = new JsonObject();
        List<String> done = completed(s, uid, course);
        if (!enrolled(s, uid, course)) {
            out.addProperty("response", false);
            out.addProperty("message", "Buy this course to track your progress.");
        } else if (flowLocked(course, done).contains(itemId)) {
            out.addProperty("response", false);
            out.addProperty("message", "This item is locked. Complete the items before it first.");
        } else {
            if (!done.contains(itemId)) {
                JsonObject p = new JsonObject();
                p.addProperty("_id", "course_p_" + BackendServer.token().substring(0, 12));
                p.addProperty("userId", uid);
                p.addProperty("courseId", CommerceRoutes.id(course));
                p.addProperty("itemId", itemId);
                p.addProperty("time", r.param("time", "0"));
                p.addProperty("completedAt", System.currentTimeMillis());
                s.list("courseProgress").add(p);
            }
            out.addProperty("response", true);
            out.addProperty("message", "Item completed");
        }
        return Response.ok(out);
    }

    // ---------------------------------------------------------------- items

    private static Response video(BackendServer s, Request r, boolean preview) {
        JsonObject course = course(s, r.pathParam("c"));
        JsonObject item = openable(s, r, course, r.pathParam("v"), preview);
        JsonObject res = new JsonObject();
        res.addProperty("galridex:type", BackendServer.str(item, "type").equals("audio") ? "audio" : BackendServer.str(item, "videoType"));
        res.addProperty("galridex:title", BackendServer.str(item, "title"));
        res.addProperty("galridex:description", BackendServer.str(item, "description"));
        res.addProperty("galridex:completed", true);
        res.addProperty("galridex:underProcess", false);
        res.addProperty("galridex:allowWatermark", false);
        JsonObject out = new JsonObject();
        out.add("galridex:resource", res);
        return Response.ok(out);
    }

    /** The stream of an upload/audio item: a one-segment HLS playlist; the segment's URL carries the caller's token. */
    private static Response playlist(BackendServer s, Request r, boolean preview) {
        JsonObject item = openable(s, r, course(s, r.pathParam("c")), r.pathParam("v"), preview);
        int d = item.has("duration") ? item.get("duration").getAsInt() : 0;
        String segment = preview ? "segment0.ts" : "segment0.ts?authToken=" + r.str("authToken");
        return Response.text(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + d + "\n#EXTINF:" + d + ",\n" + segment + "\n#EXT-X-ENDLIST\n")
                .header("Content-Type", "application/vnd.apple.mpegurl");
    }

    /**
     * The playlist's segment (there is no recording here): an MPEG-TS stream (PAT, PMT, one ADTS AAC audio
     * stream) of silent AAC-LC frames, 8 kHz mono, as long as the item's duration.
     */
    private static Response segment(BackendServer s, Request r, boolean preview) {
        JsonObject item = openable(s, r, course(s, r.pathParam("c")), r.pathParam("v"), preview);
        int d = item.has("duration") ? item.get("duration").getAsInt() : 0;
        java.io.ByteArrayOutputStream ts = new java.io.ByteArrayOutputStream();
        int[] cc = new int[2]; // continuity counters of the PMT and audio PIDs
        tsPacket(ts, 0, true, 0, psi(new int[] {0x00, 0xB0, 13, 0, 1, 0xC1, 0, 0, 0, 1, 0xF0, 0x00}));
        tsPacket(ts, 0x1000, true, cc[0]++, psi(new int[] {0x02, 0xB0, 18, 0, 1, 0xC1, 0, 0, 0xE1, 0x00, 0xF0, 0, 0x0F, 0xE1, 0x00, 0xF0, 0}));
        byte[] silent = {(byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x00, 0x00, 0x07}; // ADTS header + empty SCE, END
        int frames = (d * 8000 + 1023) / 1024;
        for (int f = 0; f < frames; f += 15) {
            int n = Math.min(15, frames - f);
            long pts = 11520L * f; // 1024 samples at 8 kHz in 90 kHz ticks
            java.io.ByteArrayOutputStream pes = new java.io.ByteArrayOutputStream();
            int len = 8 + n * silent.length;
            pes.writeBytes(new byte[] {0, 0, 1, (byte) 0xC0, (byte) (len >> 8), (byte) len, (byte) 0x80, (byte) 0x80, 5,
                    (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) (1 | (pts >> 14) & 0xFE), (byte) (pts >> 7), (byte) (1 | (pts << 1) & 0xFE)});
            for (int i = 0; i < n; i++) pes.writeBytes(silent);
            tsPacket(ts, 0x100, true, cc[1]++, pes.toByteArray());
        }
        return Response.bytes(200, "video/mp2t", ts.toByteArray());
    }

    /** A PSI section (after its pointer field) with its CRC-32/MPEG-2. */
    private static byte[] psi(int[] section) {
        byte[] out = new byte[section.length + 5];
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < section.length; i++) {
            out[i + 1] = (byte) section[i];
            crc ^= section[i] << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) out[section.length + 1 + i] = (byte) (crc >>> (24 - 8 * i));
        return out;
    }

    /** One 188-byte TS packet; a payload shorter than 184 bytes is preceded by adaptation-field stuffing. */
    private static void tsPacket(java.io.ByteArrayOutputStream ts, int pid, boolean start, int counter, byte[] payload) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) ((start ? 0x40 : 0) | pid >> 8);
        p[2] = (byte) pid;
        int stuff = 184 - payload.length;
        p[3] = (byte) ((stuff > 0 ? 0x30 : 0x10) | (counter & 0x0F));
        if (stuff > 0) {
            p[4] = (byte) (stuff - 1);
            if (stuff > 1) p[5] = 0;
        }
        System.arraycopy(payload, 0, p, 4 + stuff, payload.length);
        ts.writeBytes(p);
    }

    private static Response pdf(BackendServer s, Request r, boolean preview) {
        JsonObject course = course(s, r.pathParam("c"));
        JsonObject item = openable(s, r, course, r.pathParam("p"), preview);
        JsonObject out = new JsonObject();
        out.addProperty("url", fileUrl(s, r, course, item));
        out.addProperty("allowDownload", !preview && item.has("allowDownload") && item.get("allowDownload").getAsBoolean());
        out.addProperty("allowWatermark", item.has("allowWatermark") && item.get("allowWatermark").getAsBoolean());
        out.addProperty("p", encrypt(BackendServer.str(course, "orgId"), BackendServer.str(item, "password")));
        return Response.ok(out);
    }

    private static Response pdfDownload(BackendServer s, Request r) {
        JsonObject course = course(s, r.pathParam("c"));
        JsonObject item = openable(s, r, course, r.pathParam("p"), false);
        if (!(item.has("allowDownload") && item.get("allowDownload").getAsBoolean())) throw new BackendServer.HttpError(403, "download not allowed");
        JsonObject out = new JsonObject();
        out.addProperty("url", fileUrl(s, r, course, item));
        return Response.ok(out);
    }

    private static Response pdfFile(BackendServer s, Request r) throws java.io.IOException {
        JsonObject course = course(s, r.pathParam("c"));
        JsonObject item = openable(s, r, course, r.pathParam("p"), isSample(course, r.pathParam("p")));
        return Response.bytes(200, "application/pdf", pdfBytes(item));
    }

    /** The item's PDF: its "pages" (1 unless set), each showing its title, protected with its password. */
    static byte[] pdfBytes(JsonObject item) throws java.io.IOException {
        String text = BackendServer.str(item, "title").replaceAll("[()\\\\]", "");
        int pages = item.has("pages") ? item.get("pages").getAsInt() : 1;
        List<String> objs = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        StringBuilder kids = new StringBuilder();
        for (int p = 1; p <= pages; p++) {
            String stream = "BT /F1 24 Tf 72 720 Td (" + text + (pages > 1 ? ", page " + p : "") + ") Tj ET";
            kids.append(objs.size() + 1).append(" 0 R ");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (objs.size() + 2) + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            objs.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        try (PDDocument doc = PDDocument.load(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
             java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream()) {
            String password = BackendServer.str(item, "password");
            doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** How many attempts of this assessment the user has submitted (kept by the quiz endpoints under "quizAttempts", status "submitted"). */
    private static Response attempts(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject course = course(s, r.pathParam("c"));
        openable(s, r, course, r.pathParam("a"), false);
        int n = 0;
        for (JsonElement e : s.list("quizAttempts")) {
            JsonObject a = e.getAsJsonObject();
            if (BackendServer.str(user, "userId").equals(BackendServer.str(a, "userId")) && r.pathParam("a").equals(BackendServer.str(a, "assessmentId"))
                    && "submitted".equals(BackendServer.str(a, "status"))) n++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("attempts", n);
        return Response.ok(out);
    }

    private static Response assessmentMeta(BackendServer s, Request r) {
        s.currentUser(r);
        String id = r.pathParam("a");
        for (JsonElement c : s.list("courses"))
            for (JsonObject item : flat(c.getAsJsonObject()))
                if (id.equals(BackendServer.str(item, "id"))) {
                    JsonObject res = new JsonObject();
                    res.addProperty("galridex:title", BackendServer.str(item, "title"));
                    res.addProperty("galridex:type", BackendServer.str(item, "type"));
                    res.addProperty("galridex:instruction", BackendServer.str(item, "instruction"));
                    res.addProperty("galridex:showInstructions", true);
                    res.addProperty("galridex:allowedAttempts", item.has("allowedAttempts") ? item.get("allowedAttempts").getAsInt() : -1);
                    res.addProperty("galridex:quizTemplateType", BackendServer.str(item, "quizTemplateType"));
                    res.add("galridex:totalQuestions", item.get("totalQuestions"));
                    res.add("galridex:totaltime", item.get("totalTime"));
                    res.add("galridex:maxMarks", item.get("maxMarks"));
                    JsonObject entry = new JsonObject();
                    entry.add("galridex:resource", res);
                    JsonArray data = new JsonArray();
                    data.add(entry);
                    JsonObject out = new JsonObject();
                    out.add("data", data);
                    return Response.ok(out);
                }
        throw new BackendServer.HttpError(404, "assessment not found");
    }

    /** A live class: live between its start and end time; its page is the class's web page here. */
    private static Response liveClass(BackendServer s, Request r) {
        JsonObject course = course(s, r.pathParam("c"));
        JsonObject item = openable(s, r, course, r.pathParam("l"), false);
        long now = System.currentTimeMillis(), start = item.get("startTime").getAsLong(), end = item.get("endTime").getAsLong();
        JsonObject res = new JsonObject();
        res.addProperty("galridex:title", BackendServer.str(item, "title"));
        res.addProperty("galridex:type", item.has("liveType") ? BackendServer.str(item, "liveType") : "webinar");
        res.addProperty("galridex:whiteboardPDFLink", BackendServer.str(item, "whiteboardPDFLink"));
        res.addProperty("galridex:startTime", start);
        res.addProperty("galridex:endTime", end);
        res.addProperty("galridex:isLive", now >= start && now <= end);
        res.addProperty("galridex:streamEnded", now > end);
        res.addProperty("galridex:preClassMessage", BackendServer.str(item, "preClassMessage"));
        res.addProperty("galridex:postClassMessage", BackendServer.str(item, "postClassMessage"));
        res.addProperty("galridex:showRecording", false);
        JsonObject out = new JsonObject();
        out.add("galridex:resource", res);
        out.addProperty("chatToken", BackendServer.token());
        out.addProperty("url", s.baseUrl() + "courses/" + CommerceRoutes.id(course) + "/articles/" + BackendServer.str(item, "id") + "/get?authToken=" + r.str("authToken"));
        out.addProperty("secondsTillLive", Math.max(0, (start - now) / 1000));
        // a Dyte class (graphyliveV2) in its window: a new participant token for the learner
        if (item.has("liveType") && now >= start && now <= end) out.addProperty("mobileParticipantAuthToken", BackendServer.token());
        return Response.ok(out);
    }

    /** An article (or a live class's page) as HTML. */
    private static Response article(BackendServer s, Request r) {
        JsonObject course = course(s, r.pathParam("c"));
        JsonObject item = openable(s, r, course, r.pathParam("a"), false);
        String body = item.has("body") ? BackendServer.str(item, "body") : "<h1>" + BackendServer.str(item, "title") + "</h1>";
        return Response.bytes(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The certificate page, only for an owner of the course who has completed every item. */
    private static Response certificate(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject course = course(s, r.pathParam("c"));
        String uid = BackendServer.str(user, "userId");
        if (!enrolled(s, uid, course)) throw new BackendServer.HttpError(403, "Buy this course to earn its certificate.");
        if (overdue(s, uid, CommerceRoutes.id(course))) throw new BackendServer.HttpError(403, "Locked due to delayed payment");
        List<String> done = completed(s, uid, course);
        for (JsonObject i : flat(course))
            if (!BackendServer.str(i, "type").equals("label") && !done.contains(BackendServer.str(i, "id")))
                throw new BackendServer.HttpError(403, "Complete every item of the course to earn its certificate.");
        JsonObject out = new JsonObject();
        out.addProperty("url", s.baseUrl() + "courses/" + CommerceRoutes.id(course) + "/certificate/" + uid + "/view");
        return Response.ok(out);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject course(BackendServer s, String id) {
        JsonObject c = CommerceRoutes.byId(s, id);
        if (c == null) throw new BackendServer.HttpError(404, "course not found");
        return c;
    }

    /**
     * The item, when this request may open it: a preview only for the course's sample items; else the
     * session's user must own the course (licence) and the item must not be locked by the flow.
     */
    static JsonObject openable(BackendServer s, Request r, JsonObject course, String itemId, boolean preview) {
        JsonObject item = null;
        for (JsonObject i : flat(course)) if (itemId.equals(BackendServer.str(i, "id"))) item = i;
        if (item == null) throw new BackendServer.HttpError(404, "item not found");
        if (preview) {
            if (!isSample(course, itemId)) throw new BackendServer.HttpError(403, "no preview for this item");
            return item;
        }
        String uid = BackendServer.str(s.currentUser(r), "userId");
        if (!enrolled(s, uid, course) && !isSample(course, itemId)) throw new BackendServer.HttpError(403, "course not purchased");
        if (overdue(s, uid, CommerceRoutes.id(course))) throw new BackendServer.HttpError(403, "Locked due to delayed payment");
        if (flowLocked(course, completed(s, uid, course)).contains(itemId)) throw new BackendServer.HttpError(403, "item locked");
        return item;
    }

    /** The file's URL carries the caller's token, as the system download manager sends no session. */
    private static String fileUrl(BackendServer s, Request r, JsonObject course, JsonObject item) {
        return s.baseUrl() + "courses/" + CommerceRoutes.id(course) + "/pdfs/" + BackendServer.str(item, "id") + "/file?authToken=" + r.str("authToken");
    }

    static boolean isSample(JsonObject course, String itemId) {
        if (!course.has("sampleItems")) return false;
        for (JsonElement e : course.getAsJsonArray("sampleItems")) if (e.getAsString().equals(itemId)) return true;
        return false;
    }

    static boolean enrolled(BackendServer s, String userId, JsonObject course) {
        return enrollment(s, userId, CommerceRoutes.id(course)) != null;
    }

    /** The learner's enrollments entry of the course (with their instalment plan, if they pay in instalments), or null. */
    static JsonObject enrollment(BackendServer s, String userId, String courseId) {
        for (JsonElement e : s.list("enrollments")) {
            JsonObject o = e.getAsJsonObject();
            if (userId.equals(BackendServer.str(o, "userId")) && courseId.equals(BackendServer.str(o, "itemId"))) return o;
        }
        return null;
    }

    /** The learner's instalment date of the course (their enrollments entry's createdDate + instalmentValidTill days) has passed. */
    static boolean overdue(BackendServer s, String userId, String courseId) {
        JsonObject c = enrollment(s, userId, courseId);
        long days = c == null || !c.has("instalmentValidTill") ? 0 : c.get("instalmentValidTill").getAsLong();
        return days > 0 && Instant.parse(BackendServer.str(c, "createdDate")).plus(Duration.ofDays(days)).isBefore(Instant.now());
    }

    private static List<String> completed(BackendServer s, String userId, JsonObject course) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : s.list("courseProgress")) {
            JsonObject o = e.getAsJsonObject();
            if (userId.equals(BackendServer.str(o, "userId")) && CommerceRoutes.id(course).equals(BackendServer.str(o, "courseId")))
                ids.add(BackendServer.str(o, "itemId"));
        }
        return ids;
    }

    /** Every item in contents order: each entry, then its children. */
    static List<JsonObject> flat(JsonObject course) {
        List<JsonObject> out = new ArrayList<>();
        if (course.has("items")) for (JsonElement e : course.getAsJsonArray("items")) { // other areas' course records have no items
            out.add(e.getAsJsonObject());
            if (e.getAsJsonObject().has("children"))
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) out.add(c.getAsJsonObject());
        }
        return out;
    }

    /**
     * Encrypted content fields ("p", video files, HLS URLs): base64(iv ‖ AES-128-CBC/PKCS5(text)), the
     * key being the first 16 bytes of SHA-256("content:" + orgId). The app's CourseDecryptManager
     * reverses it.
     */
    static String encrypt(String orgId, String text) {
        try {
            byte[] key = java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("content:" + orgId).getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + enc.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(enc, 0, all, 16, enc.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
