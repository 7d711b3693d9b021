package playback

import android.net.Uri
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import java.io.IOException

/** Looks up media the player downloaded for offline use (ExoPlayer's download index, keyed by URI). */
class DownloadTracker(databaseProvider: DatabaseProvider) {

    private val downloadIndex = DefaultDownloadIndex(databaseProvider)

    /** The finished download of uri, null when there is none. */
    fun getDownloadRequest(uri: Uri): DownloadRequest? {
        return try {
            downloadIndex.getDownload(uri.toString())?.takeIf { it.state != Download.STATE_FAILED }?.request
        } catch (e: IOException) {
            null
        }
    }
}
