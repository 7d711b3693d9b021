/*
 * Hosts a live class meeting: onCreate reads the auth token and ids from the intent, builds the
 * meeting client through the UI kit and starts the meeting view model, whose states swap loader,
 * error, group call or webinar views into one container. When the room join completes, a listener
 * starts a repeating one-minute timer that reports watch time and opens a STOMP connection. That
 * connection's public topic and per-user queue feed poll and leaderboard events into
 * LiveClassViewModel. Poll answers go back the other way: an observed submitted flag sends the
 * selected answers over the same STOMP client. onStart and onStop resume and stop time tracking,
 * and onDestroy disposes subscriptions and disconnects.
 */
package com.galridex.reader.activity

import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import com.galridex.reader.home.activities.BaseActivity
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.fragments.ActiveSpeakerFragment
import com.galridex.reader.models.LeaderBoardDetail
import com.galridex.reader.models.PollAddTime
import com.galridex.reader.models.PollAnswer
import com.galridex.reader.models.PollAnswerStats
import com.galridex.reader.models.PollDetail
import com.galridex.reader.utility.AppLog
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.utility.ScreenUtils.getOrientation
import dyte.io.uikit.DyteControlBarButton
import dyte.io.uikit.DyteControlBarConfig
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.DyteUIKitConfig
import dyte.io.uikit.DyteUIKitInfo
import dyte.io.uikit.screens.DyteMeetingViewModel
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment
import dyte.io.uikit.screens.webinar.DyteWebinarFragment
import dyte.io.uikit.view.DyteErrorView
import dyte.io.uikit.view.dialog.DyteLeaveMeetingDialog
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.models.DyteMeetingInfoV2
import io.reactivex.CompletableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.StompClient
import ua.naiksoftware.stomp.dto.StompHeader
import ua.naiksoftware.stomp.dto.StompMessage
import dyte.io.uikit.view.DyteLoaderView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.livesession.LiveClassViewModel
import org.json.JSONObject
import polls.PollEvent
import com.galridex.reader.R
import java.util.Timer
import java.util.TimerTask

/**
 * Time-report interval in milliseconds: 1000 * 60 = 60000, one minute, used both as the first
 * delay and as the period, matching the 60 seconds each timer run reports.
 */
private const val HEARTBEAT_FINAL_INTERVAL = 1000 * 60

class DyteMeetingActivity : BaseActivity() {

    private lateinit var loadingProgressBar: ProgressBar
    /**
     * Created only once the meeting room join completes, so it is null before that; sendPollAnswer
     * dereferences it with !!.
     */
    private var stompClient: StompClient? = null

    private lateinit var itemId: String
    private lateinit var courseId: String
    private lateinit var viewModel: DyteMeetingViewModel
    private lateinit var container: FrameLayout
    private var meetingClient: DyteMobileClient? = null
    private lateinit var liveClassViewModel: LiveClassViewModel
    /**
     * Holds both STOMP subscriptions and every outgoing send; replaced by resetDisposables on each
     * subscribe and disposed in onDestroy.
     */
    private var disposables: CompositeDisposable? = null

    private lateinit var applicationLevel: ApplicationLevel

    private var refreshTimer: Timer? = null
    private var refreshTask: TimerTask? = null
    /**
     * Start of the span not yet reported: startTracking sets it and each timer run moves it
     * forward, so stopTracking reports only the time since the last minute report.
     */
    private var sessionTimeInMillis: Long = System.currentTimeMillis()
    /**
     * True while the report timer runs; it keeps startTracking from scheduling twice and
     * stopTracking from reporting twice.
     */
    private var meetingJoined = false
    /**
     * Set by the join-complete callback and never cleared, so onStart can resume tracking after
     * any later stop.
     */
    private var meetingActive = false


    /**
     * Routes back presses through handleViewState instead of the default finish.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleViewState()
        }
    }

    /**
     * A join completion starts tracking and opens the topic subscriptions; a meeting end leaves
     * the room and finishes with a result.
     */
    private val meetingListener = object : DyteMeetingRoomEventsListener {
        override fun onMeetingRoomJoinCompleted() {
            super.onMeetingRoomJoinCompleted()
            meetingActive = true
            startTracking()
            subscribeToTopics()
        }

        override fun onMeetingEnded() {
            super.onMeetingEnded()
            finishWithResult()
        }
    }


    /**
     * Subscribes the upstream on the io scheduler and delivers its completion on the main thread;
     * sendPollAnswer composes its sends with this.
     */
    private fun applySchedulers(): CompletableTransformer {
        return CompletableTransformer { upstream ->
            upstream
                .unsubscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
    /**
     * RESULT_OK is set before leaving so the caller sees it; finish is passed as both leaveRoom
     * callbacks, so the activity closes whether leaving succeeds or fails.
     */
    private fun finishWithResult() {
        setResult(RESULT_OK)
        viewModel.meeting.leaveRoom(
            {
                finish()
            },
            {
                finish()
            },
        )
    }

    /**
     * In a webinar, back opens the leave dialog rather than closing; every other state, null
     * included, leaves the room and finishes.
     */
    private fun handleViewState() {
        when (viewModel.state.value) {
            DyteMeetingViewModel.UIState.Webinar -> {
                showFeedbackDialog()
            }
            DyteMeetingViewModel.UIState.GroupCall -> {
                finishWithResult()
            }
            else -> {
                finishWithResult()
            }
        }
    }

    /**
     * Builds the socket URL from the user id and itemId, connects with the auth token as a header,
     * then subscribes to two destinations. resetDisposables runs first so a repeated call drops
     * earlier subscriptions. Each message's "event" field picks the model class Gson parses the
     * whole payload into.
     */
    private fun subscribeToTopics() {
        val client = ApplicationLevel.getInstance()
        val headerList = mutableListOf<StompHeader>()
        headerList.add(StompHeader("authorization", client.getAuthToken()))
        stompClient = Stomp.over(
            Stomp.ConnectionProvider.OKHTTP,
            // The setting reader.LIVE_CLASS_URL points the class's message server elsewhere.
            System.getProperty("reader.LIVE_CLASS_URL", "https://school.example/t/api/campaign/public/ws") +
                "?userId=${client.getUserId()}&liveClassId=$itemId&role=PARTICIPANT"
        )
        // Heartbeats of 1000 ms are set in both directions before connecting.
        stompClient?.withClientHeartbeat(1000)?.withServerHeartbeat(1000)
        stompClient?.connect(headerList);
        resetDisposables()

        var topicSub = stompClient?.topic("/topic/public.$itemId")
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())!!
            .subscribe({ topicMessage: StompMessage ->
                var payload = topicMessage.getPayload()
                // A payload that is not a JSON object throws here; RxJava passes the throwable to
                // the error handler below, and that subscription then ends.
                val payloadObj = JSONObject(payload)
                val event = payloadObj.get("event")

                // Both leaderboard events on the public topic are parsed into the same model and
                // stored the same way.
                if (event == PollEvent.POLL_LEADERBOARD.value) {
                    val obj = Gson().fromJson(payload, LeaderBoardDetail::class.java) as LeaderBoardDetail
                    liveClassViewModel?.setLeaderBoard(obj)
                } else if (event == PollEvent.LIVE_CLASS_LEADERBOARD.value) {
                    val obj = Gson().fromJson(payload, LeaderBoardDetail::class.java) as LeaderBoardDetail
                    liveClassViewModel?.setLeaderBoard(obj)
                } else if (event == PollEvent.POLL_CREATE.value) {
                    // A new poll replaces the one held (its answers, counts and state).
                    liveClassViewModel?.reset()
                    liveClassViewModel?.markPollStarted()
                    val obj = Gson().fromJson(payload, PollDetail::class.java) as PollDetail
                    liveClassViewModel?.setPollDetail(obj)
                } else if (event == PollEvent.POLL_END.value) {

                    // An end event is acted on only when getPollOpen holds false and a poll detail
                    // is present; the end time is then set to now, the stats are stored,
                    // updatePollResult runs and a PollResultTimer resets the poll 2000 ms later.
                    var mustIgnore = liveClassViewModel?.getPollOpen()?.value as Boolean

                    if (!mustIgnore) {
                        if (liveClassViewModel?.getPollDetail()?.value != null) {
                            liveClassViewModel?.setPollEndEpoch(System.currentTimeMillis())
                            val obj = Gson().fromJson(payload, PollAnswerStats::class.java) as PollAnswerStats
                            liveClassViewModel?.setPollStats(obj)
                            liveClassViewModel?.updatePollResult()
                            PollResultTimer(2000L, 1000L).start()
                        }
                    }

                } else if (event == PollEvent.POLL_ADD_TIME.value) {
                    val obj = Gson().fromJson(payload, PollAddTime::class.java) as PollAddTime
                    // Extending a poll only moves the end epoch, which is taken from the payload.
                    liveClassViewModel?.setPollEndEpoch(obj.getEndEpoch())
                }

            }, { throwable: Throwable ->
                Log.e("TAG", "Error on subscribe topic", throwable)
            })
        disposables!!.add(topicSub)

        // Per-user queue built from itemId and the user id, for example item 42 and user 7 give
        // /queue/liveclass.42.user.7.
        var queueSub = stompClient?.topic("/queue/liveclass.$itemId.user.${client.getUserId()}")
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())!!
            .subscribe({ topicMessage: StompMessage ->
                var payload = topicMessage.getPayload()
                val payloadObj = JSONObject(payload)
                val event = payloadObj.get("event")

                // Handled like an end event but without the open check or the end-time update:
                // store the stats, update the result, reset after 2000 ms.
                if (event == PollEvent.POLL_ANSWER.value) {
                    val obj = Gson().fromJson(payload, PollAnswerStats::class.java) as PollAnswerStats
                    liveClassViewModel?.setPollStats(obj)
                    liveClassViewModel?.updatePollResult()
                    PollResultTimer(2000L, 1000L).start()
                } else if (event == PollEvent.LIVE_CLASS_LEADERBOARD.value) {
                    val obj =
                        Gson().fromJson(payload, LeaderBoardDetail::class.java) as LeaderBoardDetail
                    liveClassViewModel?.setLeaderBoard(obj)
                }

            }, { throwable: Throwable ->
                Log.e("TAG", "Error on subscribe topic", throwable)
            })
        disposables!!.add(queueSub)
    }

    /**
     * Wires all observers; onCreate calls it before viewModel.start, so the first states are seen.
     */
    private fun observeViewModel() {


        viewModel.state.observe(this) {
            when (it) {
                is DyteMeetingViewModel.UIState.Error -> {
                    showErrorState(it.exception)
                }
                DyteMeetingViewModel.UIState.Loading -> {
                    showLoadingState()
                }
                DyteMeetingViewModel.UIState.GroupCall -> {
                    showChatState()
                }
                // Leaves the room and finishes on either callback, without setting a result as
                // finishWithResult does.
                DyteMeetingViewModel.UIState.MeetingEnded -> {
                    viewModel.meeting.leaveRoom(
                        {
                            finish()
                        },
                        {
                            finish()
                        },
                    )
                }
                DyteMeetingViewModel.UIState.Left -> {
                    finish()
                }
                DyteMeetingViewModel.UIState.Webinar -> {
                    showWebinarState()
                }
                else -> AppLog.logDebug(
                    "DyteMeetingActivity::onCreate::cant process state",
                    it.javaClass.simpleName,
                )
            }
        }

        lifecycleScope.launch {
            // Collects the messages flow and discards each value.
            viewModel.messages.collectLatest { }
        }

        viewModel.loading.observe(this) { loadingVisible ->
            loadingProgressBar.isVisible = loadingVisible
        }

        // Submitting the poll sends the selected answers, never an empty selection. This relies on a
        // poll detail having been set by a create event.
        liveClassViewModel.getPollSubmitted().observe(this) { isSubmitted ->
            val right = liveClassViewModel?.getSelectedAnswers()
            if (isSubmitted && !right.isNullOrEmpty()) {
                // The answer carries the poll id from the held detail, the submission time in
                // milliseconds and the selected answers.
                val left = (liveClassViewModel?.getPollDetail()?.value) as PollDetail
                val answer = PollAnswer(left.getId(), System.currentTimeMillis(), right)
                sendPollAnswer(answer)
            }

        }

        onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    /**
     * A fresh container is needed because a disposed CompositeDisposable disposes anything added
     * to it afterwards; disposing the old one cancels its subscriptions.
     */
    private fun resetDisposables() {
        disposables?.dispose()
        disposables = CompositeDisposable()
    }

    /**
     * Serializes the answer with Gson and sends it to /app/poll.answer; send errors go to an empty
     * handler. It uses stompClient and disposables with !!, so subscribeToTopics must have run
     * first.
     */
    private fun sendPollAnswer(answer: PollAnswer) {
        val str = Gson().toJson(answer).toString()

        disposables!!.add(
            stompClient!!.send(
                "/app/poll.answer",
                str
            )
                .compose(applySchedulers())
                .subscribe(
                    Action {
                        Log.d(
                            "TAG",
                            "STOMP echo send successfully",
                        )
                    },
                    { }
                )

        )
    }

    /**
     * The error view replaces the container contents, and its action finishes the activity.
     */
    private fun showErrorState(exception: Exception) {
        AppLog.logDebug("DyteMeetingActivity::", "showError::")
        val errorView = DyteErrorView(this)
        container.removeAllViews()
        container.addView(errorView)
        errorView.setError(exception) {
            finish()
        }
    }

    /**
     * The leave dialog gets a width ratio of 0.9 in portrait and 0.6 otherwise, applied after
     * show.
     */
    private fun showFeedbackDialog() {
        val feedbackDialog = DyteLeaveMeetingDialog(this, viewModel.meeting, DyteUIKitBuilder.uiKitInfo.config)
        feedbackDialog.show()

        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            DialogSizer.setWidthRatio(feedbackDialog, 0.9f)
        } else {
            DialogSizer.setWidthRatio(feedbackDialog, 0.6f)
        }
    }

    private fun showLoadingState() {
        AppLog.logDebug("DyteMeetingActivity::", "showLoading::")
        val loaderView = DyteLoaderView(this)
        container.removeAllViews()
        container.addView(loaderView)
    }

    private fun showChatState() {
        // Returns early when the group call fragment is already the last fragment, so repeated
        // GroupCall states do not recreate it.
        if (supportFragmentManager.fragments.lastOrNull() is DyteGroupCallFragment) return

        container.removeAllViews()
        supportFragmentManager.commit { replace(R.id.clContainer, DyteGroupCallFragment()) }
    }

    private fun showWebinarState() {
        AppLog.logDebug("DyteMeetingActivity::", "showWebinarFragment::")
        container.removeAllViews()
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            AppLog.logDebug("DyteMeetingActivity::", "showWebinarFragment::dyte")
            // Portrait and landscape get different fragments; replace keeps a repeated state from
            // stacking a second one.
            supportFragmentManager.commit { replace(R.id.clContainer, DyteWebinarFragment()) }
        } else {
            AppLog.logDebug("DyteMeetingActivity::", "showWebinarFragment::activespeaker")
            supportFragmentManager.commit { replace(R.id.clContainer, ActiveSpeakerFragment()) }
        }
    }

    /**
     * Builds the client with four control bar buttons, each passed false, then registers the
     * plugin, room and data listeners. The plugin config carries the eventName "config" and
     * darkMode true.
     */
    private fun initMeeting(authToken: String) {

        val config = DyteMeetingInfoV2(authToken, true, true)

        meetingClient = DyteUIKitBuilder.build(
            DyteUIKitInfo(
                this,
                config,
                DyteUIKitConfig(
                    DyteControlBarConfig(
                        DyteControlBarButton(false),
                        DyteControlBarButton(false),
                        DyteControlBarButton(false),
                        DyteControlBarButton(false),
                    ),
                ),
            ),
        ).meeting
        val darkMode = true
        val pluginConfig = hashMapOf("eventName" to "config", "darkMode" to darkMode)
        val listener = ConfigListener(pluginConfig, darkMode, this, "YOUR_DYTE_PLUGIN_ID")
        val meetingEvents = MeetingEvents("YOUR_DYTE_PLUGIN_ID", this, pluginConfig)

        meetingClient?.addPluginEventsListener(listener)
        meetingClient?.addMeetingRoomEventsListener(meetingListener)
        meetingClient?.addDataUpdateListener(meetingEvents)


    }

    /**
     * Starts the per-minute report timer once per tracked span. createDurationTimer must run
     * before schedule, because schedule takes refreshTask. A new Timer is made each time because a
     * cancelled java.util.Timer cannot schedule again.
     */
    fun startTracking() {

        if (meetingJoined) return
        refreshTimer = Timer()
        sessionTimeInMillis = System.currentTimeMillis()
        meetingJoined = true
        createDurationTimer()
        refreshTimer?.schedule(
            refreshTask,
            HEARTBEAT_FINAL_INTERVAL.toLong(),
            HEARTBEAT_FINAL_INTERVAL.toLong()
        )
    }

    fun createDurationTimer() {
        // A fresh TimerTask is needed on each start, since a TimerTask cannot be scheduled twice.
        // Each run resets the span start on the UI thread and reports 60 seconds from the timer
        // thread.
        refreshTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    updateSessionTime(System.currentTimeMillis())
                }
                liveClassViewModel.updateTime(courseId, itemId, 60)
            }
        }
    }

    fun updateSessionTime(time: Long) {
        sessionTimeInMillis = time
    }


    fun stopTracking() {
        // Nothing is reported before the meeting listener has marked the meeting active, nor
        // again once tracking has stopped.
        if (meetingActive && meetingJoined) {
            // Whole seconds since the span start, truncated: 95500 ms gives 95.
            val timeInSeconds = ((System.currentTimeMillis() - sessionTimeInMillis) / 1000).toInt()
            liveClassViewModel.updateTime(courseId, itemId, timeInSeconds)
            refreshTimer?.cancel()
            meetingJoined = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dyte_meeting)
        container = findViewById(R.id.clContainer)!!
        loadingProgressBar = findViewById(R.id.progressbar_meeting_room)!!
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applicationLevel = ApplicationLevel.getInstance()
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the setting
        // is on.
        if (applicationLevel.isSecureScreenEnabled()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // The token extra is required and a missing one throws; a missing ITEM_ID or COURSE_ID
        // becomes the text "null" through toString.
        val participantAuthToken = intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN")!!
        itemId = intent.getStringExtra("ITEM_ID").toString()
        courseId = intent.getStringExtra("COURSE_ID").toString()
        liveClassViewModel = ViewModelProvider(this)[LiveClassViewModel::class.java]

        initMeeting(participantAuthToken)

        viewModel = ViewModelProvider(this)[DyteMeetingViewModel::class.java]

        observeViewModel()

        showLoadingState()

        viewModel.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the last span before the subscriptions are disposed and the socket is
        // disconnected.
        stopTracking()
        disposables?.dispose()
        stompClient?.disconnect()
    }

    override fun onStart() {
        super.onStart()
        // Resumes tracking after onStop paused it, but only once the join has completed.
        if(meetingActive && !meetingJoined) startTracking()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground reports the open span and cancels the timer.
        stopTracking()
    }

    // Resets the poll state once the result has been shown for a while
    private inner class PollResultTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // Runs 2000 ms after start; the 1000 ms ticks do nothing, so only this reset matters.
            liveClassViewModel.reset()
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

}
