package com.galridex.reader.entities

/**
 * The organisation's membership (GET content/public/membership/get): its title, cover and
 * benefits, its plans (subscriptions) and their currency, the recommended plan, and whether it is
 * the first membership version (memV1).
 */
class MembershipModel {
    var id: String? = null
    var title: String? = null
    var coverImageUrl: String? = null
    var benefits: ArrayList<String>? = null
    var subscriptions: List<Subscription>? = null
    var currency: String? = null
    var recommendedPlan: String? = null
    var memV1: Boolean = false
}
