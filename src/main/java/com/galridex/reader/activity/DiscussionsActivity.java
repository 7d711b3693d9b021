/*
 * Builds a tabbed discussions screen. A view pager gets a FeedPagerAdapter holding the three tab
 * titles, and a TabLayout takes its tabs from that pager.
 */
package com.galridex.reader.activity;

import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.google.android.material.tabs.TabLayout;

import app.adapters.FeedPagerAdapter;

/** The organisation's discussions: all posts, the user's own, and trending hashtags, as tabs. */
public class DiscussionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussions);
        ViewPager pager = findViewById(R.id.store_home_viewpager);
        // The order of this titles array sets the order of the tabs that setupWithViewPager builds
        // from the adapter.
        pager.setAdapter(new FeedPagerAdapter(getSupportFragmentManager(), new String[]{
                getString(R.string.discussions_all), getString(R.string.discussions_mine), getString(R.string.discussions_trending)}));
        ((TabLayout) findViewById(R.id.discussion_tabs)).setupWithViewPager(pager);
    }
}
