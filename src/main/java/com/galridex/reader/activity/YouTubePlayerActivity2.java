package com.galridex.reader.activity;

/**
 * A course video on YouTube (VIDEO_ID), titled with ITEM_TITLE.
 */
public class YouTubePlayerActivity2 extends WebviewActivity {

    @Override
    protected String pageTitle() {
        String title = getIntent().getStringExtra("ITEM_TITLE");
        return title != null ? title : super.pageTitle();
    }

    @Override
    protected String pageUrl() {
        return "https://www.youtube.com/embed/" + getIntent().getStringExtra("VIDEO_ID");
    }
}
