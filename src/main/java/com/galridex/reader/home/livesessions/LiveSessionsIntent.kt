package com.galridex.reader.home.livesessions

/**
 * What the landing page asks of its view model.
 */
sealed class LiveSessionsIntent {
    /** Load the details of a session; a logged-in user gets their registration state with them. */
    data class DownloadRequested(val isLoggedIn: Boolean, val sessionId: String?) : LiveSessionsIntent()
}
