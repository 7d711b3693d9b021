/*
 * Backs a live class screen: it loads the class detail, sends watch-time updates over the API,
 * downloads class notes through the system DownloadManager and keeps the state of an in-class
 * poll. Network calls run in viewModelScope and publish into LiveData or the downloadState flow,
 * which screens read through the getters. A poll goes through setPollDetail, then setPollStats and
 * answer picks, then updatePollResult, which compares the picks and the clock with the poll; reset
 * returns poll state to its start values. Notes go through downloadLiveNotes, downloadAfterDelay
 * and startDownload, and checkDownloadStatus maps a download's row to downloadState.
 */
package app.livesession

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.common.BooleanLiveData as FlagLiveData
import network.RetrofitClient
import events.EventPublisher
import com.galridex.reader.home.livesessions.LiveSessionEvent
import com.galridex.reader.models.LeaderBoardDetail
import com.galridex.reader.models.LiveClassResponse as LiveSessionDetail
import com.galridex.reader.models.PollAnswerStats
import com.galridex.reader.models.PollDetail
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import com.galridex.reader.utility.PollState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LiveClassViewModel(application: Application) : AndroidViewModel(application) {
    private var downloadManager: DownloadManager? = null
    /**
     * Id from the last enqueue in startDownload; it stays -1 until a download has been enqueued.
     */
    private var downloadId: Long = -1

    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> get() = _downloadState.asStateFlow()

    private val detailError : MutableLiveData<Boolean> = MutableLiveData(false)
    private val pollDetail : MutableLiveData<PollDetail?> = MutableLiveData()
    private val pollStats : MutableLiveData<PollAnswerStats?> = MutableLiveData()
    private val leaderBoard : MutableLiveData<LeaderBoardDetail?> = MutableLiveData()
    private val classDetail : MutableLiveData<LiveSessionDetail?> = MutableLiveData()

    private val pollOpen : MutableLiveData<Boolean> = MutableLiveData(false)
    private val pollEnded : MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Holds PollState value strings, starting at NO_POLL; setPollDetail moves it to POLL_RECEIVED
     * and updatePollResult to TIME_UP, CORRECT or INCORRECT.
     */
    private val pollState : MutableLiveData<String> = MutableLiveData(PollState.NO_POLL.value)
    private val pollStarted : MutableLiveData<Boolean> = MutableLiveData(false)
    private val pollSubmitted : FlagLiveData = FlagLiveData()

    private val _serverTime = MutableLiveData(0L)

    /**
     * Answers picked for the current poll; addAnswer does not check for duplicates, and reset
     * clears the list.
     */
    private var _selectedAnswers: MutableList<String> = ArrayList()

    /**
     * Returns at once for an empty url. The file is saved in the public Downloads folder as itemId
     * followed by notes.zip, so itemId v42 gives v42notes.zip, and the enqueue id is kept in
     * downloadId.
     */
    fun startDownload(context: Context, url: String, title: String, itemId : String) {
        if( url.isEmpty()) return
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri).apply {
            setMimeType("application/zip")
            setDescription("description")
                .setTitle(title)
            allowScanningByMediaScanner()
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Set destination
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "${itemId}notes.zip")
        }

        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager?.let { downloadId = it.enqueue(request) }
    }

    /**
     * Sets downloadState to Downloading and asks the API for the notes of videoId. On success it
     * wraps the body in a NotesDownloaded event and schedules the download of its pdfUrl. A null
     * classId is sent as an empty isWebinar value.
     */
    fun downloadLiveNotes(classId : String?= null, videoId : String) {
        viewModelScope.launch {
            _downloadState.value = DownloadState.Downloading
            val apiService = RetrofitClient.getClient().create(ApiInterface::class.java)
            val notesResponse = apiService.downloadLiveVideoNotes(videoId = videoId, isWebinar = classId.orEmpty())
            if (notesResponse is NetworkResponse.Success) {
                notesResponse.body!!.let {
                    EventPublisher(LiveSessionEvent.NotesDownloaded(it))
                    downloadAfterDelay(getApplication<Application>(), it.pdfUrl, "notes", videoId)
                    // Completed is set as soon as the download is scheduled; the file itself is
                    // enqueued about two seconds later by downloadAfterDelay.
                    _downloadState.value = DownloadState.Completed
                }
            } else if (notesResponse is NetworkResponse.Error) {
                _downloadState.value = DownloadState.Failed
            }
        }
    }

    /**
     * A successful response replaces classDetail, an error sets detailError to true, and any other
     * response type changes neither.
     */
    fun fetchLiveClassDetail(courseId: String, itemId: String) {
        viewModelScope.launch {
            val apiService = RetrofitClient.getClient().create(ApiInterface::class.java)
            val response = apiService.fetchLiveClassDetail(courseId, itemId)

            if (response is NetworkResponse.Success) {
                classDetail.value = (response.body!!)
            } else if (response is NetworkResponse.Error) {
                detailError.value = true
            }

        }
    }

    /**
     * Returns the list itself, so callers see and change the same list that addAnswer,
     * removeAnswer and reset work on.
     */
    fun getSelectedAnswers () = _selectedAnswers

    fun getLeaderBoard(): LiveData<LeaderBoardDetail?> = leaderBoard

    fun getClassDetail(): LiveData<LiveSessionDetail?> = classDetail

    fun getPollStats(): LiveData<PollAnswerStats?> = pollStats

    fun getPollDetail(): LiveData<PollDetail?> = pollDetail

    fun getDetailError(): LiveData<Boolean> = detailError

    fun getPollState(): LiveData<String> = pollState

    fun getPollStarted(): LiveData<Boolean> = pollStarted

    fun getPollOpen(): LiveData<Boolean> = pollOpen

    fun getPollEnded(): LiveData<Boolean> = pollEnded

    /**
     * Order is ignored but sizes must match: with correct answers A and B, picks B, A pass, while
     * A alone fails on size. It needs pollStats to be set, or the non-null assertions throw.
     */
    private fun allAnswersCorrect() : Boolean  {
        return (_selectedAnswers.size == pollStats.value!!.correctAnswers.size) &&
                _selectedAnswers.containsAll(pollStats.value!!.correctAnswers)
    }

    fun getPollSubmitted(): LiveData<Boolean> = pollSubmitted

    fun markSubmitting() { pollSubmitted.value = true }

    fun markPollOpen() { pollOpen.value = true }

    /**
     * Removes one occurrence only, so an answer added twice stays selected once.
     */
    fun removeAnswer(answer: String) {
        if(_selectedAnswers.contains(answer))
            _selectedAnswers.remove(answer)
    }

    /**
     * Clears only poll state and picked answers; leaderboard, class detail, detailError and
     * download state keep their values.
     */
    fun reset() {
        pollSubmitted.value = false
        pollOpen.value = false

        pollDetail.value = null
        pollStats.value = null

        pollState.value = PollState.NO_POLL.value
        pollStarted.value = false
        pollEnded.value = false

        _selectedAnswers.clear()
    }

    fun addAnswer(answer: String) {
       _selectedAnswers.add(answer)
    }

    fun setLeaderBoard(leaderBoardDetails: LeaderBoardDetail) {
        leaderBoard.value = (leaderBoardDetails)
    }

    fun setPollStats(pollAnswerStats: PollAnswerStats) {
        pollStats.value = (pollAnswerStats)
    }

    fun setPollDetail(poll: PollDetail) {
        pollDetail.value = (poll)
        pollState.value = PollState.POLL_RECEIVED.value
    }

    fun setServerTime(time: Long) {
        _serverTime.value = time
    }

    fun markPollStarted() {
        pollStarted.value = true
    }

    /**
     * Waits 2000 ms on the IO dispatcher before enqueueing; no download starts if the view model
     * is cleared during the wait, since viewModelScope is then cancelled.
     */
    fun downloadAfterDelay(context: Context, url: String, title : String, itemId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(2000)
            startDownload(context, url, title, itemId)
        }
    }
    /**
     * Changes endEpoch on the held PollDetail in place, so pollDetail observers get no new value
     * and only pollEnded turns true; without a poll the call is ignored.
     */
    fun setPollEndEpoch(endEpoch: Long) {
        if (pollDetail.value != null) {
            pollDetail.value?.endEpoch = endEpoch
            pollEnded.value = true
        }
    }

    /**
     * Sends itemId, the watched time in seconds and apiVersion 2 as a string map for courseId.
     */
    fun updateTime(courseId: String, itemId: String, timeInSec: Int) {
        viewModelScope.launch {
            val apiService = RetrofitClient.getClient().create(ApiInterface::class.java)
            val params = HashMap<String, String>()
            params["itemId"] = itemId
            params["time"] = timeInSec.toString()
            params["apiVersion"] = "2"

            val response = apiService.updateTime(courseId, params)

            if(response is NetworkResponse.Success) {

            }else if(response is NetworkResponse.Error) {

            }
        }
    }

    /**
     * Reads the row for the given id from DownloadManager and maps its status to downloadState;
     * when no row exists the state becomes Failed and the id is removed.
     */
    fun checkDownloadStatus(context: Context, downloadId: Long) {
        val query = DownloadManager.Query().setFilterById(downloadId)
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager?.query(query)?.use {

            if (it.count == 0 ) {
                _downloadState.value = DownloadState.Failed
                downloadManager?.remove(downloadId)
                return
            }

            it.moveToFirst()
            when (it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                DownloadManager.STATUS_RUNNING -> {
                    _downloadState.value = DownloadState.Downloading
                }
                DownloadManager.STATUS_SUCCESSFUL -> {
                    _downloadState.value = DownloadState.Completed
                }
                DownloadManager.STATUS_FAILED -> {
                    _downloadState.value = DownloadState.Failed
                }
                else -> {
                    _downloadState.value = DownloadState.Idle
                }
            }
        }

    }

    /**
     * The time check comes first, so once the current time in milliseconds reaches endEpoch the
     * result is TIME_UP whatever was picked; before that, allAnswersCorrect decides, and it needs
     * pollStats set. Without a poll nothing changes.
     */
    fun updatePollResult() {
        if (pollDetail.value != null) {
            if ( System.currentTimeMillis() >= pollDetail.value!!.endEpoch )  {
                pollState.value = PollState.TIME_UP.value
            } else if (allAnswersCorrect()) {
                pollState.value = PollState.CORRECT.value
            } else {
                pollState.value = PollState.INCORRECT.value
            }
        }
    }

}
