/*
 * Runs a search screen with two tabs, courses and live sessions, each shown by a fragment inside a
 * ViewPager. A query runs when the keyboard's search action fires and the text has at least three
 * characters. It goes to the fragment of the current page and is saved in that tab's recent-search
 * history through SessionUtility. When the box is cleared or the tab changes, updateSuggestions
 * lists that tab's history. onSuggestionClicked runs a chosen entry again. The pager adapter
 * stores its fragments in the activity's fields, and the search, clear and suggestion handlers all
 * call through those fields.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.CoursesSearchFragment;
import com.galridex.reader.fragments.LiveSessionsSearchFragment;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.DisplayUtils;
import com.galridex.reader.utility.BundleKeys;

import java.util.ArrayList;

import search.SearchSuggestion;
import com.galridex.reader.R;

import app.adapters.SuggestionAdapter;

public class LibrarySearchActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexed by tab position: 0 is courses and 1 is live sessions. setupTabs reads it by the same
     * index.
     */
    private String[] tabTitles;
    private AppCompatEditText searchEdit;
    private AppCompatTextView recentSearchesLabel;
    private RecyclerView suggestionsView;
    /**
     * Set by the pager adapter in getItem or instantiateItem; it stays null until the pager has
     * created or restored its page.
     */
    private CoursesSearchFragment coursesFragment;
    private LiveSessionsSearchFragment liveSessionsFragment;
    private SessionUtility sessionUtility;
    private ApplicationLevel appLevel;
    private AppCompatImageButton clearButton;
    private AppCompatImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_search);

        appLevel = ApplicationLevel.getInstance();
        sessionUtility = SessionUtility.getInstance(appLevel);
        // Each title is a localized string, with a key given as the fallback.
        tabTitles = new String[]{appLevel.getLocalizedString(R.string.courses, "courses"), appLevel.getLocalizedString(R.string.live_sessions, "live_sessions")};

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        searchEdit = findViewById(R.id.edt_search);
        viewPager = findViewById(R.id.view_pager);

        recentSearchesLabel = findViewById(R.id.txt_recent_searches);
        suggestionsView = findViewById(R.id.rv_suggestions);
        clearButton = findViewById(R.id.ib_clear_search);
        backButton = findViewById(R.id.ib_back);

        recentSearchesLabel.setText(appLevel.getLocalizedString(R.string.your_recent_searches, "your_recent_searches"));

        // setupTabs must run before updateSuggestions, because updateSuggestions reads the
        // selected tab position from tabLayout.
        setupListeners();
        setupTabs();
        // Focus and the keyboard are given to the search box at once, so the user can start
        // typing.
        searchEdit.requestFocus();
        DisplayUtils.INSTANCE.showKeyboard(searchEdit, this);
        updateSuggestions();
    }

    @Override
    public void onBackPressed() {
        // Back from the live sessions tab returns to the courses tab; back from the courses tab
        // leaves the screen.
        if (tabLayout.getSelectedTabPosition() == 1) {
            viewPager.setCurrentItem(0);
        }
        else {
            super.onBackPressed();
        }
    }

    private void setupListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text, and hides again when it is
                // emptied.
                if (s.toString().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                }
                else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnEditorActionListener((v, i, e) -> onEditorSearch(v, i, e));
        clearButton.setOnClickListener(v -> onClearClicked(v));
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    private boolean onEditorSearch(TextView v, int i, KeyEvent e) {
        // Only the search action is consumed; any other editor action returns false so its default
        // handling goes on.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            String query = searchEdit.getText().toString();
            // Queries shorter than three characters are consumed but do nothing. For example, "ab"
            // is ignored, while "abc" hides the suggestions and runs.
            if (query.length() > 2) {
                setSuggestionsVisibility(View.GONE);
                DisplayUtils.INSTANCE.hideKeyboardFrom(this, searchEdit);
                // The current page decides both which fragment searches and which history list
                // records the query.
                if (viewPager.getCurrentItem() == 0) {
                    coursesFragment.searchCourses(query);
                    sessionUtility.addCourseSearch(query);
                }
                else {
                    liveSessionsFragment.searchSessions(query);
                    sessionUtility.addLiveSessionSearch(query);
                }
            }
            return true;
        }
        return false;
    }

    private void onClearClicked(View clickedView) {
        resetSearch();
    }

    /**
     * This finishes the screen directly, so it skips the tab-switching logic in onBackPressed.
     */
    private void onBackClicked(View clickedView) {
        finish();
    }

    private void selectTabFromIntent() { //index 0 for courses, 1 for live sessions
        // With no extra, the position defaults to 0, the courses tab.
        viewPager.setCurrentItem(getIntent().getIntExtra(BundleKeys.tabPositionKey, 0));
    }

    /**
     * Clears the results of both fragments, not only the visible one, and then shows the current
     * tab's history again.
     */
    private void resetSearch() {
        searchEdit.setText("");
        coursesFragment.clearResults();
        liveSessionsFragment.clearResults();
        searchEdit.requestFocus();
        DisplayUtils.INSTANCE.showKeyboard(searchEdit, this);
        updateSuggestions();
    }

    /**
     * Builds suggestions from the history of the selected tab. Position 0 reads course searches
     * and any other position reads live session searches. An empty history hides both the list and
     * its label.
     */
    private void updateSuggestions() {
        ArrayList<SearchSuggestion> suggestions = new ArrayList<>(0);
        if (tabLayout.getSelectedTabPosition() == 0) {
            ArrayList<String> courseSearches = sessionUtility.getCourseSearches();
            for (String cs: courseSearches) {
                suggestions.add(new SearchSuggestion(cs));
            }
        }
        else {
            ArrayList<String> liveSessionSearches = sessionUtility.getLiveSessionSearches();
            for (String lss: liveSessionSearches) {
                suggestions.add(new SearchSuggestion(lss));
            }
        }
        if (suggestions.size() > 0) {
            setSuggestionsVisibility(View.VISIBLE);
            // A new adapter is built on each call, so the list always reflects the history just
            // read.
            SuggestionAdapter adapter = new SuggestionAdapter(LibrarySearchActivity.this, suggestions, true);
            suggestionsView.setAdapter(adapter);
        }
        else {
            setSuggestionsVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // setupWithViewPager builds the tabs from the adapter's page titles. The loop below then
        // gives each tab a custom TextView.
        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // tabTitles is indexed by the same i, so the tab count must not be larger than tabTitles.
        for (byte i = 0; i < tabLayout.getTabCount(); i++) {
            TextView customTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            customTab.setText(tabTitles[i]);
            customTab.setTypeface(ResourcesCompat.getFont(this, R.font.manrope_bold));

            // The first tab starts out coloured as selected, to match page 0 being shown first.
            if (i == 0) {
                customTab.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else {
                customTab.setTextColor(ContextCompat.getColor(this, R.color.colorNeutral10));
            }

            tabLayout.getTabAt(i).setCustomView(customTab);
        }

        // The listener recolours the tab's view with id R.id.tab: selected in the primary colour,
        // unselected in the neutral colour.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every switch of tab clears the query and both result sets, then lists the new
                // tab's history.
                resetSearch();
                TextView selectedTabTextView = (TextView) tab.view.findViewById(R.id.tab);
                selectedTabTextView.setTextColor(ContextCompat.getColor(LibrarySearchActivity.this, R.color.colorPrimary));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView selectedTabTextView = (TextView) tab.view.findViewById(R.id.tab);
                selectedTabTextView.setTextColor(ContextCompat.getColor(LibrarySearchActivity.this, R.color.colorNeutral10));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Selecting the tab from the intent is posted 100 ms later instead of running now.
        // Selecting tab 1 fires onTabSelected, which resets the search and loads the live session
        // history.
        new Handler().postDelayed(() -> selectTabFromIntent(), 100);
    }

    /**
     * Creates each search fragment lazily, with isSearchResultKey set to true, and keeps it in the
     * activity's fields.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, to match tabTitles and the two fragment fields.
            return 2;
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    if (coursesFragment == null) {
                        coursesFragment = new CoursesSearchFragment();

                        Bundle args = new Bundle();
                        args.putBoolean(BundleKeys.isSearchResultKey, true);

                        coursesFragment.setArguments(args);
                    }
                    return coursesFragment;

                case 1:
                    if (liveSessionsFragment == null) {
                        liveSessionsFragment = new LiveSessionsSearchFragment();

                        Bundle args = new Bundle();
                        args.putBoolean(BundleKeys.isSearchResultKey, true);

                        liveSessionsFragment.setArguments(args);
                    }
                    return liveSessionsFragment;

                // Positions outside 0 and 1 fall back to the courses fragment, the same as
                // position 0.
                default:
                    if (coursesFragment == null) {
                        coursesFragment = new CoursesSearchFragment();

                        Bundle args = new Bundle();
                        args.putBoolean(BundleKeys.isSearchResultKey, true);

                        coursesFragment.setArguments(args);
                    }
                    return coursesFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // Fragments restored by the fragment manager skip getItem, so the fields are set here.
            Fragment fragment = (Fragment) super.instantiateItem(container, pos);
            // Position 1 is the live sessions page; every other position is stored as the courses
            // fragment.
            if (pos == 1) {
                liveSessionsFragment = (LiveSessionsSearchFragment) fragment;
            }
            else {
                coursesFragment = (CoursesSearchFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // These are the same titles as tabTitles; an unknown position falls back to the
            // courses title.
            switch (pos) {
                case 0:
                    return appLevel.getLocalizedString(R.string.courses, "courses");
                case 1:
                    return appLevel.getLocalizedString(R.string.live_sessions, "live_sessions");
            }
            return appLevel.getLocalizedString(R.string.courses, "courses");
        }
    }

    /**
     * The suggestion list and its "recent searches" label are always shown or hidden together.
     */
    private void setSuggestionsVisibility(int visibility) {
        suggestionsView.setVisibility(visibility);
        recentSearchesLabel.setVisibility(visibility);
    }

    /**
     * Runs the chosen suggestion on the current page. Unlike onEditorSearch, it does not add the
     * query to the history again.
     */
    public void onSuggestionClicked(SearchSuggestion suggestion) {
        DisplayUtils.INSTANCE.hideKeyboardFrom(this, searchEdit);
        setSuggestionsVisibility(View.GONE);

        searchEdit.setText(suggestion.text);
        // Puts the cursor at the end of the text; for example, "java" sets the selection to 4.
        searchEdit.setSelection(suggestion.text.length());
        // Relies on the pager having already created or restored this page's fragment.
        if (viewPager.getCurrentItem() == 0) {
            coursesFragment.searchCourses(suggestion.text);
        }
        else {
            liveSessionsFragment.searchSessions(suggestion.text);
        }
    }

}
