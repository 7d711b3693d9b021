// Stand-in for the app's backend (the real one can't be had here): the endpoints of video, downloads, live-session pages and profile.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.HttpError;
import static backend.BackendServer.str;

/**
 * The media player's and course downloads' endpoints. Media files are listed in "videoMedia";
 * course media items ("videoCourseItems") name their file (a course's other items are CourseRoutes'),
 * library videos ("libraryVideos") their URL and their category path ("filters", outermost first); captions ("videoCaptions") are WebVTT texts. Watch time is kept per user and item in
 * "watchTimes", video sessions of non-course videos in "videoSessions", offline downloads in
 * "offlineDownloads".
 */
final class VideoRoutes {
    private VideoRoutes() {}

    private static final String FILTER = "galridex:resource.galridex:filter";

    static void register(BackendServer s) {
        s.route("GET", "media/{file}", r -> {
            s.currentUser(r);
            return media(s, r.pathParam("file"));
        });
        s.route("GET", "courses/{courseId}/items/{itemId}/media", r -> {
            s.currentUser(r);
            return media(s, str(item(s, r), "file"));
        });
        s.route("GET", "courses/{courseId}/items/{itemId}/download", r -> download(s, r));
        s.route("POST", "courses/{courseId}/time/update", r -> updateTime(s, r));
        s.route("GET", "courses/{courseId}/report/get", r -> report(s, r));
        s.route("POST", "offline/courses/{courseId}/downloaded", r -> downloaded(s, r));
        s.route("POST", "users/videoSession/create", r -> {
            JsonObject user = s.currentUser(r);
            JsonObject session = new JsonObject();
            session.addProperty("sessionId", BackendServer.token());
            session.addProperty("userId", str(user, "userId"));
            session.addProperty("videoId", r.str("videoId"));
            session.addProperty("videoTitle", r.str("videoTitle"));
            session.addProperty("videoType", r.str("videoType"));
            session.addProperty("time", 0);
            session.addProperty("created", System.currentTimeMillis());
            s.list("videoSessions").add(session);
            return Response.ok(session);
        });
        s.route("POST", "users/videoSession/time/update", r -> {
            JsonObject user = s.currentUser(r);
            JsonObject latest = null;
            for (JsonElement e : s.list("videoSessions")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "userId").equals(str(user, "userId")) && str(o, "videoId").equals(r.str("videoId"))) latest = o;
            }
            if (latest == null) throw new HttpError(404, "no video session");
            latest.addProperty("time", latest.get("time").getAsLong() + Long.parseLong(r.param("time", "0")));
            return Response.ok(latest);
        });
        s.route("GET", "v1/users/circleData/get", r -> circleData(s, r));
        s.route("GET", "publicapis/videos/{itemId}/caption/get/{path}", r -> {
            for (JsonElement e : s.list("videoCaptions")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "itemId").equals(r.pathParam("itemId")) && str(c, "path").equals(r.pathParam("path")))
                    return Response.bytes(200, "text/vtt; charset=utf-8", str(c, "vtt").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            throw new HttpError(404, "no such caption");
        });
    }

    private static Response media(BackendServer s, String file) {
        return Response.bytes(200, "audio/wav", mediaBytes(s, file));
    }

    /**
     * A seeded media file ("videoMedia": {file, seconds}): a tone of that length as 8 kHz 8-bit
     * mono WAV, made on request so no recording is kept here.
     */
    static byte[] mediaBytes(BackendServer s, String file) {
        JsonObject media = BackendServer.find(s.list("videoMedia"), "file", file);
        if (media == null) throw new HttpError(404, "not found");
        return tone(media.get("seconds").getAsInt());
    }

    /** A tone of that many seconds as 8 kHz 8-bit mono WAV. */
    static byte[] tone(int seconds) {
        int rate = 8000, samples = rate * seconds;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return wav.array();
    }

    private static JsonObject item(BackendServer s, Request r) {
        for (JsonElement e : s.list("videoCourseItems")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "courseId").equals(r.pathParam("courseId")) && str(o, "itemId").equals(r.pathParam("itemId"))) return o;
        }
        throw new HttpError(404, "no such item");
    }

    private static JsonObject watchRecord(BackendServer s, String userId, String courseId, String itemId) {
        for (JsonElement e : s.list("watchTimes")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "userId").equals(userId) && str(o, "courseId").equals(courseId) && str(o, "itemId").equals(itemId)) return o;
        }
        return null;
    }

    /** Adds the seconds watched to the user's record of the item and keeps the position reached. */
    private static Response updateTime(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        String courseId = r.pathParam("courseId"), itemId = r.str("itemId");
        if (itemId.isEmpty()) throw new HttpError(400, "itemId is required");
        long time, seek;
        try {
            time = Long.parseLong(r.param("time", "0"));
            seek = Long.parseLong(r.param("videoSeekTime", "0"));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "time and videoSeekTime are seconds");
        }
        JsonObject record = watchRecord(s, str(user, "userId"), courseId, itemId);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("userId", str(user, "userId"));
            record.addProperty("courseId", courseId);
            record.addProperty("itemId", itemId);
            record.addProperty("timeSpent", 0);
            s.list("watchTimes").add(record);
        }
        record.addProperty("timeSpent", record.get("timeSpent").getAsLong() + Math.max(0, time));
        record.addProperty("videoSeekTime", seek);
        JsonObject answer = new JsonObject();
        answer.addProperty("currentWatchTime", record.get("timeSpent").getAsLong());
        return Response.ok(answer);
    }

    /** The user's progress in a course: each item's watch time and position. */
    private static Response report(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : s.list("watchTimes")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "userId").equals(str(user, "userId")) && str(o, "courseId").equals(r.pathParam("courseId"))) items.add(o.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("courseId", r.pathParam("courseId"));
        answer.add("items", items);
        return Response.ok(answer);
    }

    /**
     * A course item for offline use: a zip of its info (<itemId>.json) and its file (<itemId>.<ext>):
     * a media item's sound, a course's other video or audio item a tone as long as the item, a PDF
     * protected with its password (which its info keeps as "p"); other items have their info only.
     */
    private static Response download(BackendServer s, Request r) throws IOException {
        s.currentUser(r);
        String itemId = r.pathParam("itemId"), name = null;
        byte[] file = null;
        JsonObject item = null;
        for (JsonElement e : s.list("videoCourseItems"))
            if (str(e.getAsJsonObject(), "courseId").equals(r.pathParam("courseId")) && str(e.getAsJsonObject(), "itemId").equals(itemId)) item = e.getAsJsonObject();
        if (item != null) {
            name = itemId + str(item, "file").substring(str(item, "file").lastIndexOf('.'));
            file = mediaBytes(s, str(item, "file"));
        } else {
            item = CourseRoutes.openable(s, r, CourseRoutes.course(s, r.pathParam("courseId")), itemId, false).deepCopy();
            if (str(item, "type").equals("pdf")) {
                item.addProperty("p", str(item, "password"));
                name = itemId + ".pdf";
                file = CourseRoutes.pdfBytes(item);
            } else if (str(item, "type").equals("video") || str(item, "type").equals("audio")) {
                name = itemId + ".wav";
                file = tone(item.has("duration") ? item.get("duration").getAsInt() : 0);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (file != null) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(file);
            }
            zip.putNextEntry(new ZipEntry(itemId + ".json"));
            zip.write(item.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return Response.bytes(200, "application/zip", bytes.toByteArray());
    }

    /**
     * Registers a downloaded item on a device. A course may be kept on at most the organisation's
     * downloadsPerCourse devices (2 unless set); another device gets 412.
     */
    private static Response downloaded(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        String userId = str(user, "userId"), courseId = r.pathParam("courseId"), deviceId = r.str("deviceId");
        JsonObject org = BackendServer.find(s.list("organizations"), "_id", str(user, "orgId"));
        int limit = org != null && org.has("downloadsPerCourse") ? org.get("downloadsPerCourse").getAsInt() : 2;
        Set<String> devices = new LinkedHashSet<>();
        Set<String> courses = new LinkedHashSet<>();
        for (JsonElement e : s.list("offlineDownloads")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "userId").equals(userId)) continue;
            courses.add(str(o, "courseId"));
            if (str(o, "courseId").equals(courseId)) devices.add(str(o, "deviceId"));
        }
        devices.add(deviceId);
        if (devices.size() > limit) return Response.message(412, "download limit reached");
        JsonObject record = new JsonObject();
        record.addProperty("userId", userId);
        record.addProperty("courseId", courseId);
        record.addProperty("courseItemId", r.str("courseItemId"));
        record.addProperty("deviceId", deviceId);
        record.addProperty("model", r.str("model"));
        record.addProperty("quality", r.str("quality"));
        s.list("offlineDownloads").add(record);
        courses.add(courseId);
        JsonArray list = new JsonArray();
        courses.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("downloadedCourses", list);
        return Response.ok(answer);
    }

    /**
     * Library videos at one category level: those under the path given in queryData
     * ({"…filter1": "Science", …}), the subcategories one level down with their counts, and a page
     * of the videos (skip, limit). Video URLs are answered in full.
     */
    private static Response circleData(BackendServer s, Request r) {
        String orgId = str(s.currentUser(r), "orgId");
        int level = Integer.parseInt(r.param("categoryLevel", "0"));
        JsonObject query = r.str("queryData").isEmpty() ? new JsonObject() : JsonParser.parseString(r.str("queryData")).getAsJsonObject();
        int skip = Integer.parseInt(r.param("skip", "0")), limit = Integer.parseInt(r.param("limit", "100"));
        String base = "https://" + r.header("Host") + "/readerapi/";
        JsonArray videos = new JsonArray();
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        boolean videoCategories = r.str("isVerticalFilters").equals("true"); // else the library's filters (libraryFilters)
        if (!videoCategories && level == 0 && query.size() == 0)
            for (JsonElement e : s.list("libraryFilters"))
                if (orgId.equals(str(e.getAsJsonObject(), "orgId")))
                    counts.putIfAbsent(str(e.getAsJsonObject().getAsJsonObject("_id"), FILTER + 1), 0);
        for (JsonElement e : s.list("libraryVideos")) {
            JsonObject v = e.getAsJsonObject();
            JsonArray filters = v.has("filters") ? v.getAsJsonArray("filters") : new JsonArray();
            boolean matches = true;
            for (String key : query.keySet()) {
                int n = key.startsWith(FILTER) ? Integer.parseInt(key.substring(FILTER.length())) : 0;
                if (n < 1 || filters.size() < n || !filters.get(n - 1).getAsString().equals(query.get(key).getAsString())) matches = false;
            }
            if (!matches) continue;
            if (filters.size() > level && videoCategories) counts.merge(filters.get(level).getAsString(), 1, Integer::sum);
            JsonObject copy = v.deepCopy();
            copy.remove("filters");
            if (!str(v, "videoUrl").startsWith("http")) copy.addProperty("videoUrl", base + str(v, "videoUrl"));
            videos.add(copy);
        }
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(videos.size(), skip + limit); i++) page.add(videos.get(i));
        JsonArray vertical = new JsonArray();
        counts.forEach((name, count) -> {
            JsonObject id = new JsonObject();
            id.addProperty(FILTER + (level + 1), name);
            JsonObject group = new JsonObject();
            group.add("_id", id);
            group.addProperty("count", count);
            vertical.add(group);
        });
        JsonObject data = new JsonObject();
        data.addProperty("total", videos.size());
        data.add("data", page);
        JsonObject answer = new JsonObject();
        answer.add("verticalFilters", vertical);
        answer.add("data", data);
        return Response.ok(answer);
    }
}
