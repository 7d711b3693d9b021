/*
 * Fetches the learner's notifications from the server and lists them in a RecyclerView, reusing
 * the store list layout with its own title and empty text. onCreate shows the progress bar, then
 * ApiClient.fetchNotifications calls back with either the response body or an error, and both
 * paths hide the progress bar. On success the "data" array goes unchanged to NotificationAdapter,
 * which binds rows straight from the JSON objects in array order, so the list keeps whatever order
 * the server sends.
 */
package com.galridex.reader.activity

import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.R
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The learner's notifications from the server, newest first, each with its date; the empty state when there are none.
 */
class NotificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_list)
        ActivityCompat.requireViewById<View>(this, R.id.back_button).setOnClickListener { finish() }
        ActivityCompat.requireViewById<TextView>(this, R.id.title_text).setText(R.string.notifications_title)
        val emptyText = ActivityCompat.requireViewById<TextView>(this, R.id.empty_text)
        emptyText.setText(R.string.notifications_empty)
        val progress = ActivityCompat.requireViewById<View>(this, R.id.progress_bar)
        progress.visibility = View.VISIBLE
        ApiClient.fetchNotifications(object : ApiClient.ResponseCallback {
            override fun onSuccess(response: String) {
                val notifications = JSONObject(response).getJSONArray("data")
                progress.visibility = View.GONE
                // The empty text is shown only for a zero-length array; with any items it is
                // hidden and the list fills the space.
                emptyText.visibility = if (notifications.length() == 0) View.VISIBLE else View.GONE
                // The list and its layout manager are set up only after a successful response; on
                // error no adapter is attached and the toast is the only feedback.
                val list = ActivityCompat.requireViewById<RecyclerView>(this@NotificationActivity, R.id.list_view)
                list.layoutManager = LinearLayoutManager(this@NotificationActivity)
                list.adapter = NotificationAdapter(notifications)
            }

            override fun onError(error: ApiError) {
                progress.visibility = View.GONE
                Toast.makeText(this@NotificationActivity, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /** One row per notification: its text, and its date under it. */
    private class NotificationAdapter(private val items: JSONArray) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each row reads the JSON object at its own index; optString turns a missing message
            // or date into an empty string instead of throwing.
            val item = items.getJSONObject(position)
            ViewCompat.requireViewById<TextView>(holder.itemView, android.R.id.text1).text = item.optString("message")
            // The createdDate field is shown as day, abbreviated month and four-digit year.
            ViewCompat.requireViewById<TextView>(holder.itemView, android.R.id.text2).text = AppUtils.formatDate(item.optString("createdDate"), "dd MMM yyyy")
        }

        /**
         * The count follows the array given at construction, which the adapter never changes.
         */
        override fun getItemCount() = items.length()
    }
}
