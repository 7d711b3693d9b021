/*
 * Shows a bottom sheet telling the user they are already enrolled, with a message picked from the
 * arguments that newInstance packs. onViewCreated prefers an expiry date, then a remaining time
 * converted to hours, and otherwise uses a generic text. The close button finishes the host
 * activity. The open-order button hands control to the host OrderDetailsActivity to start
 * checkout.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DialogSizer
import app.databinding.FragmentAlreadyEnrolledBinding
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes
import com.galridex.reader.R.style as StyleRes

class AlreadyEnrolledDialog : BottomSheetDialogFragment() {
    
    lateinit var binding : FragmentAlreadyEnrolledBinding
    
    companion object Factory {
        
        /**
         * A key is stored only for a non-null value, and Bundle.getLong reads a missing key back
         * as 0, which onViewCreated treats as no value.
         */
        fun newInstance(validTill: Long?, timeRemaining: Long?): AlreadyEnrolledDialog {
            val fragment = AlreadyEnrolledDialog()
            val bundle = Bundle()
            if (validTill != null) {
                bundle.putLong("VALID_TILL", validTill)
            }
            if (timeRemaining != null) {
                bundle.putLong("TIME_REMAINING", timeRemaining)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the custom theme changes the look.
        setStyle(0, StyleRes.CustomBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_already_enrolled, container, false)
        return binding.root
    }

    private fun initViews() {
        
    }
    
    private fun onCloseClicked(view: View) {
        AnalyticsTracker.trackClose()
        dismiss()
        // The host screen closes too, not just the sheet.
        requireActivity().finish()
    }
    
    private fun onOpenOrderClicked(view: View) {
        dismiss()
        DialogSizer.showProgress(requireActivity())
        // This cast throws ClassCastException unless OrderDetailsActivity hosts the sheet. The
        // progress indicator is shown before the checkout calls.
        val orderActivity: OrderDetailsActivity = requireActivity() as OrderDetailsActivity
        orderActivity.beginCheckout()
        orderActivity.loginReturn = false
        orderActivity.proceed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Back presses and outside taps cannot dismiss the sheet, so the user must pick one of the
        // two buttons.
        setCancelable(false)
        binding.closeButton.setOnClickListener(::onCloseClicked)
        binding.openOrderButton.setOnClickListener(::onOpenOrderClicked)
        val validTill = arguments?.getLong("VALID_TILL")?:0L
        if (validTill > 0) {
            binding.messageText.text = getString(StringRes.already_enrolled_alert_1, AppUtils.formatDate(validTill, "dd MMM yyyy"))
        } else {
            val timeRemaining = (arguments?.getLong("TIME_REMAINING")?:0L)
            if (timeRemaining > 0) {
                // Integer division treats the value as seconds: 7200 gives 2 and 5400 gives 1.
                // 3599 gives 0 but still takes this branch because it is above zero.
                val inHours = timeRemaining / 3600
                binding.messageText.text = getString(StringRes.already_enrolled_alert_2, inHours)
            } else {
                binding.messageText.text = getString(StringRes.already_enrolled_alert)
            }
        }
    }
}
