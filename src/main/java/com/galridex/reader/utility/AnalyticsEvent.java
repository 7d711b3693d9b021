package com.galridex.reader.utility;

/**
 * The names of the analytics events the app logs through EventLogger.
 */
public enum AnalyticsEvent {
    /** The device failed the organisation's device-integrity check. */
    ROOTED_DEVICE_ERROR
}
