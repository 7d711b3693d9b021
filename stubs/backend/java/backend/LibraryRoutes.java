// Stand-in for the app's backend (the real one can't be had here): the endpoints of the library.
// Data (seed/library.json): the courses a learner is enrolled in (CourseRoutes' "courses" and "enrollments"), with
// the library's fields of a course in libraryCourses (a learner's instalment plan in their enrolment: instalmentValidTill
// days from its createdDate, instalmentPlanId); libraryBooks (each with the ownerIds of the learners who have
// it; a book's files, or its pdf text, are what its download serves), libraryFilters (per org), libraryReads (the
// Recent tab); kept by the endpoints: libraryHidden {userId, courseId}, bookDownloads / offlineDownloads
// {userId, bookId|courseId, deviceId, model}, readSessions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LibraryRoutes {
    private LibraryRoutes() {}

    static void register(BackendServer s) {
        // my courses: the main list, the hidden list, a search over both; hide / unhide
        s.route("GET", "users/library/courses", r -> myCourses(s, r));
        s.route("POST", "users/library/courses/{courseId}/hide", r -> setHidden(s, r, true));
        s.route("POST", "users/library/courses/{courseId}/unhide", r -> setHidden(s, r, false));
        // eBooks: the library tabs, reading, device downloads and the book's file
        s.route("GET", "users/library/books", r -> myBooks(s, r));
        s.route("POST", "users/library/books/{bookId}/read", r -> read(s, r));
        s.route("POST", "offline/bookId/{bookId}/downloaded", r -> bookDownloaded(s, r, true));
        s.route("POST", "offline/bookId/{bookId}/remove", r -> bookDownloaded(s, r, false));
        s.route("GET", "v3/offline/book/{bookId}/download", r -> bookFile(s, r));
        s.route("POST", "offline/courses/{courseId}/remove", r -> courseDownloaded(s, r, false));
        s.route("POST", "users/readSession/offline/sync", r -> syncReadSessions(s, r));
        // a package's assessments (packageContents of kind "assessments", or a stored package's "assessments" ids)
        s.route("GET", "packages/{packageId}/assessments", r -> packageAssessments(s, r));
    }

    private static Response packageAssessments(BackendServer s, Request r) {
        s.currentUser(r);
        String id = r.pathParam("packageId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("packageContents")) {
            JsonObject c = e.getAsJsonObject();
            if (id.equals(BackendServer.str(c, "packageId")) && "assessments".equals(BackendServer.str(c, "kind"))) found.add(c);
        }
        JsonObject pkg = BackendServer.find(s.list("courses"), "_id", id);
        if (pkg != null && pkg.has("assessments"))
            for (JsonElement a : pkg.getAsJsonArray("assessments")) {
                JsonObject c = BackendServer.find(s.list("courses"), "_id", a.getAsString());
                if (c != null) found.add(c);
            }
        JsonArray rows = new JsonArray();
        for (JsonObject c : found) {
            JsonObject res = new JsonObject();
            res.addProperty("galridex:title", BackendServer.str(c, "title"));
            res.addProperty("galridex:publisher", BackendServer.str(c, "publisher"));
            res.addProperty("galridex:totalQuestions", BackendServer.str(c, "totalQuestions"));
            JsonObject row = new JsonObject();
            row.addProperty("_id", BackendServer.str(c, "_id"));
            row.addProperty("title", BackendServer.str(c, "title"));
            row.add("galridex:resource", res);
            rows.add(row);
        }
        return Response.ok(data(rows));
    }

    private static boolean owns(JsonObject item, String userId) {
        JsonArray owners = item.getAsJsonArray("ownerIds");
        return owners != null && owners.toString().contains("\"" + userId + "\"");
    }

    private static boolean contains(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private static JsonObject data(JsonArray rows) {
        JsonObject res = new JsonObject();
        res.add("data", rows);
        return res;
    }

    /** The row as the app reads it: the record without its server-side fields. */
    private static JsonObject row(JsonObject item) {
        JsonObject row = item.deepCopy();
        for (String key : List.of("ownerIds", "files", "pdf")) row.remove(key);
        return row;
    }

    private static boolean isHidden(BackendServer s, String userId, String courseId) {
        for (JsonElement e : s.list("libraryHidden")) {
            JsonObject h = e.getAsJsonObject();
            if (userId.equals(BackendServer.str(h, "userId")) && courseId.equals(BackendServer.str(h, "courseId"))) return true;
        }
        return false;
    }

    private static Response myCourses(BackendServer s, Request r) {
        String userId = BackendServer.str(s.currentUser(r), "userId");
        String list = r.param("list", "main"), query = r.str("query");
        List<String> filters = new ArrayList<>();
        for (String f : r.str("filters").split(",")) if (!f.isBlank()) filters.add(f.trim());
        String deviceId = r.str("deviceId");
        JsonArray rows = new JsonArray();
        for (JsonObject c : enrolledCourses(s, userId)) {
            String courseId = BackendServer.str(c, "bookId");
            boolean hidden = isHidden(s, userId, courseId);
            if (list.equals("main") && hidden || list.equals("hidden") && !hidden) continue;
            if (!filters.isEmpty() && !filters.contains(BackendServer.str(c, "filter"))) continue;
            if (!query.isEmpty() && !contains(BackendServer.str(c, "title"), query)) continue;
            JsonObject row = row(c);
            // "remove": the course itself is on this device (a record without courseItemId), not one item of it
            row.addProperty("donloadStatus", downloadsOf(s, "offlineDownloads", "courseId", userId, courseId, deviceId).stream().anyMatch(d -> BackendServer.str(d, "courseItemId").isEmpty()) ? "remove" : "download");
            rows.add(row);
        }
        return Response.ok(data(rows));
    }

    /**
     * The courses and packages the learner is enrolled in (CourseRoutes' enrolments), each as its libraryCourses record or, lacking
     * one, its title, type and web URL (the course page its Pay now opens; and a package's course count).
     */
    private static List<JsonObject> enrolledCourses(BackendServer s, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (!course.has("items") && !course.has("courses") || !CourseRoutes.enrolled(s, userId, course)) continue;
            JsonObject c = BackendServer.find(s.list("libraryCourses"), "bookId", CommerceRoutes.id(course));
            if (c == null) {
                c = new JsonObject();
                for (String key : List.of("title", "courseType", "publisher")) c.addProperty(key, BackendServer.str(course, key));
                c.addProperty("bookId", CommerceRoutes.id(course));
                c.add("webUrlId", StoreRoutes.book(course, List.of()).get("webUrlId"));
                c.addProperty("isAllowOffLine", true);
                if (course.has("courses")) c.addProperty("coursesCountPackage", course.getAsJsonArray("courses").size());
            }
            JsonObject bought = CourseRoutes.enrollment(s, userId, CommerceRoutes.id(course));
            if (bought.has("instalmentValidTill")) { // the learner's own instalment plan, and the date it runs from
                c = c.deepCopy();
                for (String key : List.of("instalmentValidTill", "instalmentPlanId", "createdDate")) c.add(key, bought.get(key));
            }
            mine.add(c);
        }
        return mine;
    }

    private static void inLibrary(BackendServer s, String userId, String courseId) {
        for (JsonObject c : enrolledCourses(s, userId)) if (courseId.equals(BackendServer.str(c, "bookId"))) return;
        throw new BackendServer.HttpError(404, "course not in your library");
    }

    private static Response setHidden(BackendServer s, Request r, boolean hide) {
        String userId = BackendServer.str(s.currentUser(r), "userId"), courseId = r.pathParam("courseId");
        inLibrary(s, userId, courseId);
        JsonArray hidden = s.list("libraryHidden");
        for (int i = hidden.size() - 1; i >= 0; i--) {
            JsonObject h = hidden.get(i).getAsJsonObject();
            if (userId.equals(BackendServer.str(h, "userId")) && courseId.equals(BackendServer.str(h, "courseId"))) hidden.remove(i);
        }
        if (hide) {
            JsonObject h = new JsonObject();
            h.addProperty("userId", userId);
            h.addProperty("courseId", courseId);
            hidden.add(h);
        }
        return Response.message(200, hide ? "Course hidden" : "Course restored");
    }

    private static long lastRead(BackendServer s, String userId, String bookId) {
        long at = -1;
        for (JsonElement e : s.list("libraryReads")) {
            JsonObject read = e.getAsJsonObject();
            if (userId.equals(BackendServer.str(read, "userId")) && bookId.equals(BackendServer.str(read, "bookId")))
                at = Math.max(at, read.get("at").getAsLong());
        }
        return at;
    }

    /** Tab "Recent" (books read, latest first), "Downloaded" (on this device) or "All eBooks"; skip / limit page. */
    private static Response myBooks(BackendServer s, Request r) {
        String userId = BackendServer.str(s.currentUser(r), "userId");
        String tab = r.param("tab", "All eBooks"), query = r.str("query"), deviceId = r.str("deviceId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list("libraryBooks")) {
            JsonObject b = e.getAsJsonObject();
            String bookId = BackendServer.str(b, "bookIdExist");
            if (!owns(b, userId) || !query.isEmpty() && !contains(BackendServer.str(b, "title"), query)) continue;
            boolean onDevice = !downloadsOf(s, "bookDownloads", "bookId", userId, bookId, deviceId).isEmpty();
            if (tab.equals("Recent") && lastRead(s, userId, bookId) < 0 || tab.equals("Downloaded") && !onDevice) continue;
            JsonObject row = row(b);
            row.addProperty("donloadStatus", onDevice ? "Remove" : "Download");
            rows.add(row);
        }
        if (tab.equals("Recent")) rows.sort((a, b) -> Long.compare(lastRead(s, userId, BackendServer.str(b, "bookIdExist")), lastRead(s, userId, BackendServer.str(a, "bookIdExist"))));
        int skip = Integer.parseInt(r.param("skip", "0")), limit = Integer.parseInt(r.param("limit", "12"));
        JsonArray page = new JsonArray();
        rows.stream().skip(skip).limit(limit).forEach(page::add);
        return Response.ok(data(page));
    }

    private static JsonObject ownedBook(BackendServer s, String userId, String bookId) {
        JsonObject book = BackendServer.find(s.list("libraryBooks"), "bookIdExist", bookId);
        if (book == null || !owns(book, userId)) throw new BackendServer.HttpError(404, "book not in your library");
        return book;
    }

    private static Response read(BackendServer s, Request r) {
        String userId = BackendServer.str(s.currentUser(r), "userId"), bookId = r.pathParam("bookId");
        ownedBook(s, userId, bookId);
        JsonObject read = new JsonObject();
        read.addProperty("userId", userId);
        read.addProperty("bookId", bookId);
        read.addProperty("at", System.currentTimeMillis());
        s.list("libraryReads").add(read);
        return Response.message(200, "ok");
    }

    /** The user's downloads in list key (all devices when deviceId is null), of one item unless itemId is null. */
    private static List<JsonObject> downloadsOf(BackendServer s, String key, String idKey, String userId, String itemId, String deviceId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list(key)) {
            JsonObject d = e.getAsJsonObject();
            if (userId.equals(BackendServer.str(d, "userId")) && (itemId == null || itemId.equals(BackendServer.str(d, idKey)))
                    && (deviceId == null || deviceId.equals(BackendServer.str(d, "deviceId")))) found.add(d);
        }
        return found;
    }

    /** Records (or removes) the item on the device; answers the user's downloads under answerKey. */
    private static Response recordDownload(BackendServer s, Request r, String key, String idKey, String itemId, String answerKey, boolean add) {
        String userId = BackendServer.str(s.currentUser(r), "userId"), deviceId = r.str("deviceId");
        if (deviceId.isEmpty()) throw new BackendServer.HttpError(400, "deviceId is required");
        List<JsonObject> had = downloadsOf(s, key, idKey, userId, itemId, deviceId);
        JsonArray all = s.list(key);
        had.forEach(all::remove);
        if (add) {
            JsonObject d = new JsonObject();
            d.addProperty("userId", userId);
            d.addProperty(idKey, itemId);
            d.addProperty("deviceId", deviceId);
            d.addProperty("model", r.str("model"));
            all.add(d);
        }
        JsonArray mine = new JsonArray();
        downloadsOf(s, key, idKey, userId, null, null).forEach(mine::add);
        JsonObject res = new JsonObject();
        res.add(answerKey, mine);
        return Response.ok(res);
    }

    private static Response bookDownloaded(BackendServer s, Request r, boolean add) {
        String bookId = r.pathParam("bookId");
        ownedBook(s, BackendServer.str(s.currentUser(r), "userId"), bookId);
        return recordDownload(s, r, "bookDownloads", "bookId", bookId, "downloadedBooks", add);
    }

    private static Response courseDownloaded(BackendServer s, Request r, boolean add) {
        String courseId = r.pathParam("courseId"), userId = BackendServer.str(s.currentUser(r), "userId");
        inLibrary(s, userId, courseId);
        return recordDownload(s, r, "offlineDownloads", "courseId", courseId, "downloadedCourses", add);
    }

    /** The book's file: a PDF as it is, any other book as a zip (.spk) of its files. */
    private static Response bookFile(BackendServer s, Request r) throws IOException {
        JsonObject book = ownedBook(s, BackendServer.str(s.currentUser(r), "userId"), r.pathParam("bookId"));
        if (book.has("pdf")) return Response.bytes(200, "application/pdf", BackendServer.str(book, "pdf").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (var file : book.getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return Response.bytes(200, "application/zip", out.toByteArray());
    }

    private static Response syncReadSessions(BackendServer s, Request r) {
        String userId = BackendServer.str(s.currentUser(r), "userId");
        if (r.str("data").isEmpty()) throw new BackendServer.HttpError(400, "data is required");
        JsonObject sync = new JsonObject();
        sync.addProperty("userId", userId);
        sync.addProperty("data", r.str("data"));
        s.list("readSessions").add(sync);
        return Response.message(200, "synced");
    }
}
