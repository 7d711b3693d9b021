package com.galridex.reader.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A live class or its recordings, titled TITLE (ITEM_TITLE); the class screen itself belongs to the live-class area.
 * The download notifications open it.
 */
class LiveClassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("TITLE") ?: intent.getStringExtra("ITEM_TITLE") })
        intent.getStringExtra("ERROR_MESSAGE")?.let { title = it }
    }
}
