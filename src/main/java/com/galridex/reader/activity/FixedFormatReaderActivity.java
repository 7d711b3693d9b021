package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.FixedFormatTocFragment;

import app.adapters.SamplePagerAdapter2;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The reader of a fixed-layout e-book (extras BOOK_ID_EXIST, BOOK_TITLE, BOOK_WEB_URL, IS_SAMPLE):
 * its contents, where a chapter opens only when the server lists it among the chapters this reader
 * may open (all of a bought book, else the free ones) or among the sample's sections. A sample pages
 * through its sections up to the end-of-sample page (SamplePagerAdapter2).
 */
public class FixedFormatReaderActivity extends BaseActivity {
    /** Whether the contents come from the downloaded book rather than the server. */
    public static boolean useLocalToc = false;
    /** Whether the book's description (its sample sections) is fetched before the contents. */
    public static boolean needsDescriptionLoad = true;

    private View tocContainer;
    private TextView chapterText;
    private BookEntity book;
    private JSONArray chapterIds = new JSONArray();
    private JSONArray sampleSectionIds = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        ((TextView) findViewById(R.id.book_reader_title)).setText(getIntent().getStringExtra("BOOK_TITLE"));
        findViewById(R.id.book_reader_sample).setVisibility(
                getIntent().getBooleanExtra("IS_SAMPLE", false) ? android.view.View.VISIBLE : android.view.View.GONE);
        tocContainer = findViewById(R.id.reader_toc_container);
        chapterText = findViewById(R.id.reader_current_page);
        findViewById(R.id.pdf_bookmarks_list).setVisibility(View.GONE);
        needsDescriptionLoad = getIntent().getStringExtra("BOOK_WEB_URL") != null;
        findViewById(R.id.reader_annotations_button).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AnnotationsActivity2.class).putExtra("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST")), 1));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.reader_toc_container, new FixedFormatTocFragment()).commit();
    }

    /** The contents kept with the downloaded book; none are kept here. */
    public String readLocalToc() {
        return null;
    }

    public void storeChapterIds(JSONArray chapterIds) {
        this.chapterIds = chapterIds;
    }

    public void storeEbooks(BookEntity book) {
        this.book = book;
    }

    public void storeSampleSectionIds(JSONArray sampleSectionIds) {
        this.sampleSectionIds = sampleSectionIds;
    }

    public void onTocReady() {
        tocContainer.setVisibility(View.VISIBLE);
        if (getIntent().getBooleanExtra("IS_SAMPLE", false) && book != null) {
            java.util.ArrayList<String> pages = new java.util.ArrayList<>();
            for (int i = 0; i < sampleSectionIds.length(); i++) pages.add(sampleSectionIds.optString(i));
            ViewPager pager = findViewById(R.id.reader_sample_pager);
            pager.setAdapter(new SamplePagerAdapter2(getSupportFragmentManager(), pages, book.getBookIdExist(), book));
            pager.setVisibility(View.VISIBLE);
        }
    }

    public void hideToc() {
        tocContainer.setVisibility(View.GONE);
    }

    public boolean isChapterAvailable(String chapterId) {
        return contains(chapterIds, chapterId) || contains(sampleSectionIds, chapterId);
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) if (ids.optString(i).equals(id)) return true;
        return false;
    }

    public void openChapter(String chapterId) throws JSONException {
        for (int i = 0; i < chapterIds.length(); i++) {
            if (chapterIds.getString(i).equals(chapterId)) {
                chapterText.setText(getString(R.string.reader_chapter, chapterId));
                return;
            }
        }
        chapterText.setText(getString(R.string.reader_sample_chapter, chapterId));
    }

    /** A note or highlight picked in AnnotationsActivity2 (result 1) opens where it was made. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            try {
                openChapter(data.getStringExtra("GO_TO_PAGE"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
