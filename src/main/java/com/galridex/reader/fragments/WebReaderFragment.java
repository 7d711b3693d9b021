/*
 * Shows one book in a WebView by loading a read URL built from the configured base URL and three
 * values: the book id, source type and source mode. newInstance stores these as fragment
 * arguments, so they survive re-creation of the fragment, and onCreateView reads them back.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppConfig;

/** One reader page: the book (BOOK_ID) shown in a web view, read from the given source type and mode. */
public class WebReaderFragment extends Fragment {

    /**
     * Create the fragment through this method rather than the bare constructor, because
     * onCreateView calls requireArguments, which throws when no arguments were set.
     */
    public static Fragment newInstance(String bookId, String sourceType, int sourceMode) {
        WebReaderFragment fragment = new WebReaderFragment();
        Bundle args = new Bundle();
        args.putString("BOOK_ID", bookId);
        args.putString("SOURCE_TYPE", sourceType);
        args.putInt("SOURCE_MODE", sourceMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        Bundle args = requireArguments();
        // For example, book "b1", type "pdf" and mode 2 give base +
        // "books/b1/read?sourceType=pdf&sourceMode=2". The resolved base needs a trailing slash
        // for the path to join, and a missing BOOK_ID becomes the text "null".
        webView.loadUrl(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "books/" + args.getString("BOOK_ID")
                + "/read?sourceType=" + args.getString("SOURCE_TYPE") + "&sourceMode=" + args.getInt("SOURCE_MODE"));
        return webView;
    }
}
