/*
 * Builds the tab set for one home section by comparing the type string with HomeTab constant
 * names, then creates a list fragment for each tab that receives its tab title as an argument. The
 * library and assessments types get three tabs each and videos gets one; any other type yields no
 * tabs.
 */
package app.adapters;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.reader.fragments.AssessmentListFragment;
import com.galridex.reader.fragments.BookListFragment;
import com.galridex.reader.fragments.VideoListFragment;

import navigation.HomeTab;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList tabTitles;
    private String type;
    private String searchQuery;

    /**
     * Static, so it is shared by all instances; a matching type resets it to 0, while an unmatched
     * type leaves it unchanged.
     */
    public static int currentTab;

    public TabPagerAdapter(FragmentManager fm ,String tabType,String searchQuery) {
        super(fm);
        type = tabType;
        this.searchQuery = searchQuery;
        buildTabs();
    }

    private void buildTabs(){
        tabTitles = new ArrayList();
        if (type.equals(HomeTab.LIBRARY.name())){
            tabTitles.add("Recent");
            tabTitles.add("Downloaded");
            tabTitles.add("All eBooks");
            currentTab = 0;
        }else if(type.equals(HomeTab.ASSESSMENTS.name())){
            tabTitles.add("Recent");
            tabTitles.add("All Assessments");
            tabTitles.add("Upcoming");
            currentTab = 0;
        }else if(type.equals(HomeTab.VIDEOS.name())){
            tabTitles.add("All Videos");
            currentTab = 0;
        }
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    /**
     * Creates a new fragment on every call, and the TAB_TITLE argument tells each list fragment
     * which tab it serves. Only library fragments also receive the search query. Returns null for
     * an unrecognised type, which can only happen when getCount is 0.
     */
    @Override
    public Fragment getItem(int i) {
        if(type.equals(HomeTab.LIBRARY.name())){
            Fragment fragment = new BookListFragment();
            Bundle args = new Bundle();
            args.putString("TAB_TITLE", (String) tabTitles.get(i));
            args.putString("SEARCH_QUERY", searchQuery);
            fragment.setArguments(args);
            return fragment;
        }else if(type.equals(HomeTab.ASSESSMENTS.name())){
            Fragment fragment = new AssessmentListFragment();
            Bundle args = new Bundle();
            args.putString("TAB_TITLE", (String) tabTitles.get(i));
            fragment.setArguments(args);
            return fragment;
        }else if(type.equals(HomeTab.VIDEOS.name())){
            Fragment fragment = new VideoListFragment();
            Bundle args = new Bundle();
            args.putString("TAB_TITLE", (String) tabTitles.get(i));
            fragment.setArguments(args);
            return fragment;
        }
        return null;
    }

    /**
     * Returns the same hard-coded strings that are passed as TAB_TITLE.
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int pos) {
        return (CharSequence) tabTitles.get(pos);
    }
}
