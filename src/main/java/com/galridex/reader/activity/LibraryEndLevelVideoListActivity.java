/*
 * Shows a grid of videos that arrive as a ready-made list in the starting intent, and opens a
 * tapped video in a web page or in a player. onCreate reads the list, type and title from intent
 * extras. It binds the list to a BookListAdapter4 and passes the activity as that adapter's click
 * listener, so taps come back through onVideoClicked. A URL containing "youtube.com" goes to
 * SecondaryWebViewActivity along with the item's id, title and type. Any other URL gets the
 * current session values appended and is played in ExoPlayerActivity.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

import app.adapters.BookListAdapter4;
import com.galridex.reader.R;

public class LibraryEndLevelVideoListActivity extends BaseActivity implements BookListAdapter4.BookClickListener {

    /**
     * Static, so every instance shares this one list, and each onCreate replaces it with the list
     * from its own intent.
     */
    public static ArrayList itemList = new ArrayList();
    public String itemType = "";
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_end_level_video_list);
        RecyclerView rv = (RecyclerView) findViewById(R.id.videos_gridview);
        progressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        // Nothing is fetched on this screen because the whole list comes in the intent, so the
        // spinner starts hidden.
        progressBar.setVisibility(View.GONE);
        // The column count comes from an integer resource, so it can differ between screen
        // configurations.
        GridLayoutManager layoutManager
                = new GridLayoutManager(LibraryEndLevelVideoListActivity.this, getResources().getInteger(R.integer.video_columns_count_extra));
        rv.setLayoutManager(layoutManager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Intent intent = getIntent();
        // The extra is cast to a raw ArrayList; if "ITEM_LIST" is absent, getSerializableExtra
        // returns null and that null goes on to the adapter.
        itemList = (ArrayList) intent.getSerializableExtra("ITEM_LIST");
        itemType = intent.getStringExtra("ITEM_TYPE");
        String itemsTitle = intent.getStringExtra("ITEMS_TITLE");
        // The title and Up button are set only when the toolbar has become the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(itemsTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Passing this as the listener is what sends grid taps to onVideoClicked.
        BookListAdapter4 adapter = new BookListAdapter4(LibraryEndLevelVideoListActivity.this, itemList, this);
        rv.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up arrow behaves like the system back button.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onVideoClicked(BookEntity video) {
        // This is a plain substring test, so any URL with "youtube.com" anywhere in it opens in
        // the web view instead of the player.
        if (video.getVideoUrl().contains("youtube.com")) {
            Intent i = new Intent(LibraryEndLevelVideoListActivity.this, SecondaryWebViewActivity.class);
            i.putExtra("url_extra", video.getVideoUrl());
            i.putExtra("video_id", video.getBookId());
            i.putExtra("video_title", video.getTitle());
            i.putExtra("video_type", video.getBookType());
            startActivity(i);
        } else {

            // The token, user id and org id are read from the ApplicationLevel singleton at the
            // moment of the tap; the player gets the URL as intent data and the item fields as
            // extras, with "INDEX" set to an empty string.
            final ApplicationLevel appLevel = ApplicationLevel.getInstance();
            // Session values are appended after "?", or after "&" when the URL already has a query.
            // For example, ".../v.m3u8" becomes
            // ".../v.m3u8?authToken=<token>&userId=<id>&orgId=<org>".
            startActivity(new Intent(LibraryEndLevelVideoListActivity.this, ExoPlayerActivity.class)
                    .setData(Uri.parse(video.getVideoUrl() + (video.getVideoUrl().contains("?") ? "&" : "?") + "authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrgId()))
                    .putExtra("ITEM_ID", video.getBookId())
                    .putExtra("ITEM_TITLE", video.getTitle())
                    .putExtra("ITEM_TYPE", video.getBookType())
                    .putExtra("INDEX", "")
                    .setAction("com.google.android.exoplayer.demo.action.VIEW"));
        }
    }
}
