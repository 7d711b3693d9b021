/*
 * Builds the store home's one or two tabs: any position other than 1 is the course list, and page
 * 1, present only when blogInStore is set, is a web page of the organisation's blog. Each fragment
 * gets its arguments in a Bundle, and page titles come from string resources read through the
 * activity.
 */
package adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.StoreCoursesFragment;
import com.galridex.reader.fragments.StoreFilterFragment;
import com.galridex.reader.fragments.WebViewFragment;
import com.galridex.reader.home.activities.HomeActivity;

/**
 * The pages of the older store home: the store's courses (with filters when the store theme is
 * "filterview"), and the organisation's blog when it shows in the store.
 */
public class StoreHomePagerAdapter extends FragmentPagerAdapter {

    private final HomeActivity homeActivity;
    private final boolean blogInStore;
    private final String storeTheme;

    public StoreHomePagerAdapter(FragmentManager fm, HomeActivity homeActivity, boolean gateOrUpsc, boolean blogInStore, String storeTheme) {
        // With this behaviour only the page on screen is resumed; the pages kept alive beside it
        // go no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.homeActivity = homeActivity;
        this.blogInStore = blogInStore;
        // A null theme becomes empty, so the contains check in getItem needs no null test.
        this.storeTheme = storeTheme == null ? "" : storeTheme;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        Fragment fragment;
        if (position == 1) {
            fragment = new WebViewFragment();
            args.putString("URL", "https://" + ApplicationLevel.getInstance().getDomainName() + "/blog");
        } else {
            // Any theme containing "filterview" gets the filtering course list; any other theme,
            // including an empty one, gets the plain list.
            fragment = storeTheme.contains("filterview") ? new StoreFilterFragment() : new StoreCoursesFragment();
            args.putString("ITEM_TYPE", "courses");
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return blogInStore ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return homeActivity.getString(position == 1 ? R.string.store_tab_blog : R.string.store_tab_courses);
    }
}
