/*
 * Shows a bottom sheet that lists library filters and passes the user's choice back to the
 * enclosing MyCoursesFragment. newInstance stores the filter list in the arguments. onViewCreated
 * reads it back, and populateFilters keeps the usable filters and builds a FilterAdapter from
 * them. The clear and apply buttons call clearFilters or applyFilters on the parent fragment and
 * then dismiss the sheet. The sheet must be shown as a child of MyCoursesFragment, because both
 * buttons cast parentFragment to that type.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.VerticalFilter
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes
import app.databinding.BottomsheetLibraryFilterBinding
import app.adapters.FilterAdapter
import com.galridex.reader.R.style as StyleRes

class LibraryFilterBottomSheetFragment : BottomSheetDialogFragment() {

    private val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()
    lateinit var binding: BottomsheetLibraryFilterBinding
    /**
     * This stays null until populateFilters runs, and onApplyFiltersClick checks it, so tapping
     * apply before the list is built does nothing.
     */
    private var adapter: FilterAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(libraryFilters: java.util.ArrayList<VerticalFilter>) : LibraryFilterBottomSheetFragment {
            val fragment = LibraryFilterBottomSheetFragment()
            val bundle = Bundle()
            // The list is placed in the arguments so that it is restored with the fragment, and
            // onViewCreated reads it back under the same key.
            bundle.putParcelableArrayList(BundleKeys.filtersListKey, libraryFilters)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getTheme(): Int {
        return StyleRes.CustomBottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.bottomsheet_library_filter, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The non-null assertion requires arguments that hold the list under filtersListKey, as
        // newInstance provides. A fragment built any other way throws here.
        val libraryFilters : java.util.ArrayList<VerticalFilter> = arguments?.getParcelableArrayList<VerticalFilter>(BundleKeys.filtersListKey)!!
        populateFilters(libraryFilters)

        binding.titleText.text = applicationLevel.getLocalizedString(StringRes.apply_filters,"apply_filters")
        binding.clearFiltersButton.text = applicationLevel.getLocalizedString(StringRes.clear_filters,"clear_filters")
        binding.applyFiltersButton.text = applicationLevel.getLocalizedString(StringRes.apply,"apply")

        binding.clearFiltersButton.setOnClickListener(this::onClearFiltersClick)
        binding.applyFiltersButton.setOnClickListener(this::onApplyFiltersClick)
        binding.filtersList.setOnTouchListener(this::onListTouch)
    }

    private fun onClearFiltersClick(view: View) {
        (parentFragment as MyCoursesFragment).clearFilters()
        this.dismiss()
    }

    private fun onApplyFiltersClick(view: View) {
        // This runs only when both the adapter and its filters are non-null; otherwise the tap is
        // ignored and the sheet stays open. The filters themselves are not passed to applyFilters.
        adapter?.filters?.let {
            (parentFragment as MyCoursesFragment).applyFilters()
            this.dismiss()
        }
    }

    private fun onListTouch(view : View, event : MotionEvent) : Boolean {
        // This stops the bottom sheet and other ancestors from intercepting the gesture, so
        // dragging inside the list scrolls it instead of moving the sheet. Returning true marks
        // the event as consumed.
        view.parent.requestDisallowInterceptTouchEvent(true)
        view.onTouchEvent(event)
        return true // return true if you are using this event
    }

    /**
     * Keeps only filters whose id has a non-empty galridexResourceGalridexFilter1. A filter with a
     * null id is dropped. The empty view is hidden even when nothing is kept.
     */
    fun populateFilters(libraryFilters: ArrayList<VerticalFilter>) {
        binding.noFiltersView.visibility = View.GONE
        val filters = ArrayList<VerticalFilter>()

        for(filter in libraryFilters) {
            if(!filter.id?.galridexResourceGalridexFilter1.isNullOrEmpty()) {
                filters.add(filter)
            }
        }

        // The adapter is kept in the field so that the apply button can check it later.
        adapter = FilterAdapter(requireActivity(), filters)
        val linearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        binding.filtersList.layoutManager = linearLayoutManager
        binding.filtersList.adapter = adapter
    }
}
