/*
 * Shows a centered dialog announcing a promo code that was applied automatically and passed in as
 * a Parcelable. onCreateDialog and onStart make the window full-width with a transparent
 * background. onViewCreated binds the localized title and button text, then builds an HTML
 * subtitle in which the discount, prefixed with a currency symbol, is bold and tinted with the
 * primary color. The single button only dismisses the dialog.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.databinding.ButtonWithTwoTextsBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.AppliedPromoCode
import com.galridex.reader.utility.PriceFormatter
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes

class AppliedPromoCodeDialog : DialogFragment() {
    
    lateinit var binding : ButtonWithTwoTextsBinding
    private lateinit var mSessionUtility : SessionUtility
    
    companion object Factory {
        
        fun newInstance(appliedPromoCode: AppliedPromoCode): AppliedPromoCodeDialog {
            val fragment = AppliedPromoCodeDialog()
            val bundle = Bundle()
            bundle.putParcelable("PROMO_CODE", appliedPromoCode)
            fragment.arguments = bundle
            return fragment
        }
    }
    
    private fun dismissOnClick(view: View) {
        dismiss()
    }

    /**
     * onCreateDialog runs before the content view is attached, which requestFeature needs. Tapping
     * outside or pressing back dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog : Dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val window : Window? = dialog.window
        val wlp = window?.attributes
        wlp?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.dialog_code_applied, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // onStart runs once the content is attached, so the width and transparent background are
        // applied again here. dialog is null when the fragment is not shown as a dialog.
        val dialog = dialog
        if (dialog != null) {
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
    private fun bindStrings() {
        val level = ApplicationLevel.getInstance()
        binding.txtTitle.text = level.getLocalizedString(StringRes.bingo, "bingo")
        binding.actionButton.text = level.getLocalizedString(StringRes.continue_label, "continue_label")
    }
    private fun bindPromoMessage(promoCode: AppliedPromoCode?) {
        // The session symbol is used unless it is empty, in which case the resource string is
        // used. A null session symbol throws at the !! assertion.
        val resourcesCurrencySymbol =
            mSessionUtility.getCurrencySymbol()!!.ifEmpty { resources.getString(StringRes.currency_symbol) }
        val discount = resourcesCurrencySymbol + PriceFormatter.formatPrice(promoCode?.discount)
        val o = arrayOfNulls<Any>(1)
        // The mask drops the alpha byte so only RGB is written, for example 0xFF3F51B5 becomes
        // "#3f51b5".
        val t = "#" + Integer.toHexString(ContextCompat.getColor(requireActivity(), ColorRes.colorPrimary) and 0x00ffffff)
        o[0] = "<span style='color:$t'><b>$discount</b></span>"
        // The span is the only format argument and is spread into the varargs of the localized
        // format call.
        val s = ApplicationLevel.getInstance().getLocalizedFormattedString(StringRes.auto_applied_promocode_success_message, "auto_applied_promocode_success_message", *o)
        // fromHtml turns the span and b tags into colored bold text in the TextView.
        binding.txtSubTitle.text = Html.fromHtml(s)
        binding.txtSubTitle.isSelected = true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindStrings()
        // This must be set before bindPromoMessage, which reads the currency symbol from it.
        mSessionUtility = SessionUtility.getInstance(requireActivity())
        binding.actionButton.setOnClickListener(::dismissOnClick)
        
        val promoCode: AppliedPromoCode? = arguments?.getParcelable("PROMO_CODE") 
        // Without a promo code argument, the subtitle keeps whatever text the layout defines.
        if (promoCode != null) {
            bindPromoMessage(promoCode)
        }
        
        
    }

}
