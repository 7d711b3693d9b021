package com.galridex.reader.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Opens a downloaded course PDF (PATH) titled TITLE; the reader itself belongs to the course area.
 * The download notifications open it.
 */
class CoursePdfPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("TITLE") ?: intent.getStringExtra("ITEM_TITLE") })
        intent.getStringExtra("ERROR_MESSAGE")?.let { title = it }
    }
}
