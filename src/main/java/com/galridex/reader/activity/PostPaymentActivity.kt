/*
 * Fills the checkout success screen from the intent's extras and the organisation's localized
 * texts, then sends the learner to the library tab of a fresh home screen.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.home.activities.HomeActivity
import databinding.ActivityCheckoutV2PostPaymentBinding

/**
 * Success screen of cart checkout (v1): the order id, what was paid and the message the payment step
 * sends (MESSAGE). Continue opens the learner's library, where the bought items now are.
 */
class PostPaymentActivity : BaseActivity() {

    private lateinit var binding: ActivityCheckoutV2PostPaymentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCheckoutV2PostPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val app = ApplicationLevel.getInstance()
        binding.headingText.text = app.getLocalizedString(R.string.keep_learning_keep_growing, "keep_learning_keep_growing")
        // A missing MESSAGE extra falls back to the localized received text; ORDER_ID and
        // SUB_TOTAL are shown as passed, with no fallback.
        binding.receivedMessageText.text = intent.getStringExtra("MESSAGE")
            ?: app.getLocalizedString(R.string.has_been_successfully_received, "has_been_successfully_received")
        binding.orderIdText.text = intent.getStringExtra("ORDER_ID")
        binding.subTotalText.text = intent.getStringExtra("SUB_TOTAL")
        binding.continueButton.text = app.getLocalizedString(R.string.view_my_courses, "view_my_courses")
        binding.continueButton.setOnClickListener {
            val home = Intent(this, HomeActivity::class.java)
            // Clearing the task leaves home as the only screen, so Back cannot return to this
            // screen or earlier checkout screens; GO_TO_TAB tells home to open the library.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            home.putExtra("GO_TO_TAB", "LIBRARY")
            startActivity(home)
            finish()
        }
    }
}
