package sessions

import com.galridex.reader.home.livesessions.LiveSessionsState

/**
 * What the live-session landing page shows; null data leaves the page as it is.
 */
data class LiveSessionsViewState(val data: LiveSessionsState? = null)
