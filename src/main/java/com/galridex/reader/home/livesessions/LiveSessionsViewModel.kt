/*
 * Handles the live-sessions screen's download work: view intents come through onViewEvent, and a
 * download request emits a button animation event before it runs runDownload with this view model
 * on viewModelScope. enqueueDownload and enqueueDelayedDownload hand a zip file to the system
 * DownloadManager and keep the id it returns. checkDownloadStatus queries the manager by id and
 * maps the row's status into downloadState. downloadManager is fetched again from the passed
 * Context on every enqueue or status call, so these methods can be called in any order.
 */
package com.galridex.reader.home.livesessions

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.viewModelScope
import events.ButtonAnimationEvent
import app.livesession.DownloadState
import viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LiveSessionsViewModel(
    application: Application
) : BaseViewModel(application) {

    private val tag = "LiveSessionsViewModel"
    private var downloadManager : DownloadManager? = null
    /**
     * Holds the id returned by the last enqueue and stays -1 until enqueueDownload gets that far.
     */
    private var downloadId: Long = -1L
    private val downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)

    override fun onViewEvent(viewEvent: LiveSessionsIntent) {
        super.onViewEvent(viewEvent)
        when (viewEvent) {
            is LiveSessionsIntent.DownloadRequested ->
                handleDownloadRequested(viewEvent)
        }
    }

    private fun handleDownloadRequested(viewEvent: LiveSessionsIntent.DownloadRequested) {
        // The animation event is emitted before the coroutine is launched, so the button reacts
        // before any download work begins.
        emitEvent(
            ButtonAnimationEvent(
                LandingViewState.ButtonAnimationHelper
            )
        )
        viewModelScope.launch {
            runDownload(viewEvent, this@LiveSessionsViewModel)
        }
    }

    fun enqueueDelayedDownload(
        context: Context,
        url: String,
        title: String,
        itemId: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Waits two seconds on the IO dispatcher, and if viewModelScope is cancelled during
            // the wait, the enqueue never happens.
            delay(2000)
            enqueueDownload(
                context = context,
                url = url,
                title = title,
                itemId = itemId
            )
        }
    }
    fun enqueueDownload(
        context: Context,
        url: String,
        title: String,
        itemId:String
    ) {
        // An empty url is dropped without enqueueing anything, which leaves downloadId unchanged.
        if (url.isEmpty()) return
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri).apply {
            setMimeType("application/zip")
            setDescription("description").setTitle(title)
            allowScanningByMediaScanner()
            setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or
                        DownloadManager.Request.NETWORK_MOBILE
            )
            setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            // The file is saved in the public Downloads folder and named itemId followed by
            // notes.zip, so itemId 42 gives 42notes.zip.
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                itemId+"notes.zip"
            )
        }

        downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        downloadManager?.let { downloadId = it.enqueue(request) }
    }
    fun fetchRecordingUrl(isWebinar: String, videoId: String) {
        viewModelScope.launch {
            fetchVideoUrl(videoId,isWebinar,this@LiveSessionsViewModel)
        }
    }

    fun checkDownloadStatus(
        context: Context,
        downloadId: Long
    ) {
        val query = DownloadManager.Query().apply {
            setFilterById(downloadId)
        }

        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = downloadManager?.query(query)

        cursor?.use {
            // No row means the manager does not know the id, so the state becomes Failed and the
            // id is removed; because use is inline, this return leaves the whole method.
            if (it.count == 0) {
                downloadState.value = DownloadState.Failed
                downloadManager?.remove(downloadId)
                return
            }

            it.moveToFirst()

            val statusIndex =
                it.getColumnIndex(DownloadManager.COLUMN_STATUS)

            // Pending, paused and any other status fall through to Idle.
            when (it.getInt(statusIndex)) {
                DownloadManager.STATUS_SUCCESSFUL ->
                    downloadState.value = DownloadState.Completed

                DownloadManager.STATUS_FAILED ->
                    downloadState.value = DownloadState.Failed

                DownloadManager.STATUS_RUNNING ->
                    downloadState.value = DownloadState.Downloading

                else ->
                    downloadState.value = DownloadState.Idle
            }
        }
    }

}
