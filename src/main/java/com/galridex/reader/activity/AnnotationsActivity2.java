package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.R;
import com.galridex.reader.fragments.AnnotationsFragment;

import java.util.ArrayList;

/**
 * A book's notes and highlights (extra BOOK_ID_EXIST). Picking one returns to the reader at it;
 * the ids of deleted ones go back to the reader as DELETED_ANNOTATIONS.
 */
public class AnnotationsActivity2 extends BaseActivity {
    private final ArrayList<String> deletedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            AnnotationsFragment fragment = new AnnotationsFragment();
            Bundle args = new Bundle();
            args.putString("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host, fragment).commitNow();
        }
    }

    public void onAnnotationDeleted(String id) {
        deletedIds.add(id);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("DELETED_ANNOTATIONS", deletedIds));
    }
}
