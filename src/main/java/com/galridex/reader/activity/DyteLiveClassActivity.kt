package com.galridex.reader.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.galridex.reader.R

/**
 * A Dyte live class: its title and a button that opens the meeting link (URL) in the browser.
 * The Dyte SDK, which would join with DYTE_PARTICIPANT_AUTH_TOKEN, is not part of this build.
 */
class DyteLiveClassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_class_host)
        findViewById<TextView>(R.id.live_class_title)!!.text = intent.getStringExtra("ITEM_TITLE")
        val url = intent.getStringExtra("URL")
        val join = findViewById<Button>(R.id.live_class_join_button)!!
        join.isEnabled = !url.isNullOrEmpty()
        join.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
