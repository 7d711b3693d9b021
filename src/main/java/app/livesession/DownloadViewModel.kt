/*
 * Downloads live-class notes in two stages. fetchLiveVideoNotes asks the API for the notes
 * response and passes it to EventPublisher as a NotesDownloaded event. Two seconds later it hands
 * the file itself to the system DownloadManager. downloadStatus is the shared state: the API stage
 * sets it to Downloading, then to Completed or Failed, and checkDownloadStatus can later overwrite
 * it from the DownloadManager row for a given id.
 */
package app.livesession

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import app.livesession.DownloadState.Completed
import app.livesession.DownloadState.Downloading
import app.livesession.DownloadState.Failed
import app.livesession.DownloadState.Idle

import com.galridex.reader.home.livesessions.LiveSessionEvent
import com.galridex.reader.models.DownloadLiveClassNotesResponse
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse

import events.EventPublisher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import network.RetrofitClient

class DownloadViewModel(application: Application) : AndroidViewModel(application) {

    private var downloadId: Long = -1
    private var downloadManager: DownloadManager? = null
    private val downloadStatus = MutableStateFlow<DownloadState>(Idle)
    /**
     * Reads the row for the given id and maps its status column onto DownloadState. Pending,
     * paused or any other status maps to Idle.
     */
    fun checkDownloadStatus(context: Context, downloadId: Long) {
        val query = DownloadManager.Query().setFilterById(downloadId)
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager?.query(query)?.use { cursor ->
            if (cursor.count == 0) {
                // Download is unsuccessful
                downloadStatus.value = Failed
                downloadManager?.remove(downloadId)
                return
            } else {
                // moveToFirst must run before any read. Only the first row is used, and a filter
                // on one id can match at most one row.
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = cursor.getInt(columnIndex)
                when (status) {
                    DownloadManager.STATUS_RUNNING -> {
                        downloadStatus.value = Downloading
                    }

                    DownloadManager.STATUS_SUCCESSFUL -> {
                        downloadStatus.value = Completed
                    }

                    DownloadManager.STATUS_FAILED -> {
                        downloadStatus.value = Failed
                    }
                    else -> {
                        downloadStatus.value = Idle
                    }
                }
            }
        }
    }

    /**
     * An empty url returns without enqueuing. The file goes to the public Downloads folder, named
     * itemId followed by notes.zip, so itemId v42 gives v42notes.zip. It may use Wi-Fi or mobile
     * data, and its notification stays after completion. The request id is kept in downloadId.
     */
    fun enqueueNotesDownload(context: Context, url: String, title: String, itemId: String) {
        if(url.isEmpty()) return
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri).apply {
            setMimeType("application/zip")
            setDescription("description")
            setTitle(title)
            allowScanningByMediaScanner()
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "${itemId}notes.zip")
        }
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager?.let { downloadId = it.enqueue(request) }

    }

    fun fetchLiveVideoNotes(classId: String?, videoId: String) {
        viewModelScope.launch {
            // Completed below marks only the API response. The file transfer is enqueued later and
            // shows up here only if checkDownloadStatus is called.
            downloadStatus.value = Downloading
            val apiInterface = RetrofitClient.getClient().create(ApiInterface::class.java)
            // A null classId is replaced with orEmpty before the call.
            when (val status = apiInterface.downloadLiveVideoNotes(videoId, classId.orEmpty())) {
                is NetworkResponse.Success -> {
                    downloadStatus.value = Completed
                    (status.body!! as DownloadLiveClassNotesResponse).apply {
                        EventPublisher(LiveSessionEvent.NotesDownloaded(this))
                        // The pdfUrl from the response becomes the download url, with the title
                        // notes and videoId as the file-name prefix.
                        downloadNotesAfterDelay(
                            getApplication(),
                            pdfUrl,
                            "notes",
                            videoId
                        )
                    }
                }

                is NetworkResponse.Error -> {
                    downloadStatus.value = Failed
                }

                else -> {
                }
            }

        }
    }

    fun downloadNotesAfterDelay(context: Context, url: String, title: String, itemId: String) {
        // Runs on the IO dispatcher and waits 2000 ms before enqueueing. If viewModelScope is
        // cancelled during the wait, the download is dropped.
        viewModelScope.launch(Dispatchers.IO) {
            delay(2000)
            enqueueNotesDownload(context, url, title, itemId)

        }
    }
}
