// Stand-in for the app's backend, which can't be had here: a small HTTPS server working on a JSON data file.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public final class BackendServer {
    /** Directory holding data.json and localhost.p12 (relative to the project root, the working directory). */
    public static final Path HOME = Paths.get(System.getProperty("backend.home", "stubs/backend")).toAbsolutePath();
    public static final Path SEED = HOME.resolve("data.json");
    public static final Path KEYSTORE = HOME.resolve("localhost.p12");
    public static final String STORE_PASSWORD = "changeit";

    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    public interface Handler { Response handle(Request req) throws Exception; }

    /** How the server answers a session it no longer holds, as plain text. */
    static final String DROPPED_SESSION = "Auth token do not match";

    /** Throw from a handler to answer status + {"message": message} (a dropped session: the text alone). */
    public static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;
        public HttpError(int status, String message) { super(message); this.status = status; }
    }

    private record Route(String method, String[] pattern, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final Path dataFile;
    private final JsonObject data;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final LiveClassChannel liveClasses;
    public volatile boolean verbose;

    private BackendServer(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile.toAbsolutePath();
        String text = Files.exists(dataFile) ? Files.readString(dataFile) : "";
        data = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        list("organizations");
        list("users");
        map("sessions");
        registerRoutes();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        liveClasses = new LiveClassChannel(this, serverContext().getSocketFactory());
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        route("GET", "organizations/domainName", this::orgByDomain);
        route("POST", "login", this::login);
        route("GET", "user/getById", this::userById);
        route("POST", "users", this::signUp);
        // phone OTP login and forgot password
        route("GET", "webhook/user/validate/send/otp", this::sendLoginOtp);
        route("POST", "webhook/login/otp/validate", this::validateLoginOtp);
        route("POST", "users/resetPassword/v2", this::resetPassword);
        route("POST", "v2/signup/mobile/sendotp", this::sendPhoneVerifyOtp);
        // profile custom fields
        route("POST", "users/{userId}/profile", this::updateProfile);
        route("POST", "myprofile/upload/{fieldKey}", this::uploadProfileFile);
        route("GET", "profile/images/{fileName}", this::profileImage);
        // e-mail OTP sign-up/login and e-mail verification
        route("POST", "users/sendEmailOtp", this::sendEmailOtp);
        route("POST", "users/verifyEmailOtp", this::verifyEmailOtp);
        route("POST", "users/emailVerify/sendEmail", this::sendEmailVerifyCode);
        route("POST", "users/emailVerify/verifyCode", this::verifyEmailCode);
        // social sign-in (Google, Kakao): the organisation's authenticate pages
        route("GET", "t/public/google/authenticate", this::googleAuthenticate);
        route("GET", "public/kakao/authenticate", this::kakaoAuthenticate);
        // the install campaign's click, reported at the app's first launch from a campaign link
        route("GET", "campaign/public/campaignClicks", this::campaignClick);
        // the other areas' endpoints, one file each
        StoreRoutes.register(this);
        LibraryRoutes.register(this);
        CourseRoutes.register(this);
        CoursePagesRoutes.register(this);
        VideoRoutes.register(this);
        ProfileRoutes.register(this);
        QuizRoutes.register(this);
        LiveSessionRoutes.register(this);
        CommerceRoutes.register(this);
    }

    private Response orgByDomain(Request r) {
        JsonObject org = findIgnoreCase(list("organizations"), "domainName", r.str("domainName"));
        // the setting reader.ORG_DOMAIN points the organisation's website at this server: its host names the first organisation
        if (org == null && r.str("domainName").equals("localhost:" + port()) && !list("organizations").isEmpty())
            org = list("organizations").get(0).getAsJsonObject();
        if (org == null) throw new HttpError(404, "organization not found");
        return Response.ok(org);
    }

    /** Stores a campaign click as the app reports it: its UTM values and organisation. */
    private Response campaignClick(Request r) {
        JsonObject click = new JsonObject();
        for (String k : List.of("orgId", "utm_source", "utm_medium", "utm_content", "utm_campaign")) click.addProperty(k, r.str(k));
        click.addProperty("clickedAt", System.currentTimeMillis());
        list("campaignClicks").add(click);
        return Response.message(200, "Click recorded");
    }

    private Response login(Request r) {
        String orgId = r.str("orgId"), email = r.str("email"), password = r.param("password", "");
        String phone = r.str("phone"), loginToken = r.str("loginToken"), group = r.str("group");
        if (group.equalsIgnoreCase("google") || group.equalsIgnoreCase("kakao")) return socialLogin(r, group.toLowerCase(Locale.ROOT));
        JsonObject user = null;
        if (group.equalsIgnoreCase("SSOTOKEN")) {
            user = email.isEmpty() ? null : userByEmail(orgId, email);
            JsonObject org = user == null ? null : find(list("organizations"), "_id", str(user, "orgId"));
            if (org == null || !org.has("ssoEnabled") || !org.get("ssoEnabled").getAsBoolean())
                throw new HttpError(403, "SSO is not enabled");
        } else if (!password.isEmpty()) {
            user = email.isEmpty() ? null : userByEmail(orgId, email);
            if (user == null || !password.equals(str(user, "password")))
                throw new HttpError(403, "Invalid email or password");
        } else if (!loginToken.isEmpty()) {
            for (JsonElement e : list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!orgId.isEmpty() && !orgId.equals(str(u, "orgId"))) continue;
                if (!loginToken.equals(str(u, "loginToken"))) continue;
                boolean byPhone = group.equalsIgnoreCase("otp") || (email.isEmpty() && !phone.isEmpty());
                if (byPhone ? samePhone(phone, str(u, "phone")) : u == userByEmail(orgId, email)) user = u;
            }
            if (user == null) throw new HttpError(403, "Invalid login token");
        } else {
            throw new HttpError(403, "Invalid email or password");
        }
        if (str(user, "loginToken").isEmpty()) user.addProperty("loginToken", token());
        String authToken = token();
        map("sessions").addProperty(authToken, str(user, "userId"));
        JsonObject res = new JsonObject();
        res.addProperty("_id", str(user, "orgId"));
        res.addProperty("userId", str(user, "userId"));
        res.addProperty("authToken", authToken);
        res.addProperty("microserviceAuthToken", token());
        res.addProperty("communityToken", token());
        res.addProperty("userEmail", str(user, "email"));
        res.addProperty("userName", str(user, "orgId") + "-" + str(user, "email"));
        res.addProperty("phone", str(user, "phone"));
        res.addProperty("loginToken", str(user, "loginToken"));
        for (String k : List.of("booksLastReadLocation", "downloadedBooks"))
            if (user.has(k)) res.add(k, user.get(k).deepCopy());
        return Response.ok(res);
    }

    private Response userById(Request r) {
        JsonObject u = currentUser(r).deepCopy();
        u.remove("password");
        return Response.ok(u);
    }

    /** Sign-up: the "user" param is the new user's JSON (fname, email as "<orgId>-<email>", password). */
    private Response signUp(Request r) {
        String orgId = r.str("orgId");
        JsonObject in;
        try {
            in = JsonParser.parseString(r.str("user")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "user is required");
        }
        String email = str(in, "email"), password = str(in, "password");
        if (email.startsWith(orgId + "-")) email = email.substring(orgId.length() + 1);
        if (orgId.isEmpty() || find(list("organizations"), "_id", orgId) == null) throw new HttpError(400, "unknown organization");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "A valid e-mail is required");
        if (password.isEmpty()) throw new HttpError(400, "A password is required");
        if (userByEmail(orgId, email) != null) throw new HttpError(409, "An account with this e-mail already exists");
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u-" + token().substring(0, 12));
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("name", str(in, "fname"));
        user.addProperty("fname", str(in, "fname"));
        user.addProperty("phone", str(in, "phone"));
        user.addProperty("orgId", orgId);
        if (in.has("signupParams")) user.add("signupParams", in.get("signupParams").deepCopy());
        list("users").add(user);
        JsonObject res = user.deepCopy();
        res.remove("password");
        return Response.ok(res);
    }

    // ---------------------------------------------------------------- phone OTP login and forgot password

    /** Issues a 4-digit login OTP for the account with this phone; kept in "otps" (no SMS here) until used. */
    private Response sendLoginOtp(Request r) {
        String orgId = r.str("orgId"), phone = r.str("phone");
        JsonObject user = null;
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if ((orgId.isEmpty() || orgId.equals(str(u, "orgId"))) && samePhone(phone, str(u, "phone"))) user = u;
        }
        JsonObject res = new JsonObject();
        if (user == null) {
            res.addProperty("status", false);
            res.addProperty("message", "No account is registered with this mobile number");
            return Response.ok(res);
        }
        JsonArray otps = list("otps");
        for (int i = otps.size() - 1; i >= 0; i--)
            if (samePhone(phone, str(otps.get(i).getAsJsonObject(), "phone"))) otps.remove(i);
        JsonObject otp = new JsonObject();
        otp.addProperty("phone", str(user, "phone"));
        otp.addProperty("userId", str(user, "userId"));
        otp.addProperty("otp", String.format("%04d", RANDOM.nextInt(10000)));
        otps.add(otp);
        res.addProperty("status", true);
        res.addProperty("success", true);
        res.addProperty("message", "OTP sent");
        return Response.ok(res);
    }

    /** Issues a 4-digit OTP that verifies this phone for the account (checked by a profile update that carries it). */
    private Response sendPhoneVerifyOtp(Request r) {
        String phone = r.str("phone");
        if (phone.replaceAll("\\D", "").isEmpty()) throw new HttpError(400, "phone is required");
        JsonObject otp = new JsonObject();
        otp.addProperty("type", "phoneVerify");
        otp.addProperty("phone", phone);
        otp.addProperty("otp", String.format("%04d", RANDOM.nextInt(10000)));
        list("otps").add(otp);
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("message", "OTP sent");
        return Response.ok(res);
    }

    /** Checks the OTP issued for this phone, uses it up and logs its user in (answers as "login" does). */
    private Response validateLoginOtp(Request r) {
        String phone = r.str("phone"), code = r.str("otp");
        JsonObject otp = null;
        for (JsonElement e : list("otps"))
            if (samePhone(phone, str(e.getAsJsonObject(), "phone"))) otp = e.getAsJsonObject();
        if (otp == null || code.isEmpty() || !code.equals(str(otp, "otp"))) throw new HttpError(403, "Invalid OTP");
        list("otps").remove(otp);
        JsonObject user = find(list("users"), "userId", str(otp, "userId"));
        if (user == null) throw new HttpError(403, "Invalid OTP");
        if (str(user, "loginToken").isEmpty()) user.addProperty("loginToken", token());
        r.params.put("group", List.of("otp"));
        r.params.put("loginToken", List.of(str(user, "loginToken")));
        r.params.remove("password");
        return login(r);
    }

    /** Stores a password reset request for the account with this e-mail (no mail can be sent here). */
    private Response resetPassword(Request r) {
        JsonObject user = userByEmail(r.str("orgId"), r.str("email"));
        if (user == null) throw new HttpError(404, "No account is registered with this e-mail");
        JsonObject req = new JsonObject();
        req.addProperty("userId", str(user, "userId"));
        req.addProperty("email", str(user, "email"));
        req.addProperty("resetToken", token());
        req.addProperty("requestedAt", System.currentTimeMillis());
        list("passwordResets").add(req);
        JsonObject res = new JsonObject();
        res.addProperty("message", "A link to reset your password has been sent to " + str(user, "email"));
        return Response.ok(res);
    }

    // ---------------------------------------------------------------- profile custom fields

    /** Profile update: the "userData" param is JSON whose keys are merged into the session's user (who must be userId). */
    private Response updateProfile(Request r) {
        JsonObject user = currentUser(r);
        if (!r.pathParam("userId").equals(str(user, "userId"))) throw new HttpError(403, "forbidden");
        JsonObject in;
        try {
            in = JsonParser.parseString(r.param("userData", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "userData is required");
        }
        if (in.has("otp")) { // verifies the phone with the OTP sent for it
            String phone = str(in, "phone"), code = str(in, "otp");
            JsonObject otp = null;
            for (JsonElement e : list("otps"))
                if ("phoneVerify".equals(str(e.getAsJsonObject(), "type")) && samePhone(phone, str(e.getAsJsonObject(), "phone"))
                        && code.equals(str(e.getAsJsonObject(), "otp"))) otp = e.getAsJsonObject();
            if (otp == null) throw new HttpError(400, "Invalid OTP");
            list("otps").remove(otp);
            in.remove("otp");
            in.addProperty("phoneVerified", true);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet())
            if (!List.of("userId", "orgId", "_id").contains(e.getKey())) user.add(e.getKey(), e.getValue().deepCopy());
        JsonObject res = user.deepCopy();
        res.remove("password");
        return Response.ok(res);
    }

    /** Folder of uploaded profile files, beside the data file. */
    private Path profileFiles() throws IOException {
        return Files.createDirectories(dataFile.resolveSibling(dataFile.getFileName() + ".files").resolve("profile"));
    }

    /** Upload of a profile field's file (multipart part "file"): stored under a new name, answered as {"fileName": name}. */
    private Response uploadProfileFile(Request r) throws IOException {
        JsonObject user = currentUser(r);
        Request.Part file = r.part("file");
        if (file == null || file.bytes().length == 0) throw new HttpError(400, "file is required");
        String original = file.filename() == null ? "" : file.filename();
        String ext = original.matches(".*\\.[A-Za-z0-9]{1,5}") ? original.substring(original.lastIndexOf('.')) : "";
        String key = r.pathParam("fieldKey").replaceAll("[^A-Za-z0-9_-]", "_");
        String name = str(user, "userId") + "-" + key + "-" + token().substring(0, 8) + ext;
        Files.write(profileFiles().resolve(name), file.bytes());
        JsonObject res = new JsonObject();
        res.addProperty("fileName", name);
        return Response.ok(res);
    }

    /** A stored profile file, for a logged-in user. */
    private Response profileImage(Request r) throws IOException {
        currentUser(r);
        String name = r.pathParam("fileName");
        Path file = profileFiles().resolve(name).normalize();
        if (!file.getParent().equals(profileFiles()) || !Files.isRegularFile(file)) throw new HttpError(404, "not found");
        String type = Files.probeContentType(file);
        return Response.bytes(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------- e-mail OTP sign-up/login and e-mail verification

    /** Issues a 5-digit OTP of this type for an e-mail, kept in "otps" (no mail is sent here) in place of an earlier one. */
    private JsonObject issueEmailOtp(String type, String email, String orgId, String userId) {
        JsonArray otps = list("otps");
        for (int i = otps.size() - 1; i >= 0; i--) {
            JsonObject o = otps.get(i).getAsJsonObject();
            if (type.equals(str(o, "type")) && email.equalsIgnoreCase(str(o, "email")) && orgId.equals(str(o, "orgId"))) otps.remove(i);
        }
        JsonObject otp = new JsonObject();
        otp.addProperty("type", type);
        otp.addProperty("email", email);
        otp.addProperty("orgId", orgId);
        otp.addProperty("userId", userId);
        otp.addProperty("otp", String.format("%05d", RANDOM.nextInt(100000)));
        otps.add(otp);
        return otp;
    }

    /** The OTP of this type matching (field, value) and the code, used up; else 403 "Invalid OTP". */
    private JsonObject useEmailOtp(String type, String field, String value, String code) {
        for (JsonElement e : list("otps")) {
            JsonObject o = e.getAsJsonObject();
            if (type.equals(str(o, "type")) && value.equalsIgnoreCase(str(o, field))) {
                if (code.isEmpty() || !code.equals(str(o, "otp"))) break;
                list("otps").remove(o);
                return o;
            }
        }
        throw new HttpError(403, "Invalid OTP");
    }

    /** E-mail OTP sign-up ("signup", a new e-mail may be used) or login ("signin", the account must exist). */
    private Response sendEmailOtp(Request r) {
        String orgId = r.str("orgId"), email = r.str("email").trim();
        if (email.startsWith(orgId + "-")) email = email.substring(orgId.length() + 1);
        if (find(list("organizations"), "_id", orgId) == null) throw new HttpError(400, "unknown organization");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "A valid e-mail is required");
        JsonObject user = userByEmail(orgId, email);
        JsonObject res = new JsonObject();
        if (user == null && !r.str("type").equals("signup")) {
            res.addProperty("response", false);
            res.addProperty("message", "No account is registered with this e-mail");
            return Response.ok(res);
        }
        JsonObject otp = issueEmailOtp("emailOtp", email, orgId, str(user, "userId"));
        otp.addProperty("name", r.str("name"));
        res.addProperty("response", true);
        res.addProperty("message", "OTP sent to " + email);
        return Response.ok(res);
    }

    /** Checks and uses up the e-mail OTP; makes the user when the e-mail is new, marks the e-mail verified and logs in. */
    private Response verifyEmailOtp(Request r) {
        String orgId = r.str("orgId"), email = r.str("email").trim();
        if (email.startsWith(orgId + "-")) email = email.substring(orgId.length() + 1);
        JsonObject otp = useEmailOtp("emailOtp", "email", email, r.str("code"));
        JsonObject user = userByEmail(str(otp, "orgId"), email);
        if (user == null) {
            JsonObject in = new JsonObject();
            try {
                if (!r.str("user").isEmpty()) in = JsonParser.parseString(r.str("user")).getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            String name = str(in, "fname").isEmpty() ? str(otp, "name") : str(in, "fname");
            user = new JsonObject();
            user.addProperty("userId", "u-" + token().substring(0, 12));
            user.addProperty("email", email);
            user.addProperty("password", "");
            user.addProperty("name", name);
            user.addProperty("fname", name);
            user.addProperty("phone", str(in, "phone"));
            user.addProperty("orgId", str(otp, "orgId"));
            if (in.has("signupParams")) user.add("signupParams", in.get("signupParams").deepCopy());
            list("users").add(user);
        }
        user.addProperty("emailVerified", true);
        if (str(user, "loginToken").isEmpty()) user.addProperty("loginToken", token());
        String authToken = token();
        map("sessions").addProperty(authToken, str(user, "userId"));
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("userId", str(user, "userId"));
        res.addProperty("loginToken", str(user, "loginToken"));
        res.addProperty("authToken", authToken);
        return Response.ok(res);
    }

    /** Sends the logged-in user an OTP to verify this e-mail (kept in "otps"). */
    private Response sendEmailVerifyCode(Request r) {
        JsonObject user = currentUser(r);
        String email = r.str("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "A valid e-mail is required");
        JsonObject owner = userByEmail(str(user, "orgId"), email);
        if (owner != null && owner != user) throw new HttpError(409, "An account with this e-mail already exists");
        issueEmailOtp("emailVerify", email, str(user, "orgId"), str(user, "userId"));
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("message", "OTP sent to " + email);
        return Response.ok(res);
    }

    /** Checks and uses up the user's e-mail verification OTP; the user's e-mail becomes that one, verified. */
    private Response verifyEmailCode(Request r) {
        JsonObject user = currentUser(r);
        JsonObject otp = useEmailOtp("emailVerify", "userId", str(user, "userId"), r.str("code"));
        user.addProperty("email", str(otp, "email"));
        user.addProperty("emailVerified", true);
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("message", "E-mail verified");
        return Response.ok(res);
    }

    // ---------------------------------------------------------------- social sign-in (Google, Kakao)

    /**
     * The Google sign-in page (the sign-in service itself is a stand-in): with no e-mail, a form asking for
     * one; with the e-mail of a user, a redirect to redirectUri with a one-time id_token and code for that user.
     */
    private Response googleAuthenticate(Request r) {
        return authenticate(r, "google", "redirectUri");
    }

    /** The Kakao sign-in page, as the Google one: redirects to redirectUrl with a one-time code. */
    private Response kakaoAuthenticate(Request r) {
        return authenticate(r, "kakao", "redirectUrl");
    }

    private Response authenticate(Request r, String provider, String redirectParam) {
        String redirect = r.str(redirectParam), email = r.str("email");
        if (redirect.isEmpty()) throw new HttpError(400, redirectParam + " is required");
        if (email.isEmpty()) {
            String page = "<!DOCTYPE html><html><body><h1>Sign in with " + provider + " (stand-in)</h1><form method=\"get\">"
                    + "<input type=\"hidden\" name=\"" + redirectParam + "\" value=\"" + redirect.replace("&", "&amp;").replace("\"", "&quot;")
                    + "\"><label>E-mail <input type=\"email\" name=\"email\"></label><button>Sign in</button></form></body></html>";
            return Response.bytes(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject user = userByEmail(r.str("orgId"), email);
        if (user == null) throw new HttpError(404, "No account is registered with this e-mail");
        JsonObject issued = new JsonObject();
        issued.addProperty("provider", provider);
        issued.addProperty("userId", str(user, "userId"));
        issued.addProperty("code", token());
        // A real Google ID token is a signed JWT that a server checks by its signature. Here it is
        // random hex, and socialLogin only tests that the request's id_token equals the one stored
        // beside the code. Kakao entries store an empty idToken, so a Kakao login passes only when
        // its id_token param is absent or empty.
        issued.addProperty("idToken", provider.equals("google") ? token() : "");
        list("socialCodes").add(issued);
        String query = provider.equals("google") ? "id_token=" + str(issued, "idToken") + "&code=" + str(issued, "code")
                : "code=" + str(issued, "code");
        return Response.text(302, "").header("Location", redirect + (redirect.contains("?") ? "&" : "?") + query);
    }

    /**
     * POST login with group google (id_token + auth_code) or kakao (accessToken, the code): accepts only a code
     * that the authenticate page issued, uses it up and logs its user in (answers as "login" does).
     */
    private Response socialLogin(Request r, String provider) {
        String code = provider.equals("google") ? r.str("auth_code") : r.param("accessToken", r.str("auth_code")).trim();
        JsonObject issued = null;
        for (JsonElement e : list("socialCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (provider.equals(str(c, "provider")) && !code.isEmpty() && code.equals(str(c, "code"))
                    && r.str("id_token").equals(str(c, "idToken"))) issued = c;
        }
        JsonObject user = issued == null ? null : find(list("users"), "userId", str(issued, "userId"));
        if (user == null) throw new HttpError(401, "Invalid sign-in code");
        list("socialCodes").remove(issued);
        if (str(user, "loginToken").isEmpty()) user.addProperty("loginToken", token());
        r.params.put("group", List.of(""));
        r.params.put("email", List.of(str(user, "email")));
        r.params.put("loginToken", List.of(str(user, "loginToken")));
        r.params.remove("password");
        return login(r);
    }

    // ---------------------------------------------------------------- helpers for handlers

    /** The user of the session given by the authToken param (userId param, if given, must match); a token the server doesn't hold: 401 "Auth token do not match"; no token, or another user's id: 401 "unauthorized". */
    public JsonObject currentUser(Request r) {
        return currentUser(r, 401);
    }

    /** As currentUser(r), a token the server doesn't hold answered with this status and the text "Auth token do not match". */
    public JsonObject currentUser(Request r, int droppedStatus) {
        String token = r.str("authToken"), userId = r.str("userId");
        JsonElement sid = token.isEmpty() ? null : map("sessions").get(token);
        if (sid == null && !token.isEmpty()) throw new HttpError(droppedStatus, DROPPED_SESSION);
        JsonObject user = sid == null ? null : find(list("users"), "userId", sid.getAsString());
        if (user == null || (!userId.isEmpty() && !userId.equals(str(user, "userId"))))
            throw new HttpError(401, "unauthorized");
        return user;
    }

    /** The user with this e-mail, given plain or as the app sends it, "<orgId>-<email>". */
    public JsonObject userByEmail(String orgId, String email) {
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if ((orgId.isEmpty() || orgId.equals(str(u, "orgId")))
                    && (email.equalsIgnoreCase(str(u, "email")) || email.equalsIgnoreCase(str(u, "orgId") + "-" + str(u, "email")))) return u;
        }
        return null;
    }

    private static boolean samePhone(String a, String b) {
        String x = a.replaceAll("\\D", ""), y = b.replaceAll("\\D", "");
        return !x.isEmpty() && x.equals(y);
    }

    /** The top-level array under key, created if absent. */
    public JsonArray list(String key) {
        if (!data.has(key) || !data.get(key).isJsonArray()) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** The top-level object under key, created if absent. */
    public JsonObject map(String key) {
        if (!data.has(key) || !data.get(key).isJsonObject()) data.add(key, new JsonObject());
        return data.getAsJsonObject(key);
    }

    public static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array)
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    public static JsonObject findIgnoreCase(JsonArray array, String field, String value) {
        for (JsonElement e : array)
            if (e.isJsonObject() && value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    /** A field as a string, "" when absent or null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static String token() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---------------------------------------------------------------- routing and plumbing

    /** Adds an endpoint; pattern segments like {userId} become path params. Method "*" matches any. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(Locale.ROOT), Request.normalize(pattern).split("/"), handler));
    }

    private Response dispatch(Request req) {
        String[] segs = req.path.split("/");
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equals(req.method)) continue;
            Map<String, String> pp = match(route.pattern, segs);
            if (pp == null) continue;
            req.pathParams = pp;
            synchronized (this) {
                String before = Response.GSON.toJson(data);
                try {
                    return route.handler.handle(req);
                } catch (HttpError e) {
                    return DROPPED_SESSION.equals(e.getMessage()) ? Response.text(e.status, e.getMessage()) : Response.message(e.status, e.getMessage());
                } catch (Exception e) {
                    System.err.println("backend stub: " + req.method + " " + req.path + " failed:");
                    e.printStackTrace();
                    return Response.message(500, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
                } finally {
                    if (!before.equals(Response.GSON.toJson(data))) save();
                }
            }
        }
        return Response.message(404, "not found");
    }

    private static Map<String, String> match(String[] pattern, String[] segs) {
        if (pattern.length != segs.length) return null;
        Map<String, String> pp = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}"))
                pp.put(p.substring(1, p.length() - 1), java.net.URLDecoder.decode(segs[i].replace("+", "%2B"), StandardCharsets.UTF_8));
            else if (!p.equals(segs[i])) return null;
        }
        return pp;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = new Request(ex);
            res = dispatch(req);
            if (verbose) System.err.println("backend stub: " + req.method + " /" + req.path + " -> " + res.status);
        } catch (Throwable t) {
            t.printStackTrace();
            res = Response.message(500, String.valueOf(t));
        }
        res.headers.forEach(ex.getResponseHeaders()::set);
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        boolean noBody = res.body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
        ex.close();
    }

    /** Writes the data back to the data file (done automatically after a request that changed it). */
    public synchronized void save() {
        try {
            Path tmp = dataFile.resolveSibling(dataFile.getFileName() + ".tmp");
            Files.writeString(tmp, PRETTY.toJson(data) + "\n");
            Files.move(tmp, dataFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static KeyStore keyStore() throws IOException {
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            return ks;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read " + KEYSTORE, e);
        }
    }

    private static SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** An SSLContext trusting (only) the stand-in's certificate. */
    public static SSLContext clientContext() throws IOException {
        try {
            Certificate cert = keyStore().getCertificate("localhost");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("localhost", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- public API

    public static BackendServer start(Path dataFile, int port) throws IOException {
        return new BackendServer(dataFile, port);
    }

    /** A fresh temp copy of the seed data, on a free port, and the app pointed at it. */
    public static BackendServer startFresh() throws IOException {
        BackendServer s = start(freshCopy(), 0);
        s.useThisServer();
        return s;
    }

    /** data.json with each area's seed/<area>.json merged in (arrays appended, objects joined). */
    private static Path freshCopy() throws IOException {
        Path tmp = Files.createTempFile("backend-data-", ".json");
        tmp.toFile().deleteOnExit();
        JsonObject all = JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
        try (var seeds = Files.list(HOME.resolve("seed"))) {
            for (Path p : seeds.filter(f -> f.toString().endsWith(".json")).sorted().toList())
                JsonParser.parseString(Files.readString(p)).getAsJsonObject().entrySet().forEach(e -> {
                    JsonElement had = all.get(e.getKey());
                    if (had != null && had.isJsonArray() && e.getValue().isJsonArray()) had.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                    else if (had != null && had.isJsonObject() && e.getValue().isJsonObject())
                        e.getValue().getAsJsonObject().entrySet().forEach(f -> had.getAsJsonObject().add(f.getKey(), f.getValue()));
                    else all.add(e.getKey(), e.getValue());
                });
        } catch (NoSuchFileException e) {
            // no area seeds
        }
        Files.writeString(tmp, PRETTY.toJson(all) + "\n");
        return tmp;
    }

    /** Points the app at this server (reader.BASE_URL) and makes this JVM trust its certificate. */
    public void useThisServer() throws IOException {
        System.setProperty("reader.BASE_URL", baseUrl());
        System.setProperty("reader.ORG_DOMAIN", "localhost:" + port());
        System.setProperty("reader.LIVE_CLASS_URL", liveClasses.url());
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext ctx = clientContext();
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "https://localhost:" + port() + "/readerapi/"; }

    public Path dataFile() { return dataFile; }

    /** The live data; lock on this server while changing it from outside a handler. */
    public JsonObject data() { return data; }

    /** The live classes' message server (STOMP over a WebSocket). */
    public LiveClassChannel liveClasses() { return liveClasses; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            liveClasses.stop();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path file = args.length > 1 ? Paths.get(args[1]) : freshCopy();
        BackendServer s = start(file, port);
        s.verbose = true;
        s.useThisServer();
        System.out.println(s.baseUrl());
        System.out.println("data file: " + s.dataFile());
        Thread.currentThread().join();
    }
}
