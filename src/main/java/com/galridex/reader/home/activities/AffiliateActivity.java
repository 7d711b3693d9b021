package com.galridex.reader.home.activities;

import com.galridex.reader.R;
import com.galridex.reader.activity.WebviewActivity;

/**
 * The organisation's affiliate programme, a page of its website.
 */
public class AffiliateActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        return label(R.string.become_affiliate, "become_affiliate");
    }

    @Override
    protected String pageUrl() {
        return orgPageUrl("/affiliate");
    }
}
