package com.galridex.reader.home.livesessions

/**
 * The server's sessionStatus of a live session.
 */
enum class LiveSessionStatus(val value: String) {
    UPCOMING("upcoming"),
    LIVE("live"),
    EXPIRED("expired");

    companion object {
        /** The status named by value (any case); null for an unknown or missing value. */
        @JvmStatic
        fun fromValue(value: String?): LiveSessionStatus? =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
