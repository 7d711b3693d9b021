/*
 * Shows one level of a video category tree. onCreate reads the title, query data, breadcrumbs and
 * level from the intent, then starts LoadCategoriesTask. The task requests this level's data and
 * parses it into verticalFilters, the next level's subcategories with counts, and videoItems. If
 * there are subcategories, the pager shows a VerticalFilterFragment and a VideoListFragment. If
 * there are none, this screen is replaced by LibraryEndLevelVideoListActivity, which gets the
 * videos. On failure, a toast is shown. The task changes the activity's fields off the main
 * thread, and the pager adapter copies them into fragment arguments. For that reason the adapter
 * is attached only after the task has finished.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.fragments.VerticalFilterFragment;
import com.galridex.reader.fragments.VideoListFragment;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.HttpResponse;
import com.galridex.reader.R;

public class LibraryVideoCategoryActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ApplicationLevel appLevel;


    private CategoryPagerAdapter pagerAdapter;

    private ArrayList verticalFilters = new ArrayList();
    private ArrayList videoItems = new ArrayList();

    private String itemType = "videos";
    /**
     * Holds the filter values of the ancestor categories; getStringArrayListExtra returns null
     * when the extra is absent. The list is read only when level is above 0.
     */
    private ArrayList breadCrumbs = new ArrayList();
    private String title = "";
    /**
     * The depth used for the request; after a load succeeds it is raised by one, so it then names
     * the children's depth.
     */
    private int level = 0;
    private String queryData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_category);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        appLevel = ApplicationLevel.getInstance();
        viewPager = (ViewPager) findViewById(R.id.store_category_viewpager);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progressBar = (ProgressBar) findViewById(R.id.store_progress_bar);
        Intent intent = getIntent();
        title = intent.getStringExtra("ITEM_TITLE");
        queryData = intent.getStringExtra("QUERY_DATA");
        breadCrumbs = intent.getStringArrayListExtra("BREAD_CRUM");
        level = intent.getIntExtra("ITEM_LEVEL", 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Only a fresh start sends the request. On recreation, the restored tabs keep their own
        // arguments, and the spinner is hidden.
        if (savedInstanceState != null && pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            progressBar.setVisibility(View.GONE);
        } else {
            // The title is the only parameter; it becomes the filter value for the current level.
            new LoadCategoriesTask().execute(new String[]{title});
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A raw AsyncTask: loadCategories runs on a background thread, and showResult runs on the main
     * thread with the returned string.
     */
    private class LoadCategoriesTask extends AsyncTask {

        JSONObject response;

        @Override
        protected Object doInBackground(final Object... params) {
            return loadCategories((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        protected String loadCategories(String... params) {

            // If the request throws, the status code of this placeholder decides which branch
            // runs.
            HttpResponse httpResponse = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map queryMap = new HashMap();
            // Only the first 100 videos are requested, starting from 0.
            queryMap.put("type", "videos");
            queryMap.put("limit", "100");
            queryMap.put("skip", "0");

            //here create the json query data from breadcrumbs list and params

            JSONObject queryDataObject = new JSONObject();
            try {
                // At level 0 no filters are added, so queryData is sent as "{}".
                if (level > 0) {
                    // For example, with level 2, breadCrumbs ["X"] and title "Y", this loop writes
                    // filter1 = X, and the line below writes filter2 = Y.
                    for (byte i = 1; i <= breadCrumbs.size(); i++) {

                        queryDataObject.put("galridex:resource.galridex:filter" + i, breadCrumbs.get(i - 1));

                    }

                    queryDataObject.put("galridex:resource.galridex:filter" + level, params[0]);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            queryMap.put("queryData", queryDataObject.toString());
            queryMap.put("categoryLevel", level + "");
            queryMap.put("isVerticalFilters", "true");

            try {
                httpResponse = ApiClient.requestWithSessionCheck("v1/users/circleData/get", queryMap, true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any status other than 200 returns "NULL", which leads to the error toast.
            if (httpResponse.getStatusCode() == 200) {

                try {

                    response = new JSONObject(httpResponse.getBody());


                    //vertical

                    JSONArray data = response.getJSONArray("verticalFilters");
                    // The list is cleared before being filled, so a repeated load does not stack
                    // subcategories.
                    verticalFilters.clear();

                    for (int i = 0; i < data.length(); i++) {
                        StoreCategoryEntity cat = new StoreCategoryEntity();

                        // Each entry's _id holds the filter key of the next level; at level 1, for
                        // instance, it reads filter2.
                        String title = data.getJSONObject(i).getJSONObject("_id").
                                getString("galridex:resource.galridex:filter" + (level + 1));

                        // Blank titles and the text values "{}" or "null" are skipped, so they do
                        // not count toward the "true" result.
                        if (!(title.isEmpty() || title.equals("{}") || title.equals("null"))) {

                            cat.setTitle(title);
                            cat.setCount(data.getJSONObject(i).getInt("count"));
                            verticalFilters.add(cat);

                        }

                    }

                    //END vertical

                    //Video List
                    JSONArray bookJsonList = new JSONObject(httpResponse.getBody()).getJSONObject("data").
                            getJSONArray("data");

                    for (int i = 0; i < bookJsonList.length(); i++) {

                        BookEntity video = AppUtils.parseBookEntity(bookJsonList.getJSONObject(i), "videos", null);
                        videoItems.add(video);

                    }
                    //End Video List

                    queryData = queryDataObject.toString();
                    // The title is added to the breadcrumbs only from level 1 on. For example,
                    // level 0 "Root" adds nothing and sets level to 1. Level 1 "X" adds X and sets
                    // level to 2, so the next request sends filter1 = X.
                    if (level > 0)
                        breadCrumbs.add(params[0]);
                    level++;

                    // "true" shows the tabs and "false" opens the end-level list; "NULL", returned
                    // on a failed parse or status, shows the toast.
                    if (verticalFilters.size() > 0)
                        return "true";
                    else
                        return "false";

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "NULL";
                }

            } else
                return "NULL";


        }


        protected void showResult(String result) {

            super.onPostExecute(result);


            // The spinner is hidden for every result, including failure.
            progressBar.setVisibility(View.GONE);

            if (result.equals("NULL")) {

                Toast.makeText(LibraryVideoCategoryActivity.this,
                        appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();

            } else if (result.equals("true")) {


                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            } else {

                // No subcategories remain, so the videos move to the end-level list. This screen
                // finishes so that back skips it.
                Intent itemCategoryScreen = new Intent(LibraryVideoCategoryActivity.this, LibraryEndLevelVideoListActivity.class);
                itemCategoryScreen.putExtra("ITEMS_TYPE", itemType);
                itemCategoryScreen.putExtra("ITEMS_TITLE", title);
                itemCategoryScreen.putExtra("QUERY_DATA", queryData);
                itemCategoryScreen.putExtra("ITEM_LEVEL", level);
                // The video list is sent as a serializable extra, which the end-level screen reads
                // as "ITEM_LIST".
                itemCategoryScreen.putExtra("ITEM_LIST", videoItems);

                finish();

                startActivity(itemCategoryScreen);

            }
        }

    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built when the adapter is constructed, so appLevel must already be set; onCreate assigns
         * it before creating the adapter.
         */
        private final String[] tabTitles = {appLevel.getLocalizedString(R.string.categories, "categories"), appLevel.getLocalizedString(R.string.home, "home")};


        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Each call builds a new fragment from a snapshot of the current fields. The first tab
         * gets the subcategories and the second gets the videos.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    VerticalFilterFragment first = new VerticalFilterFragment();
                    Bundle args1 = new Bundle();
                    args1.putSerializable("ITEM_VRT_LIST", verticalFilters);
                    args1.putInt("ITEM_LEVEL", level);
                    args1.putString("QUERY_DATA", queryData);
                    args1.putStringArrayList("BREAD_CRUM", breadCrumbs);
                    first.setArguments(args1);
                    return first;
                case 1:
                    VideoListFragment second = new VideoListFragment();
                    Bundle args2 = new Bundle();
                    args2.putSerializable("ITEM_LIST", videoItems);
                    args2.putString("ITEM_TYPE", itemType);
                    args2.putString("OUERY_DATA", queryData);
                    // The level goes in as a string here, while the first tab receives it as an
                    // int.
                    args2.putString("ITEM_LEVEL", level + "");
                    second.setArguments(args2);
                    return second;
            }
            // Reached only for positions above 1, which getCount never allows.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles[position];
        }

    }
}
