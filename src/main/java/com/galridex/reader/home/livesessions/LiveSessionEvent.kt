package com.galridex.reader.home.livesessions

import com.galridex.reader.models.DownloadLiveClassNotesResponse

/**
 * Events about a live session that other screens may react to.
 */
sealed class LiveSessionEvent {
    /** The server gave the link to a session's class notes. */
    data class NotesDownloaded(val response: DownloadLiveClassNotesResponse) : LiveSessionEvent()
}
