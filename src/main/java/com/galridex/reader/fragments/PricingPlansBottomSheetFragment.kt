/*
 * Presents a bottom sheet of pricing variants and reports the user's pick through a callback.
 * Callers must call setVariants before the view is created and bindVariantCallback before enroll
 * can be tapped. setVariants clears every selection flag, and the adapter built in onViewCreated
 * then shows the list. onEnrollClick passes the first variant marked selected to the callback.
 * When the dialog is shown, the sheet's peek height is set to the content height.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.ProductVariantOld
import com.galridex.reader.R.id as IdRes
import com.galridex.reader.R.string as StringRes
import app.databinding.BottomsheetPickPlanBinding as PricingPlansBottomSheetBinding
import app.adapters.PricingPlansAdapterNew

class PricingPlansBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * This is set only through setVariants and is not saved in the arguments, so it stays null if
     * the setter was never called.
     */
    private var variants: ArrayList<ProductVariantOld>? = null
    private var currencySymbol: String? = null
    private lateinit var binding: PricingPlansBottomSheetBinding
    private val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()

    companion object {
        fun newInstance(): PricingPlansBottomSheetFragment {
            val fragment = PricingPlansBottomSheetFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Because this is lateinit, tapping enroll before bindVariantCallback has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onVariantSelectedCallBack: (selectedVariant: ProductVariantOld?) -> Unit

    private class ParentTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // This keeps ancestors such as the bottom sheet from intercepting the gesture, so the
            // plan list scrolls. Returning true consumes the event.
            v?.parent?.requestDisallowInterceptTouchEvent(true)
            v?.onTouchEvent(event)
            return true // return true if you are using this event
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.galridex.reader.R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The peek height is set at show time, after onCreateView has run, so binding is
        // initialised when the content layout's height is read.
        dialog.setOnShowListener { onShowSetPeekHeight(it) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PricingPlansBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currencySymbol = applicationLevel.getSessionUtility().getCurrencySymbol()

        binding.titleText.text = applicationLevel.getLocalizedString(StringRes.pick_a_plan,"pick_a_plan")
        binding.enrollButton.text = applicationLevel.getLocalizedString(StringRes.enroll_now,"enroll_now")
        binding.closeButton.setOnClickListener(this::onCloseClick)

        // The adapter is attached only for a non-empty list. With null or empty variants, the list
        // stays without an adapter.
        if(variants.isNullOrEmpty().not()) {
            val adapter = PricingPlansAdapterNew(requireContext(), variants!!, currencySymbol ?: "")
            val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            binding.plansList.layoutManager = layoutManager
            binding.plansList.adapter = adapter
        }

        binding.enrollButton.setOnClickListener(this::onEnrollClick)
        binding.plansList.setOnTouchListener(ParentTouchListener())
    }

    private fun onShowSetPeekHeight(di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        val bottomSheet = dialog.findViewById<View>(IdRes.design_bottom_sheet) as FrameLayout
        val behaviour = BottomSheetBehavior.from(bottomSheet)
        // Using the content layout's height as the peek height makes the collapsed state show that
        // whole layout.
        behaviour.peekHeight = binding.contentLayout.height
    }

    private fun onCloseClick(view: View) {
        this.dismiss()
    }

    private fun onEnrollClick(view: View) {
        this.dismiss()
        val adapter = binding.plansList.adapter as PricingPlansAdapterNew
        // The first variant with isSelected set is chosen. If none is selected, the callback
        // receives null.
        val selectedItem = adapter.getVariants().find { it.isSelected }

        onVariantSelectedCallBack.invoke(selectedItem)
    }

    fun bindVariantCallback(callback: (selectedVariant: ProductVariantOld?) -> Unit) {
        onVariantSelectedCallBack = callback
    }

    fun setVariants(variants: ArrayList<ProductVariantOld>?) {

        variants?.let {
            // This changes the passed variant objects in place, so a plan picked during an earlier
            // showing is not preselected. The caller's objects lose their flags as well.
            for(variant in it) {
                variant.isSelected = false
            }
        }

        this.variants = variants
    }
}
