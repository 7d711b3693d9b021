package com.galridex.reader.activity;

/**
 * A live class streamed on YouTube (URL), titled with ITEM_TITLE.
 */
public class YtLiveActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        String title = getIntent().getStringExtra("ITEM_TITLE");
        return title != null ? title : super.pageTitle();
    }
}
