/*
 * Shows a reflowable book's title and, for a sample, a sample label and a pager loaded off the
 * main thread. loadSample fetches the book's description over the network on a new thread and
 * parses it into a BookEntity. It then hands the pager its adapter back on the UI thread.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.DisplayUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import app.adapters.SamplePagerAdapter;

/**
 * The reader of a reflowable e-book: shows the book's title (extra BOOK_TITLE); a sample (IS_SAMPLE) says so
 * and pages through it up to the end-of-sample page (SamplePagerAdapter).
 */
public class ReflowReaderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader);
        ((TextView) findViewById(R.id.book_reader_title)).setText(getIntent().getStringExtra("BOOK_TITLE"));
        findViewById(R.id.book_reader_sample).setVisibility(
                getIntent().getBooleanExtra("IS_SAMPLE", false) ? android.view.View.VISIBLE : android.view.View.GONE);
        // Only a sample loads anything; a full book shows just its title here.
        if (getIntent().getBooleanExtra("IS_SAMPLE", false)) {
            new Thread(this::loadSample).start();
        }
    }

    /** The book's description (books/description/BOOK_WEB_URL), then its sample and end page in the pager. */
    private void loadSample() {
        try {
            // The web URL is encoded as one path segment, so a slash in it becomes %2F instead of
            // adding a level to the path.
            app.api.HttpResponse response = app.api.ApiClient.requestGet("books/description/"
                    + java.net.URLEncoder.encode(getIntent().getStringExtra("BOOK_WEB_URL"), "UTF-8"), new java.util.HashMap<>());
            // Only the first entry of data is used; an empty array throws and ends in the error
            // toast.
            BookEntity book = AppUtils.parseBookEntity(new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0), "eBooks", null);
            // The adapter gets a one-item list holding the book's id, built on the UI thread
            // because the pager is a view.
            runOnUiThread(() -> ((ViewPager) findViewById(R.id.reader_sample_pager)).setAdapter(new SamplePagerAdapter(getSupportFragmentManager(),
                    new ArrayList<>(Collections.singletonList(book.getBookIdExist())), "eBooks", 0, book)));
        } catch (Exception e) {
            // Any failure, whether network, JSON or a missing extra, is logged and reported with
            // the localized error text.
            e.printStackTrace();
            DisplayUtils.showToast(getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }
}
