/*
 * Either parks the plan and sends a guest to the login screen, or builds a one-item order from the
 * membership and the plan. In the second case it opens the order screen with the gateway, currency
 * and source. Nothing happens without a plan.
 */
package com.galridex.reader.utility

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.entities.Subscription
import com.galridex.reader.onboarding.activities.LoginActivity
import org.json.JSONObject

/**
 * Starts the checkout of a membership plan. A guest logs in first; the plan waits as the pending
 * purchase (PriceFormatter) and the home screen resumes it.
 */
object PurchaseLauncher {

    @JvmStatic
    fun launchPurchase(activity: Activity, session: SessionUtility, subscription: Subscription?, membership: MembershipModel, source: String?) {
        if (subscription == null) return
        if (!session.isLoggedIn()) {
            // The plan sits in PriceFormatter's static field, so it lasts only as long as the
            // process.
            PriceFormatter.setPendingPurchase(subscription)
            activity.startActivity(
                Intent(activity, LoginActivity::class.java)
                    .putExtra("source", source ?: "membership")
                    .putExtra("sourceId", membership.id)
            )
            return
        }
        // The discounted amount wins when set: a discount of 799.0 on 999.0 gives 799.0, and
        // neither being set gives 0.0.
        val price = subscription.subscriptionDiscountedAmount ?: subscription.subscriptionAmount ?: 0.0
        val item = ShoppingCartOrderEntity()
        item.itemId = membership.id
        item.itemName = membership.title
        item.title = membership.title
        item.courseType = "membership"
        item.subTotal = price.toString()
        // MRP is the full amount, or the charged price when the plan has none. With 799.0 and
        // 999.0, subTotal is "799.0" and mrp is "999.0".
        item.mrp = (subscription.subscriptionAmount ?: price).toString()
        item.itemJsonObject = JSONObject().put("id", membership.id).put("title", membership.title).put("price", price)
            .put("plan", subscription.subscriptionRecurPeriod).toString()
        // The membership's own currency wins over the session's currency, which is the user's or
        // else the organisation's.
        val currency = membership.currency ?: session.getCurrencyCode()
        // The plan is put in as a Parcelable, so the cast throws unless Subscription implements
        // it.
        activity.startActivity(
            Intent(activity, OrderDetailsActivity::class.java)
                .putExtra("ITEM", item)
                .putExtra(BundleKeys.membershipIdKey, membership.id)
                .putExtra(BundleKeys.subscriptionDetailsKey, subscription as Parcelable)
                .putExtra("PAYMENT_GATEWAY", session.getPaymentGateway())
                .putExtra(BundleKeys.currencyCodeKey, currency)
                .putExtra("CURRENCY_SYMBOL", AppUtils.getCurrencySymbol(currency))
                .putExtra(BundleKeys.sourceKey, source)
        )
    }
}
