/*
 * Static logging entry points taking a tag and a message; every method body is empty, so calls
 * print and store nothing.
 */
package com.galridex.reader.utility;

public abstract class AppLog {

    @SuppressWarnings("unused")
    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    @SuppressWarnings("unused")
    public static void logWarning(String tag, String message) {
    }

    @SuppressWarnings("unused")
    public static void logError(String tag, String message) {
    }

}
