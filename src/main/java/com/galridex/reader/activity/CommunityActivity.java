package com.galridex.reader.activity;

import com.galridex.reader.R;

/**
 * The organisation's community, a page of its website, for organisations with neither a scene URL
 * nor a club.
 */
public class CommunityActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        return label(R.string.community, "community");
    }

    @Override
    protected String pageUrl() {
        return orgPageUrl("/community");
    }
}
