package com.galridex.reader.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseLandingPageActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.StoreHomeEntity;
import com.galridex.reader.models.StoreOffersItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import app.api.ApiClient;

/**
 * App-wide helpers.
 */
public final class AppUtils {

    /** The status of an HttpResponse whose request has not been answered. */
    public static final int DEFAULT_RESPONSE_CODE = 0;

    /** The international calling codes ("code:country"), for telling the country of a "+..." number. */
    private static final String[] CALLING_CODES = {
            "1:US", "7:RU", "20:EG", "27:ZA", "30:GR", "31:NL", "32:BE", "33:FR", "34:ES", "36:HU", "39:IT", "40:RO",
            "41:CH", "43:AT", "44:GB", "45:DK", "46:SE", "47:NO", "48:PL", "49:DE", "51:PE", "52:MX", "53:CU", "54:AR",
            "55:BR", "56:CL", "57:CO", "58:VE", "60:MY", "61:AU", "62:ID", "63:PH", "64:NZ", "65:SG", "66:TH", "81:JP",
            "82:KR", "84:VN", "86:CN", "90:TR", "91:IN", "92:PK", "93:AF", "94:LK", "95:MM", "98:IR", "211:SS", "212:MA",
            "213:DZ", "216:TN", "218:LY", "220:GM", "221:SN", "222:MR", "223:ML", "224:GN", "225:CI", "226:BF", "227:NE", "228:TG",
            "229:BJ", "230:MU", "231:LR", "232:SL", "233:GH", "234:NG", "235:TD", "236:CF", "237:CM", "238:CV", "239:ST", "240:GQ",
            "241:GA", "242:CG", "243:CD", "244:AO", "245:GW", "246:IO", "248:SC", "249:SD", "250:RW", "251:ET", "252:SO", "253:DJ",
            "254:KE", "255:TZ", "256:UG", "257:BI", "258:MZ", "260:ZM", "261:MG", "262:RE", "263:ZW", "264:NA", "265:MW", "266:LS",
            "267:BW", "268:SZ", "269:KM", "290:SH", "291:ER", "297:AW", "298:FO", "299:GL", "350:GI", "351:PT", "352:LU", "353:IE",
            "354:IS", "355:AL", "356:MT", "357:CY", "358:FI", "359:BG", "370:LT", "371:LV", "372:EE", "373:MD", "374:AM", "375:BY",
            "376:AD", "377:MC", "378:SM", "380:UA", "381:RS", "382:ME", "383:XK", "385:HR", "386:SI", "387:BA", "389:MK", "420:CZ",
            "421:SK", "423:LI", "500:FK", "501:BZ", "502:GT", "503:SV", "504:HN", "505:NI", "506:CR", "507:PA", "508:PM", "509:HT",
            "590:GP", "591:BO", "592:GY", "593:EC", "594:GF", "595:PY", "596:MQ", "597:SR", "598:UY", "599:CW", "670:TL", "672:NF",
            "673:BN", "674:NR", "675:PG", "676:TO", "677:SB", "678:VU", "679:FJ", "680:PW", "681:WF", "682:CK", "683:NU", "685:WS",
            "686:KI", "687:NC", "688:TV", "689:PF", "690:TK", "691:FM", "692:MH", "850:KP", "852:HK", "853:MO", "855:KH", "856:LA",
            "880:BD", "886:TW", "960:MV", "961:LB", "962:JO", "963:SY", "964:IQ", "965:KW", "966:SA", "967:YE", "968:OM", "970:PS",
            "971:AE", "972:IL", "973:BH", "974:QA", "975:BT", "976:MN", "977:NP", "992:TJ", "993:TM", "994:AZ", "995:GE", "996:KG",
            "998:UZ"
    };

    private AppUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether every one of permissions is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Writing to the app's own external folders needs no permission from Android 10 on
            if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && android.os.Build.VERSION.SDK_INT > 28) continue;
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether a course's access has run out, given the seconds of validity left. */
    public static boolean isCourseExpired(Context context, String courseId, int remainingSeconds) {
        return remainingSeconds <= 0;
    }

    /** Course types whose items are not marked completed by the player (live and webinar courses). */
    public static boolean isExemptCourseType(String courseType) {
        return "live".equalsIgnoreCase(courseType) || "webinar".equalsIgnoreCase(courseType);
    }

    /** Whether the player may open the course's contents (the learner is logged in). */
    public static boolean canNavigateToToc(Context context) {
        return context != null && SessionUtility.getInstance(context).isLoggedIn();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A Custom Tab for opening web pages inside the app. */
    public static CustomTabsIntent getCustomTabsIntent(Context context) {
        return new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build();
    }

    /** Fills a screen's title bar (views toolbar_title, toolbar_icon, toolbar_back): title, icon, and back finishes. */
    public static void setupToolbar(Activity activity, String title, int iconRes) {
        android.widget.TextView titleView = activity.findViewById(com.galridex.reader.R.id.toolbar_title);
        if (titleView != null) titleView.setText(title);
        android.widget.ImageView icon = activity.findViewById(com.galridex.reader.R.id.toolbar_icon);
        if (icon != null) icon.setImageResource(iconRes);
        android.view.View back = activity.findViewById(com.galridex.reader.R.id.toolbar_back);
        if (back != null) back.setOnClickListener(v -> activity.finish());
    }

    /** The items of a list-type profile field: its name first (the "nothing chosen" item), then its values. */
    public static java.util.List<String> getSpinnerItems(String displayName, JSONArray values) {
        java.util.List<String> items = new ArrayList<>();
        items.add(displayName);
        for (int i = 0; i < values.length(); i++) items.add(values.optString(i));
        return items;
    }

    /** The position of value among items (ignoring case), 0 when absent. */
    public static int getItemIndex(String value, java.util.List<String> items) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).equalsIgnoreCase(value)) return i;
        return 0;
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static boolean isTabletLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Opens the e-mail app on a message to the address, through a chooser with the given title. */
    public static void sendEmail(Context context, String to, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        ContextCompat.registerReceiver(context, receiver, filter,
                exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** The system picker for any openable file (a file answer of an assessment). */
    public static Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    // ---- session and account

    /** Logs the user out, empties their cart and starts the app again from its first screen. */
    public static void logout(Activity activity) {
        SessionUtility.getInstance(activity).logout();
        ApplicationLevel app = ApplicationLevel.getInstance();
        app.setUserId("");
        app.setAuthToken("");
        app.setMicroserviceAuthToken("");
        app.setCommunityToken("");
        restartApp(activity);
    }

    /** Starts the app again from its first screen, which signs the saved user in again. */
    public static void restartSession(Activity activity) {
        restartApp(activity);
    }

    private static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /** Records a completed sign-up, once. */
    public static void onSignUpComplete(Activity activity) {
        SessionUtility session = SessionUtility.getInstance(activity);
        if (!session.isSignUpTracked()) {
            session.setSignUpTracked(true);
            EventLogger.logEvent(activity, new android.os.Bundle(), "sign_up");
        }
    }

    /** Whether the user has filled every field the organisation requires of a profile. */
    public static boolean areCustomFieldsFilled(Context context) {
        SessionUtility session = SessionUtility.getInstance(context);
        JSONArray fields = session.getOrgResponseJson().optJSONArray("userProfileFields");
        if (fields == null) {
            return true;
        }
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null && field.optBoolean("isRequired", false)
                    && session.getUserInfoByStringKey(field.optString("key")).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Sends the device's push token to the server for the signed-in user. */
    public static void registerDeviceToken(String token) {
        if (token == null || token.isEmpty()) {
            return;
        }
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("fcmToken", token);
            params.put("deviceId", getDeviceId(ApplicationLevel.getInstance()));
            try {
                ApiClient.postForm("fcm/token", params);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** Sends the list of downloaded courses (JSON array) to the server. */
    public static void syncDownloadedCourses(String downloadedCourses) {
        Map<String, String> params = new HashMap<>();
        params.put("downloadedCourses", downloadedCourses);
        try {
            ApiClient.postForm("users/downloadedCourses/sync", params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends a course's progress report to the server. */
    public static void syncCourseReport(JSONObject report, String courseId, SessionUtility session) {
        Map<String, String> params = new HashMap<>();
        params.put("report", report.toString());
        params.put("userId", session.getUserId());
        try {
            ApiClient.postForm("courses/" + courseId + "/report/update", params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Makes sure the user's data folder exists. */
    public static void syncUserData(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    // ---- screens

    /** The tab the organisation opens the app on. */
    public static String getCustomLandingTab(Context context) {
        return SessionUtility.getInstance(context).getCustomLandingTab();
    }

    /** The tab the app opens on when the organisation sets none. */
    public static String getDefaultLandingTab(Context context) {
        return "LIBRARY";
    }

    /** Opens a course's page; callers add its COURSE_WEB_URL. */
    public static Intent getCourseWebIntent(Context context) {
        return new Intent(context, CourseLandingPageActivity.class);
    }

    public static void setupStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, com.galridex.reader.R.color.colorPrimaryDark));
    }

    /** Opens a web page in a Custom Tab. */
    public static void openUrl(Activity activity, String url, boolean isDashboardShown, boolean isComingFromHomeActivity) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        getCustomTabsIntent(activity).launchUrl(activity, android.net.Uri.parse(url));
    }

    // ---- phone numbers and countries

    /** The calling code ("+91") a "+..." phone number starts with, null when it has none. */
    public static String getCountryDialCode(Context context, String phone) {
        if (phone == null) {
            return null;
        }
        String number = phone.trim();
        if (!number.startsWith("+")) {
            String code = SessionUtility.getInstance(context).getCountryCode();
            return code.isEmpty() ? null : (code.startsWith("+") ? code : "+" + code);
        }
        String digits = number.substring(1);
        for (int length = 3; length >= 1; length--) {
            if (digits.length() > length) {
                String prefix = digits.substring(0, length);
                for (String entry : CALLING_CODES) {
                    if (entry.substring(0, entry.indexOf(':')).equals(prefix)) {
                        return "+" + prefix;
                    }
                }
            }
        }
        return null;
    }

    /** The phone number without its calling code and without spaces. */
    public static String getFormattedPhoneNumber(String phone, String dialCode) {
        if (phone == null) {
            return "";
        }
        String number = phone.replaceAll("[\\s-]", "");
        if (dialCode != null && !dialCode.isEmpty() && number.startsWith(dialCode)) {
            number = number.substring(dialCode.length());
        }
        return number;
    }

    /**
     * The two-letter code of a "+..." phone number's country; without one, the user's country:
     * the session's, else the SIM's, else the locale's.
     */
    public static String getCountryNameCode(Context context, String phone) {
        String dialCode = phone != null && phone.trim().startsWith("+") ? getCountryDialCode(context, phone) : null;
        if (dialCode != null) {
            for (String entry : CALLING_CODES) {
                if (entry.startsWith(dialCode.substring(1) + ":")) {
                    return entry.substring(entry.indexOf(':') + 1);
                }
            }
        }
        String code = SessionUtility.getInstance(context).getCountryNameCode();
        if (code != null) {
            return code;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = telephony == null ? null : telephony.getSimCountryIso();
        if (sim != null && !sim.isEmpty()) {
            return sim.toUpperCase(Locale.ROOT);
        }
        return Locale.getDefault().getCountry();
    }

    // ---- money

    /** The symbol of a currency code ("INR" gives "₹"); the code itself when it is unknown. */
    public static String getCurrencySymbol(String currencyCode) {
        if (currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }
        try {
            return Currency.getInstance(currencyCode.toUpperCase(Locale.ROOT)).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }

    /** Rounds an amount to two decimals. */
    public static double roundOff(double amount) {
        return Math.round(amount * 100.0) / 100.0;
    }

    /** The discount of a price on its list price (mrp - price), 0 when either is not a number. */
    public static double calculateDiscount(String mrp, String price) {
        try {
            return roundOff(Double.parseDouble(mrp) - Double.parseDouble(price));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A new order id: the time and a random part. */
    public static String generateOrderId() {
        return "ORD" + System.currentTimeMillis() + (1000 + new Random().nextInt(9000));
    }

    // ---- dates

    /** A time in milliseconds, in the given pattern. */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    // ---- course contents

    /** The video id of a YouTube link (watch?v=, youtu.be/, embed/, shorts/), else the link itself. */
    public static String extractYoutubeId(String link) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:v=|youtu\\.be/|embed/|shorts/)([\\w-]{6,})").matcher(link);
        return m.find() ? m.group(1) : link;
    }

    /** Whether the items of a course of this type may be downloaded (not for courses on an SD card). */
    public static boolean isDownloadSupported(String courseType) {
        return !isOfflineType(courseType);
    }

    /** Whether a course of this type is read from the device (an SD-card course). */
    public static boolean isOfflineType(String courseType) {
        return "sdcard".equalsIgnoreCase(courseType);
    }

    /** Opens a link that is not a web page (mailto:, tel:, an app link) with the app for it; false for a web page. */
    public static boolean handleUrlOverride(String url, Context context) {
        if (url.startsWith("http://") || url.startsWith("https://")) return false;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException ignored) {
        }
        return true;
    }

    /** An ISO-8601 time ("2024-05-01T10:00:00.000Z" or "...000+0000"), in the given pattern; "" when unreadable. */
    public static String formatDate(String isoTime, String pattern) {
        Date date = parseIsoDate(isoTime);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A server date (ISO text or epoch milliseconds) as ISO-8601 UTC text with milliseconds. */
    public static String toIsoDateString(String date) {
        Date parsed = date != null && date.matches("\\d+") ? new Date(Long.parseLong(date)) : parseIsoDate(date);
        if (parsed == null) {
            return date;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(parsed);
    }

    private static Date parseIsoDate(String isoTime) {
        if (isoTime == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSZ"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(isoTime);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** A time in the given format, in milliseconds; 0 when unreadable. */
    public static long getTimeInMillis(String time, SimpleDateFormat format) {
        if (time == null) {
            return 0;
        }
        try {
            Date date = format.parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Minutes from now until a date in the given format (negative once it has passed). */
    public static long minutesUntil(String date, SimpleDateFormat format) {
        return (getTimeInMillis(date, format) - System.currentTimeMillis()) / (60 * 1000);
    }

    // ---- files and images

    public static boolean deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return file.delete();
    }

    public static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** The largest power of two that keeps the image at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** The bitmap as JPEG bytes of the given quality (0-100). */
    public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    // ---- store data

    /** The organisation's store offers (banners), null when it has none. */
    public static JSONArray getOffers(SessionUtility session) {
        return session.getOrgResponseJson().optJSONArray("offers");
    }

    /** The organisation's store offers as items, null when it has none. */
    public static ArrayList<StoreOffersItem> getStoredSessions(SessionUtility session) {
        JSONArray offers = getOffers(session);
        if (offers == null) {
            return null;
        }
        return new Gson().fromJson(offers.toString(), new TypeToken<ArrayList<StoreOffersItem>>() {
        }.getType());
    }

    /** A store filter of the home feed as the section entity it stands for. */
    public static StoreHomeEntity toStoreHomeEntity(Object storeFilter) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(storeFilter), StoreHomeEntity.class);
    }

    /** The courses of a store section's data. */
    public static ArrayList<BookEntity> parseSubHomeBooks(SessionUtility session, Object data) {
        return parseBooks(data);
    }

    /** The courses of the continue-watching data. */
    public static ArrayList<BookEntity> parseContinueWatchingResponse(Object data) {
        return parseBooks(data);
    }

    private static ArrayList<BookEntity> parseBooks(Object data) {
        if (data == null) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        com.google.gson.JsonArray items = gson.toJsonTree(data).getAsJsonArray();
        ArrayList<BookEntity> books = gson.fromJson(items, new TypeToken<ArrayList<BookEntity>>() {
        }.getType());
        for (int i = 0; books != null && i < books.size(); i++) {
            books.get(i).setBookJsonObject(items.get(i).toString());
        }
        return books == null ? new ArrayList<>() : books;
    }

    // ---- the start of the app (SplashScreenActivity)

    /** True while the app runs on what it stored, without a connection. */
    public static boolean isOfflineMode = false;

    /** Set when the learner is sent to log in on the way to buying something. */
    public static boolean isLoginForPurchase = false;

    /** "tablet" or "phone". */
    public static String getDeviceCategory(Context context) {
        return isTabletLayout(context) ? "tablet" : "phone";
    }

    /** The device's maker and model. */
    public static String getDeviceName() {
        String model = android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
        String maker = android.os.Build.MANUFACTURER == null ? "" : android.os.Build.MANUFACTURER;
        return model.toLowerCase().startsWith(maker.toLowerCase()) ? model : (maker + " " + model).trim();
    }

    /** The Android version the device runs. */
    public static String getOsBuild() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** Whether the device is rooted: a test-keys build or an su binary on it. */
    public static boolean isDeviceRooted(Context context) {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The device's Widevine id (hex), "" when the device has no Widevine DRM. */
    public static String getWidevineId() {
        java.util.UUID widevine = new java.util.UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
        android.media.MediaDrm drm = null;
        try {
            drm = new android.media.MediaDrm(widevine);
            byte[] id = drm.getPropertyByteArray(android.media.MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder hex = new StringBuilder();
            for (byte b : id) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (drm != null) {
                drm.release();
            }
        }
    }

    /** Whether the organisation lets new users sign up. */
    public static boolean isSignUpEnabled(Context context) {
        return SessionUtility.getInstance(context).isFeatureEnabled("signup");
    }

    /** The query parameters of url, decoded. */
    public static HashMap<String, String> getQueryParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        android.net.Uri uri = android.net.Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** A book of a books/description answer, of the given store type ("eBooks"). */
    public static BookEntity parseBookEntity(JSONObject json, String type, Object options) {
        BookEntity book = new Gson().fromJson(json.toString(), BookEntity.class);
        book.setBookJsonObject(json.toString());
        return book;
    }

    /** Set when a screen sends the user to log in and wants to be returned to afterwards. */
    public static boolean loginRedirect = false;

    /** A time read with format, shown as "dd MMM yyyy, hh:mm a"; "" when unreadable. */
    public static String parseDate(String time, SimpleDateFormat format) {
        long millis = getTimeInMillis(time, format);
        return millis == 0 ? "" : formatDate(millis, "dd MMM yyyy, hh:mm a");
    }

    /** A post of a discussion feed. */
    public static com.galridex.reader.entities.DiscussionEntity parseDiscussion(JSONObject json) {
        return new Gson().fromJson(json.toString(), com.galridex.reader.entities.DiscussionEntity.class);
    }

    /** A course review: its author, stars, text and date (read with df), and whether it is the user's own. */
    public static com.galridex.reader.entities.ReviewEntity parseReview(JSONObject json, SimpleDateFormat df, boolean isMine) throws JSONException {
        com.galridex.reader.entities.ReviewEntity review = new com.galridex.reader.entities.ReviewEntity();
        review.setUserName(json.optString("userName", ""));
        review.setRating((float) json.getDouble("rating"));
        review.setText(json.optString("text", ""));
        review.setDate(parseDate(json.optString("createdDate", ""), df));
        review.setMine(isMine);
        return review;
    }

    // ---- the library's course and book rows

    /** A course of this type (a package of courses) is not downloaded to the device itself. */
    public static boolean isNonDownloadableCourseType(String courseType) {
        return "package".equalsIgnoreCase(courseType);
    }

    /** Opens the payment of a course's next instalment: the course's page, which checks out the plan of the callers' extras. */
    public static Intent getPaymentIntent(Context context) {
        return getCourseWebIntent(context);
    }

    /** A server date (ISO 8601, UTC); now when it cannot be read. */
    public static Date parseDate(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(date);
            } catch (Exception ignored) {
                // the next pattern
            }
        }
        return new Date();
    }

    /** Days left until validDays days after the purchase date, a part of a day counted as a day; 0 or less once they have passed. */
    public static long getPendingDays(Date purchaseDate, long validDays) {
        long day = 24L * 60 * 60 * 1000;
        return (long) Math.ceil((purchaseDate.getTime() + validDays * day - System.currentTimeMillis()) / (double) day);
    }

    /** Tints a text view's compound drawables with a colour resource. */
    public static void setDrawableTint(android.widget.TextView textView, int colorRes) {
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(textView,
                android.content.res.ColorStateList.valueOf(ContextCompat.getColor(textView.getContext(), colorRes)));
    }

    public static void loadImage(android.widget.ImageView imageView, String url) {
        com.bumptech.glide.Glide.with(imageView).load(url).error(com.galridex.reader.R.drawable.book_background).into(imageView);
    }
}
