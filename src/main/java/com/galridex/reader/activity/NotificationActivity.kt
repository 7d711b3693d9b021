package com.galridex.reader.activity

import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.View
import android.widget.TextView
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.R

/**
 * The learner's notifications. None are kept on the device yet, so it shows the empty state.
 */
class NotificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_list)
        ActivityCompat.requireViewById<View>(this, R.id.back_button).setOnClickListener { finish() }
        ActivityCompat.requireViewById<TextView>(this, R.id.title_text).setText(R.string.notifications_title)
        val emptyText = ActivityCompat.requireViewById<TextView>(this, R.id.empty_text)
        emptyText.setText(R.string.notifications_empty)
        emptyText.visibility = View.VISIBLE
    }
}
