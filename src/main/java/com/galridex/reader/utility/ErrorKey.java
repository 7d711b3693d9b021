package com.galridex.reader.utility;

/**
 * The keys of an error event's parameters (EventLogger).
 */
public enum ErrorKey {
    ERROR_CODE,
    ERROR_REASON,
    APP_NAME,
    DEVICE_ID
}
