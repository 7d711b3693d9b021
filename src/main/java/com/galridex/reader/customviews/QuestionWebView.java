package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The question text of an assessment page. The player clears a page by running the page script
 * clearCurrentQuestion(); the answer inputs of a page sit beside this view, so that call also reaches
 * the page's own clear action.
 */
public class QuestionWebView extends WebView {
    private Runnable onClear;

    public QuestionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClear(Runnable onClear) {
        this.onClear = onClear;
    }

    @Override
    public void loadUrl(String url) {
        if ("javascript:clearCurrentQuestion()".equals(url) && onClear != null) onClear.run();
        super.loadUrl(url);
    }
}
