package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import com.galridex.reader.home.activities.BaseActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider

import app.databinding.ActivityDyteLiveClassBinding
import app.livesession.LiveClassViewModel
import leaderboard.DownloadNotesComposeView

/**
 * A Dyte live class: its title and a button that joins the meeting (DyteMeetingActivity, with this
 * screen's extras: DYTE_PARTICIPANT_AUTH_TOKEN, ITEM_ID, COURSE_ID) and, when the class has whiteboard
 * notes (SHOW_DOWNLOAD_NOTES), the block that downloads them.
 */
class DyteLiveClassActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDyteLiveClassBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.liveClassTitle.text = intent.getStringExtra("ITEM_TITLE")
        val join = binding.liveClassJoinButton
        join.isEnabled = !intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN").isNullOrEmpty()
        join.setOnClickListener { startActivity(Intent(this, DyteMeetingActivity::class.java).putExtras(intent)) }
        if (intent.getStringExtra("SHOW_DOWNLOAD_NOTES").isNullOrEmpty()) return
        val notes = ViewModelProvider(this)[LiveClassViewModel::class.java]
        (binding.root as ViewGroup).addView(ComposeView(this).apply {
            setContent {
                DownloadNotesComposeView(downloadNotesUiState = notes.downloadState.collectAsState().value) {
                    notes.downloadLiveNotes(videoId = intent.getStringExtra("ITEM_ID").orEmpty())
                }
            }
        })
    }
}
