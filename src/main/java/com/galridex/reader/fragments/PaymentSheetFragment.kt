/*
 * Shows a bottom sheet that compares paying directly through a gateway with paying through Google
 * Play billing, and reports the chosen option to a PaymentListener. create puts the amounts,
 * gateway name, currency symbol and coin text into the argument bundle and keeps the listener on
 * the instance. onViewCreated then gets a FlagViewModel, hands it to the binding, fills the texts
 * from the arguments and starts observing. The view model's visible flag picks the highlighted
 * option, its error flag dismisses the sheet and finishes OrderDetailsActivity, and its complete
 * flag passes the selection to the listener.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.PriceFormatter

import com.galridex.reader.R.id as IdRes

import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.string as StringRes
import com.galridex.reader.R.style as StyleRes

import app.databinding.BottomsheetPaymentOptionBinding as PaymentSheetBinding
import app.livesession.FlagViewModel
import listeners.PaymentListener

class PaymentSheetFragment : BottomSheetDialogFragment() {

    private lateinit var binding: PaymentSheetBinding
    private lateinit var viewModel: FlagViewModel
    /**
     * Set in bindPaymentDetails as the Google billing total minus the gateway amount, and 0.0
     * until then.
     */
    private var savedAmount: Double = 0.0
    private var totalBillingAmount: Double = 0.0
    /**
     * Set only by create and not kept in the bundle, so an instance the system recreates with the
     * no-argument constructor has no listener.
     */
    private var paymentListener: PaymentListener? = null

    /**
     * Example: a saving of 20.0 on a total of 100.0 gives (20/100)*100 = 20.0 before rounding and
     * formatting. A total of 0.0 makes the Double division yield NaN or Infinity instead of
     * throwing.
     */
    private fun formatSavingsPercent(savedAmount: Double, totalBillingAmount: Double): String {
        return PriceFormatter.formatPrice(
            AppUtils.roundOff(
                (savedAmount / totalBillingAmount) * 100
            )
        )
    }

    private fun observeViewModel() {
        // Cancelling the dialog finishes the host only when the host is an OrderDetailsActivity;
        // any other activity stays open.
        dialog?.setOnCancelListener { di ->
            onDialogCancelled(di)
        }

        // These observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and receive the current value again for a new view.
        viewModel.getError().observe(viewLifecycleOwner) { dismiss ->
            handleDismissEvent(dismiss)
        }

        viewModel.getVisible().observe(viewLifecycleOwner) { isGoogleBillingSelected ->
            updatePaymentOptionsUi(isGoogleBillingSelected)
        }

        viewModel.getComplete().observe(viewLifecycleOwner) { proceed ->
            notifyPaymentListener(proceed)
        }
    }

    private fun onDialogCancelled(di: DialogInterface) {
        finishActivity()
    }

    private fun finishActivity() {
        (activity as? OrderDetailsActivity)?.finish()
    }

    /**
     * A false value does nothing; true both dismisses the sheet and finishes the host activity.
     */
    private fun handleDismissEvent(dismiss: Boolean) {
        if (dismiss) {
            dialog?.dismiss()
            finishActivity()
        }
    }

    private fun updatePaymentOptionsUi(booleanValue: Boolean) {
        // true highlights the Google Play option and shows a neutral no-extra-saving badge; false
        // highlights the gateway option and shows the saving percentage in green.
        if (booleanValue) {

            // Update UI for payment via Google Play
            binding.googlePlayRadio.setChecked(true)
            binding.googlePlayOptionContainer.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_blue)
            binding.directPaymentRadio.setChecked(false)
            binding.directPaymentOptionContainer.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_grey)
            binding.savingsBadge.text = resources.getString(StringRes.no_additional_saving)
            binding.savingsBadge.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral50))
            binding.savingsBadge.background = ContextCompat.getDrawable(requireContext(), ColorRes.colorNeutral95)
        } else {

            // Update UI for direct payment via the gateway
            binding.googlePlayRadio.setChecked(false)
            binding.googlePlayOptionContainer.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_grey)
            binding.directPaymentRadio.setChecked(true)
            binding.directPaymentOptionContainer.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_blue)

            // Reads the amounts that bindPaymentDetails stored, so it shows the correct percentage
            // only after that method has run.
            val calculatedSavings = formatSavingsPercent(savedAmount, totalBillingAmount)
            binding.savingsBadge.text =
                ApplicationLevel.getInstance().getLocalizedFormattedString(
                    StringRes.save_percentage,
                    "save_percentage",
                    "$calculatedSavings%"
                )

            binding.savingsBadge.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.colorCheckGreen
                )
            )
            binding.savingsBadge.background = ContextCompat.getDrawable(requireContext(), ColorRes.colorCheckGreen50)
        }
    }

    private fun notifyPaymentListener(proceed: Boolean) {
        if(proceed) {
            // Sends the current visible flag as the selected option; the !! throws a
            // NullPointerException if that flag has no value yet. The sheet is then dismissed, but
            // the host activity is not finished.
            paymentListener?.onPaymentOptionSelected(viewModel.getVisible().value!!)
            dialog?.dismiss()
        }
    }

    // Sizes the collapsed sheet to the height of its content
    private fun setupBottomSheetPeek(di: DialogInterface) {
        // The cast relies on onCreateDialog returning the BottomSheetDialog built by the Material
        // superclass.
        val dialog = di as BottomSheetDialog
        // design_bottom_sheet is the Material container that holds the sheet, and its behavior
        // controls the collapsed height.
        val rootView = dialog.findViewById<View?>(IdRes.design_bottom_sheet)
        val behaviour = BottomSheetBehavior.from(rootView as FrameLayout)
        behaviour.peekHeight = binding.sheetContent.height
    }

    private fun bindPaymentDetails(){

        // 1. Calculation of Prices
        val applicationLevel = ApplicationLevel.getInstance()
        val currencySymbol = arguments?.getString("CURRENCY_SYMBOL")
        // Bundle.getDouble returns 0.0 for a missing key, so the fallbacks to 0.0 matter only when
        // arguments itself is null.
        val paymentAmount = arguments?.getDouble("TOTAL_PAYABLE_AMOUNT")
        totalBillingAmount = arguments?.getDouble("TOTAL_PAYABLE_GOOGLE_BILLING_AMOUNT") ?: 0.0
        // Example: a gateway amount of 80.0 and a Google billing amount of 100.0 give savedAmount
        // = 20.0. A gateway amount above the billing amount gives a negative saving.
        savedAmount = totalBillingAmount - (paymentAmount ?: 0.0)


        // 2. Data Binding
        binding.savingsAmountText.text = applicationLevel.getLocalizedFormattedString(
            StringRes.save_amount,
            "save_amount",
            currencySymbol + PriceFormatter.formatPrice(AppUtils.roundOff(savedAmount))
        )
        // The gateway name from the bundle is inserted into the direct-payment title.
        binding.directPaymentTitle.text = applicationLevel.getLocalizedFormattedString(
            StringRes.pay_directly_via,
            "pay_directly",
            arguments?.getString("PAYMENT_GATEWAY")
        )
        // Both option rows use the same payable_amount format with the symbol and amount as
        // separate arguments; only the amount differs.
        binding.directPaymentAmount.text = applicationLevel.getLocalizedFormattedString(
            StringRes.payable_amount,
            "payable_amount",
            currencySymbol,
            PriceFormatter.formatPrice(AppUtils.roundOff(paymentAmount ?: 0.0))
        )
        binding.googlePlayAmount.text = applicationLevel.getLocalizedFormattedString(
            StringRes.payable_amount,
            "payable_amount",
            currencySymbol,
            PriceFormatter.formatPrice(AppUtils.roundOff(totalBillingAmount))
        )
        binding.googlePlayTitle.text = applicationLevel.getLocalizedString(StringRes.pay_via_google_play, "google_billing_pay")
        // The coin text from the arguments fills the promo-code message under the direct-payment
        // option.
        binding.directPaymentPromoText.text = applicationLevel.getLocalizedFormattedString(
            StringRes.default_payment_msg1,
            "promocode_applicable",
            arguments?.getString("DIGITAL_COIN")
        )
        binding.supportedMethodText.text = applicationLevel.getLocalizedString(
            StringRes.play_with_supported_method,
            "supported_method"
        )
        binding.googlePlayPointsText.text = applicationLevel.getLocalizedString(StringRes.billing_payment_msg1, "earn_play_points")
        binding.billingSupportedMethodText.text = applicationLevel.getLocalizedString(
            StringRes.play_with_supported_method,
            "supported_method"
        )
        binding.proceedButton.text = applicationLevel.getLocalizedString(StringRes.proceed_to_payment, "proceed_to_payment")
    }

    companion object {
        fun create(
            paymentAmount: Double,
            googleBillingAmount: Double,
            paymentGateway: String,
            currencySymbol: String,
            digitalCoin: String,
            listener: PaymentListener?
        ) = PaymentSheetFragment().apply {
            arguments = Bundle().apply {
                putDouble("TOTAL_PAYABLE_AMOUNT", paymentAmount)
                putDouble("TOTAL_PAYABLE_GOOGLE_BILLING_AMOUNT", googleBillingAmount)
                putString("PAYMENT_GATEWAY", paymentGateway)
                putString("CURRENCY_SYMBOL", currencySymbol)
                putString("DIGITAL_COIN", digitalCoin)
            }
            paymentListener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run in onCreate, before onCreateDialog builds the dialog, so the dialog is created
        // with the bottom-sheet theme.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The peek height is set in the show listener rather than here, so the content view
        // already exists when it is read.
        dialog.setOnShowListener { di ->
            setupBottomSheetPeek(di)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = PaymentSheetBinding.inflate(inflater, container, false)
        // binding is lateinit, so any method that reads it before this assignment throws.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment, and the same instance goes to the binding, so
        // the layout and the observers below share one state.
        viewModel = ViewModelProvider(this).get(FlagViewModel::class.java).apply{
            binding.setViewModel(this)
        }

        // Must run before observeViewModel, so savedAmount and totalBillingAmount are set before
        // the visible flag triggers the savings badge.
        bindPaymentDetails()
        observeViewModel()
    }
}
