// Stand-in for Fetch2 (com.tonyodev.fetch2, no registry serves it): the members the app calls.
package com.tonyodev.fetch2;

import android.net.Uri;

import com.tonyodev.fetch2core.Extras;

public interface Download {
    int getId();
    String getUrl();
    String getFile();
    Uri getFileUri();
    String getTag();
    Extras getExtras();
    Status getStatus();
    Error getError();
    long getDownloaded();
    long getTotal();
    /** Percent done, 0-100, or -1 while the total is unknown. */
    int getProgress();
}
