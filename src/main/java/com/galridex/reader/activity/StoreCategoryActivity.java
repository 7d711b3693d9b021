/*
 * Shows one store category's courses by titling the shared list screen with ITEM_TITLE and putting
 * a StoreCoursesFragment into its container.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galridex.reader.R;
import com.galridex.reader.fragments.StoreCoursesFragment;
import com.galridex.reader.home.activities.BaseActivity;

/**
 * The courses of one store category. Extras: ITEM_TYPE, ITEM_LEVEL, ITEM_TITLE (the category),
 * QUERY_DATA and BREAD_CRUM (the path of parent labels).
 */
public class StoreCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        ActivityCompat.requireViewById(this, R.id.back_button).setOnClickListener(v -> finish());
        String title = getIntent().getStringExtra("ITEM_TITLE");
        ((TextView) ActivityCompat.requireViewById(this, R.id.title_text)).setText(title);
        // On recreation the fragment manager brings back the earlier fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            StoreCoursesFragment fragment = new StoreCoursesFragment();
            Bundle args = new Bundle();
            String type = getIntent().getStringExtra("ITEM_TYPE");
            // A missing or empty type falls back to "courses"; the title doubles as the CATEGORY
            // argument.
            args.putString("ITEM_TYPE", type == null || type.isEmpty() ? "courses" : type);
            args.putString("CATEGORY", title);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.list_container, fragment).commit();
        }
    }
}
