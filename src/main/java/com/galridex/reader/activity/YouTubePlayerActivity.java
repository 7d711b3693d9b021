package com.galridex.reader.activity;

/**
 * A course video hosted by a web player (VIDEO_ID of ITEM_TYPE embedCode, vimeo or sproutvideo), titled with ITEM_TITLE.
 */
public class YouTubePlayerActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        String title = getIntent().getStringExtra("ITEM_TITLE");
        return title != null ? title : super.pageTitle();
    }

    @Override
    protected String pageUrl() {
        String id = getIntent().getStringExtra("VIDEO_ID");
        return "vimeo".equals(getIntent().getStringExtra("ITEM_TYPE")) ? "https://player.vimeo.com/video/" + id : id;
    }
}
