/*
 * Hosts the library's tab pager. Once the activity exists, it asks for storage permission if that
 * permission is missing. It then reads the tab, sub-tab and search query from its arguments,
 * builds a TabPagerAdapter and binds it to the activity's TabLayout. When the network is up, it
 * uploads stored offline reading-session data in the background and clears the local copy only
 * after the server accepts it. onAttach must run before onCreateView and onActivityCreated, since
 * both use the activity it stores.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import app.api.ApiClient;
import app.api.HttpResponse;

import navigation.HomeTab;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.galridex.reader.R;

import app.adapters.TabPagerAdapter;

public class LibraryTabsFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * These flags are static, so all instances share them and they outlive any one view; they are
     * saved in onSaveInstanceState and restored in onActivityCreated.
     */
    public static boolean downloadBookFlag = false;

    public static boolean allBookFlag = false;
    public static boolean downloadingFlag = false;
    private Activity activity;
    private String tabTitle = HomeTab.LIBRARY.name();
    private String subTabTitle = "";


    /**
     * Request code 1 is the code the host will receive with the permission result; the button id
     * passed in is not used.
     */
    private void requestStoragePermissions(final String[] appPermissions, DialogInterface dialog, int id) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(getActivity(), appPermissions, 1);
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void syncOfflineSession(final String sessionJson) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Map<String, String> map = new HashMap<>();
                map.put("data", sessionJson);
                try {
                    // Only status 200 clears the stored data; any other status, a null response or
                    // an exception leaves it in place to be sent again on a later sync.
                    HttpResponse response = ApiClient.postForm("users/readSession/offline/sync", map);
                    if (response != null && response.getStatusCode() == 200) {
                        SessionUtility.getInstance(activity).clearOfflineSessionData();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(null, null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored values overwrite the static flags, and these keys must match the ones
            // written in onSaveInstanceState.
            downloadingFlag = savedInstanceState.getBoolean("downloading_flag");
            allBookFlag = savedInstanceState.getBoolean("all_book_flag");
            downloadBookFlag = savedInstanceState.getBoolean("download_book_flag");
        }
        final String[] appPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

        // The dialog cannot be cancelled, so the user must choose Allow or Cancel, but the setup
        // below continues without waiting for that choice.
        if (activity != null && !AppUtils.hasPermissions(getActivity(), appPermissions)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder
                    .setMessage("You don't have storage permission. Please allow these permissions to view book images, download eBooks and have a seamless experience.")
                    .setCancelable(false)
                    .setPositiveButton("Allow", (dialog, id) -> {
                        requestStoragePermissions(appPermissions, dialog, id);
                    })
                    .setNegativeButton("Cancel", (dialog, id) -> {
                        dismissDialog(dialog, id);
                    }).show();

        }

        // Missing arguments keep their defaults: the LIBRARY title, an empty sub-tab and an empty
        // query.
        Bundle bundle = getArguments();
        String searchQuery = "";
        if (bundle != null) {
            this.tabTitle = bundle.getString("TAB_TITLE", tabTitle);
            this.subTabTitle = bundle.getString("SUB_TAB_TITLE", subTabTitle);
            searchQuery = bundle.getString("SEARCH_QUERY", searchQuery);
        }
        activity.setTitle(tabTitle);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitle, searchQuery);
        viewPager.setAdapter(adapter);
        // Example: the LIBRARY title with sub-tab "All eBooks" or a query such as "x" keeps three
        // pages off screen and opens on page 2, while any other title keeps two.
        if (tabTitle.equals(HomeTab.LIBRARY.name())) {
            viewPager.setOffscreenPageLimit(3);
            if (subTabTitle.equals("All eBooks") || searchQuery.length() > 0) {
                viewPager.setCurrentItem(2);
            }
        } else {

            viewPager.setOffscreenPageLimit(2);
        }
        tabLayout.setupWithViewPager(viewPager);
        // The sync starts only when the network is available and the stored session string is
        // non-empty.
        if (AppUtils.isNetworkAvailable(activity)) {
            String offlineSessionString = SessionUtility.getInstance(activity).getOfflineSessionData();
            if (!offlineSessionString.isEmpty()) {
                syncOfflineSession(offlineSessionString);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.library_fragment, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.organizationLibraryViewPager);

        // The TabLayout belongs to the activity's layout, not to this fragment's view, so this
        // line depends on the activity set in onAttach.
        tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // downloadingFlag is left unchanged, so it survives view recreation while the other two
        // flags restart at false.
        downloadBookFlag = false;
        allBookFlag = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("downloading_flag", downloadingFlag);
        savedInstanceState.putBoolean("all_book_flag", allBookFlag);
        savedInstanceState.putBoolean("download_book_flag", downloadBookFlag);

    }

}
