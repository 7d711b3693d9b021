/*
 * Reuses the store list layout with its own list hidden and its title set from PACKAGE_TITLE. Its
 * container is filled with a StoreCoursesFragment asked for the owned courses of PACKAGE_ID.
 */
package com.galridex.reader.activity

import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.View
import android.widget.TextView
import com.galridex.reader.R
import com.galridex.reader.fragments.StoreCoursesFragment
import com.galridex.reader.home.activities.BaseActivity

/**
 * The courses of a package the learner has. Extras: PACKAGE_ID and PACKAGE_TITLE.
 */
class MyPackageCoursesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_list)
        // requireViewById throws if the layout lacks the view, rather than returning null.
        ActivityCompat.requireViewById<View>(this, R.id.back_button).setOnClickListener { finish() }
        ActivityCompat.requireViewById<TextView>(this, R.id.title_text).text = intent.getStringExtra("PACKAGE_TITLE")
        ActivityCompat.requireViewById<View>(this, R.id.list_view).visibility = View.GONE

        // On recreation the fragment manager restores the fragment with its arguments, so it is
        // added only on a first start.
        if (savedInstanceState == null) {
            val fragment = StoreCoursesFragment()
            fragment.arguments = Bundle().apply {
                putString("ITEM_TYPE", "courses")
                putString("PACKAGE_ID", intent.getStringExtra("PACKAGE_ID"))
                putBoolean("OWNED", true)
            }
            supportFragmentManager.beginTransaction().replace(R.id.list_container, fragment).commit()
        }
    }
}
