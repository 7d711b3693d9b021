package com.galridex.reader.fragments

import android.os.Bundle
import androidx.core.view.ViewCompat
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.galridex.reader.R

/**
 * The store's course list with a sort choice above it (all courses, most popular, newest, top
 * rated), for stores whose theme asks for the filter view. The chosen order is sent as "sortBy".
 */
class StoreFilterFragment : StoreCoursesFragment() {

    /** The sortBy values of the choices, in the spinner's order; null sends no order. */
    private val sortValues = listOf(null, "popularCourse", "createdDate", "topRated")
    private var selectedSort: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val spinner = ViewCompat.requireViewById<Spinner>(view, R.id.sort_spinner)
        spinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            listOf(
                getString(R.string.all_courses_title_any_feed),
                getString(R.string.store_sort_popular),
                getString(R.string.store_sort_newest),
                getString(R.string.store_sort_top_rated)
            )
        )
        spinner.visibility = View.VISIBLE
        super.onViewCreated(view, savedInstanceState)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                if (sortValues[position] != selectedSort) {
                    selectedSort = sortValues[position]
                    reload()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun queryOptions(): MutableMap<String, String> {
        val options = super.queryOptions()
        selectedSort?.let { options["sortBy"] = it }
        return options
    }
}
