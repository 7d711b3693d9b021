package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.databinding.ActivityDyteLiveClassBinding

/**
 * A Dyte live class: its title and a button that joins the meeting (DyteMeetingActivity, with this
 * screen's extras: DYTE_PARTICIPANT_AUTH_TOKEN, ITEM_ID, COURSE_ID).
 */
class DyteLiveClassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDyteLiveClassBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.liveClassTitle.text = intent.getStringExtra("ITEM_TITLE")
        val join = binding.liveClassJoinButton
        join.isEnabled = !intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN").isNullOrEmpty()
        join.setOnClickListener { startActivity(Intent(this, DyteMeetingActivity::class.java).putExtras(intent)) }
    }
}
