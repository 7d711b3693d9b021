package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that scrolls inside a scrolling parent (nested scrolling, which WebView supports once enabled). */
public class NestedWebView extends WebView {

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
