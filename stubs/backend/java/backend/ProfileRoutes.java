// Stand-in for the app's backend (the real one can't be had here): the endpoints of the profile, settings, moderation
// (report, block) and webinar pages.
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.str;

import backend.BackendServer.HttpError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ProfileRoutes {
    private ProfileRoutes() {}

    /** The webinars' time format, as the app parses it (numeric offset). */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    static void register(BackendServer s) {
        // block / unblock (CheckUserTask) and the blocked accounts
        s.route("POST", "users/{userId}/block", r -> block(s, r, true));
        s.route("POST", "users/{userId}/unblock", r -> block(s, r, false));
        s.route("GET", "users/blocked", r -> blockedUsers(s, r));
        // reports of a post, a comment, a member
        s.route("POST", "feeds/{feedId}/report", r -> report(s, r, "post"));
        s.route("POST", "feeds/{feedId}/comments/{commentId}/report", r -> report(s, r, "comment"));
        s.route("POST", "users/{userId}/report", r -> report(s, r, "user"));
        // settings: delete account, change password
        s.route("POST", "users/{userId}/deleteOwnProfile", r -> deleteOwnProfile(s, r));
        s.route("POST", "users/{userId}/changePassword", r -> changePassword(s, r));
        // edit profile: the picture and field files
        s.route("POST", "users/{userId}/uploadpic", r -> uploadPic(s, r));
        s.route("GET", "profile/{userId}/thumb", r -> thumb(s, r));
        s.route("POST", "users/{fieldKey}/uploadField", r -> uploadField(s, r));
        // webinars: lists, one webinar, free registration
        s.route("POST", "livesession/get/all", r -> liveSessions(s, r, s.currentUser(r)));
        s.route("POST", "public/livesession/get/all", r -> liveSessions(s, r, null));
        s.route("GET", "livesession/get/{id}", r -> liveSession(s, r, s.currentUser(r)));
        s.route("GET", "public/livesession/get/{id}", r -> liveSession(s, r, null));
        s.route("POST", "bs/users/addLiveSession", r -> registerLiveSession(s, r));
    }

    private static JsonObject targetUser(BackendServer s, String userId) {
        JsonObject user = find(s.list("users"), "userId", userId);
        if (user == null) throw new HttpError(404, "No such user");
        return user;
    }

    private static Response ok(String message) {
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("message", message);
        return Response.ok(res);
    }

    /** The session's user blocks (or unblocks) the user of the path; kept in "blocks". */
    private static Response block(BackendServer s, Request r, boolean block) {
        JsonObject me = s.currentUser(r);
        JsonObject other = targetUser(s, r.pathParam("userId"));
        if (other == me) throw new HttpError(400, "You cannot block yourself");
        JsonArray blocks = s.list("blocks");
        JsonObject had = null;
        for (JsonElement e : blocks) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "userId").equals(str(me, "userId")) && str(b, "blockedUserId").equals(str(other, "userId"))) had = b;
        }
        if (block && had == null) {
            JsonObject b = new JsonObject();
            b.addProperty("userId", str(me, "userId"));
            b.addProperty("blockedUserId", str(other, "userId"));
            b.addProperty("blockedAt", System.currentTimeMillis());
            blocks.add(b);
        } else if (!block && had != null) {
            blocks.remove(had);
        }
        return ok(block ? "User blocked" : "User unblocked");
    }

    /** The accounts the session's user has blocked: {data: [{userId, name}]}. */
    private static Response blockedUsers(BackendServer s, Request r) {
        JsonObject me = s.currentUser(r);
        JsonArray data = new JsonArray();
        for (JsonElement e : s.list("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (!str(b, "userId").equals(str(me, "userId"))) continue;
            JsonObject other = find(s.list("users"), "userId", str(b, "blockedUserId"));
            if (other == null) continue;
            JsonObject u = new JsonObject();
            u.addProperty("userId", str(other, "userId"));
            u.addProperty("name", str(other, "name").isEmpty() ? str(other, "fname") : str(other, "name"));
            data.add(u);
        }
        JsonObject res = new JsonObject();
        res.add("data", data);
        return Response.ok(res);
    }

    /** A report of a post, a comment or a member, with its reason; kept in "reports". */
    private static Response report(BackendServer s, Request r, String type) {
        JsonObject me = s.currentUser(r);
        String reason = r.str("reason");
        if (reason.isEmpty()) throw new HttpError(400, "A reason is required");
        JsonObject rep = new JsonObject();
        rep.addProperty("type", type);
        r.pathParams.forEach((k, v) -> rep.addProperty(k.equals("userId") ? "reportedUserId" : k, v));
        if (type.equals("user")) targetUser(s, r.pathParam("userId"));
        rep.addProperty("courseId", r.str("courseId"));
        rep.addProperty("reason", reason);
        rep.addProperty("reportedBy", str(me, "userId"));
        rep.addProperty("reportedAt", System.currentTimeMillis());
        s.list("reports").add(rep);
        return ok("Reported");
    }

    /** The user asks for the account to be deleted (deleteProfileAgree=true): kept in "deleteRequests", once. */
    private static Response deleteOwnProfile(BackendServer s, Request r) {
        JsonObject me = s.currentUser(r);
        if (!r.pathParam("userId").equals(str(me, "userId"))) throw new HttpError(403, "forbidden");
        if (!r.str("deleteProfileAgree").equals("true")) throw new HttpError(400, "deleteProfileAgree is required");
        if (find(s.list("deleteRequests"), "userId", str(me, "userId")) == null) {
            JsonObject req = new JsonObject();
            req.addProperty("userId", str(me, "userId"));
            req.addProperty("email", str(me, "email"));
            req.addProperty("requestedAt", System.currentTimeMillis());
            s.list("deleteRequests").add(req);
        }
        me.addProperty("deleteProfileRequested", true);
        return ok("Your request to delete your account has been received");
    }

    /** Changes the password when oldPassword is the current one. */
    private static Response changePassword(BackendServer s, Request r) {
        JsonObject me = s.currentUser(r);
        if (!r.pathParam("userId").equals(str(me, "userId"))) throw new HttpError(403, "forbidden");
        String newPassword = r.param("newPassword", "");
        if (!r.param("oldPassword", "").equals(str(me, "password"))) throw new HttpError(403, "The current password is wrong");
        if (newPassword.length() < 6) throw new HttpError(400, "The new password must have at least 6 characters");
        me.addProperty("password", newPassword);
        return ok("Password changed");
    }

    /** The folder of profile files (beside the data file), where profile/images serves them from. */
    private static Path profileFiles(BackendServer s) throws IOException {
        Path data = s.dataFile();
        return Files.createDirectories(data.resolveSibling(data.getFileName() + ".files").resolve("profile"));
    }

    private static Request.Part file(Request r) {
        Request.Part file = r.part("file");
        if (file == null || file.bytes().length == 0) throw new HttpError(400, "file is required");
        return file;
    }

    /** The user's new profile picture (part "file"); a new profilePicVersion. */
    private static Response uploadPic(BackendServer s, Request r) throws IOException {
        JsonObject me = s.currentUser(r);
        if (!r.pathParam("userId").equals(str(me, "userId"))) throw new HttpError(403, "forbidden");
        Files.write(profileFiles(s).resolve(str(me, "userId") + "-thumb"), file(r).bytes());
        me.addProperty("profilePicVersion", String.valueOf(System.currentTimeMillis()));
        return ok("Profile picture updated");
    }

    /** A user's profile picture. */
    private static Response thumb(BackendServer s, Request r) throws IOException {
        String userId = r.pathParam("userId");
        Path file = profileFiles(s).resolve(userId + "-thumb").normalize();
        if (!file.getParent().equals(profileFiles(s)) || !Files.isRegularFile(file)) throw new HttpError(404, "not found");
        byte[] bytes = Files.readAllBytes(file);
        String type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(bytes));
        return Response.bytes(200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** A profile field's file (part "file"), stored under a new name: {"fileName": name}. */
    private static Response uploadField(BackendServer s, Request r) throws IOException {
        JsonObject me = s.currentUser(r);
        Request.Part file = file(r);
        String original = file.filename() == null ? "" : file.filename();
        String ext = original.matches(".*\\.[A-Za-z0-9]{1,5}") ? original.substring(original.lastIndexOf('.')) : "";
        String key = r.pathParam("fieldKey").replaceAll("[^A-Za-z0-9_-]", "_");
        String name = str(me, "userId") + "-" + key + "-" + BackendServer.token().substring(0, 8) + ext;
        Files.write(profileFiles(s).resolve(name), file.bytes());
        JsonObject res = new JsonObject();
        res.addProperty("fileName", name);
        return Response.ok(res);
    }

    // ---------------------------------------------------------------- webinars

    private static OffsetDateTime time(JsonObject session, String field) {
        try {
            return OffsetDateTime.parse(str(session, field), TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean registered(BackendServer s, JsonObject session, JsonObject user) {
        if (user == null) return false;
        for (JsonElement e : s.list("liveSessionRegistrations")) {
            JsonObject reg = e.getAsJsonObject();
            if (str(reg, "liveSessionId").equals(str(session, "id")) && str(reg, "userId").equals(str(user, "userId"))) return true;
        }
        return false;
    }

    /** The webinar as the app shows it: its registrations, whether the user is registered, its status now. */
    private static JsonObject view(BackendServer s, JsonObject session, JsonObject user) {
        JsonObject v = session.deepCopy();
        int count = 0;
        for (JsonElement e : s.list("liveSessionRegistrations"))
            if (str(e.getAsJsonObject(), "liveSessionId").equals(str(session, "id"))) count++;
        v.addProperty("registrations", count);
        v.addProperty("userRegistered", registered(s, session, user));
        OffsetDateTime start = time(session, "startTime"), end = time(session, "endTime"), now = OffsetDateTime.now();
        if (end != null && end.isBefore(now)) v.addProperty("sessionStatus", "expired");
        else if (start != null && !start.isAfter(now)) v.addProperty("sessionStatus", "live");
        else v.addProperty("sessionStatus", "upcoming");
        return v;
    }

    /** The value of the first condition in filters[name] (EQUALS), or null when there is none. */
    private static Boolean condition(JsonObject filters, String name) {
        if (filters == null || !filters.has(name) || !filters.get(name).isJsonArray()) return null;
        for (JsonElement e : filters.getAsJsonArray(name))
            if (e.isJsonObject() && e.getAsJsonObject().has("value")) return e.getAsJsonObject().get("value").getAsBoolean();
        return null;
    }

    /**
     * A page of the organisation's webinars: body {filters: {pastSession|happeningNow: [{type, value}]}, p, s, query,
     * sort: {field, order}}; page=my keeps those the user is registered for. Answers {data, total, hasMore}.
     */
    private static Response liveSessions(BackendServer s, Request r, JsonObject user) {
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        JsonObject filters = body.has("filters") && body.get("filters").isJsonObject() ? body.getAsJsonObject("filters") : null;
        Boolean past = condition(filters, "pastSession"), now = condition(filters, "happeningNow");
        String query = body.has("query") && !body.get("query").isJsonNull() ? body.get("query").getAsString().toLowerCase() : "";
        boolean mine = r.str("page").equals("my");
        String orgId = user != null ? str(user, "orgId") : r.str("orgId");
        OffsetDateTime at = OffsetDateTime.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("liveSessions")) {
            JsonObject session = e.getAsJsonObject();
            if (!orgId.isEmpty() && !orgId.equals(str(session, "orgId"))) continue;
            OffsetDateTime start = time(session, "startTime"), end = time(session, "endTime");
            boolean isPast = end != null && end.isBefore(at);
            boolean isNow = start != null && !start.isAfter(at) && !isPast;
            if (past != null && past != isPast) continue;
            if (now != null && now != isNow) continue;
            if (!query.isEmpty() && !str(session, "title").toLowerCase().contains(query)) continue;
            if (mine && !registered(s, session, user)) continue;
            found.add(session);
        }
        JsonObject sort = body.has("sort") && body.get("sort").isJsonObject() ? body.getAsJsonObject("sort") : new JsonObject();
        if (!str(sort, "field").isEmpty()) {
            Comparator<JsonObject> by = Comparator.comparing(o -> str(o, str(sort, "field")));
            found.sort(str(sort, "order").equals("descend") ? by.reversed() : by);
        }
        int page = body.has("p") && !body.get("p").isJsonNull() ? body.get("p").getAsInt() : 0;
        int size = body.has("s") && !body.get("s").isJsonNull() ? Math.max(1, body.get("s").getAsInt()) : 10;
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) data.add(view(s, found.get(i), user));
        JsonObject res = new JsonObject();
        res.add("data", data);
        res.addProperty("total", found.size());
        res.addProperty("hasMore", (page + 1) * size < found.size());
        return Response.ok(res);
    }

    private static JsonObject session(BackendServer s, String id) {
        JsonObject session = find(s.list("liveSessions"), "id", id);
        if (session == null) throw new HttpError(404, "No such webinar");
        return session;
    }

    private static Response liveSession(BackendServer s, Request r, JsonObject user) {
        return Response.ok(view(s, session(s, r.pathParam("id")), user));
    }

    /**
     * Registers the session's user for a free webinar (liveSessionId): kept in "liveSessionRegistrations" with a new
     * order id, answered {ORDERID}; a paid, full or ended webinar is refused, a second registration answered {message}.
     */
    private static Response registerLiveSession(BackendServer s, Request r) {
        JsonObject me = s.currentUser(r);
        JsonObject session = session(s, r.str("liveSessionId"));
        JsonObject res = new JsonObject();
        if (registered(s, session, me)) {
            res.addProperty("message", "You are already registered for this webinar");
            return Response.ok(res);
        }
        if (session.has("isPaid") && session.get("isPaid").getAsBoolean()) throw new HttpError(402, "This webinar must be bought");
        JsonObject v = view(s, session, me);
        if (str(v, "sessionStatus").equals("expired")) throw new HttpError(400, "This webinar has ended");
        if (session.has("batchLimit") && session.get("batchLimit").getAsBoolean()
                && v.get("registrations").getAsInt() >= session.get("batchSize").getAsInt())
            throw new HttpError(409, "This webinar is full");
        String orderId = "ORD-" + BackendServer.token().substring(0, 10).toUpperCase();
        addRegistration(s, str(session, "id"), str(me, "userId"), orderId, r.str("registrationMode"));
        res.addProperty("ORDERID", orderId);
        return Response.ok(res);
    }

    /** Keeps the user's registration for the webinar: a free one, or one bought with a paid order. */
    static void addRegistration(BackendServer s, String liveSessionId, String userId, String orderId, String mode) {
        JsonObject reg = new JsonObject();
        reg.addProperty("orderId", orderId);
        reg.addProperty("liveSessionId", liveSessionId);
        reg.addProperty("userId", userId);
        reg.addProperty("registrationMode", mode);
        reg.addProperty("registeredAt", System.currentTimeMillis());
        s.list("liveSessionRegistrations").add(reg);
    }
}
