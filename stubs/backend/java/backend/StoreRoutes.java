// Stand-in for the app's backend (the real one can't be had here): the endpoints of the home shell, store and feed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.*;

/**
 * The store is built from the "courses" records (a package is a record with courseType "package" and the ids of its
 * courses in "courses"): its home feed, pages of a section or category, search suggestions, the category tree (fields
 * "category" and "subCategory"), adding a free course to the user's "library", the user's courses and "notifications".
 */
final class StoreRoutes {
    private StoreRoutes() {}

    static void register(BackendServer s) {
        s.route("GET", "content/public/store", r -> homeFeed(s, r));
        s.route("GET", "bs/organizations/{orgId}/subFilters/v3", r -> subFilters(s, r));
        s.route("GET", "bs/organizations/{orgId}/suggest", r -> suggest(s, r));
        s.route("GET", "bs/organizations/{orgId}/categories/level/v2", r -> categories(s, r));
        s.route("POST", "users/library/add", r -> addToLibrary(s, r));
        s.route("GET", "content/users/courses", r -> myCourses(s, r));
        s.route("POST", "users/becomeAffiliate", r -> becomeAffiliate(s, r));
        s.route("GET", "content/public/membership/get", r -> membership(s, r));
        s.route("GET", "users/notifications/get", r -> notifications(s, r));
    }

    // ---------------------------------------------------------------- endpoints

    private static Response homeFeed(BackendServer s, Request r) {
        List<JsonObject> items = storeItems(s, r.str("orgId"));
        JsonObject org = BackendServer.find(s.list("organizations"), "_id", r.str("orgId"));
        JsonObject res = new JsonObject();
        res.add("storeFilters", org != null && org.has("storeFilters") ? org.get("storeFilters").deepCopy() : new JsonArray());
        res.addProperty("cloudFrontDomain", "");
        res.addProperty("courseCount", items.size());
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : groupBy(items, "category").entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("label", e.getKey());
            c.addProperty("count", e.getValue().size());
            JsonArray courses = new JsonArray();
            for (JsonObject course : e.getValue()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id(course));
                o.addProperty("coverVersion", course.has("coverVersion") ? course.get("coverVersion").getAsInt() : 0);
                o.addProperty("defaultCover", BackendServer.str(course, "defaultCover"));
                courses.add(o);
            }
            c.add("courses", courses);
            categories.add(c);
        }
        res.add("categories", categories);
        return Response.ok(res);
    }

    /** The organisation's membership ("memberships", one per orgId): title, cover, benefits and plans. */
    private static Response membership(BackendServer s, Request r) {
        JsonObject m = BackendServer.find(s.list("memberships"), "orgId", r.str("orgId"));
        if (m == null) throw new BackendServer.HttpError(404, "This organisation has no membership");
        return Response.ok(m.deepCopy());
    }

    /** The user's "notifications" (userId, message, createdDate), newest first. */
    private static Response notifications(BackendServer s, Request r) {
        String uid = BackendServer.str(s.currentUser(r), "userId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("notifications"))
            if (uid.equals(BackendServer.str(e.getAsJsonObject(), "userId"))) mine.add(e.getAsJsonObject().deepCopy());
        mine.sort(Comparator.comparing((JsonObject n) -> BackendServer.str(n, "createdDate")).reversed());
        JsonArray data = new JsonArray();
        mine.forEach(data::add);
        JsonObject res = new JsonObject();
        res.add("data", data);
        return Response.ok(res);
    }

    /** A page (limit, skip) of the store's items, filtered by type, packageId, category, query, and sortBy. */
    private static Response subFilters(BackendServer s, Request r) {
        List<JsonObject> items = storeItems(s, r.pathParam("orgId"));
        String type = r.str("type"), packageId = r.str("packageId"), category = r.str("category"), query = r.str("query");
        String sortBy = r.str("sortBy");
        if (!packageId.isEmpty()) {
            JsonObject pkg = byId(items, packageId);
            Set<String> ids = pkg == null ? Set.of() : new HashSet<>(strings(pkg.getAsJsonArray("courses")));
            items.removeIf(c -> !ids.contains(id(c)));
        }
        if (type.equals("package")) items.removeIf(c -> !isPackage(c));
        else if (type.equals("course")) items.removeIf(StoreRoutes::isPackage);
        if (!category.isEmpty())
            items.removeIf(c -> !category.equalsIgnoreCase(BackendServer.str(c, "category"))
                    && !category.equalsIgnoreCase(BackendServer.str(c, "subCategory")));
        if (!query.isEmpty()) items.removeIf(c -> !matches(c, query));
        switch (sortBy) {
            case "freeOnSignup" -> items.removeIf(c -> !isFree(c));
            case "popularCourse" -> items.sort(Comparator.comparingDouble((JsonObject c) -> num(c, "userCount")).reversed());
            case "topRated" -> items.sort(Comparator.comparingDouble((JsonObject c) -> num(c, "rating")).reversed());
            case "createdDate" -> items.sort(Comparator.comparing((JsonObject c) -> BackendServer.str(c, "createdDate")).reversed());
            default -> { }
        }
        if (r.str("sortDir").equalsIgnoreCase("asc")) Collections.reverse(items);
        int skip = intParam(r, "skip", 0), limit = intParam(r, "limit", 10);
        JsonArray data = new JsonArray();
        List<JsonObject> all = storeItems(s, r.pathParam("orgId"));
        for (int i = skip; i < items.size() && i < skip + limit; i++) data.add(book(items.get(i), all));
        JsonObject subHome = new JsonObject();
        subHome.add("data", data);
        subHome.addProperty("total", items.size());
        JsonObject res = new JsonObject();
        res.add("subHome", subHome);
        return Response.ok(res);
    }

    /** The store's items whose title (or category) matches every word of query, as {text, id, type}. */
    private static Response suggest(BackendServer s, Request r) {
        JsonArray res = new JsonArray();
        String query = r.str("query");
        if (query.isEmpty()) return Response.ok(res);
        for (JsonObject c : storeItems(s, r.pathParam("orgId"))) {
            if (!matches(c, query) || res.size() >= 10) continue;
            JsonObject o = new JsonObject();
            o.addProperty("text", BackendServer.str(c, "title"));
            o.addProperty("id", id(c));
            o.addProperty("type", isPackage(c) ? "package" : "course");
            res.add(o);
        }
        return Response.ok(res);
    }

    /** Level 1: the store's categories; level 2: the sub-categories of parent; deeper levels have none. */
    private static Response categories(BackendServer s, Request r) {
        int level = intParam(r, "level", 1);
        String parent = r.str("parent");
        List<JsonObject> items = storeItems(s, r.pathParam("orgId"));
        if (level == 2) items.removeIf(c -> !parent.equalsIgnoreCase(BackendServer.str(c, "category")));
        JsonArray res = new JsonArray();
        if (level > 2) return Response.ok(res);
        for (Map.Entry<String, List<JsonObject>> e : groupBy(items, level == 1 ? "category" : "subCategory").entrySet()) {
            JsonObject first = e.getValue().get(0), c = new JsonObject();
            c.addProperty("title", e.getKey());
            c.addProperty("count", e.getValue().size());
            c.addProperty("level", level);
            c.addProperty("queryData", "");
            JsonArray breadCrum = new JsonArray();
            if (level == 2) breadCrum.add(parent);
            breadCrum.add(e.getKey());
            c.add("breadCrum", breadCrum);
            c.addProperty("courseId", id(first));
            c.addProperty("courseCoverVersion", BackendServer.str(first, "coverVersion"));
            c.addProperty("defaultCover", BackendServer.str(first, "defaultCover"));
            res.add(c);
        }
        return Response.ok(res);
    }

    /** Adds a free store item (courseId) to the user's library; a paid one is refused (402). */
    private static Response addToLibrary(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        JsonObject course = byId(storeItems(s, BackendServer.str(user, "orgId")), r.str("courseId"));
        if (course == null) throw new BackendServer.HttpError(404, "Course not found");
        if (!isFree(course)) throw new BackendServer.HttpError(402, "This course has to be bought");
        if (!user.has("library") || !user.get("library").isJsonArray()) user.add("library", new JsonArray());
        JsonArray library = user.getAsJsonArray("library");
        if (!strings(library).contains(id(course))) library.add(id(course));
        JsonObject res = new JsonObject();
        res.addProperty("message", "Added to your library");
        res.add("library", library.deepCopy());
        return Response.ok(res);
    }

    /** The courses in the user's library, as store items with the user's progress. */
    private static Response myCourses(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        List<JsonObject> all = storeItems(s, BackendServer.str(user, "orgId"));
        JsonObject progress = user.has("courseProgress") ? user.getAsJsonObject("courseProgress") : new JsonObject();
        JsonArray data = new JsonArray();
        if (user.has("library") && user.get("library").isJsonArray())
            for (String courseId : strings(user.getAsJsonArray("library"))) {
                JsonObject c = byId(all, courseId);
                if (c == null) continue;
                JsonObject b = book(c, all);
                b.addProperty("courseProgress", progress.has(courseId) ? progress.get(courseId).getAsInt() : 0);
                data.add(b);
            }
        JsonObject res = new JsonObject();
        res.add("data", data);
        return Response.ok(res);
    }

    /** Makes the user an affiliate of the organisation. */
    private static Response becomeAffiliate(BackendServer s, Request r) {
        s.currentUser(r).addProperty("isAffiliate", true);
        return Response.message(200, "You are now an affiliate");
    }

    // ---------------------------------------------------------------- the catalogue

    /** The organisation's store items (records of other organisations and those kept out of the store left out). */
    static List<JsonObject> storeItems(BackendServer s, String orgId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : s.list("courses")) {
            if (!e.isJsonObject()) continue;
            JsonObject c = e.getAsJsonObject();
            if (!orgId.isEmpty() && !BackendServer.str(c, "orgId").isEmpty() && !orgId.equals(BackendServer.str(c, "orgId"))) continue;
            if (c.has("inStore") && !c.get("inStore").getAsBoolean()) continue;
            if (id(c).isEmpty() || BackendServer.str(c, "title").isEmpty()) continue;
            items.add(c);
        }
        return items;
    }

    /** A store item as the app reads a book (BookEntity). */
    static JsonObject book(JsonObject c, List<JsonObject> all) {
        JsonObject b = new JsonObject();
        b.addProperty("bookId", id(c));
        b.addProperty("title", BackendServer.str(c, "title"));
        b.addProperty("courseType", isPackage(c) ? "package" : "course");
        b.addProperty("productType", isPackage(c) ? "package" : "course");
        b.addProperty("category", BackendServer.str(c, "category"));
        b.addProperty("publisher", BackendServer.str(c, "publisher"));
        b.addProperty("webUrlId", BackendServer.str(c, "webUrlId").isEmpty() ? id(c) : BackendServer.str(c, "webUrlId"));
        String price = BackendServer.str(c, "price").isEmpty() ? "0" : BackendServer.str(c, "price");
        String mrp = BackendServer.str(c, "mrp").isEmpty() ? price : BackendServer.str(c, "mrp");
        b.addProperty("price", price);
        b.addProperty("mrp", mrp);
        b.addProperty("priceEndingLabel", "");
        b.addProperty("discount", String.valueOf(num(c, "mrp") > 0 ? Math.max(0, Math.round((num(c, "mrp") - num(c, "price")) * 100 / num(c, "mrp"))) : 0));
        b.addProperty("isAvailableOnAndroid", true);
        b.addProperty("isAvailableForMarket", true);
        b.addProperty("validityType", BackendServer.str(c, "validityType"));
        b.addProperty("userCount", (int) num(c, "userCount"));
        b.addProperty("rating", num(c, "rating"));
        b.addProperty("totalRatings", (int) num(c, "totalRatings"));
        JsonArray inPackage = new JsonArray();
        if (isPackage(c))
            for (String courseId : strings(c.getAsJsonArray("courses"))) {
                JsonObject course = byId(all, courseId);
                if (course == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", courseId);
                o.addProperty("title", BackendServer.str(course, "title"));
                o.addProperty("version", (int) num(course, "coverVersion"));
                o.addProperty("defaultCover", BackendServer.str(course, "defaultCover"));
                inPackage.add(o);
            }
        b.add("coursesPackage", inPackage);
        b.addProperty("coursesCountPackage", inPackage.size());
        b.add("productVariants", new JsonArray());
        return b;
    }

    private static String id(JsonObject c) {
        for (String k : List.of("id", "_id", "courseId")) if (!BackendServer.str(c, k).isEmpty()) return BackendServer.str(c, k);
        return "";
    }

    private static JsonObject byId(List<JsonObject> items, String id) {
        for (JsonObject c : items) if (id(c).equals(id)) return c;
        return null;
    }

    private static boolean isPackage(JsonObject c) {
        return BackendServer.str(c, "courseType").equals("package");
    }

    private static boolean isFree(JsonObject c) {
        return num(c, "price") == 0 || (c.has("mrp") && num(c, "mrp") == 0);
    }

    /** Every word of query is in the title, category or sub-category (any case). */
    private static boolean matches(JsonObject c, String query) {
        String text = (BackendServer.str(c, "title") + " " + BackendServer.str(c, "category") + " "
                + BackendServer.str(c, "subCategory")).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+"))
            if (!text.contains(word)) return false;
        return true;
    }

    private static Map<String, List<JsonObject>> groupBy(List<JsonObject> items, String field) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject c : items) {
            String key = BackendServer.str(c, field);
            if (!key.isEmpty() && !isPackage(c)) groups.computeIfAbsent(key, k -> new ArrayList<>()).add(c);
        }
        return groups;
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) out.add(e.getAsString());
        return out;
    }

    private static double num(JsonObject c, String field) {
        try {
            return Double.parseDouble(BackendServer.str(c, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.str(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
