package com.galridex.reader.activity;

import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.R;

/**
 * Shown when the API answers that it is down for maintenance.
 */
public class AppMaintenanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_maintenance);
    }
}
