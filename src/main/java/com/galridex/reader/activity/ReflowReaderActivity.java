package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.R;

/**
 * The reader of a reflowable e-book: shows the book's title (extra BOOK_TITLE); a sample (IS_SAMPLE) says so.
 */
public class ReflowReaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader);
        ((TextView) findViewById(R.id.book_reader_title)).setText(getIntent().getStringExtra("BOOK_TITLE"));
        findViewById(R.id.book_reader_sample).setVisibility(
                getIntent().getBooleanExtra("IS_SAMPLE", false) ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
