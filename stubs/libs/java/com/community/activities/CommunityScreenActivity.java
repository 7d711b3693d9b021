// Stand-in for the maker's community SDK (not served by any registry): the base of its screens,
// which here show their title only.
package com.community.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

abstract class CommunityScreenActivity extends AppCompatActivity {

    /** The screen's title, shown in the middle of the screen. */
    abstract String title();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText(title());
        setContentView(text);
    }
}
