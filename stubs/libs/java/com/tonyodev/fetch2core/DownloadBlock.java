// Stand-in for Fetch2 (com.tonyodev.fetch2, no registry serves it): the members the app calls.
package com.tonyodev.fetch2core;

/** A downloaded byte range; this stand-in downloads each file as one block. */
public interface DownloadBlock {
    int getDownloadId();
    long getDownloadedBytes();
}
