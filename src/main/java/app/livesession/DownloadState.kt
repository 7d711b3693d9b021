package app.livesession

/**
 * Where a notes download stands: nothing asked for yet, under way, finished, or failed.
 */
sealed class DownloadState {
    object Idle : DownloadState()
    object Downloading : DownloadState()
    object Completed : DownloadState()
    object Failed : DownloadState()
}
