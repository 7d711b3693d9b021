package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's store of offline book data: per user, the JSON {"data":[...]} of the books kept on
 * the device; and entries of older app versions keyed by book id (a book's chapter list, its
 * "_toc" and "_css" entries, each chapter).
 */
public final class OfflineStore {

    private static final String NAME = "offline_store";

    private OfflineStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The user's offline books JSON, or "" when none is stored. */
    public static String readBookData(String userId, Context context) {
        return prefs(context).getString("books_" + userId, "");
    }

    /** Stores the user's offline books JSON; answers a negative number when it was not stored. */
    public static long writeBookData(String userId, Context context, String json) {
        return prefs(context).edit().putString("books_" + userId, json).commit() ? 1 : -1;
    }

    /** An older version's entry for the book (a JSON with its chapterIds), or "". */
    public static String readLegacyData(String bookId, Context context) {
        return prefs(context).getString(bookId, "");
    }

    public static void deleteEntry(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }
}
