// Stand-in for the app's backend (the real one can't be had here): the endpoints of checkout and purchases.
// Seed: seed/commerce.json: paid "courses" (price, mrp), "promoCodes" (percent or flat, optional course list,
// expiry, minimum amount), "walletTransactions" (signed credit entries per user; 1 credit = 1 currency unit),
// "redeemCodes" (single-use access codes granting a course, credit codes granting credits).
// Orders ("transactions") are priced here from the stored courses, promo and wallet, never from the app's
// figures; credits are taken from the wallet once per order id. An order stays unpaid (TXN_INITIATED) unless
// nothing is left to pay: no payment service here marks it paid (only test code may, in the data).
// Enrolments go to "enrollments" {userId, itemId}, as the library, the course contents and the assessments read them; an
// order on an instalment plan enrols the learner on it, or pays the next instalment of one already on it (instalmentValidTill),
// the last of its totalPayments (instalmentsPaid) leaving the course theirs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CommerceRoutes {
    private CommerceRoutes() {}

    static void register(BackendServer s) {
        s.route("GET", "promocodes/applicable/get", r -> applicablePromos(s, r));
        s.route("POST", "promocodes/{code}/redeem", r -> redeemPromo(s, r, "itemsData"));
        s.route("POST", "new/checkout/promocodes/{code}/redeem", r -> redeemPromo(s, r, "itemsData"));
        s.route("GET", "new/checkout/coupon/best/get", r -> bestCoupon(s, r));
        s.route("GET", "transactions/credits/applicable/get", r -> applicableCredits(s, r));
        s.route("POST", "pretransactions", r -> createOrder(s, r));
        s.route("POST", "new/checkout/precheckout/init", r -> createOrder(s, r));
        s.route("POST", "google-play/{orderId}/checkout/final", r -> verifyPlayPurchase(s, r));
        s.route("GET", "users/transactions/get", r -> history(s, r));
        s.route("GET", "users/{userId}/courses/{courseId}/validity", r -> validity(s, r));
        s.route("GET", "users/wallet/transactions/get", r -> walletEntries(s, r));
        s.route("POST", "creditcodes/redeem", r -> redeemCode(s, r, "credits"));
        s.route("POST", "v2/coupans/code", r -> redeemCode(s, r, "course"));
        s.route("POST", "v1/coupans/code", r -> redeemCode(s, r, null));
        s.route("GET", "courses/description/{webUrl}", r -> coursePage(s, r));
    }

    // ---------------------------------------------------------------- prices and promo codes

    static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    private static double num(JsonObject o, String k) {
        try { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }
        catch (RuntimeException e) { return 0; }
    }

    /**
     * The stored course an item of the app names (its _id, id, courseId or itemId), a webinar's from liveSessions, a
     * membership plan's (an item with a plan) from memberships, priced at that plan; 400 if none.
     */
    private static JsonObject course(BackendServer s, JsonObject item) {
        if ("livesession".equals(BackendServer.str(item, "type"))) {
            JsonObject w = BackendServer.find(s.list("liveSessions"), "id", BackendServer.str(item, "id"));
            if (w != null) return w;
        }
        JsonObject m = item.has("plan") ? BackendServer.find(s.list("memberships"), "id", BackendServer.str(item, "id")) : null;
        JsonObject plan = m == null ? null : BackendServer.find(m.getAsJsonArray("subscriptions"), "subscriptionRecurPeriod", BackendServer.str(item, "plan"));
        if (plan != null) {
            JsonObject priced = m.deepCopy();
            priced.add("price", plan.get("subscriptionDiscountedAmount"));
            priced.add("mrp", plan.get("subscriptionAmount"));
            return priced;
        }
        for (String k : new String[]{"_id", "id", "courseId", "itemId", "bookId"}) {
            JsonObject c = byId(s, BackendServer.str(item, k));
            if (c != null) return withPlan(c, BackendServer.str(item, "pid"));
        }
        throw new BackendServer.HttpError(400, "unknown item");
    }

    /** The stored course whose _id or id (the store's courses have only an id) is this one; null for an empty id or none. */
    static JsonObject byId(BackendServer s, String id) {
        if (id.isEmpty()) return null;
        JsonObject c = BackendServer.find(s.list("courses"), "_id", id);
        return c != null ? c : BackendServer.find(s.list("courses"), "id", id);
    }

    /** A stored course's id: its _id, else its id. */
    static String id(JsonObject c) {
        return BackendServer.str(c, "_id").isEmpty() ? BackendServer.str(c, "id") : BackendServer.str(c, "_id");
    }

    /** The course priced at the plan (product variant) the item names by its pid (price and mrp; an instalment plan's id), when it has one. */
    private static JsonObject withPlan(JsonObject c, String pid) {
        if (!c.has("productVariants")) return c;
        for (JsonElement v : c.getAsJsonArray("productVariants")) {
            if (!pid.equals(BackendServer.str(v.getAsJsonObject(), "id"))) continue;
            JsonObject priced = c.deepCopy();
            priced.add("price", v.getAsJsonObject().get("price"));
            priced.add("mrp", v.getAsJsonObject().get("mrp"));
            if ("INSTALMENT".equals(BackendServer.str(v.getAsJsonObject(), "pricingPlanType"))) priced.addProperty("instalmentPlanId", pid);
            return priced;
        }
        return c;
    }

    /** The stored courses of a JSON array param (items or itemsData). */
    private static List<JsonObject> courses(BackendServer s, Request r, String param) {
        JsonArray items;
        try {
            items = JsonParser.parseString(r.param(param, "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new BackendServer.HttpError(400, param + " must be a JSON array");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) out.add(course(s, e.getAsJsonObject()));
        return out;
    }

    private static double subtotal(List<JsonObject> courses) {
        double sum = 0;
        for (JsonObject c : courses) sum += num(c, "price");
        return round2(sum);
    }

    /** Why the promo code can't be used on these courses for this amount, or null when it can. */
    private static String promoProblem(JsonObject promo, String orgId, List<JsonObject> courses, double amount) {
        if (promo == null || !orgId.equals(BackendServer.str(promo, "orgId"))) return "Invalid promo code";
        if (promo.has("validTill") && promo.get("validTill").getAsLong() < System.currentTimeMillis()) return "This promo code has expired";
        if (amount < num(promo, "minAmount")) return "The order is below this promo code's minimum amount";
        if (promo.has("courseIds")) {
            for (JsonObject c : courses) {
                boolean listed = false;
                for (JsonElement id : promo.getAsJsonArray("courseIds")) listed |= id.getAsString().equals(id(c));
                if (!listed) return "This promo code does not apply to " + BackendServer.str(c, "title");
            }
        }
        return null;
    }

    private static double promoDiscount(JsonObject promo, double amount) {
        double d = "percent".equals(BackendServer.str(promo, "type")) ? amount * num(promo, "value") / 100.0 : num(promo, "value");
        if (promo.has("maxDiscount")) d = Math.min(d, num(promo, "maxDiscount"));
        return round2(Math.min(d, amount));
    }

    private static JsonObject promoByCode(BackendServer s, String code) {
        return BackendServer.findIgnoreCase(s.list("promoCodes"), "code", code);
    }

    private static JsonArray usablePromos(BackendServer s, String orgId, List<JsonObject> courses, double amount) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("promoCodes")) {
            JsonObject p = e.getAsJsonObject();
            if (promoProblem(p, orgId, courses, amount) != null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("code", BackendServer.str(p, "code"));
            o.addProperty("description", BackendServer.str(p, "description"));
            o.addProperty("discount", promoDiscount(p, amount));
            out.add(o);
        }
        return out;
    }

    private static Response applicablePromos(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        List<JsonObject> courses = courses(s, r, "items");
        double amount = r.str("amount").isEmpty() ? subtotal(courses) : Double.parseDouble(r.str("amount"));
        return Response.ok(usablePromos(s, BackendServer.str(user, "orgId"), courses, amount));
    }

    /**
     * The best usable code for one course, keyed by product id as checkout v2 reads it: "p1" (an item without a
     * pid) at the course's price, and each plan's pid at that plan's price.
     */
    private static Response bestCoupon(BackendServer s, Request r) {
        String orgId = r.str("orgId");
        JsonObject course = course(s, idItem(r.str("courseId")));
        List<String> pids = new ArrayList<>(List.of("p1"));
        if (course.has("productVariants"))
            for (JsonElement v : course.getAsJsonArray("productVariants")) pids.add(BackendServer.str(v.getAsJsonObject(), "id"));
        JsonObject out = new JsonObject();
        for (String pid : pids) {
            JsonObject c = withPlan(course, pid);
            JsonArray usable = usablePromos(s, orgId.isEmpty() ? BackendServer.str(c, "orgId") : orgId, List.of(c), num(c, "price"));
            JsonObject model = new JsonObject();
            model.addProperty("minOnePromoPresent", usable.size() > 0);
            String best = null;
            double bestDiscount = -1;
            for (JsonElement e : usable) {
                double d = num(e.getAsJsonObject(), "discount");
                if (d > bestDiscount) { bestDiscount = d; best = BackendServer.str(e.getAsJsonObject(), "code"); }
            }
            if (best != null) model.addProperty("bestPromoCode", best);
            model.add("applicablePromoCodes", usable);
            out.add(pid, model);
        }
        return Response.ok(out);
    }

    private static JsonObject idItem(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        return o;
    }

    /** Checks a code against the items and amount: {valid, id, code, discount, total} or {valid:false, error}. */
    private static Response redeemPromo(BackendServer s, Request r, String itemsParam) {
        String orgId = r.str("orgId");
        try {
            orgId = BackendServer.str(s.currentUser(r), "orgId");
        } catch (BackendServer.HttpError notLoggedIn) {
            // a visitor's code is checked for the organisation the request names, as the best code offered to it was
        }
        List<JsonObject> courses = courses(s, r, itemsParam);
        double amount = r.str("amount").isEmpty() ? subtotal(courses) : Double.parseDouble(r.str("amount"));
        JsonObject promo = promoByCode(s, r.pathParam("code"));
        String problem = promoProblem(promo, orgId, courses, amount);
        JsonObject out = new JsonObject();
        out.addProperty("valid", problem == null);
        if (problem != null) {
            out.addProperty("error", problem);
            return Response.ok(out);
        }
        double discount = promoDiscount(promo, amount);
        out.addProperty("id", BackendServer.str(promo, "_id"));
        out.addProperty("code", BackendServer.str(promo, "code"));
        out.addProperty("discount", discount);
        out.addProperty("total", round2(amount - discount));
        return Response.ok(out);
    }

    // ---------------------------------------------------------------- wallet credits

    static double balance(BackendServer s, String userId) {
        double b = 0;
        for (JsonElement e : s.list("walletTransactions"))
            if (userId.equals(BackendServer.str(e.getAsJsonObject(), "userId"))) b += num(e.getAsJsonObject(), "credits");
        return round2(b);
    }

    private static void walletEntry(BackendServer s, String userId, double credits, String note, String orderId) {
        JsonObject w = new JsonObject();
        w.addProperty("_id", "commerce-w-" + BackendServer.token().substring(0, 10));
        w.addProperty("userId", userId);
        w.addProperty("credits", credits);
        w.addProperty("note", note);
        if (orderId != null) w.addProperty("orderId", orderId);
        w.addProperty("createdDate", CoursePagesRoutes.now());
        s.list("walletTransactions").add(w);
    }

    /** How many credits can pay part of this amount, their money value and the wallet balance. */
    private static Response applicableCredits(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        List<JsonObject> courses = courses(s, r, "items");
        double amount = r.str("amount").isEmpty() ? subtotal(courses) : Double.parseDouble(r.str("amount"));
        double bal = balance(s, BackendServer.str(user, "userId"));
        double applicable = round2(Math.max(0, Math.min(bal, amount)));
        JsonObject out = new JsonObject();
        out.addProperty("creditsApplicable", applicable);
        out.addProperty("creditsValue", applicable);
        out.addProperty("monetaryValue", 1.0);
        out.addProperty("walletBalance", bal);
        JsonArray after = new JsonArray();
        double total = subtotal(courses);
        for (JsonObject c : courses) {
            double share = total == 0 ? 0 : round2(applicable * num(c, "price") / total);
            JsonObject i = new JsonObject();
            i.addProperty("price", round2(num(c, "price") - share));
            i.addProperty("creditsValue", share);
            i.addProperty("pgChargesLearnerPercent", num(c, "pgChargesLearnerPercent"));
            after.add(i);
        }
        out.add("afterCreditCartItems", after);
        return Response.ok(out);
    }

    /** The user's wallet entries, newest first, each with the balance after it. */
    private static Response walletEntries(BackendServer s, Request r) {
        String uid = BackendServer.str(s.currentUser(r), "userId");
        JsonArray mine = new JsonArray();
        double running = 0;
        for (JsonElement e : s.list("walletTransactions")) {
            if (!uid.equals(BackendServer.str(e.getAsJsonObject(), "userId"))) continue;
            JsonObject o = e.getAsJsonObject().deepCopy();
            running = round2(running + num(o, "credits"));
            o.addProperty("balance", running);
            mine.add(o);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) newestFirst.add(mine.get(i));
        return Response.ok(page(newestFirst, r));
    }

    private static JsonObject page(JsonArray all, Request r) {
        int skip = r.str("skip").isEmpty() ? 0 : Integer.parseInt(r.str("skip"));
        int limit = r.str("limit").isEmpty() ? all.size() : Integer.parseInt(r.str("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < Math.min(all.size(), skip + limit); i++) data.add(all.get(i));
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("total", all.size());
        return out;
    }

    // ---------------------------------------------------------------- orders

    static boolean enrolled(BackendServer s, String userId, String courseId) {
        return CourseRoutes.enrollment(s, userId, courseId) != null;
    }

    /** The learner's enrolment of the course: the one they have, else a new one. */
    static JsonObject enroll(BackendServer s, String userId, String courseId, String via) {
        JsonObject mine = CourseRoutes.enrollment(s, userId, courseId);
        if (mine != null) return mine;
        JsonObject e = new JsonObject();
        e.addProperty("_id", "commerce-e-" + BackendServer.token().substring(0, 10));
        e.addProperty("userId", userId);
        e.addProperty("itemId", courseId);
        e.addProperty("via", via);
        e.addProperty("createdDate", CoursePagesRoutes.now());
        s.list("enrollments").add(e);
        return e;
    }

    /**
     * Stores the order of the "transaction" param, priced here: the courses' prices, less the promo
     * code's discount, less the credits asked for (at most the wallet balance and what is left). The
     * credits leave the wallet once: the same order id again answers the stored order. Nothing left
     * to pay completes the order and enrols the user; otherwise it stays unpaid until a payment
     * service confirms it.
     */
    private static Response createOrder(BackendServer s, Request r) {
        JsonObject user = s.currentUser(r);
        String uid = BackendServer.str(user, "userId");
        JsonObject t;
        try {
            t = JsonParser.parseString(r.param("transaction", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BackendServer.HttpError(400, "transaction is required");
        }
        String orderId = BackendServer.str(t, "ORDERID").isEmpty() ? r.str("orderId") : BackendServer.str(t, "ORDERID");
        if (orderId.isEmpty()) throw new BackendServer.HttpError(400, "ORDERID is required");
        JsonObject order = BackendServer.find(s.list("transactions"), "ORDERID", orderId);
        if (order != null) {
            if (!uid.equals(BackendServer.str(order, "userId"))) throw new BackendServer.HttpError(409, "order id already used");
            return Response.ok(answer(order, uid));
        }
        if (!t.has("items") || !t.get("items").isJsonArray() || t.getAsJsonArray("items").size() == 0)
            throw new BackendServer.HttpError(400, "the order has no items");
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("items")) courses.add(course(s, e.getAsJsonObject()));
        for (JsonObject c : courses) {
            JsonObject mine = CourseRoutes.enrollment(s, uid, id(c));
            if (mine != null && !mine.has("instalmentValidTill")) throw new BackendServer.HttpError(406, "You already own " + BackendServer.str(c, "title"));
        }
        double subtotal = subtotal(courses), discount = 0;
        String code = BackendServer.str(t, "promocode");
        JsonObject promo = code.isEmpty() ? null : promoByCode(s, code);
        if (!code.isEmpty()) {
            String problem = promoProblem(promo, BackendServer.str(user, "orgId"), courses, subtotal);
            if (problem != null) throw new BackendServer.HttpError(406, problem);
            discount = promoDiscount(promo, subtotal);
        }
        double credits = round2(Math.max(0, Math.min(num(t, "creditsUsed"), Math.min(balance(s, uid), subtotal - discount))));
        double total = round2(subtotal - discount - credits);

        order = new JsonObject();
        order.addProperty("ORDERID", orderId);
        order.addProperty("TXNID", "NA");
        order.addProperty("userId", uid);
        order.addProperty("orgId", BackendServer.str(user, "orgId"));
        order.addProperty("paymentGateway", BackendServer.str(t, "paymentGateway").isEmpty() ? r.str("pg") : BackendServer.str(t, "paymentGateway"));
        order.addProperty("PAYMENTMODE", "NA");
        order.addProperty("currencyCode", BackendServer.str(t, "currencyCode"));
        order.addProperty("totalWOPromo", subtotal);
        order.addProperty("TXNAMOUNT", String.valueOf(total));
        if (promo != null) {
            order.addProperty("promocode", BackendServer.str(promo, "code"));
            order.addProperty("promocodeId", BackendServer.str(promo, "_id"));
            order.addProperty("promoDiscount", discount);
        }
        order.addProperty("creditsUsed", credits);
        JsonArray items = new JsonArray();
        for (JsonObject c : courses) {
            JsonObject i = new JsonObject();
            i.addProperty("id", id(c));
            i.addProperty("title", BackendServer.str(c, "title"));
            i.addProperty("type", s.list("liveSessions").contains(c) ? "livesession" : c.has("subscriptions") ? "membership" // a webinar, a plan
                    : "package".equals(BackendServer.str(c, "courseType")) ? "package" : "course");
            i.addProperty("quantity", 1);
            i.addProperty("price", num(c, "price"));
            i.addProperty("mrp", num(c, "mrp"));
            i.addProperty("discount", round2(Math.max(0, num(c, "mrp") - num(c, "price"))));
            if (c.has("courses")) i.add("courses", c.get("courses")); // a package names the courses it grants
            if (c.has("instalmentPlanId")) i.add("instalmentPlanId", c.get("instalmentPlanId")); // and an instalment plan's item its plan
            items.add(i);
        }
        order.add("items", items);
        JsonObject created = new JsonObject();
        created.addProperty("$date", CoursePagesRoutes.now());
        order.add("createdDate", created);
        order.addProperty("STATUS", "TXN_INITIATED");
        order.addProperty("isOrderProcessed", false);
        if (credits > 0) walletEntry(s, uid, -credits, "Order " + orderId, orderId);
        if (total == 0) complete(s, order, "FREE-" + orderId);
        s.list("transactions").add(order);
        return Response.ok(answer(order, uid));
    }

    /**
     * Marks an order paid and enrols its user in its courses, a package and each course it grants, and registers them for its
     * webinars; a course they pay by instalments (the item's plan, on a new enrolment) falls due a period of its plan from now,
     * until its plan's totalPayments are paid (instalmentsPaid), when it is theirs.
     */
    static void complete(BackendServer s, JsonObject order, String txnId) {
        order.addProperty("TXNID", txnId);
        order.addProperty("STATUS", "TXN_SUCCESS");
        order.addProperty("isOrderProcessed", true);
        String uid = BackendServer.str(order, "userId"), orderId = BackendServer.str(order, "ORDERID"), via = "order " + orderId;
        for (JsonElement e : order.getAsJsonArray("items")) {
            String courseId = BackendServer.str(e.getAsJsonObject(), "id");
            if ("livesession".equals(BackendServer.str(e.getAsJsonObject(), "type"))) {
                ProfileRoutes.addRegistration(s, courseId, uid, orderId, "paid");
                continue;
            }
            boolean owned = enrolled(s, uid, courseId);
            JsonObject mine = enroll(s, uid, courseId, via);
            if (!owned && e.getAsJsonObject().has("instalmentPlanId")) { // its first instalment: on the plan, falling due below
                mine.add("instalmentPlanId", e.getAsJsonObject().get("instalmentPlanId"));
                mine.addProperty("instalmentValidTill", 0);
            }
            if (e.getAsJsonObject().has("courses"))
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("courses")) enroll(s, uid, c.getAsString(), via);
            if (!mine.has("instalmentValidTill")) continue;
            JsonObject plan = BackendServer.find(byId(s, courseId).getAsJsonArray("productVariants"), "id", BackendServer.str(mine, "instalmentPlanId"));
            int paid = (mine.has("instalmentsPaid") ? mine.get("instalmentsPaid").getAsInt() : 0) + 1;
            mine.addProperty("instalmentsPaid", paid);
            if (paid >= plan.get("totalPayments").getAsInt()) { // the plan's last instalment: the course is the learner's
                mine.remove("instalmentValidTill");
                continue;
            }
            long days = Duration.between(Instant.parse(BackendServer.str(mine, "createdDate")), Instant.now()).toDays();
            mine.addProperty("instalmentValidTill", days + ("weekly".equals(BackendServer.str(plan, "recurPeriod")) ? 7 : 30));
        }
    }

    private static JsonObject answer(JsonObject order, String uid) {
        JsonObject out = new JsonObject();
        out.addProperty("response", true);
        out.addProperty("orderId", BackendServer.str(order, "ORDERID"));
        out.addProperty("TXNAMOUNT", BackendServer.str(order, "TXNAMOUNT"));
        out.addProperty("status", BackendServer.str(order, "STATUS"));
        out.addProperty("userId", uid);
        out.addProperty("newUser", false);
        return out;
    }

    /**
     * Google Play's word on a purchase: the payload must name a purchase token that Play confirmed for
     * this order ("playPurchases"; there is no Play service here, so nothing is confirmed unless test
     * code stores it) and a purchased state; then the order is paid.
     */
    private static Response verifyPlayPurchase(BackendServer s, Request r) {
        String uid = BackendServer.str(s.currentUser(r), "userId");
        JsonObject order = BackendServer.find(s.list("transactions"), "ORDERID", r.pathParam("orderId"));
        if (order == null || !uid.equals(BackendServer.str(order, "userId"))) throw new BackendServer.HttpError(404, "order not found");
        JsonObject payload;
        try {
            payload = JsonParser.parseString(r.param("payload", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BackendServer.HttpError(402, "payment not verified");
        }
        JsonObject confirmed = BackendServer.find(s.list("playPurchases"), "purchaseToken", BackendServer.str(payload, "purchaseToken"));
        if (confirmed == null || !r.pathParam("orderId").equals(BackendServer.str(confirmed, "orderId"))
                || (payload.has("purchaseState") && payload.get("purchaseState").getAsInt() != 0))
            throw new BackendServer.HttpError(402, "payment not verified");
        if (!order.get("isOrderProcessed").getAsBoolean()) complete(s, order, "GPA-" + BackendServer.str(confirmed, "purchaseToken"));
        return Response.ok(answer(order, uid));
    }

    /** The user's orders, newest first, paged by skip/limit. */
    private static Response history(BackendServer s, Request r) {
        String uid = BackendServer.str(s.currentUser(r, 200), "userId");
        JsonArray mine = new JsonArray();
        JsonArray all = s.list("transactions");
        for (int i = all.size() - 1; i >= 0; i--)
            if (uid.equals(BackendServer.str(all.get(i).getAsJsonObject(), "userId"))) mine.add(all.get(i).deepCopy());
        return Response.ok(page(mine, r));
    }

    private static Response validity(BackendServer s, Request r) {
        String uid = BackendServer.str(s.currentUser(r), "userId");
        if (!uid.equals(r.pathParam("userId"))) throw new BackendServer.HttpError(403, "forbidden");
        JsonObject out = new JsonObject();
        JsonObject o = CourseRoutes.enrollment(s, uid, r.pathParam("courseId"));
        out.addProperty("isEnrolled", o != null);
        if (o != null && o.has("validTill")) {
            long till = o.get("validTill").getAsLong();
            out.addProperty("validTill", till);
            out.addProperty("timeRemaining", Math.max(0, till - System.currentTimeMillis()));
        }
        return Response.ok(out);
    }

    // ---------------------------------------------------------------- access and credit codes

    /**
     * Redeems a single-use code of the organisation: an access code enrols the user in its course, a
     * credit code adds its credits to the wallet. kind limits which codes the path takes (null: both).
     * Refusals answer 200 with response false and the error, as the app reads them.
     */
    private static Response redeemCode(BackendServer s, Request r, String kind) {
        JsonObject user = s.currentUser(r);
        String uid = BackendServer.str(user, "userId");
        JsonObject code = BackendServer.findIgnoreCase(s.list("redeemCodes"), "code", r.str("code"));
        JsonObject out = new JsonObject();
        String error = null;
        if (code == null || !BackendServer.str(user, "orgId").equals(BackendServer.str(code, "orgId"))
                || (kind != null && !kind.equals(BackendServer.str(code, "grants")))) error = "Invalid code";
        else if (code.has("redeemedBy")) error = "This code has already been used";
        else if ("course".equals(BackendServer.str(code, "grants")) && enrolled(s, uid, BackendServer.str(code, "courseId")))
            error = "You already own this course";
        if (error != null) {
            out.addProperty("response", false);
            out.addProperty("error", error);
            return Response.ok(out);
        }
        code.addProperty("redeemedBy", uid);
        code.addProperty("redeemedAt", System.currentTimeMillis());
        if ("credits".equals(BackendServer.str(code, "grants"))) {
            walletEntry(s, uid, num(code, "credits"), "Code " + BackendServer.str(code, "code").toUpperCase(Locale.ROOT), null);
            out.addProperty("message", "Added " + num(code, "credits") + " credits");
        } else {
            enroll(s, uid, BackendServer.str(code, "courseId"), "code " + BackendServer.str(code, "code"));
            out.addProperty("message", "Added to your library");
        }
        out.addProperty("response", true);
        return Response.ok(out);
    }

    /**
     * A course by its web URL, for its course page (one kept out of the store too: its learners' Pay now opens it): the
     * stored record with the store's fields ({"data": item}); 404 if none.
     */
    private static Response coursePage(BackendServer s, Request r) {
        List<JsonObject> all = StoreRoutes.storeItems(s, "");
        for (JsonElement e : s.list("courses")) {
            JsonObject c = e.getAsJsonObject(), b = StoreRoutes.book(c, all);
            if (!r.pathParam("webUrl").equals(BackendServer.str(b, "webUrlId"))) continue;
            JsonObject out = c.deepCopy();
            for (String k : b.keySet()) if (!out.has(k)) out.add(k, b.get(k));
            JsonObject res = new JsonObject();
            res.add("data", out);
            return Response.ok(res);
        }
        throw new BackendServer.HttpError(404, "course not found");
    }
}
