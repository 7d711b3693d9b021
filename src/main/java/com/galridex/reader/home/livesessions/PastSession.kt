package com.galridex.reader.home.livesessions

import com.google.gson.annotations.SerializedName

/**
 * One condition on a session's pastSession flag, e.g. ("EQUALS", true) for past sessions.
 */
data class PastSession(
    @SerializedName("type")
    val type: String,
    @SerializedName("value")
    val value: Boolean
)
