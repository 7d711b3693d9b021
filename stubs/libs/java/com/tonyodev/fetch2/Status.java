// Stand-in for Fetch2 (com.tonyodev.fetch2, no registry serves it): the members the app calls.
package com.tonyodev.fetch2;

public enum Status { NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED }
