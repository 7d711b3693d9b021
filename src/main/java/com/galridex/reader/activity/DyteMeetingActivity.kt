package com.galridex.reader.activity

import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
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
import com.galridex.reader.utility.ScreenUtils
import dyte.io.uikit.view.DyteErrorView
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
 * Sixty seconds in milliseconds. It is both the first delay and the period of the heartbeat, so
 * each tick reports 60 seconds of attendance.
 */
private const val HEARTBEAT_FINAL_INTERVAL = 1000 * 60

class DyteMeetingActivity : AppCompatActivity() {

    private lateinit var loadingProgressBar: ProgressBar
    private var stompClient: ou.x_2? = null

    private lateinit var itemId: String
    private lateinit var courseId: String
    private lateinit var viewModel: dyte.io.uikit.screens.a_2
    private lateinit var container: FrameLayout
    private var meetingClient: gj.e_2? = null
    private lateinit var liveClassViewModel: LiveClassViewModel
    private var disposables: am.a_2? = null

    private lateinit var applicationLevel: ApplicationLevel

    private var refreshTimer: Timer? = null
    private var refreshTask: TimerTask? = null
    private var sessionTimeInMillis: Long = System.currentTimeMillis()
    private var meetingJoined = false
    private var meetingActive = false


    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleViewState()
        }
    }

    private val meetingListener = object : yj.e_2 {
        override fun q1() {
            super.q1()
            // Set before tracking starts because onStart checks this flag to resume tracking.
            meetingActive = true
            startTracking()
            subscribeToTopics()
        }

        override fun n1() {
            super.n1()
            finishWithResult()
        }
    }


    private fun slambda(): xl.e_2 {
        return xl.e_2 { upstream ->
            upstream
                .w(mn.a_2.b())
                .t(mn.a_2.a())
                .l(zl.a_2.a())
        }
    }
    private fun finishWithResult() {
        // The activity finishes whether leaving the meeting succeeds or fails, so the user is
        // never stuck on this screen.
        setResult(RESULT_OK)
        viewModel.x1().x(
            {
                finish()
            },
            {
                finish()
            },
        )
    }

    /**
     * In the state that shows the webinar layout, back opens the feedback dialog instead of
     * leaving. Every other state leaves with RESULT_OK.
     */
    private fun handleViewState() {
        when (viewModel.B1().value) {
            dyte.io.uikit.screens.a_2.a_3.m_2 -> {
                showFeedbackDialog()
            }
            dyte.io.uikit.screens.a_2.a_3.j_2 -> {
                finishWithResult()
            }
            else -> {
                finishWithResult()
            }
        }
    }

    private fun subscribeToTopics() {
        val client = ApplicationLevel.getInstance()
        val headerList = mutableListOf<pu.b_2>()
        headerList.add(pu.b_2("authorization", client.getAuthToken()))
        stompClient = ou.d_2.b(
            ou.d_2.a_2.OKHTTP,
            "https://school.example/t/api/campaign/public/ws?userId=${client.getUserId()}&liveClassId=$itemId&role=PARTICIPANT"
        )
        stompClient?.S(1000)?.T(1000)
        stompClient?.q(headerList);
        // This disposes any earlier subscriptions and creates the container that the `!!` uses
        // below and in sendPollAnswer.
        resetDisposables()

        var topicSub = stompClient?.P("/topic/public.$itemId")
            ?.v(mn.a_2.a())
            ?.i(zl.a_2.a())!!
            .r({ topicMessage: pu.c_2 ->
                var payload = topicMessage.d()
                val payloadObj = JSONObject(payload)
                val event = payloadObj.get("event")

                if (event == PollEvent.POLL_LEADERBOARD.value) {
                    val obj = Gson().fromJson(payload, LeaderBoardDetail::class.java) as LeaderBoardDetail
                    liveClassViewModel?.setLeaderBoard(obj)
                } else if (event == PollEvent.LIVE_CLASS_LEADERBOARD.value) {
                    val obj = Gson().fromJson(payload, LeaderBoardDetail::class.java) as LeaderBoardDetail
                    liveClassViewModel?.setLeaderBoard(obj)
                } else if (event == PollEvent.POLL_CREATE.value) {
                    liveClassViewModel?.markPollStarted()
                    val obj = Gson().fromJson(payload, PollDetail::class.java) as PollDetail
                    liveClassViewModel?.setPollDetail(obj)
                } else if (event == PollEvent.POLL_END.value) {

                    // An end event is applied only while getPollOpen holds false and a poll detail
                    // has been set by an earlier create event.
                    var mustIgnore = liveClassViewModel?.getPollOpen()?.value as Boolean

                    if (!mustIgnore) {
                        if (liveClassViewModel?.getPollDetail()?.value != null) {
                            liveClassViewModel?.setPollEndEpoch(System.currentTimeMillis())
                            val obj = Gson().fromJson(payload, PollAnswerStats::class.java) as PollAnswerStats
                            liveClassViewModel?.setPollStats(obj)
                            liveClassViewModel?.updatePollResult()
                            // Clears the poll state 2 seconds after the result is shown. The
                            // 1-second ticks do nothing.
                            PollResultTimer(2000L, 1000L).start()
                        }
                    }

                } else if (event == PollEvent.POLL_ADD_TIME.value) {
                    val obj = Gson().fromJson(payload, PollAddTime::class.java) as PollAddTime
                    // The extended end time replaces the one set locally.
                    liveClassViewModel?.setPollEndEpoch(obj.getEndEpoch())
                }

            }, { throwable: Throwable ->
                Log.e("TAG", "Error on subscribe topic", throwable)
            })
        disposables!!.a(topicSub)

        // This queue is addressed to this user only. It carries this user's answer stats and
        // leaderboard.
        var queueSub = stompClient?.P("/queue/liveclass.$itemId.user.${client.getUserId()}")
            ?.v(mn.a_2.a())
            ?.i(zl.a_2.a())!!
            .r({ topicMessage: pu.c_2 ->
                var payload = topicMessage.d()
                val payloadObj = JSONObject(payload)
                val event = payloadObj.get("event")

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
        disposables!!.a(queueSub)
    }

    private fun observeViewModel() {


        viewModel.B1().observe(this) {
            when (it) {
                is dyte.io.uikit.screens.a_2.a_3.c_2 -> {
                    showErrorState(it.a())
                }
                dyte.io.uikit.screens.a_2.a_3.g_2 -> {
                    showLoadingState()
                }
                dyte.io.uikit.screens.a_2.a_3.j_2 -> {
                    showChatState()
                }
                dyte.io.uikit.screens.a_2.a_3.i_2 -> {
                    viewModel.x1().x(
                        {
                            finish()
                        },
                        {
                            finish()
                        },
                    )
                }
                dyte.io.uikit.screens.a_2.a_3.e_2 -> {
                    finish()
                }
                dyte.io.uikit.screens.a_2.a_3.m_2 -> {
                    showWebinarState()
                }
                else -> AppLog.debug(
                    "DyteMeetingActivity::onCreate::cant process state",
                    it.javaClass.simpleName,
                )
            }
        }

        lifecycleScope.launch {
            viewModel.y1().collectLatest { }
        }

        viewModel.z1().observe(this) { loadingVisible ->
            loadingProgressBar.isVisible = loadingVisible
        }

        // Opening the poll sends the selected answers at once. This relies on a poll detail having
        // been set by a create event.
        liveClassViewModel.getPollOpen().observe(this) { isPollOpen ->
            if (isPollOpen) {
                val right = liveClassViewModel?.getSelectedAnswers()
                val left = (liveClassViewModel?.getPollDetail()?.value) as PollDetail
                val answer = PollAnswer(left.getId(), System.currentTimeMillis(), right)
                sendPollAnswer(answer)
            }

        }

        onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    private fun resetDisposables() {
        disposables?.dispose()
        disposables = am.a_2()
    }

    /**
     * This needs subscribeToTopics to have run first, since both stompClient and disposables are
     * dereferenced with `!!`.
     */
    private fun sendPollAnswer(answer: PollAnswer) {
        val str = Gson().toJson(answer).toString()

        disposables!!.a(
            stompClient!!.L(
                "/app/poll.answer",
                str
            )
                .d(slambda())
                .r(
                    dm.a_2 {
                        Log.d(
                            "TAG",
                            "STOMP echo send successfully",
                        )
                    },
                    { }
                )

        )
    }

    private fun showErrorState(exception: Exception) {
        AppLog.debug("DyteMeetingActivity::", "showError::")
        val errorView = DyteErrorView(this)
        container.removeAllViews()
        container.addView(errorView)
        errorView.d(exception) {
            finish()
        }
    }

    private fun showFeedbackDialog() {
        val feedbackDialog = bg.f_2(this, viewModel.x1(), yh.c_2.c().d())
        feedbackDialog.show()

        if (ScreenUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            // The dialog takes 90% of the width in portrait and 60% in landscape.
            DialogSizer.setWidthRatio(feedbackDialog, 0.9f)
        } else {
            DialogSizer.setWidthRatio(feedbackDialog, 0.6f)
        }
    }

    private fun showLoadingState() {
        AppLog.debug("DyteMeetingActivity::", "showLoading::")
        val loaderView = DyteLoaderView(this)
        container.removeAllViews()
        container.addView(loaderView)
    }

    private fun showChatState() {
        // Repeated state emissions would otherwise replace the fragment and lose its state.
        if (supportFragmentManager.fragments.lastOrNull() is ki.c_2) return

        container.removeAllViews()
        supportFragmentManager.commit { replace(R.id.clContainer, ki.c_2()) }
    }

    private fun showWebinarState() {
        AppLog.debug("DyteMeetingActivity::", "showWebinarFragment::")
        container.removeAllViews()
        if (ScreenUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            AppLog.debug("DyteMeetingActivity::", "showWebinarFragment::dyte")
            // Portrait and landscape get different fragments. This uses add, unlike the chat
            // state's replace.
            supportFragmentManager.commit { add(R.id.clContainer, li.f_2()) }
        } else {
            AppLog.debug("DyteMeetingActivity::", "showWebinarFragment::activespeaker")
            supportFragmentManager.commit { add(R.id.clContainer, ActiveSpeakerFragment()) }
        }
    }

    private fun initMeeting(authToken: String) {

        val config = ak.g_2(authToken, true, true)

        meetingClient = yh.c_2.b(
            yh.f_2(
                this,
                config,
                yh.e_2(
                    yh.g_2(
                        yh.a_2(false),
                        yh.a_2(false),
                        yh.a_2(false),
                        yh.a_2(false),
                    ),
                ),
            ),
        ).f()
        val darkMode = true
        val pluginConfig = hashMapOf("eventName" to "config", "darkMode" to darkMode)
        val listener = ConfigListener(pluginConfig, darkMode, this, "YOUR_DYTE_PLUGIN_ID")
        val meetingEvents = MeetingEvents("YOUR_DYTE_PLUGIN_ID", this, pluginConfig)

        meetingClient?.i(listener)
        meetingClient?.d(meetingListener)
        meetingClient?.f(meetingEvents)


    }

    fun startTracking() {

        // A second call while tracking would start another Timer and double-count minutes.
        // stopTracking clears this flag so tracking can restart.
        if (meetingJoined) return
        // A cancelled java.util.Timer cannot be rescheduled, so each start needs a new one.
        refreshTimer = Timer()
        // Restarting the clock here means time spent stopped, between onStop and onStart, is never
        // reported.
        sessionTimeInMillis = System.currentTimeMillis()
        meetingJoined = true
        // Must run before schedule. A TimerTask can be scheduled only once, and refreshTask is
        // null until this runs.
        createDurationTimer()
        refreshTimer?.schedule(
            refreshTask,
            HEARTBEAT_FINAL_INTERVAL.toLong(),
            HEARTBEAT_FINAL_INTERVAL.toLong()
        )
    }

    fun createDurationTimer() {
        refreshTask = object : TimerTask() {
            override fun run() {
                // The start point moves forward after each reported minute, so stopTracking
                // reports only the remainder. For example, joining at t and stopping at t+150s
                // gives ticks at 60s and 120s (60 each) and a final 30s, 150s in all.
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
        // Nothing is reported before the meeting listener has marked the meeting active.
        if (meetingActive) {
            // Integer division drops partial seconds. 2,999 ms reports 2.
            val timeInSeconds = ((System.currentTimeMillis() - sessionTimeInMillis) / 1000).toInt()
            liveClassViewModel.updateTime(courseId, itemId, timeInSeconds)
            refreshTimer?.cancel()
            meetingJoined = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dyte_meeting)
        container = findViewById(R.id.clContainer)
        loadingProgressBar = findViewById(R.id.progressbar_meeting_room)
        // Keeps the display awake during a long meeting without touch input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applicationLevel = ApplicationLevel.getInstance()
        if (applicationLevel.isScreenCaptureBlocked()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // A missing token throws here. A missing item or course id becomes the string "null".
        val participantAuthToken = intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN")!!
        itemId = intent.getStringExtra("ITEM_ID").toString()
        courseId = intent.getStringExtra("COURSE_ID").toString()
        liveClassViewModel = ViewModelProvider(this)[LiveClassViewModel::class.java]

        // The meeting client and its listeners are set up before the screen view model starts.
        initMeeting(participantAuthToken)

        viewModel = ViewModelProvider(this)[dyte.io.uikit.screens.a_2::class.java]

        // Observers are attached before start so that no early state emission is missed.
        observeViewModel()

        showLoadingState()

        viewModel.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the remaining time, then drops the subscriptions and the socket connection.
        stopTracking()
        disposables?.dispose()
        stompClient?.r()
    }

    override fun onStart() {
        super.onStart()
        // This resumes tracking after onStop only for a meeting that already started. The first
        // start comes from the meeting listener.
        if(meetingActive && !meetingJoined) startTracking()
    }

    override fun onStop() {
        super.onStop()
        stopTracking()
    }

    // Resets the poll state once the result has been shown for a while
    private inner class PollResultTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            liveClassViewModel.reset()
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

}
