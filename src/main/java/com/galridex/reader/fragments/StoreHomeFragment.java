/*
 * Sets up the store screen's tabbed pager inside the host HomeActivity. onAttach stores the host,
 * and onCreateView inflates the pager and looks up the host's tab layout and toolbar.
 * onActivityCreated requests a runtime permission if it is missing and reads store options from
 * the session's app settings. It then builds the pager adapter from those options, pins or unpins
 * the toolbar by page count, links the tabs and may open the second page as the landing screen.
 */
package com.galridex.reader.fragments;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import adapters.StoreHomePagerAdapter;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

public class StoreHomeFragment extends Fragment {

    public TabLayout tabLayout;
    private UnScrollableViewPager viewPager;
    private Toolbar toolbar;
    private HomeActivity homeActivity;

    public StoreHomeFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ask for storage permission, or for notification permission on API 33+
        String[] str = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.TIRAMISU) {
            str = new String[]{Manifest.permission.POST_NOTIFICATIONS};
        }
        // Uses request code 1; because the request is made through the host activity, the result
        // is delivered to that activity.
        if (!AppUtils.hasPermissions(getActivity(), str)) {
            ActivityCompat.requestPermissions(getActivity(),
                    str,
                    1);
        }


        String appType = null;
        String landingScreen = null;
        // True when the packageName string resource contains "gate" or "upsc"; the flag is passed
        // to the pager adapter.
        final boolean gateOrUpsc = getResources().getString(R.string.packageName).contains("gate") || getResources().getString(R.string.packageName).contains("upsc");
        boolean blogInstore = false;
        SessionUtility sessionUtility = SessionUtility.getInstance(homeActivity);
        // If the settings lack "androidOptions", the exception is only logged: appType and
        // landingScreen stay null and blogInstore stays false.
        try {
            JSONObject data = sessionUtility.getAppSettings();
            JSONObject androidOptions = data.getJSONObject("androidOptions");
            // Both conditions are needed: the blog option must be on and its location must be
            // "store", ignoring case.
            if (androidOptions.optBoolean("blog",false) && androidOptions.optString("blogLocation","").equalsIgnoreCase("store"))
            {
                blogInstore = true;
            }
            landingScreen = androidOptions.optString("landingScreen", "");
            appType = androidOptions.optString("storeTheme","");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StoreHomePagerAdapter adapter = new StoreHomePagerAdapter(getChildFragmentManager(), homeActivity, gateOrUpsc, blogInstore, appType);
        viewPager.setAdapter(adapter);

        // With more than two pages, every page is kept alive offscreen. With one or two pages, the
        // pager's default limit of one neighbour already covers them all.
        if(adapter.getCount() > 2) {
            viewPager.setOffscreenPageLimit(adapter.getCount());
        }

        // A single page pins the toolbar in the collapsing layout, while more pages turn
        // collapsing off. Existing params are reused when they are already of the collapsing type
        // and copied into it otherwise, then reapplied with a relayout.
        if(adapter.getCount() == 1) {
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) toolbar.getLayoutParams();
            CollapsingToolbarLayout.LayoutParams layoutParams;
            if (params instanceof CollapsingToolbarLayout.LayoutParams) {
                layoutParams = (CollapsingToolbarLayout.LayoutParams) params;
            } else {
                layoutParams = new CollapsingToolbarLayout.LayoutParams(params);
            }
            layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);

            toolbar.setLayoutParams(layoutParams);
            toolbar.requestLayout();
        } else {
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) toolbar.getLayoutParams();
            CollapsingToolbarLayout.LayoutParams layoutParams;
            if (params instanceof CollapsingToolbarLayout.LayoutParams) {
                layoutParams = (CollapsingToolbarLayout.LayoutParams) params;
            } else {
                layoutParams = new CollapsingToolbarLayout.LayoutParams(params);
            }
            layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);

            toolbar.setLayoutParams(layoutParams);
            toolbar.requestLayout();
        }

        // Called after setAdapter, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        // landingScreen is not null here: blogInstore is true only when androidOptions was read,
        // and optString with a non-null fallback never returns null. The && stops before
        // equalsIgnoreCase in every other case.
        if (sessionUtility.isLandingScreenEnabled() && adapter.getCount()>1 && blogInstore && landingScreen.equalsIgnoreCase("blog"))
        {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * The host must be a HomeActivity; the cast throws for any other activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_fragment_v2, container, false);
        viewPager = (UnScrollableViewPager) view.findViewById(R.id.store_home_viewpager);
        // The tabs and toolbar are found in the host activity's layout, not in this fragment's
        // view, so onAttach must already have set homeActivity.
        tabLayout = homeActivity.findViewById(R.id.tabs);
        toolbar = homeActivity.findViewById(R.id.toolbar);

        if(tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        return view;
    }
}
