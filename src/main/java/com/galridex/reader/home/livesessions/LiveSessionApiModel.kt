/*
 * Request body that Gson writes out under each @SerializedName key; defaults give p 0, s 10,
 * scroll true, an empty query, a new Sort and the device time zone string taken when the object is
 * built.
 */
package com.galridex.reader.home.livesessions

import com.google.gson.annotations.SerializedName
import com.galridex.reader.utility.DisplayUtils

data class LiveSessionApiModel(
    @SerializedName("filters")
    var filters: Any? = null,
    @SerializedName("p")
    var p: Int? = 0,
    @SerializedName("query")
    var query: String? = "",
    @SerializedName("s")
    var s: Int? = 10,
    @SerializedName("scroll")
    val scroll: Boolean? = true,
    @SerializedName("sort")
    var sort: Sort? = Sort(),
    @SerializedName("timeZone")
    val timeZone: String? = DisplayUtils.currentTimeZone().toString()
)
