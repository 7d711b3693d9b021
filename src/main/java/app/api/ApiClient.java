/*
 * Sends HTTPS requests to the API, resolving the base URL through AppConfig.apiUrlResolver on each
 * call and reading the user's org, id, auth token and app version from the ApplicationLevel
 * singleton. fetchBytes, requestGet and postForm add those identity fields to the caller's map,
 * and uploadMultipart puts them in its query string. Login state is shared through
 * ApplicationLevel and the static loginInProgress flag: one thread runs doLogin while others poll
 * until a token appears. requestGet and postForm log in again and repeat the request once when the
 * body is exactly "Session time out". When the first response has status 503, requestGet, postForm
 * and getUrl open the maintenance screen and return null.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AppMaintenanceActivity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppLog;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ApiConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient {
    /**
     * True while a login is running. doLogin sets and clears it itself, and the compareAndSet
     * calls in ensureLoggedIn and requestWithSessionCheck let only one of several concurrent
     * callers start a login while the rest wait.
     */
    private static final AtomicBoolean loginInProgress = new AtomicBoolean();
    /**
     * Connect timeout for every request method except openInputStream, which uses a fixed 5000 ms;
     * nothing in this class changes the value.
     */
    private static int connectTimeoutMs = 10000;
    /**
     * Set by postForm when its urlAction is already an absolute "http..." address, and read by
     * isAbsoluteOrBaseHost to drop the base-URL host check. No method here sets it back to false.
     */
    private static boolean absoluteUrlRequested;

    /**
     * Starts a login only when the stored user id or auth token is empty. The result is true on
     * every path, including a failed login or a JSONException from doLogin, which is printed and
     * dropped, so callers cannot use it to detect failure.
     */
    public static boolean ensureLoggedIn() {
        ApplicationLevel app = ApplicationLevel.getInstance();

        if (app.getUserId().equals("") || app.getAuthToken().equals("")) {
            if (!loginInProgress.compareAndSet(false, true)) {
                // Polls every 2000 ms until another thread stores a token or its login ends.
                while (loginInProgress.get() && app.getAuthToken().equals("")) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop keeps polling, so interrupting the
                        // thread does not end the wait.
                        e.printStackTrace();
                    }
                }
                // Returns without checking the other thread's outcome, since the loop also ends
                // when that login finishes with the token still empty.
                return true;
            } else {
                try {
                    // This thread won the compareAndSet, so it runs the login; the finally block
                    // in doLogin clears the flag for the waiters.
                    doLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Downloads raw bytes from the base URL plus url. The caller's map must be mutable and is
     * changed in place: the six identity and client keys are added or overwritten. For example,
     * url "x" with an empty map becomes base +
     * "x?orgId=...&userId=...&authToken=...&mobile=mobile&os=android&version=...&", in the map's
     * iteration order and with a trailing "&". A non-200 status returns the error body's bytes
     * instead of throwing.
     */
    public static byte[] fetchBytes(String url, Map params) throws IOException {
        ApplicationLevel app = ApplicationLevel.getInstance();
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());

        params.put("orgId", app.getOrgId());
        params.put("userId", app.getUserId());
        params.put("authToken", app.getAuthToken());
        params.put("mobile", "mobile");
        params.put("os", "android");
        params.put("version", app.getAppVersion());

        StringBuilder sb = new StringBuilder(baseUrl + url);
        sb.append("?");
        // Unlike requestGet and postForm, this loop does not skip null values, and
        // URLEncoder.encode throws NullPointerException on one.
        for (Map.Entry<String, String> entry : ((Map<String, String>) params).entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue()));
            sb.append("&");
        }

        // Only the path is logged, so the query, which carries authToken, stays out of the log.
        AppLog.logWarning("URL=======", baseUrl + url);

        URL urlObj = new URL(sb.toString());
        HttpURLConnection urlConnection = null;

        byte[] result;
        try
        {
            // The cast needs an https address; a plain http URL gives a connection that is not an
            // HttpsURLConnection, and the cast throws ClassCastException.
            urlConnection = (HttpsURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(connectTimeoutMs);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            ((HttpsURLConnection)urlConnection).setHostnameVerifier((hostname, session) -> isBaseUrlHost(hostname, session));
            // getResponseCode sends the request and waits for the status. The body is read
            // afterwards from the input stream or the error stream.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200)
                result = IOUtils.toByteArray(urlConnection.getInputStream());
            else
                result = IOUtils.toByteArray(urlConnection.getErrorStream());
        }
        finally
        {
            // The body has already been copied into the byte array before disconnect runs, so the
            // returned data does not depend on the connection.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return result;
    }

    /**
     * Uses a fixed 5000 ms connect timeout rather than connectTimeoutMs. Any IOException is logged
     * and yields null. The caller closes the returned stream.
     */
    public static InputStream openInputStream(URL url) {
        HttpsURLConnection urlConnection = null;

        try
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // The host must appear in the base URL string and pass the default check. A stream
            // from another host therefore fails the TLS handshake with an IOException, and the
            // method returns null.
            urlConnection.setHostnameVerifier((hostname, session) -> isBaseUrlHostStream(hostname, session));
            urlConnection.connect();
            // On success the connection is not disconnected, because disconnecting would close the
            // returned stream.
            return urlConnection.getInputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (urlConnection != null)
                urlConnection.disconnect();
            return null;
        }
    }

    /**
     * Sends a GET and returns the body as text with its status, or null on a first-response 503.
     * An action containing "t/api/" drops "readerapi/" from the base, so a base ending in
     * ".../readerapi/" with action "t/api/x" resolves to ".../t/api/x". An action starting with
     * "http" ignores the base entirely. The params map is changed in place as in fetchBytes.
     */
    public static HttpResponse requestGet(String urlAction, Map params) throws IOException {
        ApplicationLevel app = ApplicationLevel.getInstance();
        String baseUrl;
        if(urlAction.contains("t/api/"))
            baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()).replace("readerapi/","");
        else
            baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());

        params.put("orgId", app.getOrgId());
        params.put("userId", app.getUserId());
        params.put("authToken", app.getAuthToken());
        params.put("mobile", "mobile");
        params.put("os", "android");
        params.put("version", app.getAppVersion());

        StringBuilder sb;
        if(urlAction.startsWith("http")){
            sb = new StringBuilder(urlAction);
            sb.append("?");
        } else {
            sb = new StringBuilder(baseUrl + urlAction);
            sb.append("?");
        }


        for (Map.Entry<String, String> entry : ((Map<String, String>) params).entrySet()) {
            // A key whose value is null is left out of the query rather than making the encoder
            // throw.
            if (entry.getValue() == null)
                continue;
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue()));
            sb.append("&");
        }

        // Logs the URL up to the "?" that the code appended above, so the query and token are not
        // logged.
        AppLog.logWarning("URL=======", sb.substring(0, sb.indexOf("?")));

        URL urlObj = new URL(sb.toString());
        HttpURLConnection urlConnection = null;

        try
        {
            urlConnection = (HttpsURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(connectTimeoutMs);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            ((HttpsURLConnection)urlConnection).setHostnameVerifier((hostname, session) -> isBaseUrlHostOrApi(hostname, session));
            int responseCode = urlConnection.getResponseCode();
            BufferedReader r;
            if (responseCode == 200)
            {
                r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
            }
            else if(responseCode == 503){
                // Opens the maintenance screen, so callers must handle a null result.
                startMaintenanceScreen();
                return null;
            }
            else
            {
                r = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
            }

            String response = IOUtils.toString(r);

            AppLog.logDebug("URL=======Response", response);


            // Only an exact body match triggers the single retry; if the retry returns "Session
            // time out" again, that body goes back to the caller unchanged.
            if(response.equals("Session time out")){

                try {
                    // doLogin runs directly here, without the compareAndSet used elsewhere. Its
                    // JSONException is printed and dropped, so the retry goes ahead with whatever
                    // token is stored, which may be empty.
                    doLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the token and user id are refreshed; every other param, including orgId and
                // version, keeps its first-request value.
                params.put("authToken",app.getAuthToken());
                params.put("userId",app.getUserId());

                sb = new StringBuilder(urlAction.startsWith("http") ? urlAction : baseUrl + urlAction);
                sb.append("?");

                for (Map.Entry<String, String> entry : ((Map<String, String>) params).entrySet()) {
                    if (entry.getValue() == null)
                        continue;
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue()));
                    sb.append("&");
                }

                urlObj = new URL(sb.toString());
                urlConnection = (HttpsURLConnection) urlObj.openConnection();
                urlConnection.setConnectTimeout(connectTimeoutMs);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                ((HttpsURLConnection)urlConnection).setHostnameVerifier((hostname, session) -> isBaseUrlHostRetry(hostname, session));
                responseCode = urlConnection.getResponseCode();

                // The retry always reads the input stream. For a status of 400 or above,
                // HttpURLConnection.getInputStream throws IOException, so a failed retry, 503
                // included, reaches the caller as an exception.
                r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));

                response = IOUtils.toString(r);
                return new HttpResponse(response, responseCode);
            }
            return new HttpResponse(response, responseCode);
        }
        finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Calls requestGet, first making sure of a login when checkLogin is true and the user id or
     * token is empty. The winner of the compareAndSet runs doLogin, and the others poll every 2000
     * ms, as in ensureLoggedIn. Both paths then call requestGet even when the login failed, so the
     * request may go out with an empty token.
     */
    public static HttpResponse requestWithSessionCheck(String urlAction, Map params, boolean checkLogin) throws IOException {
        ApplicationLevel app = ApplicationLevel.getInstance();

        if(checkLogin && (app.getUserId().equals("") || app.getAuthToken().equals("")))
        {
            if (!loginInProgress.compareAndSet(false, true)) {
                while (loginInProgress.get() && app.getAuthToken().equals("")) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A waiting thread continues once the token is set or the other login ends,
                // whichever comes first.
                return requestGet(urlAction, params);
            }
            else {
                try {
                    doLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return requestGet(urlAction, params);
    }

    /**
     * Sends a GET to the given full address with no identity fields added and no session-time-out
     * retry. Unlike requestGet, the log line includes any query string. Status 200 returns the
     * body, 503 opens the maintenance screen and returns null, and any other status returns the
     * error body.
     */
    public static HttpResponse getUrl(String URL) throws IOException {
        URL urlObj = new URL(URL);

        AppLog.logWarning("URL=======", URL);

        HttpURLConnection urlConnection = null;

        try
        {
            urlConnection = (HttpsURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(connectTimeoutMs);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            ((HttpsURLConnection)urlConnection).setHostnameVerifier((hostname, session) -> isBaseUrlHostSync(hostname, session));
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200)
            {
                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String response = IOUtils.toString(r);
                return new HttpResponse(response, responseCode);
            }
            else if(responseCode == 503){
                startMaintenanceScreen();
                return null;
            }
            else
            {
                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                String response = IOUtils.toString(r);
                return new HttpResponse(response, responseCode);
            }
        }
        finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Clears both tokens before posting, so callers polling in ensureLoggedIn or
     * requestWithSessionCheck keep waiting until a new token is stored or this login ends. If the
     * login fails, the tokens stay empty. postForm therefore sends an empty authToken with this request.
     */
    public static void doLogin() throws JSONException
    {
        try {
            // Set here as well as by the callers' compareAndSet, so logins started from the retry
            // paths of requestGet and postForm also make waiting callers poll.
            loginInProgress.set(true);
            // Keeps response non-null when postForm throws IOException; the check below then
            // compares AppUtils.DEFAULT_RESPONSE_CODE with 200.
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            ApplicationLevel app = ApplicationLevel.getInstance();
            SessionUtility session = SessionUtility.getInstance(app.getApplicationContext());
            HashMap<String, String> userCredentials = session.getUserCredentials();
            Map params = new HashMap();
            app.setAuthToken("");
            app.setMicroserviceAuthToken("");
            boolean ssoLogin = false;
            // Picks one of three credential sets. SSO sends the stored SSO email with an empty
            // password and group "SSOTOKEN". A stored login type of "otp" sends group "otp" and
            // the phone, any other stored type sends the email, and both send the stored
            // loginToken. With no login type, the saved email and password are sent.
            if (session.getBoolean("ssoEnabled", false)) {
                ssoLogin = true;
                params.put("email", session.getSsoEmail());
                params.put("password", "");
                params.put("group", "SSOTOKEN");
            } else {
                if (!TextUtils.isEmpty(session.getLoginType())) {
                    if (session.getLoginType().equals("otp")) {
                        params.put("group", "otp");
                        // A phone number shorter than 5 characters is left out, so that otp
                        // request carries no phone field.
                        if (session.getPhoneNumber().length() >= 5) {
                            params.put("phone", session.getPhoneNumber());
                        }
                    } else {
                        params.put("email", session.getEmail());
                    }
                    params.put("loginToken", session.getString("loginToken"));
                } else {
                    params.put("email", userCredentials.get("email"));
                    params.put("password", userCredentials.get("password"));
                }
            }
            params.put("app", "android");
            params.put("deviceId", AppUtils.getDeviceId(app.getApplicationContext()));

            params.put("model", app.getDeviceModel());
            params.put("osversion", app.getOsVersion());
            // pubId is sent only when the session holds a non-empty one.
            if (session.getPubId().length() > 0) {
                params.put("pubId", session.getPubId());
            }
            try {
                // postForm adds orgId, the current userId, the cleared authToken, os and version
                // to these params. It returns null on a 503, which the null check below handles.
                response = postForm("login", params);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only a 200 response is parsed. getString throws JSONException when "_id", "userId"
            // or "authToken" is missing. Because the setters run in order, a missing "authToken"
            // leaves the new record id and user id stored with the token still empty. The
            // exception then leaves the method after the finally block clears the flag.
            if (response != null && response.getStatusCode() == 200) {
                JSONObject userObj = new JSONObject(response.getBody());
                String userEmail = userObj.has("userEmail") ? userObj.getString("userEmail") : "";
                app.setUserRecordId(userObj.getString("_id"));
                app.setUserId(userObj.getString("userId"));
                app.setAuthToken(userObj.getString("authToken"));
                // optString gives an empty string when these tokens are missing, so they are
                // stored empty instead of throwing.
                app.setCommunityToken(userObj.optString("communityToken"));
                app.setMicroserviceAuthToken(userObj.optString("microserviceAuthToken"));
                Log.d("ApiClient", "doLoginTask: " + userEmail);
                // SSO sessions are saved with an empty password; other logins keep the password
                // from the stored credentials.
                if (ssoLogin) {
                    session.saveUserSession(userEmail, "", userObj.optString("phone", ""), "", app.getUserId(), app.getAuthToken());
                } else {
                    session.saveUserSession(userEmail, userCredentials.get("password"), userObj.optString("phone", ""), "", userObj.getString("userId"), userObj.getString("authToken"));
                }
            }
        } finally {
            // The flag is cleared even when parsing throws, so polling callers stop waiting
            // instead of looping forever.
            loginInProgress.set(false);
        }
    }

    /**
     * POSTs params as a URL-encoded form body and returns the body with its status, or null on a
     * 503 from either attempt. The map is changed in place. "mobile" is added only when absent, so
     * a caller's own value survives, while userId and authToken are always overwritten. The
     * "t/api/" rule for the base matches requestGet.
     */
    public static HttpResponse postForm(String urlAction, Map params) throws IOException
    {

        ApplicationLevel app = ApplicationLevel.getInstance();
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        if(urlAction.contains("t/api/"))
            baseUrl = baseUrl.replace("readerapi/","");

        params.put("orgId", app.getOrgId());
        params.put("userId",app.getUserId());
        params.put("authToken",app.getAuthToken());
        if (!params.containsKey("mobile"))
            params.put("mobile", "mobile");
        params.put("os", "android");

        params.put("version",app.getAppVersion());
        StringBuilder sb = new StringBuilder();

        // The body is key=value pairs joined by "&" with a trailing "&", and null values are
        // skipped. For example, a param a="x y" contributes "a=x+y&", placed by the map's
        // iteration order.
        for(Map.Entry<String,String> entry : ((Map<String, String>) params).entrySet()) {
            if(entry.getValue()==null)
                continue;
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue()));
            sb.append("&");
        }

        // Logs only the key names, so values such as the password and token stay out of the log.
        AppLog.logDebug("URL=======Params=== ", params.keySet().toString());

        HttpURLConnection urlConnection = null;
        URL url;
        try {
            // An absolute urlAction is used as given and switches isAbsoluteOrBaseHost to the
            // default check alone; otherwise the base URL is prefixed.
            if(urlAction.startsWith("http"))
            {
                absoluteUrlRequested = true;
            } else
                urlAction = baseUrl + urlAction;

            AppLog.logDebug("URL=======", urlAction);

            url = new URL(urlAction);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(connectTimeoutMs);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            ((HttpsURLConnection)urlConnection).setHostnameVerifier((hostname, session) -> isAbsoluteOrBaseHost(hostname, session));

            OutputStreamWriter wr = null;
            // The body is written and flushed before getResponseCode, which completes the request
            // and reads the status.
            wr= new OutputStreamWriter(urlConnection.getOutputStream(), StandardCharsets.UTF_8);

            wr.write(sb.toString());
            wr.flush();

            String response= null;
            int responseCode = urlConnection.getResponseCode();
            BufferedReader r;
            if (responseCode == 200)
            {
                r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
            }

            else if(responseCode == 503){
                startMaintenanceScreen();
                return null;
            }

            else
            {
                r = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
            }

            response = IOUtils.toString(r);

            AppLog.logDebug("URL=======Response Code === ", responseCode+"");
            AppLog.logDebug("URL=======Response=== ", response.length()+"");


            // The same single retry as in requestGet, but only authToken is refreshed here; userId
            // keeps the value added before the first attempt.
            if(response.equals("Session time out")){

                try {
                    doLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("authToken",app.getAuthToken());

                sb = new StringBuilder();

                for(Map.Entry<String,String> entry : ((Map<String, String>) params).entrySet()) {
                    if(entry.getValue() ==null)
                        continue;
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue()));
                    sb.append("&");
                }

                // Reuses the already resolved url, so the retry goes to the same address. The new
                // connection's verifier always requires the base URL host, even for an absolute
                // address.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(connectTimeoutMs);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;  charset=UTF-8");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ((HttpsURLConnection)urlConnection).setHostnameVerifier((hostname, session) -> isBaseUrlHostLogin(hostname, session));

                wr= new OutputStreamWriter(urlConnection.getOutputStream(),StandardCharsets.UTF_8);

                wr.write(sb.toString());
                wr.flush();

                responseCode = urlConnection.getResponseCode();
                // Unlike the retry in requestGet, this one handles 503 and reads the error stream
                // for other statuses.
                if (responseCode == 200)
                {
                    r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                }
                else if(responseCode == 503){
                    startMaintenanceScreen();
                    return null;
                }

                else
                {
                    r = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));

                }
                response = IOUtils.toString(r);

                return new HttpResponse(response, responseCode);

            }
            return new HttpResponse(response, responseCode);

        }
        finally{
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Uploads one file plus text fields as multipart/form-data to the base URL plus urlAction.
     * orgId, userId, authToken and version are joined into the query without URL encoding, and
     * params go into the body rather than the query. There is no 503 handling and no session
     * retry, and a non-200 status returns the error body.
     */
    public static HttpResponse uploadMultipart(String urlAction, Map params,
                                                byte[] bytes, String attachmentName, String contentType) throws IOException {
        ApplicationLevel app = ApplicationLevel.getInstance();
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        String url = baseUrl + urlAction + "?orgId="+app.getOrgId()+"&userId="+app.getUserId()+"&authToken="+app.getAuthToken()+"&mobile=mobile&version="+app.getAppVersion();
        AppLog.logWarning("URL=======", baseUrl + urlAction);

        URL urlObj = new URL(url);
        HttpURLConnection connection = null;
        String response;
        int responseCode;

        try
        {
            connection = (HttpsURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            ((HttpsURLConnection)connection).setHostnameVerifier((hostname, session) -> isBaseUrlHostUpload(hostname, session));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            String boundary = "*****";
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream request = new DataOutputStream(connection.getOutputStream());
            String lineEnd = "\r\n";
            // The file part comes first, under form field "file", with attachmentName as its
            // filename and contentType as given.
            request.writeBytes("--" + boundary + lineEnd);
            request.writeBytes("Content-Disposition: form-data; " + "name=\"file\";filename=\"" + attachmentName + "\""+ lineEnd);
            request.writeBytes("Content-Type:" + contentType + lineEnd);
            request.writeBytes(lineEnd);
            request.write(bytes);
            request.writeBytes(lineEnd);
            //Files end here


            for (Object o : params.keySet()) {
                String key = (String) o;
                String value = (String) params.get(key);
                request.writeBytes("--" + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                request.writeBytes(new StringBuilder().append("Content-Type: text/plain").append(lineEnd).toString());
                request.writeBytes(lineEnd);
                request.writeBytes(value);
                request.writeBytes(lineEnd);
            }
            // The closing delimiter is the boundary followed by "--", which ends the multipart
            // body.
            request.writeBytes("--" + boundary + "--" + lineEnd);
            request.flush();
            // The request stream is closed before getResponseCode reads the reply.
            request.close();

            BufferedReader r;
            responseCode = connection.getResponseCode();

            if (responseCode == 200)
            {
                r = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                response = IOUtils.toString(r);
            }
            else{
                r = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                response = IOUtils.toString(r);
            }
            return new HttpResponse(response, responseCode);
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Accepts a host only when it appears as a substring of the freshly resolved base URL and also
     * passes the default verifier. Every host check below follows this pattern except
     * isBaseUrlHostOrApi and isAbsoluteOrBaseHost.
     */
    private static boolean isBaseUrlHost(String hostname, SSLSession session) {
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return baseUrl.contains(hostname) && matchesCertificate(hostname, session);
    }

    /**
     * Delegates to the platform default HostnameVerifier, which checks the hostname against the
     * names in the server certificate.
     */
    private static boolean matchesCertificate(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    private static boolean isBaseUrlHostStream(String hostname, SSLSession session) {
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return baseUrl.contains(hostname) && matchesCertificate(hostname, session);
    }

    /**
     * Checks the host against the base URL both with and without "readerapi/", matching the two
     * ways requestGet forms its base.
     */
    private static boolean isBaseUrlHostOrApi(String hostname, SSLSession session) {
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return (baseUrl.replace("readerapi/", "").contains(hostname) || baseUrl.contains(hostname))
                && matchesCertificate(hostname, session);
    }

    private static boolean isBaseUrlHostRetry(String hostname, SSLSession session) {
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return baseUrl.contains(hostname) && matchesCertificate(hostname, session);
    }

    private static boolean isBaseUrlHostSync(String hostname, SSLSession session) {
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return baseUrl.contains(hostname) && matchesCertificate(hostname, session);
    }

    /**
     * When absoluteUrlRequested is set, the base-URL host check is skipped and only the default
     * verifier decides.
     */
    private static boolean isAbsoluteOrBaseHost(String hostname, SSLSession session) {
        if (absoluteUrlRequested) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return baseUrl.contains(hostname) && matchesCertificate(hostname, session);
    }

    private static boolean isBaseUrlHostLogin(String hostname, SSLSession session) {
        String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return baseUrl.contains(hostname) && matchesCertificate(hostname, session);
    }

	private static boolean isBaseUrlHostUpload(String hostname, SSLSession session) {
		String baseUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name());
        return baseUrl.contains(hostname) && matchesCertificate(hostname, session);
    }

    /**
     * Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
     * FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so the maintenance screen is the only
     * activity left in it.
     */
    private static void startMaintenanceScreen() {
        Context context = ApplicationLevel.getInstance().getApplicationContext();
        Intent maintenanceIntent = new Intent(context, AppMaintenanceActivity.class);
        maintenanceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(maintenanceIntent);
    }


}
