package com.galridex.reader.home.livesessions

import com.google.gson.annotations.SerializedName

/** Filters of the happening-now listing: sessions live at this moment. */
data class Filters2(
    @SerializedName("happeningNow")
    var items: List<HappeningNow>? = null
)

/** One condition on a session's happeningNow flag, e.g. ("EQUALS", true). */
data class HappeningNow(
    @SerializedName("type")
    val type: String,
    @SerializedName("value")
    val value: Boolean
)
