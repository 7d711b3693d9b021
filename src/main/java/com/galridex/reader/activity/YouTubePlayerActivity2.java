package com.galridex.reader.activity;

/**
 * A course video on YouTube (VIDEO_ID), titled with ITEM_TITLE.
 */
public class YouTubePlayerActivity2 extends YouTubePlayerActivity {

    @Override
    protected String pageUrl() {
        return "https://www.youtube.com/embed/" + getIntent().getStringExtra("VIDEO_ID");
    }
}
