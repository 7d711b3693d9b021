/*
 * Reads a serialized RSSItem from the intent and fills in its title, date and HTML-rendered
 * description.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.R;
import com.galridex.reader.entities.RSSItem;

/**
 * A news or blog item (extra ITEM): its title, date and text.
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        RSSItem item = (RSSItem) getIntent().getSerializableExtra("ITEM");
        // With no item there is nothing to show, so the screen closes before touching any views.
        if (item == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.news_detail_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.news_detail_date)).setText(item.getPubdate());
        // A null description renders as empty text; compact mode puts less spacing between block
        // elements.
        String description = item.getDescription() == null ? "" : item.getDescription();
        ((TextView) findViewById(R.id.news_detail_text)).setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
    }
}
