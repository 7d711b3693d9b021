package com.galridex.reader.home.activities;

import com.galridex.reader.R;
import com.galridex.reader.activity.WebviewActivity;

/**
 * The organisation's blog, a page of its website.
 */
public class BlogActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        return label(R.string.BLOGS_TAB, "BLOGS_TAB");
    }

    @Override
    protected String pageUrl() {
        return orgPageUrl("/blog");
    }
}
