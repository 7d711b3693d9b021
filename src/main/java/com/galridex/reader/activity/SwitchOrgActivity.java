package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;

/**
 * Switching to another organisation's website (extra "IS_FROM_HOME"). The drawer has cleared the
 * selected organisation before opening this, so the app starts again at its launcher screen, which
 * asks for one.
 */
public class SwitchOrgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launcher != null) {
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launcher);
        }
        finish();
    }
}
