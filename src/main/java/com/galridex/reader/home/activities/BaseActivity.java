package com.galridex.reader.home.activities;

import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.LocaleHelper;
import com.galridex.reader.utility.SessionUtility;

import java.util.Locale;

/**
 * The base of the app's screens: hands out the application (strings, session values) and the
 * stored session.
 */
public class BaseActivity extends AppCompatActivity {

    /** Each screen shows in the language saved in the settings. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithPreferredLocale(newBase, Locale.getDefault().getLanguage()));
    }

    public ApplicationLevel getApplicationLevel() {
        return ApplicationLevel.getInstance();
    }

    public SessionUtility getSessionUtility() {
        return SessionUtility.getInstance(this);
    }

    /** Keeps the window out of screenshots when the organisation blocks them. */
    public void configureWindow() {
        if (getApplicationLevel().isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
