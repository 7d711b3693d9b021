/*
 * Gives the shared web-view screen a localized contact title and the organisation page path
 * "/contact-us".
 */
package com.galridex.reader.home.activities;

import com.galridex.reader.R;
import com.galridex.reader.activity.WebviewActivity;

/**
 * The organisation's contact page of its website.
 */
public class ContactUsActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        return label(R.string.contactus, "contactus");
    }

    @Override
    protected String pageUrl() {
        return orgPageUrl("/contact-us");
    }
}
