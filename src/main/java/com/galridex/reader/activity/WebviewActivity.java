package com.galridex.reader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.ItemCompletionTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page inside the app: the "URL" extra, under a toolbar titled with the "TITLE" extra. The
 * screens that show a page of the organisation's website name their page instead. A downloaded
 * course's item (IS_DOWNLOADED, ITEM_ID) comes with no URL and is read from the device.
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(pageTitle());
        toolbar.setNavigationOnClickListener(v -> finish());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open in this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = pageUrl();
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else if (getIntent().getBooleanExtra("IS_DOWNLOADED", false)) {
            // A downloaded course's item: its page is in the details its download keeps on the device.
            try {
                String body = new JSONObject(CourseDecryptManager.instance.getItemMeta(getIntent().getStringExtra("ITEM_ID"))).optString("body");
                webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
            } catch (IOException | JSONException e) {
                Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        if ("article".equals(getIntent().getStringExtra("ITEM_TYPE"))) ItemCompletionTask.completeOpenedItem(this);
    }

    protected String pageTitle() {
        String title = getIntent().getStringExtra("TITLE");
        return title == null ? "" : title;
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("URL");
    }

    /** A page of the organisation's website, in its mobile form. */
    protected String orgPageUrl(String path) {
        return "https://" + ApplicationLevel.getInstance().getDomainName() + path + "?mobile";
    }

    /** The text of resId, or the organisation's own text for key. */
    protected String label(int resId, String key) {
        return ApplicationLevel.getInstance().getLocalizedString(resId, key);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
