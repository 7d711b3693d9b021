package com.galridex.reader.activity;

/**
 * A live class, or its recording, opened from a course: the class page (URL) titled with ITEM_TITLE.
 */
public class LiveClassActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        String title = getIntent().getStringExtra("ITEM_TITLE");
        return title != null ? title : super.pageTitle();
    }
}
