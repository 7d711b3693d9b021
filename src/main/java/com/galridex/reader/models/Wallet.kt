package com.galridex.reader.models

/**
 * The learner's credits for an order (GET transactions/credits/applicable/get): the balance, how
 * many credits apply and what they are worth, and each cart item's price after the credits.
 */
class Wallet {
    var walletBalance: Double? = null
    var creditsApplicable: Double? = null
    var creditsValue: Double? = null
    var monetaryValue: Double? = null
    var afterCreditCartItems: List<CartItem>? = null

    class CartItem {
        var price: Double? = null
        var creditsValue: Double? = null
        var pgChargesLearnerPercent: Double? = null
    }
}
