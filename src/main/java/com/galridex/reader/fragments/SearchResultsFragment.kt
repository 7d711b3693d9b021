package com.galridex.reader.fragments

/**
 * The store's courses that match a search. Arguments: SEARCH_QUERY (sent as "query"), with
 * ITEM_TYPE and IS_SEARCH as the store's search passes them.
 */
class SearchResultsFragment : StoreCoursesFragment() {

    override fun queryOptions(): MutableMap<String, String> {
        val options = super.queryOptions()
        if (arguments?.getBoolean("IS_SEARCH", false) == true) {
            options["query"] = arguments?.getString("SEARCH_QUERY").orEmpty()
        }
        return options
    }
}
