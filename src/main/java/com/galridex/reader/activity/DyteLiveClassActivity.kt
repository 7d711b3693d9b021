package com.galridex.reader.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.databinding.ActivityDyteLiveClassBinding

/**
 * A Dyte live class: its title and a button that opens the meeting link (URL) in the browser.
 * The Dyte SDK, which would join with DYTE_PARTICIPANT_AUTH_TOKEN, is not part of this build.
 */
class DyteLiveClassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDyteLiveClassBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.liveClassTitle.text = intent.getStringExtra("ITEM_TITLE")
        val url = intent.getStringExtra("URL")
        val join = binding.liveClassJoinButton
        join.isEnabled = !url.isNullOrEmpty()
        join.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
