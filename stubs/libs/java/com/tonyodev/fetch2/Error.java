// Stand-in for Fetch2 (com.tonyodev.fetch2, no registry serves it): the members the app calls.
package com.tonyodev.fetch2;

public enum Error { NONE, UNKNOWN, REQUEST_ALREADY_EXIST, HTTP_NOT_FOUND, CONNECTION_TIMED_OUT, WRITE_PERMISSION_DENIED, EMPTY_RESPONSE_FROM_SERVER }
