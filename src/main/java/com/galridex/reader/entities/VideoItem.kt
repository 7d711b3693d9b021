package com.galridex.reader.entities

import java.io.Serializable

/** One page of a media pager: its thumbnail, its status ("img" for a picture) and the media's upload link. */
data class VideoItem(
    val thumbnail: String? = null,
    val status: String? = null,
    val uploadLink: String? = null,
) : Serializable
