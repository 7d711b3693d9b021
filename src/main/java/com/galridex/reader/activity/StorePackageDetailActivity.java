/*
 * Shows a store package as four tabs backed by a FragmentPagerAdapter: description, contents,
 * videos and assessments. The package id goes into a static field that the content fragments read,
 * while the pager passes the item type and web URL as fragment arguments. With an offscreen limit
 * of 3, all four pages are created from the first tab and kept.
 */
package com.galridex.reader.activity;

import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.fragments.BookDescriptionFragment;
import com.galridex.reader.fragments.BookstoreBooksFragment;
import com.galridex.reader.fragments.PackageBooksFragment;
import com.galridex.reader.fragments.PackageVideosFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * A store package (extras PACKAGE_ID, PACKAGE_WEB_URL, ITEM_TYPE "courses" or "eBooks"): its
 * description, its courses or books, its videos and its assessments, as tabs.
 */
public class StorePackageDetailActivity extends BaseActivity {
    /** The package shown; the package's content fragments read it when they are made. */
    public static String selectedPackageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate because that call restores any saved fragments, which
        // must find the id already in place.
        selectedPackageId = getIntent().getStringExtra("PACKAGE_ID");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_package_detail);
        String contentType = getIntent().getStringExtra("ITEM_TYPE");
        String[] titles = {getString(R.string.package_description), getString(R.string.package_contents), getString(R.string.package_videos), getString(R.string.package_assessments)};
        ViewPager pager = findViewById(R.id.package_pager);
        // Only the selected tab reaches the resumed state; the others stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                Fragment fragment;
                // Tab 0 describes the package by its web URL, and tab 1 lists its contents of the
                // given type, or "courses" if none is given. Tabs 2 and 3 get empty arguments.
                if (position == 0) {
                    fragment = new BookDescriptionFragment();
                    args.putString("ITEM_TYPE", "packages");
                    args.putString("ITEM_WEB_URL", getIntent().getStringExtra("PACKAGE_WEB_URL"));
                } else if (position == 1) {
                    fragment = new PackageBooksFragment();
                    args.putString("ITEM_TYPE", contentType == null ? "courses" : contentType);
                } else if (position == 2) {
                    fragment = new PackageVideosFragment();
                } else {
                    fragment = new BookstoreBooksFragment();
                }
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // A limit of 3 keeps every one of the four pages alive, so switching tabs never rebuilds
        // one.
        pager.setOffscreenPageLimit(3);
        ((TabLayout) findViewById(R.id.package_tabs)).setupWithViewPager(pager);
    }
}
