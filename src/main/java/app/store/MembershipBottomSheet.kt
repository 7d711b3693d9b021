/*
 * Shows a bottom sheet that fetches a membership from ApiClient and lets the user pick a yearly,
 * quarterly or monthly plan to buy. newInstance stores a source tag and an optional preselected
 * plan in the arguments. The view shows a loading state until the fetch returns. bindMembership
 * then fills the cards, hides plans that are missing or disabled, and sizes the sheet again once
 * the content is laid out. A card click may first be stopped by the Cashfree check, then logs an
 * analytics event, hands the subscription to PurchaseLauncher and dismisses the sheet.
 */
package app.store

import app.adapters.ChecklistAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.PriceFormatter
import com.galridex.reader.utility.PurchaseLauncher
import app.databinding.DialogMembershipBinding as MembershipBottomSheetBinding
import com.google.android.material.R as DesignR
import com.galridex.reader.R

/**
 * Build it through Factory.newInstance so that the source and plan arguments, which bindMembership
 * and applyPlanStyle read, are present.
 */
class MembershipBottomSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView. Every later callback, including the dialog's show listener, relies
     * on that having happened.
     */
    private lateinit var binding: MembershipBottomSheetBinding
    private var appLevel: ApplicationLevel = ApplicationLevel.getInstance()
    /**
     * These three values are read from the session once, when the fragment is constructed. A
     * change to the session after that is not seen by this sheet.
     */
    private val paymentGateway: String = appLevel.sessionUtility.paymentGateway
    private val currencyCode: String = appLevel.sessionUtility.currencyCode
    private val cashfreeAllowed = appLevel.sessionUtility.isCashfreeMembershipAllowed


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog builds the dialog, or the dialog will
        // not use it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The peek height can only be read once the dialog is shown and the bottom sheet view
        // exists. At this point the container may still hold only the loading state, so the height
        // is applied again after binding.
        dialog.setOnShowListener {
            expandBottomSheet(it)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MembershipBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The resource id is passed together with a key name for getLocalizedString.
        binding.titleText.text = appLevel.getLocalizedString(R.string.choose_a_membership_plan, "choose_a_membership_plan")
        binding.closeButton.setOnClickListener { onCloseClicked(it) }
        // The request starts once per view creation. Until a callback runs, only the loading view
        // is visible.
        loadMembership()
    }

    private fun loadMembership() {
        ApiClient.fetchMembership(object : ApiClient.MembershipCallback {
            override fun onSuccess(membershipModel: MembershipModel) {
                // The response can arrive after the fragment has been detached. Returning here
                // keeps bindMembership away from requireContext and requireActivity on a detached
                // fragment.
                if (!isAdded) return
                bindMembership(membershipModel)
            }

            override fun onError(error: ApiError) {
                // On failure the message is shown as a toast and the sheet closes without showing
                // any plans. Using dismissAllowingStateLoss lets it close even after state has
                // been saved.
                PriceFormatter.showToast(error?.message)
                dismissAllowingStateLoss()
            }
        })
    }

    private fun expandBottomSheet(dialog: DialogInterface) {
        // The cast and the not-null assertion require a BottomSheetDialog whose layout has the
        // design bottom sheet. Otherwise this throws.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(DesignR.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Peek height equals the current measured height of the content container. For example, a
        // 600 px container gives a 600 px peek, so the whole sheet shows without dragging.
        behavior.peekHeight = binding.sheetContainer.height
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    // Memberships can't be bought through Cashfree unless the session allows it
    private fun isCashfreeBlocked(orgPg: String): Boolean {
        // Only when the session disallows Cashfree memberships and the gateway string is exactly
        // "cashfree" does this show the toast and return true. The match is case-sensitive, so
        // "Cashfree" does not match.
        if (!cashfreeAllowed && orgPg.equals("cashfree", ignoreCase = false)) {
            PriceFormatter.showToast(
                appLevel.getLocalizedString(
                    R.string.membership_not_allowed_cashfree,
                    "membership_not_allowed_cashfree"
                )
            )
            return true
        }
        return false
    }


    private fun bindMembership(membershipModel: MembershipModel) {
        // The style is applied before prices are filled in. The style only changes colours and
        // badges, not text, so the order does not affect the result.
        applyPlanStyle(membershipModel)
        binding.membershipTitleText.text = membershipModel.title

        ImageLoader.loadImage(
            binding.coverImage,
            membershipModel.coverImageUrl,
            R.drawable.membership_cover
        )

        binding.benefitsList.adapter =
            ChecklistAdapter(
                requireContext(),
                membershipModel.benefits
            )
        // Setting the minimum height to 0 lets the list shrink to fit its adapter's content.
        binding.benefitsList.minimumHeight = 0

        // Counts the enabled plans among the first subscription found for each period. The count
        // is captured by the click listeners and reported to analytics.
        var totalPlans = 0
        val yearlySubscription = membershipModel.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.equals("yearly") }
        val quarterlySubscription = membershipModel.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.equals("quarterly") }
        val monthlySubscription = membershipModel.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.equals("monthly") }

        // A card stays visible only when its period has a subscription with enabled == true. A
        // missing subscription or a null flag hides the card, so a card with a null subscription
        // can never be clicked.
        if (yearlySubscription?.enabled == true) {
            totalPlans++
        } else {
            binding.yearlyPlanCard.visibility = View.GONE
        }

        if (quarterlySubscription?.enabled == true) {
            totalPlans++
        } else {
            binding.quarterlyPlanCard.visibility = View.GONE
        }

        if (monthlySubscription?.enabled == true) {
            totalPlans++
        } else {
            binding.monthlyPlanCard.visibility = View.GONE
        }

        // The source comes from newInstance and may be null. It is passed through unchanged to the
        // analytics event.
        val source = arguments?.getString(BundleKeys.sourceKey)


        // The listeners close over the model, the final count and the matched subscription. Each
        // click therefore works with the data loaded for this binding.
        binding.monthlyPlanCard.setOnClickListener { view -> onMonthlyPlanSelected(membershipModel, totalPlans, source, monthlySubscription, view) }

        binding.yearlyPlanCard.setOnClickListener { view -> onAnnualPlanSelected(membershipModel, totalPlans, source, yearlySubscription, view) }

        binding.quarterlyPlanCard.setOnClickListener { view -> onQuarterlyPlanSelected(membershipModel, totalPlans, source, quarterlySubscription, view) }

        // This local value holds a currency symbol, not a code, and it shadows the field of the
        // same name. When the model has no currency, "INR" is used.
        val currencyCode = AppUtils.getCurrencySymbol(membershipModel.currency ?: "INR")

        // Each subscription updates the card for its period. If two subscriptions share a period,
        // the later one's text wins. A hidden, disabled card still gets its text. Periods other
        // than the three named are ignored.
        membershipModel.subscriptions?.forEach { subscription ->
            if (subscription.subscriptionRecurPeriod.equals("monthly")) {
                binding.monthlyPriceText.text = "$currencyCode${subscription.subscriptionAmount}"
                // A discount above zero shows the discount label and the discounted price, and
                // strikes through the original price. For example, a discount of 20.0 is shown as
                // "20" followed by the localized per_discount text.
                if ((subscription.subscriptionDiscount ?: 0.0) > 0) {
                    binding.monthlyDiscountText.visibility = View.VISIBLE
                    binding.monthlyDiscountedPriceText.visibility = View.VISIBLE
                    binding.monthlyDiscountText.text = "${subscription.subscriptionDiscount?.toInt()}${appLevel.getLocalizedString(R.string.per_discount, "per_discount")}"
                    binding.monthlyPriceText.paintFlags = binding.monthlyPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    binding.monthlyDiscountedPriceText.text = "$currencyCode${subscription.subscriptionDiscountedAmount} "
                }
                binding.monthlyTitleText.text = appLevel.getLocalizedString(R.string.monthly, "monthly")
                binding.monthlyPeriodText.text = appLevel.getLocalizedString(R.string.slash_month, "slash_month")
                binding.monthlyBillingText.text = appLevel.getLocalizedString(R.string.recurring_monthly_billing, "recurring_monthly_billing")
            } else if (subscription.subscriptionRecurPeriod.equals("yearly")) {
                // The yearly card shows a per-month figure. For example, an amount of 1200 becomes
                // formatPrice(100.0) after the currency symbol. A null amount becomes 0.0.
                binding.yearlyPriceText.text = "$currencyCode${PriceFormatter.formatPrice((subscription.subscriptionAmount ?: 0.0) / 12.0)}"
                if ((subscription.subscriptionDiscount ?: 0.0) > 0) {
                    binding.yearlyDiscountText.visibility = View.VISIBLE
                    binding.yearlyDiscountedPriceText.visibility = View.VISIBLE
                    binding.yearlyDiscountText.text = "${subscription.subscriptionDiscount?.toInt()}${appLevel.getLocalizedString(R.string.per_discount, "per_discount")}"
                    binding.yearlyPriceText.paintFlags = binding.yearlyPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    binding.yearlyDiscountedPriceText.text = "$currencyCode${PriceFormatter.formatPrice((subscription.subscriptionDiscountedAmount ?: 0.0) / 12.0)} "
                }
                binding.yearlyTitleText.text = appLevel.getLocalizedString(R.string.yearly, "yearly")
                binding.yearlyPeriodText.text = appLevel.getLocalizedString(R.string.slash_month, "slash_month")
                // The billing line shows the whole yearly amount, not divided by 12. For example,
                // a discounted amount of 960 gives billed_yearly followed by the symbol and 960.
                // Without a positive discounted amount, the full amount is shown instead.
                if ((subscription.subscriptionDiscountedAmount ?: 0.0) > 0) {
                    binding.yearlyBillingText.text = "${appLevel.getLocalizedString(R.string.billed_yearly, "billed_yearly")}$currencyCode${subscription.subscriptionDiscountedAmount}"
                } else {
                    binding.yearlyBillingText.text = "${appLevel.getLocalizedString(R.string.billed_yearly, "billed_yearly")}$currencyCode${subscription.subscriptionAmount}"
                }
            } else if (subscription.subscriptionRecurPeriod.equals("quarterly")) {
                // The quarterly price is divided by 3 to give a per-month figure, so 300 becomes
                // formatPrice(100.0). The billing line below keeps the undivided amount.
                binding.quarterlyPriceText.text = "$currencyCode${PriceFormatter.formatPrice((subscription.subscriptionAmount ?: 0.0) / 3.0)}"
                if ((subscription.subscriptionDiscount ?: 0.0) > 0) {
                    binding.quarterlyDiscountText.visibility = View.VISIBLE
                    binding.quarterlyDiscountedPriceText.visibility = View.VISIBLE
                    binding.quarterlyDiscountText.text = "${subscription.subscriptionDiscount?.toInt()}${appLevel.getLocalizedString(R.string.per_discount, "per_discount")}"
                    binding.quarterlyPriceText.paintFlags = binding.quarterlyPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    binding.quarterlyDiscountedPriceText.text = "$currencyCode${PriceFormatter.formatPrice((subscription.subscriptionDiscountedAmount ?: 0.0) / 3.0)} "
                }
                binding.quarterlyTitleText.text = appLevel.getLocalizedString(R.string.quarterly, "quarterly")
                binding.quarterlyPeriodText.text = appLevel.getLocalizedString(R.string.slash_month, "slash_month")
                if ((subscription.subscriptionDiscountedAmount ?: 0.0) > 0) {
                    binding.quarterlyBillingText.text = "${appLevel.getLocalizedString(R.string.billed_every_3_months, "billed_every_3_months")}$currencyCode${subscription.subscriptionDiscountedAmount}"
                } else {
                    binding.quarterlyBillingText.text = "${appLevel.getLocalizedString(R.string.billed_every_3_months, "billed_every_3_months")}$currencyCode${subscription.subscriptionAmount}"
                }
            }
        }

        // Content is revealed only after every card is filled, so the user never sees cards
        // without text.
        binding.loadingView.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
        // Once the revealed content is laid out, the peek height is taken again from its height.
        binding.sheetContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on its first call, so the peek height is
                // recalculated only once and not on every later layout pass.
                v.removeOnLayoutChangeListener(this)
                // dialog is null if the fragment has already let go of it, for example after a
                // dismiss. In that case the resize is skipped.
                dialog?.let { expandBottomSheet(it) }
            }
        })
    }

    private fun onMonthlyPlanSelected(membershipModel: MembershipModel, totalPlans: Int, source: String?, subscription: Subscription?, view: View) {
        // The Cashfree check only runs for models where memV1 is false. When the check blocks,
        // nothing is tracked or launched, and the sheet stays open.
        if (!membershipModel.memV1 && isCashfreeBlocked(paymentGateway)) return
        // The labels sent to analytics are "monthly", "annual" and "quarter". These differ from
        // the recur-period strings used to match subscriptions.
        AnalyticsTracker.trackMembershipPlanClick("monthly", totalPlans, ApplicationLevel.getInstance().sessionUtility.userId, source, membershipModel.id)
        // PurchaseLauncher receives the matched subscription and the whole model. The sheet is
        // dismissed right after the launch call returns.
        PurchaseLauncher.launchPurchase(requireActivity(), appLevel.sessionUtility, subscription, membershipModel, null)
        dismissAllowingStateLoss()
    }

    /**
     * Works like the monthly handler but uses the yearly subscription and the "annual" label.
     */
    private fun onAnnualPlanSelected(membershipModel: MembershipModel, totalPlans: Int, source: String?, subscription: Subscription?, view: View) {
        if (!membershipModel.memV1 && isCashfreeBlocked(paymentGateway)) return
        AnalyticsTracker.trackMembershipPlanClick("annual", totalPlans, ApplicationLevel.getInstance().sessionUtility.userId, source, membershipModel.id)
        PurchaseLauncher.launchPurchase(requireActivity(), appLevel.sessionUtility, subscription, membershipModel, null)
        dismissAllowingStateLoss()
    }

    /**
     * Works like the monthly handler but uses the quarterly subscription and the "quarter" label.
     */
    private fun onQuarterlyPlanSelected(membershipModel: MembershipModel, totalPlans: Int, source: String?, subscription: Subscription?, view: View) {
        if (!membershipModel.memV1 && isCashfreeBlocked(paymentGateway)) return
        AnalyticsTracker.trackMembershipPlanClick("quarter", totalPlans, ApplicationLevel.getInstance().sessionUtility.userId, source, membershipModel.id)
        PurchaseLauncher.launchPurchase(requireActivity(), appLevel.sessionUtility, subscription, membershipModel, null)
        dismissAllowingStateLoss()
    }

    // A preselected plan gets highlighted; otherwise the recommended plan gets a badge
    private fun applyPlanStyle(membershipModel: MembershipModel) {
        val arg = arguments?.getString(BundleKeys.recurPeriodKey)
        // A null or empty preselected plan falls back to the recommended badge. When a plan is
        // preselected, no recommended badge is shown at all.
        if (arg.isNullOrEmpty()) {
            val recommended = membershipModel.recommendedPlan
            if (!recommended.isNullOrEmpty()) {
                val recommendedText: String = appLevel.getLocalizedString(R.string.recommended, "recommended")
                // The recommended value must exactly match "yearly", "monthly" or "quarterly". Any
                // other non-empty value shows no badge.
                if (membershipModel.recommendedPlan == "yearly") {
                    binding.yearlyRecommendedText.text = recommendedText
                    binding.yearlyRecommendedText.visibility = View.VISIBLE
                } else if (membershipModel.recommendedPlan == "monthly") {
                    binding.monthlyRecommendedText.text = recommendedText
                    binding.monthlyRecommendedText.visibility = View.VISIBLE
                } else if (membershipModel.recommendedPlan == "quarterly") {
                    binding.quarterlyRecommendedText.text = recommendedText
                    binding.quarterlyRecommendedText.visibility = View.VISIBLE
                }
            }
            return
        }
        // The preselected card gets a primary background and stroke, and its texts switch to
        // neutral colours so they stay readable on that background.
        if (arg == "yearly") {
            binding.yearlyPlanCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            binding.yearlyPlanCard.setStrokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            binding.yearlyTitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.yearlyDiscountText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.yearlyDiscountedPriceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.yearlyBillingText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral90))
            binding.yearlyPeriodText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.yearlyPriceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
        } else if (arg == "monthly") {
            binding.monthlyPlanCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            binding.monthlyPlanCard.setStrokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            binding.monthlyTitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.monthlyDiscountText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.monthlyDiscountedPriceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.monthlyBillingText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral90))
            binding.monthlyPeriodText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.monthlyPriceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
        } else {
            // Any preselected value other than "yearly" or "monthly" falls here. For example,
            // "quarterly" or "weekly" both highlight the quarterly card.
            binding.quarterlyPlanCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            binding.quarterlyPlanCard.setStrokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            binding.quarterlyTitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.quarterlyDiscountText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.quarterlyDiscountedPriceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.quarterlyBillingText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral90))
            binding.quarterlyPeriodText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.quarterlyPriceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
        }
    }

    companion object Factory {

        /**
         * defaultPlan is optional. When it is null, applyPlanStyle treats it as having no
         * preselection.
         */
        fun newInstance(source: String?, defaultPlan: String? = null): MembershipBottomSheet {
            val fragment = MembershipBottomSheet()
            val bundle = Bundle()
            // Null values are stored as they are, and getString later returns null for them.
            bundle.putString(BundleKeys.sourceKey, source)
            bundle.putString(BundleKeys.recurPeriodKey, defaultPlan)
            Log.d("dsadasdasd", "setDefaultPlan: $defaultPlan")
            // Arguments are set before the fragment is returned, so they are in place before
            // onViewCreated or the fetch callback reads them.
            fragment.arguments = bundle
            return fragment
        }

    }
}
