package com.galridex.reader.home.livesessions

/**
 * The order of a live-session listing: the field to sort on and "ascend" or "descend".
 */
data class Sort(
    val field: String? = null,
    val order: String? = null
)
