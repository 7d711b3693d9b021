package com.galridex.reader.models

import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreHomeEntity

/**
 * A row of the store feed: its kind (an AnyFeedViewType key), the section it shows, and what the
 * row has loaded so far (page, totals, fetched data), which stays with the row across rebinds.
 */
class AnyFeedMain(
    viewType: String,
    storeEntity: StoreHomeEntity? = null,
    val cloudFrontDomain: String? = null,
    categoriesList: ArrayList<Any>? = null
) {
    /** The row's kind, as AnyFeedViewType.key() gives it. */
    val dataType: String = viewType
    val storeHomeEntity: StoreHomeEntity? = storeEntity
    val categories: ArrayList<Any>? = categoriesList

    var isAllCoursesSection = false
    var isAllLessCoursesSection = false
    var isLiveSessionsSection = false

    /** Page size and the skip of the next page; lastSkip is the skip last requested (-1: none). */
    var LIMIT = 10
    var SKIP = 0
    var lastSkip = -1

    /** The server's total of the section's items; -1 until the first page has come. */
    var TOTAL_ITEMS = -1
    var TOTAL_ITEMS_PACKAGE = 0
    var isDataListFetched = false
    var shouldShowViewMore: Boolean? = null
    var hasMore = false

    var continueWatchingResponse: ContinueWatchingResponse? = null
    var memberShipModel: MembershipModel? = null
}
