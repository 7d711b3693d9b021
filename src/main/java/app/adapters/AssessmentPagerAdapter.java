/*
 * Feeds a ViewPager with a single tab. The constructor adds one localized title, so getCount is 1,
 * and page 0 is a BookDescriptionFragment whose arguments tell it to describe an assessment at the
 * given web URL.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.BookDescriptionFragment;

import java.util.ArrayList;

import com.galridex.reader.R;

@SuppressWarnings({"DefaultFileTemplate", "unchecked"})
public class AssessmentPagerAdapter extends FragmentPagerAdapter {

    private String webUrl;

    // Page titles. Its size sets the page count, so a page exists only for each title added here.
    private ArrayList<String> titles = new ArrayList<>();

    public AssessmentPagerAdapter(FragmentManager fm, String webUrl) {
        super(fm);
        this.webUrl = webUrl;
        ApplicationLevel app = ApplicationLevel.getInstance();
        String text = app.getLocalizedString(R.string.coursedescription,"coursedescription");
        titles.add(text);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 has a page, matching the single title.
        if(position == 0) {
            Fragment fragment = new BookDescriptionFragment();
            Bundle args = new Bundle();
            args.putString("ITEM_TYPE", "assessments");
            args.putString("ITEM_WEB_URL", webUrl);
            fragment.setArguments(args);
            return fragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
