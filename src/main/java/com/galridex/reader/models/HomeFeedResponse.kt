package com.galridex.reader.models

/**
 * The store home (GET content/public/store): the curated sections (store filters), the domain
 * that serves covers, how many courses the store has, and its categories.
 */
class HomeFeedResponse {
    var storeFilters: List<Any>? = null
    var cloudFrontDomain: String? = null
    var courseCount: Int? = null
    var categories: List<HomeFeedCategories>? = null
}
