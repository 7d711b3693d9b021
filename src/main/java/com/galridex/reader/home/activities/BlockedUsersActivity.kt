/*
 * Shows the accounts the user has blocked. It sets a light status bar, the localized title and
 * empty-state text, and a back button that finishes the screen. It then shows a progress dialog
 * and starts BlockedUsersLoadTask. The task's callback dismisses the progress, attaches a
 * BlockedUsersAdapter with the result, and reveals the empty-state view when the list is null or
 * empty.
 */
package com.galridex.reader.home.activities

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.adapters.BlockedUsersAdapter
import app.databinding.ActivityBlockedUsersBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.BlockedUsersLoadTask
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.string as StringRes

class BlockedUsersActivity : BaseActivity() {

    lateinit var binding: ActivityBlockedUsersBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorPrimary99))
        binding = ActivityBlockedUsersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.emptyState.message.text = ApplicationLevel.getInstance()
            .getLocalizedString(StringRes.you_have_not_blocked_any_user_yet, "you_have_not_blocked_any_user_yet")
        binding.titleText.text = ApplicationLevel.getInstance().getLocalizedString(StringRes.blocked_accounts, "blocked_accounts")
        binding.backButton.setOnClickListener { finish() }
        DialogSizer.showProgress(this@BlockedUsersActivity)
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs this load alongside other AsyncTasks
        // rather than queueing it on AsyncTask's serial default executor.
        BlockedUsersLoadTask(this) { blockedUsersList ->
            run {
                DialogSizer.dismissProgress()
                // The adapter is attached even when the list is null, so the adapter receives
                // whatever the task produced.
                val adapter = BlockedUsersAdapter(this@BlockedUsersActivity, blockedUsersList)
                binding.recyclerView.adapter = adapter

                // The empty-state container is only ever made visible here; nothing in this class
                // hides it again.
                if (blockedUsersList == null || blockedUsersList.isEmpty()) {
                    binding.emptyState.container.visibility = View.VISIBLE
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
