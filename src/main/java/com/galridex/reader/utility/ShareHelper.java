package com.galridex.reader.utility;

import android.app.Activity;
import android.content.Intent;

/** Shares a link through the apps that can send text. */
public class ShareHelper {
    public void share(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
