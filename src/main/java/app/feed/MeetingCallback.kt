/*
 * Takes the meeting details fetched for a live session and hands them to one of the adapter's two
 * launchers. The type is compared exactly with "webinarV2", so a null or any other value goes to
 * Zoom. A failure only shows the localized "something went wrong" toast over the adapter's
 * activity.
 */
package app.feed

import android.widget.Toast

import com.galridex.reader.R
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.NetworkUtils

/**
 * Opens the meeting a card's "join now" fetched: Dyte for "webinarV2" sessions, Zoom otherwise.
 */
class MeetingCallback(
    private val type: String?,
    private val adapter: LiveSessionAdapter,
    private val sessionId: String,
    private val sessionTitle: String
) : NetworkUtils.MeetingCallback {

    override fun onSuccess(response: ZoomMeetingResponse) {
        if (type == "webinarV2") {
            adapter.launchDyteLiveClass(sessionId, sessionTitle, response)
        } else {
            adapter.openZoomMeeting(sessionId, sessionTitle, response)
        }
    }

    override fun onFailure(error: ApiError) {
        Toast.makeText(
            adapter.activity,
            adapter.activity.applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
            Toast.LENGTH_LONG
        ).show()
    }
}
