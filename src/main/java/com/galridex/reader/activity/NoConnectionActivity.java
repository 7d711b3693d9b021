/*
 * Either shows an offline message with a Retry button or, when started with restart true, applies
 * the organisation's language and restarts at once. Both paths relaunch SplashScreenActivity in a
 * fresh task.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.R;
import com.galridex.reader.utility.LocaleHelper;
import com.galridex.reader.utility.SessionUtility;

/**
 * Shown when the app can't reach the server: Retry starts the app again. With the extra restart,
 * the app starts again at once, in the organisation's language.
 */
public class NoConnectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("restart", false)) {
            String language = SessionUtility.getInstance(this).getOrganizationInfoByString("language");
            // An empty language setting leaves the current locale as it is.
            if (!language.isEmpty()) {
                LocaleHelper.setLocale(this, language);
            }
            restartApp();
            // Returns before setContentView, so nothing is ever shown on this path.
            return;
        }
        setContentView(R.layout.activity_no_connection);
        TextView message = findViewById(R.id.no_connection_message);
        message.setText(R.string.no_internet_connection2);
        findViewById(R.id.no_connection_retry).setOnClickListener(v -> restartApp());
    }

    private void restartApp() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // NEW_TASK with CLEAR_TASK clears the current task so the splash screen becomes its only
        // activity, and finish ends this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
