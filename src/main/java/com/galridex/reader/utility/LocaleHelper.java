/*
 * Saves a chosen language code in the default shared preferences and returns a context configured
 * for it, also setting the process-wide default locale. wrapWithPreferredLocale reads the saved
 * code, falling back to the given default, and passes it to setLocale, which stores it again
 * before updating resources.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public abstract class LocaleHelper {

    public static String getSavedLanguage(Context context) {
        return getPersistedLanguage(context, Locale.getDefault().getLanguage());
    }

    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        // A null context skips preferences and returns the fallback; for getSavedLanguage that
        // fallback is the current default locale's language.
        if (context == null) return defaultLanguage;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("Locale.Helper.Selected.Language", defaultLanguage);
    }

    public static Context wrapWithPreferredLocale(Context context, String defaultLanguage) {
        String language = getPersistedLanguage(context, defaultLanguage);
        return setLocale(context, language);
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        editor.apply();
    }


    public static Context setLocale(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes Locale.getDefault for the whole process, which getSavedLanguage then uses as its
        // fallback.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
