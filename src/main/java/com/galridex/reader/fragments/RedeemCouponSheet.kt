/*
 * Bottom sheet where the user enters a credit code, redeems it with ApiClient and, on success,
 * fetches the current balance before reporting it to the listener and dismissing. onApplyClicked
 * checks the input, puts the button into a disabled progress state and calls redeemCoupon. An
 * accepted code chains into loadCredits, which sends the second request. Every outcome of either
 * request ends in showToast, which restores the button. Each callback returns early when the
 * fragment is no longer added, because a response can arrive after the sheet is gone.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.galridex.reader.R
import app.databinding.RedeemCouponBinding
import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import org.json.JSONObject

class RedeemCouponSheet: BottomSheetDialogFragment() {

    private lateinit var binding: RedeemCouponBinding
    /**
     * Only set through setListener, which ignores null, so a listener once set cannot be cleared
     * this way.
     */
    private var listener: CreditsListener? = null

    companion object {

        @JvmStatic
        fun newInstance(): RedeemCouponSheet {

            val fragment = RedeemCouponSheet()

            fragment.arguments = Bundle()

            return fragment
        }
    }

    fun setListener(l: CreditsListener?) {

        l?.let {

            listener = l
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        // The sheet's container view and the content height are only usable once the dialog is
        // shown, so the peek height is set here.
        dialog.setOnShowListener {

            onDialogShow(it)
        }

        return dialog
    }

    // The peek height follows the content so the sheet opens with everything visible
    private fun onDialogShow(di: DialogInterface) {

        val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from((di as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout)

        // Uses the measured height of contentLayout at show time.
        behavior.peekHeight = binding.contentLayout.height
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = RedeemCouponBinding.inflate(inflater, container, false)

        return binding.root
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = ApplicationLevel.getInstance().getLocalizedString(
            R.string.redeem_credit_code,
            "redeem_credit_code")

        binding.etCreditCode.hint = ApplicationLevel.getInstance().getLocalizedString(
            R.string.enter_credit_code,
            "enter_credit_code")

        binding.btnApply.text = ApplicationLevel.getInstance().getLocalizedString(
            R.string.apply,
            "apply")

        binding.btnApply.setOnClickListener {

            onApplyClicked(it)
        }
    }

    private fun onApplyClicked(it: View?) {

        val code = binding.etCreditCode.text.toString()

        // Only an empty string is rejected; a code of spaces is sent as typed. The button is not
        // touched, so no reset is needed.
        if (code.isEmpty()) {

            Toast.makeText(activity, ApplicationLevel.getInstance().getLocalizedString(
                R.string.enter_credit_code,
                "enter_credit_code"), Toast.LENGTH_SHORT).show()

            return
        }

        // The button is bound to the progress-button library before showProgress is used on it.
        bindProgressButton(binding.btnApply)

        binding.btnApply.isPressed = true

        binding.btnApply.showProgress {

            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }

        // Disabled so a second tap cannot send another request; it is enabled again only in
        // showToast.
        binding.btnApply.isEnabled = false

        ApiClient.redeemCoupon(code, object : ApiClient.ResponseCallback {

            override fun onError(error: ApiError) {

                // Without this check, getString would throw once the fragment is detached.
                if (!isAdded) return

                showToast(getString(R.string.somethingwentwrong))
            }

            override fun onSuccess(response: String) {

                if (!isAdded) return

                val json  = JSONObject(response)

                // A missing or false "response" counts as failure. For example, {"response":true}
                // goes to loadCredits, {"response":false,"error":"X"} shows X, and {} shows the
                // generic message.
                if (json.optBoolean("response", false)) {

                    // The button stays disabled with its progress state through the balance
                    // request.
                    loadCredits()
                } else {

                    if (json.has("error")) {

                        val error = json.getString("error")

                        showToast(error)
                    } else {

                        showToast(getString(R.string.somethingwentwrong))
                    }
                }
            }
        })
    }

    private fun loadCredits() {

        val args = HashMap<String, String>()
        // limit 1 and skip 0 ask for a single record, the first one.
        args["limit"] = "1"
        args["skip"] = "0"

        ApiClient.fetchUserCredits(args, object : ApiClient.ResponseCallback {

            override fun onError(error: ApiError) {

                if (!isAdded) return

                showToast(getString(R.string.somethingwentwrong))
            }

            override fun onSuccess(userCredits: String) {

                if (!isAdded) return

                val data  = JSONObject(userCredits).getJSONArray("data")

                // Expects "data" to hold at least one object and reads only the first.
                val creditsData = data.getJSONObject(0)

                // A missing balance is reported as 0; a balance of 250 reaches the listener as
                // onCreditsLoaded(250).
                val credits = creditsData.optLong("balance", 0L)

                val message = ApplicationLevel.getInstance().getLocalizedString(R.string.redeem_coupon_success_msg,
                    "redeem_coupon_success_msg")

                // Besides the toast, this restores the button before the sheet closes.
                showToast(message)

                listener?.onCreditsLoaded(credits)

                // Allows state loss because the response can arrive after the activity has saved
                // its state, when a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        })
    }

    private fun showToast(message: String) {

        // Shared exit for every result: it re-enables the button and hides its progress with the
        // localized apply label before showing the message.
        binding.btnApply.isEnabled = true

        binding.btnApply.hideProgress(ApplicationLevel.getInstance().getLocalizedString(
            R.string.apply,
            "apply"))

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    interface CreditsListener {

        fun onCreditsLoaded(credits: Long)
    }
}
