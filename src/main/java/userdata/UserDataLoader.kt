package userdata

import app.api.ApiClient
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.SessionUtility
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Reloads the signed-in user's record from the server and keeps it in the session, so that what a
 * purchase changed (a membership, new courses) shows at once. Runs the request on the calling
 * thread: call it off the main thread.
 */
object UserDataLoader {

    @JvmStatic
    @Throws(JSONException::class)
    fun load() {
        val response = try {
            ApiClient.requestGet("/user/getById", HashMap<String, String>())
        } catch (e: java.io.IOException) {
            e.printStackTrace()
            null
        }
        if (response == null || response.statusCode != HttpURLConnection.HTTP_OK) return
        // Parsing first means a body that is not a user object leaves the stored user as it was.
        val user = JSONObject(response.body)
        SessionUtility.getInstance(ApplicationLevel.getInstance()).setUserJson(user.toString())
    }
}
