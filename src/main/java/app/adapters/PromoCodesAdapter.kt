package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.R
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem

/**
 * The promo codes that apply to the order, the best one marked. Tapping a row applies that code on
 * the checkout screen that hosts the list, as typing it and pressing Apply would.
 */
class PromoCodesAdapter(
    private val activity: Activity,
    currencySymbol: String,
    private val bestPromoCode: String?,
    private val totalPayableAmount: Double,
    private val promoCodes: ArrayList<ApplicablePromoCodesItem>
) : RecyclerView.Adapter<PromoCodesAdapter.PromoCodeHolder>() {

    class PromoCodeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val codeText: TextView = ViewCompat.requireViewById(itemView, R.id.txt_promo_code_name)
        val bestOfferText: TextView = ViewCompat.requireViewById(itemView, R.id.txt_best_offer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoCodeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_promo_code, parent, false)
        return PromoCodeHolder(view)
    }

    override fun getItemCount(): Int = promoCodes.size

    override fun onBindViewHolder(holder: PromoCodeHolder, position: Int) {
        val code = promoCodes[position].code
        holder.codeText.text = code
        holder.bestOfferText.visibility =
            if (!code.isNullOrEmpty() && code == bestPromoCode) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { applyCode(code) }
    }

    private fun applyCode(code: String?) {
        // Nothing to redeem for an empty code, and nothing left to discount on a free order.
        if (code.isNullOrEmpty() || totalPayableAmount <= 0.0) return
        when (activity) {
            is OrderDetailsActivity -> activity.applyPromoCode(code)
            is BillingDetailsActivity -> activity.paymentDetailsFragment?.applyPromoCode(code)
        }
    }
}
