/*
 * Shows the welcome layout and, on Get started, replaces itself with the login screen, passing
 * IS_CART_READY as "false" and whether sign-up is enabled.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.R;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.utility.AppUtils;

/**
 * The welcome screen a course organisation shows on the first start; Get started opens login.
 */
public class CourseWelcomeScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_welcome_screen);
        findViewById(R.id.welcome_get_started).setOnClickListener(v -> {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("IS_CART_READY", "false");
            intent.putExtra("IS_SIGN_UP", AppUtils.isSignUpEnabled(this));
            startActivity(intent);
            // Finishing takes the welcome screen off the back stack, so Back from login does not
            // return to it.
            finish();
        });
    }
}
