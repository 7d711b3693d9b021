/*
 * Checks that a language chosen through LocaleHelper both reconfigures the returned context and is
 * stored, so a later wrap with another default language still uses it.
 */
package com.galridex.reader.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void chosenLanguageIsKeptAndApplied() {
        Context app = RuntimeEnvironment.getApplication();
        // The JVM default locale is saved and restored in finally, so the language change cannot
        // leak into later tests.
        Locale before = Locale.getDefault();
        try {
            Context french = LocaleHelper.setLocale(app, "fr");
            assertEquals("fr", french.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("fr", LocaleHelper.getSavedLanguage(app));
            // a later start wraps its context in the saved language, whatever default it offers
            Context wrapped = LocaleHelper.wrapWithPreferredLocale(app, "en");
            assertEquals("fr", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
