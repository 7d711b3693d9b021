package com.galridex.reader.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.galridex.reader.home.activities.BaseActivity

import com.galridex.reader.R

/**
 * A Zoom live class: its title, meeting id and password, and a button that opens the meeting
 * link (URL) in the browser. The Zoom SDK is not part of this build.
 */
class ZoomLiveClassActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_class_host)
        findViewById<TextView>(R.id.live_class_title)!!.text = intent.getStringExtra("ITEM_TITLE")
        val details = listOfNotNull(
            intent.getStringExtra("ZOOM_MEETING_ID")?.takeIf { it.isNotEmpty() }?.let { getString(R.string.meeting_id_label, it) },
            intent.getStringExtra("ZOOM_PASSWORD")?.takeIf { it.isNotEmpty() }?.let { getString(R.string.meeting_password_label, it) }
        )
        findViewById<TextView>(R.id.live_class_details)!!.text = details.joinToString("\n")
        val url = intent.getStringExtra("URL")
        val join = findViewById<Button>(R.id.live_class_join_button)!!
        join.isEnabled = !url.isNullOrEmpty()
        join.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
