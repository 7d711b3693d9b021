package com.galridex.reader.fragments;

import com.galridex.reader.R;
import com.galridex.reader.activity.WebviewActivity;

/**
 * The organisation's referral programme (refer a friend and earn), a page of its website.
 */
public class ReferNEarnActivity extends WebviewActivity {

    @Override
    protected String pageTitle() {
        return label(R.string.refer_and_earn, "refer_and_earn");
    }

    @Override
    protected String pageUrl() {
        return orgPageUrl("/refer");
    }
}
