/*
 * Bottom sheet that lists the applicable promo codes and lets the user type one in. newInstance
 * stores the PromoCodeModel and the payable amount in the arguments. onViewCreated moves the
 * model's best code to the top of its list and shows the list in a PromoCodesAdapter, or shows the
 * empty container when there are no codes. A typed code is forwarded to the hosting
 * OrderDetailsActivity or BillingDetailsActivity. showErrorState and resetPromoState are public,
 * so the invalid-code look can be toggled from outside; the clear button also calls
 * resetPromoState.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.galridex.reader.models.PromoCodeModel
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes
import com.galridex.reader.R.style as StyleRes
import app.databinding.FragmentPromoCodesBinding
import app.adapters.PromoCodesAdapter

class PromoCodeBottomSheetFragment : BottomSheetDialogFragment() {
    private val logTag = "PromoCodeBottomSheetFragment"

    private lateinit var sessionUtility: SessionUtility
    lateinit var binding: FragmentPromoCodesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, StyleRes.CustomBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_promo_codes, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyLocalizedText()
        sessionUtility = SessionUtility.getInstance(requireActivity())

        val responsePromoCode = arguments?.getParcelable<PromoCodeModel>("RESPONSE_PROMO_CODE")

        val defaultCurrencySymbol = sessionUtility.getCurrencySymbol()
        val currencySymbol = when {
            defaultCurrencySymbol.isEmpty() -> resources.getString(StringRes.currency_symbol)
            else -> defaultCurrencySymbol
        }
        
        val promoCodes = responsePromoCode?.applicablePromoCodes

        if(promoCodes.isNullOrEmpty().not()) {

            (promoCodes as ArrayList<ApplicablePromoCodesItem>).indexOfFirst { it.code.equals(responsePromoCode!!.bestPromoCode, false) }.let {
                if(it > 0) {
                    val code = promoCodes.removeAt(it)
                    promoCodes.add(0, code)
                }
            }

            binding.promoCodesContainer.visibility = View.VISIBLE
            binding.noPromoCodesContainer.visibility = View.GONE

            // newInstance always stores the payable amount; getDouble would return 0.0 if the key
            // were missing.
            binding.promoCodesList.adapter = PromoCodesAdapter(
                    requireActivity(), currencySymbol, responsePromoCode!!.bestPromoCode,
                    arguments?.getDouble("TOTAL_PAYABLE_AMOUNT")!!, promoCodes!!)
        } else {
            binding.promoCodesContainer.visibility = View.GONE
            binding.noPromoCodesContainer.visibility = View.VISIBLE
        }
        binding.clearPromoButton.setOnClickListener(::onCancelClick)
        binding.applyButton.setOnClickListener(::onApplyPromoClick)
    }

    private fun onCancelClick(view: View) {
        resetPromoState()
    }

    private fun onApplyPromoClick(view: View) {
        // An empty input is ignored, and the current error or normal state stays as it is.
        if(binding.promoCodeInput.text.isNullOrEmpty()) return

        val activity = activity

        // Any host other than OrderDetailsActivity is cast to BillingDetailsActivity. When that
        // activity's paymentDetailsFragment is null, the code is not applied and nothing is shown.
        if(activity is OrderDetailsActivity) {
            activity.applyPromoCode(binding.promoCodeInput.text.toString())
        } else {
            (activity as BillingDetailsActivity).paymentDetailsFragment?.applyPromoCode(binding.promoCodeInput.text.toString())
        }
    }

    private fun applyLocalizedText() {
        val applicationLevel : ApplicationLevel = ApplicationLevel.getInstance()
        binding.applyButton.text = applicationLevel.getLocalizedString(StringRes.apply,"apply")
        binding.availableOffersText.text = applicationLevel.getLocalizedString(StringRes.available_offers,"available_offers")
        binding.promoCodeInput.hint = applicationLevel.getLocalizedString(StringRes.enter_promo_code,"enter_promo_code")
        binding.noPromoCodesText.text = applicationLevel.getLocalizedString(StringRes.oops_nno_promo_codes_available,"oops_nno_promo_codes_available")
        binding.invalidPromoCodeText.text = applicationLevel.getLocalizedString(StringRes.invalid_promo_code_try_again,"invalid_promo_code_try_again")
    }

    /**
     * This returns the input area to its normal state: the error text and clear button are hidden,
     * the apply button is shown, the stroke uses the primary colour and the input is emptied. It
     * touches binding, so it works only after onCreateView.
     */
    fun resetPromoState() {
        binding.invalidPromoCodeText.visibility = View.GONE
        binding.clearPromoButton.visibility = View.GONE
        binding.applyButton.visibility = View.VISIBLE
        binding.promoCodeCard.setStrokeColor(ContextCompat.getColor(requireContext(), ColorRes.colorPrimary))

        binding.promoCodeInput.setText("")
    }

    /**
     * This is the opposite of resetPromoState, except that the typed text is kept. The clear
     * button it reveals is the way back, through onCancelClick.
     */
    fun showErrorState() {
        binding.invalidPromoCodeText.visibility = View.VISIBLE
        binding.clearPromoButton.visibility = View.VISIBLE
        binding.applyButton.visibility = View.GONE
        binding.promoCodeCard.setStrokeColor(ContextCompat.getColor(requireContext(), ColorRes.colorError40))
    }

    companion object {
        /**
         * bestPromoCodeModel may be null; onViewCreated then finds no codes and shows the empty
         * container.
         */
        fun newInstance(bestPromoCodeModel: PromoCodeModel?, totalPayableAmount: Double): PromoCodeBottomSheetFragment {
            val fragment = PromoCodeBottomSheetFragment()
            val bundle = Bundle()
            bundle.putParcelable("RESPONSE_PROMO_CODE", bestPromoCodeModel)
            bundle.putDouble("TOTAL_PAYABLE_AMOUNT", totalPayableAmount)
            fragment.arguments = bundle
            return fragment
        }
    }
}
