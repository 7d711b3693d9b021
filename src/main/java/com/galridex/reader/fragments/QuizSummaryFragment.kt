/*
 * Shows a quiz summary screen, drawn with Compose inside a data-bound layout, using summaries and
 * a heading read from the activity-scoped QuizViewModel. onCreateView inflates the binding, then
 * onViewCreated gets the view model before building the Compose content, because that content
 * reads the view model. The done button, the yes button and a back press each end in the
 * listener's onDone; the yes button first calls triggerNavigate on the view model. The listener is
 * only set through setListener and is not kept in the arguments, so after the fragment is
 * recreated it stays null until set again.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galridex.reader.R
import app.databinding.FragmentQuizSummaryBinding as QuizSummaryBinding
import app.livesession.QuizViewModel
import leaderboard.QuizSummaryScreen
import androidx.compose.material3.MaterialTheme

class QuizSummaryFragment: Fragment() {

    private lateinit var binding: QuizSummaryBinding
    /**
     * Assigned in onViewCreated; scoped to the activity, so every fragment of the same activity
     * that asks for QuizViewModel gets this same instance.
     */
    private lateinit var quizViewModel: QuizViewModel
    /**
     * Every call goes through ?., so with no listener the events do nothing.
     */
    private var listener: QuizSummaryListener? = null

    companion object {

        @JvmStatic
        fun newInstance(): QuizSummaryFragment {

            val fragment = QuizSummaryFragment()

            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    fun setListener(listener: QuizSummaryListener) {

        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_quiz_summary, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireActivity() throws if the fragment is not attached; the view model must exist
        // before setUi() builds content that reads it.
        quizViewModel = ViewModelProvider(requireActivity()).get(QuizViewModel::class.java)

        setUi()

        registerBackCallback()
    }

    private fun setUi() {

        binding.composeView.apply {

            // Ties the composition to the fragment's view lifecycle rather than the fragment's, so
            // it is disposed when the view is destroyed, for example when the fragment goes to the
            // back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {

                // Collects only while the view lifecycle is at least STARTED and recomposes on
                // each new list; the overload with no initial value needs a StateFlow, whose
                // current value is used first.
                val quizSummaries by quizViewModel.getQuizSummaries().collectAsStateWithLifecycle()
                val headerName by quizViewModel.getHeaderName().collectAsStateWithLifecycle()
                MaterialTheme {

                    // In touchedOnYes, triggerNavigate runs before onDone, so the view model
                    // already holds the navigation request when the listener reacts.
                    QuizSummaryScreen(heading = headerName,
                        modifier = Modifier.fillMaxSize(),
                        list = quizSummaries,
                        touchedDone = {

                            listener?.onDone()
                        },
                        touchedOnYes = {

                            quizViewModel.triggerNavigate()
                            listener?.onDone()
                        })
                }
            }
        }
    }

    // Back presses are handed to the listener instead of the default navigation
    private fun registerBackCallback() {

        // Bound to viewLifecycleOwner, the callback only intercepts presses while the view is
        // started and is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {

            override fun handleOnBackPressed() {

                Log.e("backPressSummaryScreeen", "called")

                // The callback stays enabled, so the press is consumed even when no listener is
                // set.
                listener?.onDone()
            }
        })
    }

    interface QuizSummaryListener {

        fun onDone()
    }
}
