package com.galridex.reader.models

/**
 * A page of live sessions (POST livesession/get/all): the sessions, the total, and whether more
 * pages follow.
 */
class LiveSessionsListResponse {
    var data: ArrayList<LiveSessionModel>? = null
    var total: Int? = null
    var hasMore: Boolean? = null
}
