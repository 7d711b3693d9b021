/*
 * Builds a scrollable vertical list of text rows, one per category passed in the arguments. A tap
 * on a row starts LibraryVideoCategoryActivity for that category and passes on this fragment's
 * query, breadcrumbs and level unchanged.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.galridex.reader.activity.LibraryVideoCategoryActivity
import com.galridex.reader.entities.StoreCategoryEntity

/**
 * The "categories" tab of a library video level: one row per subcategory (title and count); a tap
 * opens the next level with this level's query and breadcrumbs.
 */
class VerticalFilterFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        @Suppress("UNCHECKED_CAST")
        val categories = (args.getSerializable("ITEM_VRT_LIST") as? ArrayList<StoreCategoryEntity>).orEmpty()
        for (category in categories) {
            list.addView(TextView(requireContext()).apply {
                // Row text such as "Drama (12)" for a category titled Drama with a count of 12.
                text = "${category.title} (${category.count})"
                setPadding(48, 36, 48, 36)
                setOnClickListener {
                    // Only ITEM_TITLE differs from row to row. ITEM_LEVEL is read with getInt, so
                    // a missing level is sent as 0, and missing breadcrumbs are sent as an empty
                    // list.
                    startActivity(Intent(requireContext(), LibraryVideoCategoryActivity::class.java)
                        .putExtra("ITEM_TITLE", category.title)
                        .putExtra("QUERY_DATA", args.getString("QUERY_DATA"))
                        .putStringArrayListExtra("BREAD_CRUM", args.getStringArrayList("BREAD_CRUM") ?: ArrayList())
                        .putExtra("ITEM_LEVEL", args.getInt("ITEM_LEVEL")))
                }
            })
        }
        // The rows are wrapped in a NestedScrollView so a long category list can scroll.
        return NestedScrollView(requireContext()).apply { addView(list) }
    }
}
