/*
 * Runs a course search from the text box and shows the results in a SearchResultsFragment below
 * it. Both the keyboard's action and a tapped suggestion go through search, which ignores blank
 * input and swaps in a new results fragment each time.
 */
package com.galridex.reader.activity

import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.galridex.reader.R
import com.galridex.reader.fragments.SearchResultsFragment
import com.galridex.reader.home.activities.BaseActivity
import search.SearchSuggestion

/**
 * Searches the store's courses: the typed query, sent with the keyboard's search action, shows
 * the matching courses below the box.
 */
class SearchActivity : BaseActivity() {

    private lateinit var searchInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_search)
        ActivityCompat.requireViewById<View>(this, R.id.back_button).setOnClickListener { finish() }
        searchInput = ActivityCompat.requireViewById(this, R.id.search_input)
        // Either the keyboard's search action or an Enter key-down starts the search; checking
        // only ACTION_DOWN keeps one key press from searching twice. Returning true consumes the
        // event.
        searchInput.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                search(searchInput.text.toString())
                true
            } else {
                false
            }
        }
    }

    /** A tapped suggestion fills the box and searches it. */
    fun onSuggestionClicked(suggestion: SearchSuggestion) {
        searchInput.setText(suggestion.text)
        search(suggestion.text)
    }

    private fun search(query: String) {
        val trimmed = query.trim()
        // Whitespace-only queries do nothing and leave any earlier results in place.
        if (trimmed.isEmpty()) return
        val fragment = SearchResultsFragment()
        fragment.arguments = Bundle().apply {
            putString("ITEM_TYPE", "courses")
            putBoolean("IS_SEARCH", true)
            putString("SEARCH_QUERY", trimmed)
        }
        // Replace rather than add, so each search shows only its own results.
        supportFragmentManager.beginTransaction().replace(R.id.list_container, fragment).commit()
    }
}
