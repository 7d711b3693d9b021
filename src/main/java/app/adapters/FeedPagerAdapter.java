/*
 * Supplies three feed tabs to a ViewPager: two DiscussionFragment instances told by their
 * FEED_TYPE argument to show all posts or only the user's own, and a TrendsFragment. The tab count
 * and titles come from the titles array.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.reader.fragments.DiscussionFragment;
import com.galridex.reader.fragments.TrendsFragment;

public class FeedPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;

    public FeedPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The pager shows one page per title.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = null;

        // Only positions 0, 1 and 2 build a fragment; any other position returns null.
        switch (position) {
            case 0:
                fragment = new DiscussionFragment();
                bundle = new Bundle();
                bundle.putString("FEED_TYPE", "All");
                fragment.setArguments(bundle);
                break;

            case 1:
                fragment = new DiscussionFragment();
                bundle = new Bundle();
                bundle.putString("FEED_TYPE", "Mine");
                fragment.setArguments(bundle);
                break;

            case 2:
                fragment = new TrendsFragment();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
