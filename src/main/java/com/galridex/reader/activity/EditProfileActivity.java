package com.galridex.reader.activity;

import android.os.Bundle;

import com.galridex.reader.fragments.EditProfileFragment;
import com.galridex.reader.home.activities.BaseActivity;

/** Hosts the edit-profile form, opened from the account tab; the form's close button goes back. */
public class EditProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EditProfileFragment()).commit();
    }
}
