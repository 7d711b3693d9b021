package com.galridex.reader.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.galridex.reader.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Plays the media at the intent's data URI (e.g. a live session's recording), titled ITEM_TITLE.
 * Callers use the action com.google.android.exoplayer.demo.action.VIEW.
 */
class ExoPlayerActivity : AppCompatActivity() {

    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        findViewById<TextView>(R.id.player_title)!!.text = intent.getStringExtra("ITEM_TITLE")
        if (intent.data == null) {
            Toast.makeText(this, R.string.somethingwentwrong, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        val uri = intent.data ?: return
        player = SimpleExoPlayer.Builder(this).build().also {
            findViewById<StyledPlayerView>(R.id.player_view)!!.player = it
            it.setMediaItem(MediaItem.fromUri(uri))
            it.prepare()
            it.playWhenReady = true
        }
    }

    override fun onStop() {
        super.onStop()
        player?.release()
        player = null
    }
}
