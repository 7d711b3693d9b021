/*
 * Shows one book page in a web view, loading a URL built from the resolved API base and the
 * BOOK_ID_EXIST and PAGE_ID arguments.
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

/** One sample page (args PAGE_ID, BOOK_ID_EXIST, POSITION) of a book, shown in a web view. */
public class SamplePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        Bundle args = requireArguments();
        // For book "b1" and page "p3", the URL is the base followed by books/b1/pages/p3; the base
        // is joined as it is, with no separator added.
        webView.loadUrl(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "books/" + args.getString("BOOK_ID_EXIST")
                + "/pages/" + args.getString("PAGE_ID"));
        return webView;
    }
}
