package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.home.activities.HomeActivity;

/**
 * The older home screen, now only a way into HomeActivity. Its flags say whether home has been
 * loaded or refreshed in this process and whether the profile picture changed since.
 */
public class HomeScreenActivity extends BaseActivity {

    public static boolean isHomeLoaded = false;
    public static boolean isHomeRefreshed = false;
    public static boolean profilePicUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class).putExtras(getIntent()));
        finish();
    }
}
