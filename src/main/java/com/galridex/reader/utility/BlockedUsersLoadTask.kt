package com.galridex.reader.utility

import android.content.Context
import android.os.AsyncTask
import app.api.ApiClient
import com.galridex.reader.models.BlockedUser
import com.galridex.reader.models.BlockedUsersList
import org.json.JSONArray

/**
 * Loads the accounts the user has blocked (GET users/{userId}/blockedUsers); the callback gets the
 * list, or null when it could not be loaded.
 */
class BlockedUsersLoadTask(context: Context, private val callback: Callback) :
    AsyncTask<String, Void, BlockedUsersList?>() {

    fun interface Callback {
        fun onLoaded(list: BlockedUsersList?)
    }

    private val appContext = context.applicationContext

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: String?): BlockedUsersList? {
        if (!AppUtils.isNetworkAvailable(appContext)) return null
        return try {
            val userId = SessionUtility.getInstance(appContext).userId
            val response = ApiClient.requestGet("users/$userId/blockedUsers", HashMap<String, String>())
            if (response == null || response.statusCode != 200) return null
            val array = JSONArray(response.body)
            BlockedUsersList().apply {
                for (i in 0 until array.length()) {
                    val user = array.getJSONObject(i)
                    add(BlockedUser(user.optString("userId"), user.optString("name")))
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: BlockedUsersList?) {
        callback.onLoaded(result)
    }
}
