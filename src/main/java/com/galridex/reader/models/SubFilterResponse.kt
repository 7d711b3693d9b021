package com.galridex.reader.models

/**
 * A page of a store section (GET bs/organizations/{org_id}/subFilters/v3): its courses as the
 * server sent them, and the section's total.
 */
class SubFilterResponse {
    var subHome: SubHome = SubHome()

    class SubHome {
        var data: List<Any>? = null
        var total: Int? = null
    }
}
