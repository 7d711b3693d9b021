package com.galridex.reader.home.livesessions

import com.google.gson.annotations.SerializedName

/**
 * Filters of a live-session listing: whether past or upcoming sessions are wanted.
 */
data class Filters(
    @SerializedName("pastSession")
    var pastSession: List<PastSession>? = null
)
