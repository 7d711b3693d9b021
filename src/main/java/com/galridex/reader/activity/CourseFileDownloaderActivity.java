package com.galridex.reader.activity;

/**
 * A file item of a course (ITEM_ID of COURSE_ID), titled with ITEM_TITLE.
 */
public class CourseFileDownloaderActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        String title = getIntent().getStringExtra("ITEM_TITLE");
        return title != null ? title : super.pageTitle();
    }
}
