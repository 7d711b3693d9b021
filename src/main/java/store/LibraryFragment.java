/*
 * Switches one tab between two views. The first is a ViewPager of courses and live sessions; the
 * second is a container holding a LibraryTabsFragment for one content type. onViewCreated sets up
 * the pager and four buttons, and each button calls showSet. showSet flips which view is visible
 * and adds or removes the child fragment. showSet reads the pager field, so it must run only after
 * onViewCreated assigns it.
 */
package store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.fragments.LibraryTabsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import app.databinding.FragmentLibraryBinding;
import app.tabs.LiveSessionsPagerAdapter;
import navigation.HomeTab;

/**
 * The library tab: the learner's courses and live sessions (LiveSessionsPagerAdapter), or one of
 * the eBooks, assessments and videos sets (LibraryTabsFragment). GO_TO_TAB LIVE_SESSIONS opens the
 * live-session page.
 */
public class LibraryFragment extends Fragment {

    private ViewPager pager;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return FragmentLibraryBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pager = view.findViewById(R.id.library_pager);
        pager.setAdapter(new LiveSessionsPagerAdapter(getChildFragmentManager(), new ArrayList<>(Arrays.asList(
                getString(R.string.my_courses_label), getString(R.string.my_webinars_label)))));
        // The constant is compared first, so a missing GO_TO_TAB extra gives false instead of a
        // NullPointerException. The activity's intent is read each time the view is created.
        if (HomeTab.LIVE_SESSIONS.name().equals(requireActivity().getIntent().getStringExtra("GO_TO_TAB"))) {
            pager.setCurrentItem(1);
        }
        view.findViewById(R.id.library_courses_button).setOnClickListener(v -> showSet(null));
        view.findViewById(R.id.library_ebooks_button).setOnClickListener(v -> showSet(HomeTab.LIBRARY.name()));
        view.findViewById(R.id.library_assessments_button).setOnClickListener(v -> showSet(HomeTab.ASSESSMENTS.name()));
        view.findViewById(R.id.library_videos_button).setOnClickListener(v -> showSet(HomeTab.VIDEOS.name()));
        // Starts in the courses view. This also removes any fragment already in the container and
        // binds the tabs to the pager.
        showSet(null);
    }

    /** Shows the courses pager (null) or the set of this type, which takes over the tab strip. */
    private void showSet(@Nullable String type) {
        View view = requireView();
        pager.setVisibility(type == null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.library_container).setVisibility(type == null ? View.GONE : View.VISIBLE);
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.library_container);
        if (type == null) {
            // commitNow removes the set synchronously, before the tabs are rebound to the pager.
            if (shown != null) getChildFragmentManager().beginTransaction().remove(shown).commitNow();
            ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(pager);
            return;
        }
        // A new fragment is built on every tap, even when a set of the same type is already shown.
        Fragment set = new LibraryTabsFragment();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", type);
        set.setArguments(args);
        // replace drops whichever set was shown before. This commit is asynchronous, unlike the
        // removal above.
        getChildFragmentManager().beginTransaction().replace(R.id.library_container, set).commit();
    }
}
