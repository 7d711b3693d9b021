package playback

import android.content.Intent
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem

/**
 * Builds the player's media items from an intent: action VIEW plays the intent's data URI,
 * VIEW_LIST the URIs uri_0, uri_1 …; mime_type and a side-loaded subtitle (subtitle_uri,
 * subtitle_mime_type, subtitle_language) apply to the item.
 */
object IntentUtil {
    const val ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW"
    const val ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST"

    @JvmStatic
    fun createMediaItems(intent: Intent): List<MediaItem> {
        val items = ArrayList<MediaItem>()
        if (intent.action == ACTION_VIEW_LIST) {
            var i = 0
            while (intent.hasExtra("uri_$i")) {
                items.add(createMediaItem(intent, Uri.parse(intent.getStringExtra("uri_$i")), "_$i"))
                i++
            }
        } else {
            intent.data?.let { items.add(createMediaItem(intent, it, "")) }
        }
        return items
    }

    private fun createMediaItem(intent: Intent, uri: Uri, suffix: String): MediaItem {
        val builder = MediaItem.Builder().setUri(uri).setMimeType(intent.getStringExtra("mime_type$suffix"))
        intent.getStringExtra("subtitle_uri$suffix")?.let { subtitle ->
            builder.setSubtitles(listOf(MediaItem.Subtitle(
                Uri.parse(subtitle), intent.getStringExtra("subtitle_mime_type$suffix")!!,
                intent.getStringExtra("subtitle_language$suffix"), C.SELECTION_FLAG_DEFAULT)))
        }
        return builder.build()
    }
}
