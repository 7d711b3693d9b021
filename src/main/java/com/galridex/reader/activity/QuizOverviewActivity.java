/*
 * Shows a quiz summary built from intent extras, with a start button whose label follows the quiz
 * state. A STARTED quiz resumes at once through NextBookmarkTask. Any other state goes to
 * showInstructionsOrStart, which opens InstructionsDialogFragment with the same values. It skips
 * the dialog and starts directly when default instructions are off and the custom instruction has
 * no body content. A static nested click listener holds the start arguments and forwards them to
 * onStartClicked.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.databinding.DataBindingUtil;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AttemptState;
import com.galridex.reader.utility.NextBookmarkTask;

import java.util.Objects;

import com.galridex.reader.R;

import app.databinding.ActivityQuizOverviewBinding;
import org.jsoup.Jsoup;

public class QuizOverviewActivity extends BaseActivity {

    /**
     * Quiz and course identity fields are read from the intent in onCreate and reused by every
     * start path and by the dialog bundle.
     */
    private String itemId;
    private String courseId;
    private String quizTitle;
    private String courseType;
    private String index;
    private boolean isDownloaded;
    private boolean isControlledFlow;
    private boolean isSample;
    private ActivityQuizOverviewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(
                this,
                R.layout.activity_quiz_overview
        );
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.instructions, "instructions"));
        }
        Intent intent = getIntent();
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        quizTitle = intent.getStringExtra("TITLE");
        courseType = intent.getStringExtra("COURSE_TYPE");
        String templateType = intent.getStringExtra("TEMPLATE_TYPE");
        index = intent.getStringExtra("INDEX");
        String assessmentInstruction = intent.getStringExtra("ASSESSMENT_INSTRUCTION");
        String assessmentOtherInstruction = intent.getStringExtra("ASSESSMENT_OTHER_INSTRUCTION");
        String totalQuestions = intent.getStringExtra("TOTAL_QUESTIONS");
        String totalTime = intent.getStringExtra("TOTAL_TIME");
        String totalMarks = intent.getStringExtra("TOTAL_MARKS");
        // QUIZ_STATE must be present, because updateButtonText switches on it and onStartClicked
        // calls equals on it.
        String quizState = intent.getStringExtra("QUIZ_STATE");
        String totalAttempts = intent.getStringExtra("TOTAL_ATTEMPTS");
        // QUIZ_TYPE must be present, because populateSummary calls equalsIgnoreCase on it.
        String quizType = intent.getStringExtra("QUIZ_TYPE");
        isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        isControlledFlow = intent.getBooleanExtra("IS_CONTROLLED_FLOW", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        boolean isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        // Default instructions are shown unless the caller passes false explicitly.
        boolean showDefaultInstructions = intent.getBooleanExtra("SHOW_DEFAULT_INSTRUCTIONS", true);
        boolean bookmarkSupport = intent.getBooleanExtra("BOOKMARK_SUPPORT", false);

        populateSummary(totalQuestions, totalTime, totalMarks, totalAttempts, quizTitle, quizType);
        updateButtonText(quizState);

        binding.closeButton.setOnClickListener(this::onCloseClicked);

        // Values needed only at click time are captured in the listener instead of being kept as
        // activity fields.
        binding.startButton.setOnClickListener(new QuizOverviewActivity.QuizStartClickListener(
                this, quizState, isCompleted, templateType, bookmarkSupport, assessmentInstruction, assessmentOtherInstruction, showDefaultInstructions
        ));
    }

    /**
     * Being static, it reaches the activity only through its activity field, and onClick passes
     * every captured value plus the clicked view to onStartClicked.
     */
    private static final class QuizStartClickListener implements View.OnClickListener {
        private final QuizOverviewActivity activity;
        private final String state;
        private final boolean isCompleted;
        private final String templateType;
        private final boolean bookmarkSupport;
        private final String assessmentInstruction;
        private final String assessmentOtherInstruction;
        private final boolean showDefaultInstructions;
        QuizStartClickListener(QuizOverviewActivity activity, String state, boolean isCompleted, String templateType, boolean bookmarkSupport,
                               String assessmentInstruction, String assessmentOtherInstruction, boolean showDefaultInstructions) {
            this.activity = activity;
            this.state = state;
            this.isCompleted = isCompleted;
            this.templateType = templateType;
            this.bookmarkSupport = bookmarkSupport;
            this.assessmentInstruction = assessmentInstruction;
            this.assessmentOtherInstruction = assessmentOtherInstruction;
            this.showDefaultInstructions = showDefaultInstructions;
        }
        @Override
        public void onClick(View v) {
            activity.onStartClicked(state, isCompleted, templateType, bookmarkSupport, assessmentInstruction, assessmentOtherInstruction, showDefaultInstructions, v);
        }

    }

    private void updateButtonText(String quizState) {
        // A state other than the three listed leaves the button with its layout text.
        switch (quizState) {
            case "STARTED":
                binding.startButton.setText(getString(R.string.resume_quiz));
                break;
            case "NOT_STARTED":
                binding.startButton.setText(getString(R.string.start_quiz));
                break;
            case "ATTEMPT_AGAIN":
                binding.startButton.setText(getString(R.string.attempt_again_quiz));
                break;
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onStartClicked(String state, boolean isCompleted, String templateType, boolean bookmarkSupport, String assessmentInstruction, String
            assessmentOtherInstruction, boolean showDefaultInstructions, View view) {
        // A quiz already in progress resumes without showing the instructions dialog.
        if (state.equals(AttemptState.STARTED.getValue())) {
            startQuizTask(quizTitle, itemId, index, isCompleted, templateType, bookmarkSupport);
        } else {
            showInstructionsOrStart(quizTitle, itemId, index, isCompleted, assessmentInstruction,
                    assessmentOtherInstruction,
                    showDefaultInstructions, templateType, bookmarkSupport, state);
        }
    }

    private void startQuizTask(String quizTitle, String itemId, String index, boolean isCompleted, String templateType, boolean bookmarkSupport) {
        NextBookmarkTask nextBookmarkTask = new NextBookmarkTask(this, quizTitle, itemId, courseId, courseType, false,
                bookmarkSupport, isDownloaded, isControlledFlow, index, isSample, isCompleted, templateType);
        // Running on the thread pool lets this task proceed alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        nextBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showInstructionDialog(String quizTitle, String itemId, String index, boolean isCompleted, String assessmentInstruction, String
            assessmentOtherInstruction, boolean showDefaultInstructions, String templateType, boolean bookmarkSupport, String quizState) {
        // The bundle repeats the activity's values, plus QUIZ_STATE and SOLUTION_MODE set to
        // false; the dialog is shown under the tag AssessmentInstructionDialogFragment.
        InstructionsDialogFragment instructionsDialogFragment = new InstructionsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", quizTitle);
        bundle.putString("TITLE", quizTitle);
        bundle.putString("ITEM_ID", itemId);
        bundle.putString("COURSE_ID", courseId);
        bundle.putString("COURSE_TYPE", courseType);
        bundle.putBoolean("IS_DOWNLOADED", isDownloaded);
        bundle.putBoolean("SOLUTION_MODE", false);
        bundle.putBoolean("IS_CONTROLLED_FLOW", isControlledFlow);
        bundle.putBoolean("IS_COMPLETED", isCompleted);
        bundle.putString("INDEX", index);
        bundle.putString("ASSESSMENT_INSTRUCTION", assessmentInstruction);
        bundle.putString("ASSESSMENT_OTHER_INSTRUCTION", assessmentOtherInstruction);
        bundle.putBoolean("SHOW_DEFAULT_INSTRUCTIONS", showDefaultInstructions);
        bundle.putBoolean("BOOKMARK_SUPPORT", bookmarkSupport);
        bundle.putBoolean("IS_SAMPLE", isSample);
        bundle.putString("TEMPLATE_TYPE", templateType);
        bundle.putString("QUIZ_STATE", quizState);
        instructionsDialogFragment.setArguments(bundle);
        instructionsDialogFragment.show(getSupportFragmentManager(),
                "AssessmentInstructionDialogFragment");
    }

    private void populateSummary(String totalQuestions, String totalTime,
                                 String totalMarks, String totalAttempts,
                                 String title, String quizType) {
        binding.titleText.setText(title);
        binding.totalQuestionsText.setText(getString(R.string.total_question, totalQuestions));
        binding.totalTimeText.setText(getString(R.string.total_time, totalTime));
        // Max marks are hidden only when the extra is exactly "0"; Objects.equals also accepts a
        // null extra, which then goes into the formatted text.
        if (Objects.equals(totalMarks, "0")) {
            binding.maxMarksText.setVisibility(View.GONE);
        } else {
            binding.maxMarksText.setText(getString(R.string.max_marks, totalMarks));
        }
        binding.totalAttemptsText.setText(getString(R.string.total_attempts, totalAttempts));
        // Live quizzes hide the attempts line; the comparison ignores case, so "LIVE" matches too.
        if(quizType.equalsIgnoreCase("live")){
            binding.totalAttemptsText.setVisibility(View.GONE);
        }
    }

    private void showInstructionsOrStart(String quizTitle, String itemId, String index, boolean isCompleted, String assessmentInstruction, String
            assessmentOtherInstruction, boolean showDefaultInstructions, String templateType, boolean bookmarkSupport, String quizState) {
        // Custom instructions without any body content are skipped and the quiz starts directly.
        if (!showDefaultInstructions && assessmentInstruction != null) {
            // Jsoup wraps any input in an html and body structure, so this returns the body's
            // inner markup: "<p>Read</p>" gives "<p>Read</p>", while "" or only spaces give "".
            String bodyMarkup = Jsoup.parse(assessmentInstruction).select("body").html();
            // Either empty check sends the user straight into the quiz. If default instructions
            // are on, or the instruction is null, the dialog is shown instead.
            if(assessmentInstruction.isEmpty() || bodyMarkup.isEmpty()) {
                NextBookmarkTask nextBookmarkTask = new NextBookmarkTask(this, quizTitle, itemId, courseId, courseType, false,
                        bookmarkSupport, isDownloaded, isControlledFlow, index, isSample, isCompleted, templateType );
                nextBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
        showInstructionDialog(quizTitle, itemId, index, isCompleted, assessmentInstruction, assessmentOtherInstruction, showDefaultInstructions, templateType, bookmarkSupport, quizState);
    }
}
