package com.galridex.reader.home.activities;

import com.galridex.reader.R;
import com.galridex.reader.activity.WebviewActivity;

/**
 * The organisation's frequently asked questions, a page of its website.
 */
public class FaqActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        return label(R.string.faqs, "faqs");
    }

    @Override
    protected String pageUrl() {
        return orgPageUrl("/faq");
    }
}
