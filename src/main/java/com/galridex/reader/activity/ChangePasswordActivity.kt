/*
 * Lets the signed-in user replace their password. A click checks the two new entries on the
 * device, then posts the old and new passwords as a form to the user's changePassword endpoint on
 * a background thread. It then returns to the UI thread to act on the answer. A 200 stores the new
 * password in the session and closes the screen; any other answer, or an exception, shows the
 * server's message field or a generic error.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import app.api.ApiClient
import com.galridex.reader.R
import com.galridex.reader.home.activities.BaseActivity
import org.json.JSONObject
import java.util.concurrent.Executors

/** Change password: the current one, the new one twice; the server checks the current one. */
class ChangePasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        val current = findViewById<EditText>(R.id.current_password)!!
        val newPassword = findViewById<EditText>(R.id.new_password)!!
        val confirm = findViewById<EditText>(R.id.confirm_password)!!
        findViewById<Button>(R.id.save_password_button)!!.setOnClickListener {
            val password = newPassword.text.toString()
            // An empty new password or a mismatch with the confirmation stops here without any
            // request; the current password is never checked here, only by the server.
            if (password.isEmpty() || password != confirm.text.toString()) {
                toast(getApplicationLevel().getLocalizedString(R.string.passwords_do_not_match, "passwords_do_not_match"))
                return@setOnClickListener
            }
            val params = hashMapOf("oldPassword" to current.text.toString(), "newPassword" to password)
            // A new single-thread executor is made per click; calling shutdown right after execute
            // still lets the queued task run to the end, then releases the thread.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                // Any exception during the request becomes a null response, which the UI branch
                // treats the same as a non-200 status.
                val response = try {
                    ApiClient.postForm("users/${getApplicationLevel().userId}/changePassword", params)
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    if (response?.statusCode == 200) {
                        getSessionUtility().setPassword(password)
                        toast(getApplicationLevel().getLocalizedString(R.string.password_changed, "password_changed"))
                        finish()
                    } else {
                        // The body is parsed only if present; a body that is not JSON makes
                        // runCatching yield null, so the generic text shows, as it does for an
                        // empty or absent message.
                        val message = response?.body?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() }
                        toast(if (message.isNullOrEmpty()) getString(R.string.somethingwentwrong) else message)
                    }
                }
            }
            executor.shutdown()
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}
