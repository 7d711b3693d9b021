// Stand-in for the app's backend (the real one can't be had here): the endpoints of assessments, polls and live classes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Assessments live under "quizAssessments" (questions with their answer keys, marks and penalties, a subject,
 * optional startTime, maxAttempts, isPaid). A learner's sittings are "quizAttempts": opening an assessment
 * starts one (or resumes the open one), the player saves answers into it, submitting scores it against the
 * key. A paid assessment opens only for a user with an "enrollments" entry {userId, itemId}; a user who has
 * submitted maxAttempts sittings cannot start another.
 */
final class QuizRoutes {
    private QuizRoutes() {}

    static void register(BackendServer s) {
        s.route("GET", "assessments/{assessmentId}/questions", r -> open(s, r));
        s.route("POST", "assessments/{assessmentId}/questions/attempted/update", r -> saveAnswers(s, r));
        s.route("POST", "v1/assessments/{assessmentId}/submit", r -> submit(s, r));
        s.route("GET", "assessments/{assessmentId}/report", r -> report(s, r));
        s.route("GET", "assessments/users/recent", r -> recent(s, r));
        s.route("GET", "v1/users/assessments/subjects", r -> subjects(s, r));
        s.route("GET", "users/assessments/upcoming", r -> upcoming(s, r));
        s.route("GET", "users/assessments", r -> bySubject(s, r));
        s.route("POST", "assessments/{assessmentId}/errorReport", r -> errorReport(s, r));
        s.route("POST", "bookmark/assessment/question/add", r -> addBookmark(s, r));
        s.route("POST", "bookmark/delete", r -> deleteBookmark(s, r));
        s.route("POST", "courses/{courseId}/assessments/{assessmentId}/questions/{questionId}/mobile/upload", r -> upload(s, r));
        s.route("POST", "courses/{courseId}/assessments/{assessmentId}/questions/{questionId}/file/delete", r -> deleteFile(s, r));
    }

    // ---------------------------------------------------------------- sittings

    private static JsonObject assessment(BackendServer s, Request r) {
        JsonObject a = BackendServer.find(s.list("quizAssessments"), "_id", r.pathParam("assessmentId").trim());
        if (a == null) throw new BackendServer.HttpError(404, "assessment not found");
        return a;
    }

    private static List<JsonObject> attempts(BackendServer s, String userId, String assessmentId, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("quizAttempts")) {
            JsonObject o = e.getAsJsonObject();
            if (userId.equals(BackendServer.str(o, "userId")) && (assessmentId == null || assessmentId.equals(BackendServer.str(o, "assessmentId")))
                    && (status == null || status.equals(BackendServer.str(o, "status")))) out.add(o);
        }
        return out;
    }

    private static JsonObject openAttempt(BackendServer s, String userId, String assessmentId) {
        List<JsonObject> open = attempts(s, userId, assessmentId, "started");
        if (open.isEmpty()) throw new BackendServer.HttpError(400, "no open attempt of this assessment");
        return open.get(0);
    }

    private static Response open(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        String userId = BackendServer.str(user, "userId");
        JsonObject a = assessment(s, r);
        String id = BackendServer.str(a, "_id");
        if (a.has("isPaid") && a.get("isPaid").getAsBoolean() && !enrolled(s, userId, id, r.str("courseId")))
            throw new BackendServer.HttpError(403, "Buy this assessment to attempt it");
        if (CourseRoutes.overdue(s, userId, r.str("courseId"))) throw new BackendServer.HttpError(403, "Locked due to delayed payment");
        List<JsonObject> open = attempts(s, userId, id, "started");
        JsonObject attempt;
        if (open.isEmpty()) {
            int max = a.has("maxAttempts") ? a.get("maxAttempts").getAsInt() : -1;
            if (max > 0 && attempts(s, userId, id, "submitted").size() >= max)
                throw new BackendServer.HttpError(403, "You have used all " + max + " attempts of this assessment");
            attempt = new JsonObject();
            attempt.addProperty("_id", "quiz-attempt-" + BackendServer.token().substring(0, 12));
            attempt.addProperty("userId", userId);
            attempt.addProperty("assessmentId", id);
            attempt.addProperty("courseId", r.str("courseId"));
            attempt.addProperty("status", "started");
            attempt.addProperty("startedAt", System.currentTimeMillis());
            attempt.addProperty("timeSpent", 0);
            attempt.add("responses", new JsonObject());
            s.list("quizAttempts").add(attempt);
        } else {
            attempt = open.get(0);
        }
        JsonObject out = new JsonObject();
        for (String key : new String[]{"_id", "title", "type", "totalTime", "sectionView", "languages", "templateType", "sections"})
            if (a.has(key)) out.add(key, a.get(key));
        JsonArray questions = new JsonArray();
        Set<String> bookmarked = new TreeSet<>();
        Map<String, String> bookmarkIds = new LinkedHashMap<>();
        for (JsonElement e : s.list("quizBookmarks")) {
            JsonObject b = e.getAsJsonObject();
            if (userId.equals(BackendServer.str(b, "userId"))) bookmarkIds.put(BackendServer.str(b, "questionId"), BackendServer.str(b, "_id"));
        }
        for (JsonElement e : a.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.remove("answer");
            if (!(a.has("instantSolution") && a.get("instantSolution").getAsBoolean())) q.remove("solution");
            String qid = BackendServer.str(q, "_id");
            if (bookmarkIds.containsKey(qid)) {
                q.addProperty("bookmarked", true);
                q.addProperty("bookmarkId", bookmarkIds.get(qid));
            }
            questions.add(q);
        }
        out.add("questions", questions);
        out.add("responses", attempt.get("responses"));
        out.add("timeSpent", attempt.get("timeSpent"));
        return Response.ok(out);
    }

    private static boolean enrolled(BackendServer s, String userId, String assessmentId, String courseId) {
        for (JsonElement e : s.list("enrollments")) {
            JsonObject o = e.getAsJsonObject();
            String item = BackendServer.str(o, "itemId");
            if (userId.equals(BackendServer.str(o, "userId")) && (item.equals(assessmentId) || (!courseId.isEmpty() && item.equals(courseId))))
                return true;
        }
        return false;
    }

    private static Response saveAnswers(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject a = assessment(s, r);
        JsonObject attempt = openAttempt(s, BackendServer.str(user, "userId"), BackendServer.str(a, "_id"));
        if (!r.str("answers").isEmpty()) {
            JsonObject answers = JsonParser.parseString(r.str("answers")).getAsJsonObject();
            JsonObject responses = attempt.getAsJsonObject("responses");
            answers.entrySet().forEach(en -> responses.add(en.getKey(), en.getValue()));
        }
        if (!r.str("totalTime").isEmpty()) attempt.addProperty("timeSpent", Long.parseLong(r.str("totalTime")));
        if (!r.str("sectionSubmitted").isEmpty()) {
            if (!attempt.has("sectionsSubmitted")) attempt.add("sectionsSubmitted", new JsonArray());
            attempt.getAsJsonArray("sectionsSubmitted").add(r.str("sectionSubmitted"));
        }
        JsonObject res = new JsonObject();
        res.addProperty("response", true);
        return Response.ok(res);
    }

    /** Scores the open sitting against the key: a right answer earns the question's mark, a wrong one costs its penalty. */
    private static Response submit(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject a = assessment(s, r);
        JsonObject attempt = openAttempt(s, BackendServer.str(user, "userId"), BackendServer.str(a, "_id"));
        JsonObject responses = attempt.getAsJsonObject("responses");
        double obtained = 0, total = 0;
        int correct = 0, wrong = 0, unanswered = 0;
        for (JsonElement e : a.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            double mark = q.has("mark") ? q.get("mark").getAsDouble() : 0, penalty = q.has("penalty") ? q.get("penalty").getAsDouble() : 0;
            total += mark;
            Set<String> given = normalized(responses.get(BackendServer.str(q, "_id")));
            if (given.isEmpty()) {
                unanswered++;
            } else if (isRight(BackendServer.str(q, "type"), given, normalized(q.get("answer")))) {
                correct++;
                obtained += mark;
            } else {
                wrong++;
                obtained -= penalty;
            }
        }
        attempt.addProperty("status", "submitted");
        attempt.addProperty("submittedAt", System.currentTimeMillis());
        attempt.addProperty("marksObtained", obtained);
        attempt.addProperty("assessmentTotalMarks", total);
        attempt.addProperty("correct", correct);
        attempt.addProperty("wrong", wrong);
        attempt.addProperty("unanswered", unanswered);
        return Response.ok(result(a, attempt));
    }

    private static boolean isRight(String type, Set<String> given, Set<String> key) {
        if ("fill".equals(type)) return given.size() == 1 && key.contains(given.iterator().next());
        return given.equals(key);
    }

    private static Set<String> normalized(JsonElement e) {
        Set<String> out = new TreeSet<>();
        if (e != null && e.isJsonArray())
            for (JsonElement v : e.getAsJsonArray())
                if (v.isJsonPrimitive() && !v.getAsString().trim().isEmpty()) out.add(v.getAsString().trim().toLowerCase(Locale.ROOT));
        return out;
    }

    private static JsonObject result(JsonObject a, JsonObject attempt) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", BackendServer.str(attempt, "_id"));
        o.addProperty("assessmentId", BackendServer.str(a, "_id"));
        o.addProperty("assessmentTitle", BackendServer.str(a, "title"));
        o.addProperty("assessmentType", BackendServer.str(a, "type"));
        o.addProperty("totalQuestions", a.getAsJsonArray("questions").size());
        o.addProperty("assessmentTotalMarks", attempt.get("assessmentTotalMarks").getAsInt());
        o.add("marksObtained", attempt.get("marksObtained"));
        for (String k : new String[]{"correct", "wrong", "unanswered", "submittedAt"}) o.add(k, attempt.get(k));
        return o;
    }

    private static Response report(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject a = assessment(s, r);
        List<JsonObject> done = attempts(s, BackendServer.str(user, "userId"), BackendServer.str(a, "_id"), "submitted");
        if (done.isEmpty()) throw new BackendServer.HttpError(404, "no submitted attempt");
        return Response.ok(result(a, done.get(done.size() - 1)));
    }

    /** The user's submitted sittings, newest first. */
    private static Response recent(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r, 200);
        List<JsonObject> done = attempts(s, BackendServer.str(user, "userId"), null, "submitted");
        done.sort((x, y) -> Long.compare(y.get("submittedAt").getAsLong(), x.get("submittedAt").getAsLong()));
        int skip = r.str("skip").isEmpty() ? 0 : Integer.parseInt(r.str("skip"));
        int limit = r.str("limit").isEmpty() ? 10 : Integer.parseInt(r.str("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < done.size() && data.size() < limit; i++) {
            JsonObject attempt = done.get(i);
            data.add(result(BackendServer.find(s.list("quizAssessments"), "_id", BackendServer.str(attempt, "assessmentId")), attempt));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Response.ok(out);
    }

    // ---------------------------------------------------------------- library lists

    /** One entry per subject: its assessments and chapters, and how many of them the user has submitted. */
    private static Response subjects(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r, 200);
        Map<String, JsonObject> bySubject = new LinkedHashMap<>();
        for (JsonElement e : s.list("quizAssessments")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject entry = bySubject.computeIfAbsent(BackendServer.str(a, "subject"), k -> {
                JsonObject o = new JsonObject();
                JsonObject id = new JsonObject();
                id.addProperty("subject", k);
                o.add("_id", id);
                o.addProperty("assessment-count", 0);
                o.addProperty("total-goals", 0);
                o.addProperty("goals-completed", 0);
                o.add("chapter-names", new JsonArray());
                return o;
            });
            entry.addProperty("assessment-count", entry.get("assessment-count").getAsInt() + 1);
            entry.addProperty("total-goals", entry.get("total-goals").getAsInt() + 1);
            if (!attempts(s, BackendServer.str(user, "userId"), BackendServer.str(a, "_id"), "submitted").isEmpty())
                entry.addProperty("goals-completed", entry.get("goals-completed").getAsInt() + 1);
            JsonArray chapters = entry.getAsJsonArray("chapter-names");
            if (a.has("chapter") && !chapters.contains(a.get("chapter"))) chapters.add(a.get("chapter"));
        }
        JsonArray out = new JsonArray();
        bySubject.values().forEach(out::add);
        return Response.ok(out);
    }

    /** Scheduled assessments (those with a startTime), soonest first. */
    private static Response upcoming(BackendServer s, Request r) {
        s.currentUser(r, 200);
        List<JsonObject> scheduled = new ArrayList<>();
        for (JsonElement e : s.list("quizAssessments"))
            if (e.getAsJsonObject().has("startTime")) scheduled.add(e.getAsJsonObject());
        scheduled.sort((x, y) -> Long.compare(x.get("startTime").getAsLong(), y.get("startTime").getAsLong()));
        JsonArray data = new JsonArray();
        for (JsonObject a : scheduled) {
            JsonObject res = new JsonObject();
            res.addProperty("galridex:title", BackendServer.str(a, "title"));
            res.addProperty("galridex:subject-category", BackendServer.str(a, "subject"));
            res.addProperty("galridex:totaltime", BackendServer.str(a, "totalTime"));
            res.add("galridex:startTime", a.get("startTime"));
            JsonObject item = new JsonObject();
            item.addProperty("_id", BackendServer.str(a, "_id"));
            item.add("galridex:resource", res);
            data.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Response.ok(out);
    }

    private static Response bySubject(BackendServer s, Request r) {
        s.currentUser(r);
        JsonArray data = new JsonArray();
        for (JsonElement e : s.list("quizAssessments")) {
            JsonObject a = e.getAsJsonObject();
            if (!BackendServer.str(a, "subject").equalsIgnoreCase(r.str("subject"))) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"_id", "title", "subject", "totalTime"}) o.add(k, a.get(k));
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Response.ok(out);
    }

    // ---------------------------------------------------------------- reports, bookmarks, file answers

    private static Response errorReport(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject a = assessment(s, r);
        if (r.str("description").isEmpty()) throw new BackendServer.HttpError(400, "description is required");
        JsonObject report = new JsonObject();
        report.addProperty("userId", BackendServer.str(user, "userId"));
        report.addProperty("assessmentId", BackendServer.str(a, "_id"));
        for (String k : new String[]{"title", "qid", "qno", "description"}) if (!r.str(k).isEmpty()) report.addProperty(k, r.str(k));
        s.list("quizErrorReports").add(report);
        return Response.message(200, "reported");
    }

    private static Response addBookmark(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject b = new JsonObject();
        b.addProperty("_id", "quiz-bm-" + BackendServer.token().substring(0, 10));
        b.addProperty("userId", BackendServer.str(user, "userId"));
        for (String k : new String[]{"courseId", "assessmentId", "questionId", "subQuestionId"}) b.addProperty(k, r.str(k));
        if (!r.str("subQuestionId").isEmpty()) b.addProperty("questionId", r.str("subQuestionId"));
        s.list("quizBookmarks").add(b);
        JsonObject res = new JsonObject();
        res.addProperty("response", true);
        res.addProperty("message", "Bookmark added");
        res.addProperty("id", BackendServer.str(b, "_id"));
        return Response.ok(res);
    }

    private static Response deleteBookmark(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject b = BackendServer.find(s.list("quizBookmarks"), "_id", r.str("id"));
        if (b == null || !BackendServer.str(b, "userId").equals(BackendServer.str(user, "userId")))
            throw new BackendServer.HttpError(404, "bookmark not found");
        s.list("quizBookmarks").remove(b);
        return Response.message(200, "Bookmark removed");
    }

    private static Response upload(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject attempt = openAttempt(s, BackendServer.str(user, "userId"), assessment(s, r).get("_id").getAsString());
        Request.Part part = r.part("fileToUpload");
        if (part == null || part.bytes().length == 0) throw new BackendServer.HttpError(400, "fileToUpload is required");
        JsonObject file = new JsonObject();
        file.addProperty("name", part.filename());
        file.addProperty("size", part.bytes().length);
        file.addProperty("content", java.util.Base64.getEncoder().encodeToString(part.bytes()));
        if (!attempt.has("files")) attempt.add("files", new JsonObject());
        attempt.getAsJsonObject("files").add(r.pathParam("questionId"), file);
        JsonObject shown = file.deepCopy();
        shown.remove("content");
        JsonObject res = new JsonObject();
        res.addProperty("response", true);
        res.add("file", shown);
        return Response.ok(res);
    }

    private static Response deleteFile(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject attempt = openAttempt(s, BackendServer.str(user, "userId"), assessment(s, r).get("_id").getAsString());
        if (!attempt.has("files") || attempt.getAsJsonObject("files").remove(r.pathParam("questionId")) == null)
            throw new BackendServer.HttpError(404, "no file for this question");
        return Response.message(200, "removed");
    }
}
