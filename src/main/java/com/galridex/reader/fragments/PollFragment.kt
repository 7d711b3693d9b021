/*
 * Runs a live-class poll screen: option picking, a countdown, a result banner and per-option
 * answer percentages. All state lives in an activity-scoped LiveClassViewModel and reaches the
 * screen through four LiveData observers. Poll detail rebuilds the option list and restarts the
 * countdown, and poll state switches between the empty, result and option layouts. A true
 * pollStarted value swaps the options for the stats list, and a true pollEnded value restarts the
 * timer. Option taps write answers into the view model and enable the submit button. The two lists
 * must exist before initAdapter and the observers run, and the timer is cancelled when the view is
 * destroyed.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.adapters.PollAnswerStatsAdapter
import app.adapters.PollOptionAdapter
import adapters.PollOptionClickListener
import app.databinding.FragmentPollBinding
import app.livesession.LiveClassViewModel
import app.store.BaseFragment
import com.galridex.reader.models.AnswerAttemptStat
import com.galridex.reader.models.PollAnswerOption
import com.galridex.reader.models.PollDetail
import com.galridex.reader.utility.PollState
import com.galridex.reader.utility.PollType
import com.galridex.reader.R

/**
 * Reads the shared view model on every event rather than keeping its own copy of poll detail or
 * stats, so most handlers throw through !! if detail or stats have not been set yet.
 */
class PollFragment : BaseFragment() {

    companion object

    private lateinit var binding: FragmentPollBinding
    private lateinit var viewModel : LiveClassViewModel
    private lateinit var adapter: PollOptionAdapter
    private lateinit var pollAnswerStatsAdapter: PollAnswerStatsAdapter
    /**
     * Created in onViewCreated and handed to the adapter by reference; it is edited in place and
     * redrawn with notifyDataSetChanged.
     */
    private lateinit var polloptionList: MutableList<PollAnswerOption>
    /**
     * Rebuilt from scratch on each stats update and handed to the stats adapter the same way as
     * the option list.
     */
    private lateinit var answerAttemptStatList: MutableList<AnswerAttemptStat>
    /**
     * Index of the last tapped option row, or -1 when nothing has been tapped since the list was
     * rebuilt; used to clear the previous pick in single-choice polls.
     */
    private var selectedPosition = -1
    /**
     * Holds the running timer so each restart can cancel the old one first, keeping one timer
     * writing to the label.
     */
    private var countDownTimer : CountDownTimer? = null

    private inner class PollCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // For 125000 ms left, seconds is 125 % 60 = 5 and minutes is 2, which pads to "02:05";
            // minutes wrap at 60, so 3700000 ms shows "01:40".
            var seconds = ((millisUntilFinished / 1000).toInt() % 60).toString()
            var minutes = (((millisUntilFinished / (1000 * 60)) % 60).toInt()).toString()

            if (seconds.toInt() < 10) {
                seconds = "0$seconds"
            }

            if (minutes.toInt() < 10) {
                minutes = "0$minutes"
            }

            binding.timerText.text = "$minutes:$seconds"
        }

        override fun onFinish() {
            // Only reports zero to the view model; the label keeps the last value drawn by onTick.
            viewModel.setServerTime(0)
        }
    }

    /**
     * Maps positions 1 to 6 onto letters A to F. Counts above 6 stop at F, and a count of 0 or
     * less gives an empty range and adds nothing.
     */
    private fun populatePollOptions(optionCount: Int) {
        for (iterator in 1..optionCount) {
            when (iterator) {
                1 -> polloptionList.add(PollAnswerOption("A"))
                2 -> polloptionList.add(PollAnswerOption("B"))
                3 -> polloptionList.add(PollAnswerOption("C"))
                4 -> polloptionList.add(PollAnswerOption("D"))
                5 -> polloptionList.add(PollAnswerOption("E"))
                6 -> polloptionList.add(PollAnswerOption("F"))
            }
        }
    }

    /**
     * Uses the same letter mapping, reading each letter's count from the map and counting absent
     * keys as 0. For example, A=3 with 8 attempts gives 37, because the division truncates.
     */
    private fun populateAnswerStats(optionCount : Int, totalAttempts : Int, map : Map<String, Int>) {
        for (iterator in 1..optionCount) {
            when (iterator) {
                1 -> answerAttemptStatList.add(AnswerAttemptStat("A", calculatePercentage(map["A"] ?: 0, totalAttempts)))
                2 -> answerAttemptStatList.add(AnswerAttemptStat("B", calculatePercentage(map["B"] ?: 0, totalAttempts)))
                3 -> answerAttemptStatList.add(AnswerAttemptStat("C", calculatePercentage(map["C"] ?: 0, totalAttempts)))
                4 -> answerAttemptStatList.add(AnswerAttemptStat("D", calculatePercentage(map["D"] ?: 0, totalAttempts)))
                5 -> answerAttemptStatList.add(AnswerAttemptStat("E", calculatePercentage(map["E"] ?: 0, totalAttempts)))
                6 -> answerAttemptStatList.add(AnswerAttemptStat("F", calculatePercentage(map["F"] ?: 0, totalAttempts)))
            }
        }
    }

    private fun calculatePercentage(count : Int, total : Int) : Int {
        // A zero total gives 0 instead of dividing by zero; the result is truncated, so the shown
        // percentages can add up to less than 100.
        return if (total == 0) 0 else ((count * 100) / total)
    }

    private fun initAdapter() {
        // Each tap flips the option's flag and mirrors it into the view model's answer set, so the
        // adapter rows and the submitted answers stay in step.
        adapter = PollOptionAdapter(PollOptionClickListener { option: PollAnswerOption, position: Int ->
            option.selected = !option.selected!!

            if (option.selected!!) {
                viewModel.addAnswer(option.option)
            } else {
                viewModel.removeAnswer(option.option)
            }

            // Single-choice and binary polls allow only one pick: a different earlier row is
            // unmarked in the list, removed from the view model and redrawn before the new
            // position is stored. Multiple-correct polls skip this and keep every pick.
            val pollDetail = viewModel.getPollDetail().value!!
            if (pollDetail.type == PollType.SINGLE_CORRECT.value ||
                pollDetail.type == PollType.BINARY_CHOICE.value
            ) {
                // We are making sure single correct answer selection
                // only for types single correct or binary choice
                // Unmark previous selection
                if (selectedPosition != -1 && selectedPosition != position) {
                    polloptionList[selectedPosition].selected = false
                    viewModel.removeAnswer(polloptionList[selectedPosition].option)
                    adapter.notifyItemChanged(selectedPosition)
                }
            }

            selectedPosition = position
            adapter.notifyItemChanged(position)

            // Submit stays enabled only while the view model holds at least one selected answer.
            updateSubmitButton(!viewModel.getSelectedAnswers().isNullOrEmpty())
        })

        binding.rvOptions.adapter = adapter

        pollAnswerStatsAdapter = PollAnswerStatsAdapter(viewModel)

        binding.rvStats.adapter = pollAnswerStatsAdapter

        // Starts disabled until the first option tap.
        updateSubmitButton(false)
    }

    private fun joinCorrectAnswers(correctAnswers : List<String>?) : String {
        // A null answer list yields an empty string, so the formatted text still renders.
        return correctAnswers?.joinToString(", ") ?: ""
    }

    private fun observeViewModel() {

        // pollState, pollDetail, pollStarted and pollEnded all follow the view's lifecycle.
        viewModel.getPollState().observe(viewLifecycleOwner) {
            handlePollStatus(it)
        }

        viewModel.getPollDetail().observe(viewLifecycleOwner) {
            handlePollDetail(it)
        }

        viewModel.getPollStarted().observe(viewLifecycleOwner) {
            handleShowResults(it)
        }

        viewModel.getPollEnded().observe(viewLifecycleOwner) {
            handleTimerSignal(it)
        }
    }

    private fun handlePollStatus(status : String?) {
        // A null or empty status hides only the result group and leaves the other layouts as they
        // were.
        if (status.isNullOrEmpty()) {
            binding.resultGroup.visibility = View.GONE
            return
        }

        when {
            // With no active poll, only the empty-state message remains, and any countdown is
            // stopped.
            status == PollState.NO_POLL.value -> {
                binding.ivPollIcon.background = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_poll_empty)
                binding.tvCorrectAnswer.text = resources.getString(R.string.poll_not_active)
                binding.resultGroup.visibility = View.VISIBLE
                binding.tvPollResult.visibility = View.GONE
                binding.pollLayout.visibility = View.GONE
                binding.tvQuestionType.visibility = View.GONE
                binding.answerStatsLayout.visibility = View.GONE
                countDownTimer?.cancel()
            }

            // CORRECT, INCORRECT and TIME_UP share one shape. A poll left out of the leaderboard
            // gets no banner and calls markPollStarted instead; otherwise the banner is shown. In
            // both cases the options and the countdown go away.
            status == PollState.CORRECT.value -> {
                val pollDetail = viewModel.getPollDetail().value!!
                if (!pollDetail.includeInLeaderBoard) {
                    binding.resultGroup.visibility = View.GONE
                    viewModel.markPollStarted()
                } else {
                    binding.ivPollIcon.background = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_poll_success)
                    binding.tvPollResult.text = resources.getString(R.string.well_done)
                    binding.tvPollResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.poll_text_green))
                    binding.tvPollResult.visibility = View.VISIBLE

                    binding.tvCorrectAnswer.text =
                        resources.getString(R.string.correct_poll_answer, joinCorrectAnswers(viewModel.getPollStats().value!!.correctAnswers))
                    binding.resultGroup.visibility = View.VISIBLE
                }
                binding.pollLayout.visibility = View.GONE
                binding.tvQuestionType.visibility = View.GONE
                countDownTimer?.cancel()
            }

            status == PollState.INCORRECT.value -> {
                val pollDetail = viewModel.getPollDetail().value!!
                if (!pollDetail.includeInLeaderBoard) {
                    binding.resultGroup.visibility = View.GONE
                    viewModel.markPollStarted()
                } else {
                    binding.ivPollIcon.background = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_poll_error)
                    binding.tvPollResult.text = resources.getString(R.string.wrong_answer)
                    binding.tvPollResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.poll_text_red))
                    binding.tvPollResult.visibility = View.VISIBLE

                    binding.tvCorrectAnswer.text =
                        resources.getString(R.string.correct_poll_answer, joinCorrectAnswers(viewModel.getPollStats().value!!.correctAnswers))
                    binding.resultGroup.visibility = View.VISIBLE
                }
                binding.pollLayout.visibility = View.GONE
                binding.tvQuestionType.visibility = View.GONE
                countDownTimer?.cancel()
            }

            status == PollState.TIME_UP.value -> {
                val pollDetail = viewModel.getPollDetail().value!!
                if (!pollDetail.includeInLeaderBoard) {
                    binding.resultGroup.visibility = View.GONE
                    viewModel.markPollStarted()
                } else {
                    binding.ivPollIcon.background = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_poll_timeup)
                    binding.tvPollResult.text = resources.getString(R.string.time_up)
                    binding.tvPollResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.poll_text_purple))
                    binding.tvPollResult.visibility = View.VISIBLE

                    // Unlike the other result branches, this one accepts missing stats or an empty
                    // correct-answer list, and then keeps whatever answer text was there before.
                    viewModel.getPollStats().value?.let {
                        it.correctAnswers.let { it1 ->
                            if (!it1.isNullOrEmpty()) {
                                binding.tvCorrectAnswer.text =
                                    resources.getString(R.string.correct_poll_answer, joinCorrectAnswers(it.correctAnswers))
                            }
                        }

                    }
                    binding.resultGroup.visibility = View.VISIBLE
                }
                binding.pollLayout.visibility = View.GONE
                binding.tvQuestionType.visibility = View.GONE
                countDownTimer?.cancel()
            }

            // Brings the option layout back; a status value matching no branch changes nothing.
            status == PollState.POLL_RECEIVED.value -> {
                binding.resultGroup.visibility = View.GONE
                binding.pollLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun handlePollDetail(pollDetail : PollDetail?) {
        pollDetail?.let {
            // Time left is endEpoch minus the device clock, so an end 30 seconds away starts a
            // 30000 ms timer. Polls that are expired or inactive do not rebuild the options or the
            // timer.
            val remainingTimeInMilli = it.endEpoch - System.currentTimeMillis()
            if (remainingTimeInMilli > 0 && it.active) {
                setupPollOptions(it.pollOptions, it.type)
                countDownTimer?.cancel()
                startTimer(remainingTimeInMilli)
            }
        }
    }

    /**
     * A false value is ignored, and nothing happens if poll detail is still null.
     */
    private fun handleShowResults(showResults : Boolean) {
        if (showResults) {
            viewModel.getPollDetail().value?.let {
                updateAnswerStats(it.pollOptions, it.type)
                binding.rvOptions.visibility = View.GONE
                binding.resultGroup.visibility = View.GONE
                binding.answerStatsLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun handleTimerSignal(signal : Boolean) {
        if (signal) {
            countDownTimer?.cancel()
            // Restarts from endEpoch, so the label continues from the true remaining time rather
            // than a saved tick.
            startTimer(viewModel.getPollDetail().value!!.endEpoch - System.currentTimeMillis())
        }
    }

    private fun updateQuestionType(type: String?) {
        if (type.isNullOrEmpty()) {
            return
        }

        // Binary polls show no type label; a type matching none of the three values leaves the
        // label's visibility unchanged.
        if (type == PollType.BINARY_CHOICE.value) {
            binding.tvQuestionType.visibility = View.GONE
        } else if (type == PollType.SINGLE_CORRECT.value) {
            binding.tvQuestionType.visibility = View.VISIBLE
            binding.tvQuestionType.text = resources.getString(R.string.single_correct_answers)
        } else if (type == PollType.MULTIPLE_CORRECT.value) {
            binding.tvQuestionType.visibility = View.VISIBLE
            binding.tvQuestionType.text = resources.getString(R.string.multiple_correct_answers)
        }

        // Polls left out of the leaderboard always hide the label, even after a branch above
        // showed it.
        val pollDetail = viewModel.getPollDetail().value!!
        if (!pollDetail.includeInLeaderBoard) {
            binding.tvQuestionType.visibility = View.GONE
        }

    }

    private fun updateSubmitButton(state: Boolean) {
        binding.btnSubmit.isEnabled = state
        if (state) {
            binding.btnSubmit.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.colorPrimary)
        } else {
            binding.btnSubmit.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.colorDisabled)
        }
    }

    private fun updateAnswerStats(optionCount: Int, type : String?) {
        // Cleared first so repeated stats events replace the rows instead of appending to them.
        if (!answerAttemptStatList.isEmpty()) {
            answerAttemptStatList.clear()
        }

        val pollStats = viewModel.getPollStats().value!!
        val answerAttempts = pollStats.answerAttempts
        val totalAttempt = pollStats.totalAttempts

        // With no attempts recorded, every row shows 0%. The placeholder maps name fewer letters
        // than some polls have, but populateAnswerStats counts absent letters as 0, so each option
        // up to optionCount still gets a row.
        if (answerAttempts.isNullOrEmpty()) {
            if (type == PollType.BINARY_CHOICE.value) {
                answerAttemptStatList.add(AnswerAttemptStat("True", calculatePercentage(0, totalAttempt)))
                answerAttemptStatList.add(AnswerAttemptStat("False", calculatePercentage(0, totalAttempt)))
            } else if (type == PollType.SINGLE_CORRECT.value) {
                populateAnswerStats(optionCount, totalAttempt, mapOf("A" to 0, "B" to 0, "C" to 0, "D" to 0))
            } else if (type == PollType.MULTIPLE_CORRECT.value) {
                populateAnswerStats(optionCount, totalAttempt, mapOf("A" to 0, "B" to 0, "C" to 0, "D" to 0, "E" to 0))
            }
        } else {
            if (type == PollType.BINARY_CHOICE.value) {
                answerAttemptStatList.add(AnswerAttemptStat("True", calculatePercentage(answerAttempts["True"] ?: 0, totalAttempt)))
                answerAttemptStatList.add(AnswerAttemptStat("False", calculatePercentage(answerAttempts["False"] ?: 0, totalAttempt)))
            } else if (type == PollType.SINGLE_CORRECT.value) {
                populateAnswerStats(optionCount, totalAttempt, answerAttempts)
            } else if (type == PollType.MULTIPLE_CORRECT.value) {
                populateAnswerStats(optionCount, totalAttempt, answerAttempts)
            }
        }

        // The same list object is submitted every time; notifyDataSetChanged makes the rows redraw
        // after the in-place edits.
        pollAnswerStatsAdapter.submitList(answerAttemptStatList)
        pollAnswerStatsAdapter.notifyDataSetChanged()

        binding.rvStats.visibility = View.VISIBLE
    }

    private fun setupPollOptions(optionCount : Int, type : String?) {
        // The selection is reset only when an earlier list existed; on the first build it is
        // already -1.
        if (!polloptionList.isEmpty()) {
            polloptionList.clear()
            selectedPosition = -1
        }

        if (type == PollType.BINARY_CHOICE.value) {
            val trueOption = PollAnswerOption("True")
            val falseOption = PollAnswerOption("False")

            polloptionList.add(trueOption)
            polloptionList.add(falseOption)
        } else if (type == PollType.SINGLE_CORRECT.value) {
            populatePollOptions(optionCount)
        } else if (type == PollType.MULTIPLE_CORRECT.value) {
            populatePollOptions(optionCount)
        }

        adapter.submitList(polloptionList)
        adapter.notifyDataSetChanged()

        binding.rvOptions.visibility = View.VISIBLE

        // Reads the poll number again from the view model rather than from the caller's arguments.
        val poll = "Poll " + viewModel.getPollDetail().value!!.pollNumber

        binding.tvPollTitle.text = poll

        updateQuestionType(viewModel.getPollDetail().value!!.type)
    }

    /**
     * Ticks once per second; the caller cancels any earlier timer first.
     */
    private fun startTimer(duration : Long) {
        countDownTimer = PollCountdownTimer(duration, 1000L).start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_poll, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this fragment shares poll state with anything else that uses
        // LiveClassViewModel in the same activity.
        viewModel = ViewModelProvider(requireActivity())[LiveClassViewModel::class.java]

        binding.setViewModel(viewModel)

        // Must run before initAdapter and observeViewModel, because the adapters and the handlers
        // use these lists.
        polloptionList = arrayListOf()
        answerAttemptStatList = arrayListOf()

        initAdapter()

        observeViewModel()
    }

    override fun onDestroyView() {
        // Stops tick callbacks from writing to the binding after the view is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

}
