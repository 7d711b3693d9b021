/*
 * Gives the shared web-view screen a localized about-us title and the organisation page path
 * "/about-us".
 */
package com.galridex.reader.home.activities;

import com.galridex.reader.R;
import com.galridex.reader.activity.WebviewActivity;

/**
 * The organisation's "about us" page of its website.
 */
public class AboutUsActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        return label(R.string.aboutus, "aboutus");
    }

    @Override
    protected String pageUrl() {
        return orgPageUrl("/about-us");
    }
}
