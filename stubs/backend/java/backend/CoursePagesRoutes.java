// Stand-in for the app's backend (the real one can't be had here): the endpoints of the course pages: store item
// descriptions, package contents, book contents, annotations and bookmarks, course reviews, discussion posts,
// trending hashtags and hashtag feeds.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CoursePagesRoutes {
    private CoursePagesRoutes() {}

    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    static void register(BackendServer s) {
        for (String type : List.of("books", "assessments", "packages", "videos"))
            s.route("GET", type + "/description/{webUrl}", r -> description(s, r, type));
        for (String kind : List.of("courses", "books", "videos"))
            s.route("GET", "packages/{packageId}/" + kind, r -> packageContents(s, r, kind));
        s.route("GET", "books/{bookId}/toc", r -> bookToc(s, r));
        s.route("GET", "activities/books/{bookId}", r -> annotations(s, r));
        s.route("GET", "books/{bookId}/bookmarks", r -> bookmarks(s, r));
        s.route("POST", "activities/{id}/delete", r -> deleteActivity(s, r));
        s.route("GET", "courses/{courseId}/description/reviews/get", r -> reviews(s, r));
        s.route("POST", "courses/{courseId}/review/add", r -> addReview(s, r));
        s.route("POST", "activities/add", r -> addPost(s, r));
        s.route("GET", "activities/organization/{orgId}", r -> {
            JsonObject user = s.currentUser(r);
            if (!r.pathParam("orgId").equals(BackendServer.str(user, "orgId"))) throw new BackendServer.HttpError(403, "forbidden");
            return feed(s, r, user, p -> true);
        });
        s.route("GET", "organization/feeds/all", r -> feed(s, r, null, p -> true));
        s.route("GET", "userfeed/get", r -> {
            String me = BackendServer.str(s.currentUser(r), "userId");
            return feed(s, r, s.currentUser(r), p -> me.equals(BackendServer.str(p, "userId")));
        });
        s.route("GET", "commentedUserfeed/get", r -> {
            String me = BackendServer.str(s.currentUser(r), "userId");
            return feed(s, r, s.currentUser(r), p -> p.has("comments") && p.get("comments").toString().contains("\"userId\":\"" + me + "\""));
        });
        s.route("GET", "taggedUserfeed/get", r -> {
            String me = BackendServer.str(s.currentUser(r), "userId");
            return feed(s, r, s.currentUser(r), p -> p.has("tagged") && p.getAsJsonArray("tagged").contains(new com.google.gson.JsonPrimitive(me)));
        });
        s.route("GET", "trendinghashtags", r -> trending(s, r));
        s.route("GET", "{tag}/hashtagfeed", r -> {
            String tag = r.pathParam("tag").toLowerCase(Locale.ROOT);
            return feed(s, r, s.currentUser(r), p -> hashtags(BackendServer.str(p, "text")).contains(tag));
        });
    }

    // ---------------------------------------------------------------- store items and packages

    /** An item of the store by its web URL ("itemDescriptions" of that type): {"data": [item]}. */
    private static Response description(BackendServer s, Request r, String type) {
        for (JsonElement e : s.list("itemDescriptions")) {
            JsonObject item = e.getAsJsonObject();
            if (type.equals(BackendServer.str(item, "type")) && r.pathParam("webUrl").equals(BackendServer.str(item, "webUrl")))
                return Response.ok(data(List.of(type.equals("books") ? withBookRecord(s, item) : item.deepCopy())));
        }
        throw new BackendServer.HttpError(404, "item not found");
    }

    /** A book's description with its web URL id and its book record's fields (libraryBooks: bookType, bookIdExist, price …). */
    private static JsonObject withBookRecord(BackendServer s, JsonObject item) {
        JsonObject answer = item.deepCopy();
        answer.addProperty("webUrlId", BackendServer.str(item, "webUrl"));
        JsonObject book = BackendServer.find(s.list("libraryBooks"), "bookId", BackendServer.str(item, "bookId"));
        if (book != null)
            for (String key : book.keySet()) if (!answer.has(key) && !List.of("ownerIds", "files", "pdf").contains(key)) answer.add(key, book.get(key));
        return answer;
    }

    /** The courses, books or videos in a package ("packageContents"), each in the shape its page reads. */
    private static Response packageContents(BackendServer s, Request r, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("packageContents")) {
            JsonObject c = e.getAsJsonObject();
            if (!r.pathParam("packageId").equals(BackendServer.str(c, "packageId")) || !kind.equals(BackendServer.str(c, "kind"))) continue;
            JsonObject item = new JsonObject();
            if (kind.equals("videos")) {
                item.addProperty("bookId", BackendServer.str(c, "_id"));
                item.addProperty("title", BackendServer.str(c, "title"));
                item.addProperty("publisher", BackendServer.str(c, "publisher"));
                item.addProperty("thumbnailUrl", BackendServer.str(c, "thumbnailUrl"));
            } else {
                JsonObject res = new JsonObject();
                res.addProperty("galridex:title", BackendServer.str(c, "title"));
                res.addProperty("id", BackendServer.str(c, "_id"));
                res.addProperty("galridex:subject-category", BackendServer.str(c, "subject"));
                res.addProperty("galridex:authors", BackendServer.str(c, "authors"));
                res.addProperty("galridex:publisher", BackendServer.str(c, "publisher"));
                item.addProperty("_id", BackendServer.str(c, "_id"));
                item.add("galridex:resource", res);
            }
            out.add(item);
        }
        return Response.ok(data(out));
    }

    // ---------------------------------------------------------------- books: contents, annotations, bookmarks

    /**
     * A book's contents ("bookTocs") and the chapters the caller may open: every chapter for a user who owns
     * the book (its "ownedBy"), else only its free chapters.
     */
    private static Response bookToc(BackendServer s, Request r) {
        JsonObject book = BackendServer.find(s.list("bookTocs"), "bookId", r.pathParam("bookId"));
        if (book == null) throw new BackendServer.HttpError(404, "book not found");
        String userId = "";
        try {
            userId = BackendServer.str(s.currentUser(r), "userId");
        } catch (BackendServer.HttpError notLoggedIn) {
            // a visitor sees the free chapters
        }
        boolean owner = book.has("ownedBy") && book.getAsJsonArray("ownedBy").contains(new com.google.gson.JsonPrimitive(userId));
        JsonArray chapterIds = new JsonArray();
        if (owner) addIds(book.getAsJsonArray("toc"), chapterIds);
        else if (book.has("freeChapterIds")) chapterIds = book.getAsJsonArray("freeChapterIds").deepCopy();
        JsonObject res = new JsonObject();
        res.add("chapterIds", chapterIds);
        res.add("toc", book.get("toc").deepCopy());
        return Response.ok(res);
    }

    private static void addIds(JsonArray nodes, JsonArray ids) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            ids.add(BackendServer.str(node, "id"));
            if (node.has("branch") && node.get("branch").isJsonArray()) addIds(node.getAsJsonArray("branch"), ids);
        }
    }

    /** The caller's notes and highlights in a book, newest first, paged by limit/skip. */
    private static Response annotations(BackendServer s, Request r) {
        List<JsonObject> mine = activities(s, r, "annotation");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : page(r, mine)) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", BackendServer.str(a, "_id"));
            JsonObject date = new JsonObject();
            date.addProperty("$date", BackendServer.str(a, "createdDate"));
            item.add("createdDate", date);
            item.addProperty("documentId", BackendServer.str(a, "documentId"));
            item.add("segments", a.has("segments") ? a.get("segments").deepCopy() : new JsonArray());
            item.addProperty("selected-text", BackendServer.str(a, "selectedText"));
            if (a.has("postText")) item.addProperty("post-text", BackendServer.str(a, "postText"));
            out.add(item);
        }
        return Response.ok(data(out));
    }

    /** The caller's bookmarks in a book, newest first, paged by limit/skip. */
    private static Response bookmarks(BackendServer s, Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : page(r, activities(s, r, "bookmark"))) {
            JsonObject item = new JsonObject();
            for (String k : List.of("_id", "itemTitle", "notes", "createdDate", "thumbnailUrl")) item.addProperty(k, BackendServer.str(b, k));
            item.addProperty("pageNumber", b.has("pageNumber") ? b.get("pageNumber").getAsInt() : 0);
            out.add(item);
        }
        return Response.ok(data(out));
    }

    private static List<JsonObject> activities(BackendServer s, Request r, String type) {
        String me = BackendServer.str(s.currentUser(r), "userId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (type.equals(BackendServer.str(a, "type")) && me.equals(BackendServer.str(a, "userId"))
                    && r.pathParam("bookId").equals(BackendServer.str(a, "bookId"))) found.add(a);
        }
        found.sort(Comparator.comparing((JsonObject a) -> BackendServer.str(a, "createdDate")).reversed());
        return found;
    }

    /** Deletes one of the caller's own activities (an annotation, a bookmark or a post). */
    private static Response deleteActivity(BackendServer s, Request r) {
        JsonObject a = BackendServer.find(s.list("activities"), "_id", r.pathParam("id"));
        if (a == null) throw new BackendServer.HttpError(404, "not found");
        if (!BackendServer.str(s.currentUser(r), "userId").equals(BackendServer.str(a, "userId"))) throw new BackendServer.HttpError(403, "forbidden");
        s.list("activities").remove(a);
        JsonObject res = new JsonObject();
        res.addProperty("message", "deleted");
        return Response.ok(res);
    }

    // ---------------------------------------------------------------- course reviews

    /** A course's reviews, newest first, paged; the caller's own is answered apart as userReview. */
    private static Response reviews(BackendServer s, Request r) {
        String me = "";
        try {
            me = BackendServer.str(s.currentUser(r), "userId");
        } catch (BackendServer.HttpError notLoggedIn) {
            // a visitor has no review of their own
        }
        JsonObject mine = null;
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement e : s.list("courseReviews")) {
            JsonObject review = e.getAsJsonObject();
            if (!r.pathParam("courseId").equals(BackendServer.str(review, "courseId"))) continue;
            if (!me.isEmpty() && me.equals(BackendServer.str(review, "userId"))) mine = review;
            else others.add(review);
        }
        others.sort(Comparator.comparing((JsonObject a) -> BackendServer.str(a, "createdDate")).reversed());
        JsonObject res = data(page(r, others));
        if (mine != null) res.add("userReview", mine.deepCopy());
        return Response.ok(res);
    }

    /** Stores the caller's review of a course (1 to 5 stars and a text); a second one replaces the first. */
    private static Response addReview(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        int rating;
        try {
            rating = Integer.parseInt(r.str("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) throw new BackendServer.HttpError(400, "rating must be 1 to 5");
        if (r.str("text").isEmpty()) throw new BackendServer.HttpError(400, "text is required");
        JsonArray all = s.list("courseReviews");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject old = all.get(i).getAsJsonObject();
            if (r.pathParam("courseId").equals(BackendServer.str(old, "courseId")) && BackendServer.str(user, "userId").equals(BackendServer.str(old, "userId")))
                all.remove(i);
        }
        JsonObject review = new JsonObject();
        review.addProperty("_id", "cp-review-" + BackendServer.token().substring(0, 10));
        review.addProperty("courseId", r.pathParam("courseId"));
        review.addProperty("userId", BackendServer.str(user, "userId"));
        review.addProperty("userName", BackendServer.str(user, "name"));
        review.addProperty("rating", rating);
        review.addProperty("text", r.str("text"));
        review.addProperty("createdDate", now());
        all.add(review);
        return Response.ok(review);
    }

    // ---------------------------------------------------------------- discussions and hashtags

    /** Stores a discussion post of the caller (text, optionally in a course item) in the caller's organisation. */
    private static Response addPost(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        if (r.str("text").isEmpty()) throw new BackendServer.HttpError(400, "text is required");
        JsonObject post = new JsonObject();
        post.addProperty("_id", "cp-post-" + BackendServer.token().substring(0, 10));
        post.addProperty("type", "discussion");
        post.addProperty("orgId", BackendServer.str(user, "orgId"));
        post.addProperty("userId", BackendServer.str(user, "userId"));
        post.addProperty("userName", BackendServer.str(user, "name"));
        post.addProperty("text", r.str("text"));
        if (!r.str("courseId").isEmpty()) post.addProperty("courseId", r.str("courseId"));
        if (!r.str("courseItemId").isEmpty()) post.addProperty("courseItemId", r.str("courseItemId"));
        post.addProperty("createdDate", now());
        post.add("comments", new JsonArray());
        s.list("activities").add(post);
        JsonObject res = new JsonObject();
        res.add("data", post.deepCopy());
        return Response.ok(res);
    }

    /**
     * The organisation's posts (the caller's, or the orgId param's for a visitor) that pass the filter, newest
     * first, narrowed by query, courseId and courseItemId, paged by limit/skip.
     */
    private static Response feed(BackendServer s, Request r, JsonObject user, Predicate<JsonObject> filter) {
        String orgId = user == null ? r.str("orgId") : BackendServer.str(user, "orgId");
        String query = r.str("query").toLowerCase(Locale.ROOT);
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject p : posts(s, orgId)) {
            if (!filter.test(p)) continue;
            if (!query.isEmpty() && !BackendServer.str(p, "text").toLowerCase(Locale.ROOT).contains(query)) continue;
            if (!r.str("courseId").isEmpty() && !r.str("courseId").equals(BackendServer.str(p, "courseId"))) continue;
            if (!r.str("courseItemId").isEmpty() && !r.str("courseItemId").equals(BackendServer.str(p, "courseItemId"))) continue;
            posts.add(p.deepCopy());
        }
        posts.sort(Comparator.comparing((JsonObject a) -> BackendServer.str(a, "createdDate")).reversed());
        return Response.ok(data(page(r, posts)));
    }

    private static List<JsonObject> posts(BackendServer s, String orgId) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : s.list("activities")) {
            JsonObject p = e.getAsJsonObject();
            if ("discussion".equals(BackendServer.str(p, "type")) && orgId.equals(BackendServer.str(p, "orgId"))) posts.add(p);
        }
        return posts;
    }

    /** The hashtags of the caller's organisation's posts, each with the number of posts using it, most used first. */
    private static Response trending(BackendServer s, Request r) {
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject p : posts(s, BackendServer.str(s.currentUser(r), "orgId")))
            for (String tag : hashtags(BackendServer.str(p, "text"))) counts.merge(tag, 1, Integer::sum);
        List<JsonObject> tags = new ArrayList<>();
        counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .forEach(en -> {
                    JsonObject t = new JsonObject();
                    t.addProperty("_id", en.getKey());
                    t.addProperty("count", en.getValue());
                    tags.add(t);
                });
        JsonArray res = new JsonArray();
        page(r, tags).forEach(res::add);
        return Response.ok(res);
    }

    private static Set<String> hashtags(String text) {
        Set<String> tags = new LinkedHashSet<>();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) tags.add(m.group(1).toLowerCase(Locale.ROOT));
        return tags;
    }

    // ---------------------------------------------------------------- helpers

    private static List<JsonObject> page(Request r, List<JsonObject> all) {
        int skip = intParam(r, "skip", 0), limit = intParam(r, "limit", 12);
        return all.subList(Math.min(skip, all.size()), Math.min(all.size(), skip + Math.max(0, limit)));
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.str(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject data(List<JsonObject> items) {
        JsonArray arr = new JsonArray();
        items.forEach(arr::add);
        JsonObject res = new JsonObject();
        res.add("data", arr);
        return res;
    }

    /** The time now as the app reads it: UTC, three fraction digits. */
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
