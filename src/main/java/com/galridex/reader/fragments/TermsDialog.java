/*
 * Shows the organisation's terms of use, loaded from its domain, in a web view inside an alert
 * dialog whose only button is accept.
 */
package com.galridex.reader.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

/**
 * The organisation's terms of use, shown when they are newer than those the user accepted. It
 * cannot be dismissed other than by accepting.
 */
public class TermsDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable off, pressing back or tapping outside the dialog does not close it.
        setCancelable(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        View view = getLayoutInflater().inflate(R.layout.webview_dialog_fragment, null);
        WebView webView = view.findViewById(R.id.dialog_webview);
        // JavaScript is enabled for the page, and the plain WebViewClient keeps links inside this
        // web view instead of passing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page is the termsofuse path on the organisation's domain over https, with the mobile
        // query flag.
        webView.loadUrl("https://" + app.getDomainName() + "/termsofuse?mobile");
        // The accept button is the only way to close the dialog, and its handler only dismisses
        // it.
        return new AlertDialog.Builder(requireContext())
                .setTitle(app.getLocalizedString(R.string.terms_of_use, "terms_of_use"))
                .setView(view)
                .setPositiveButton(app.getLocalizedString(R.string.accept, "accept"), (dialog, which) -> dismiss())
                .create();
    }
}
