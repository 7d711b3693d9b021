/*
 * Shows one assessment question in a web view and builds answer inputs that suit its type, reading
 * and writing the answer through the shared ExamSession. Every change goes through saveAnswer,
 * which stores the new response. Only when the question flips between answered and unanswered does
 * it move the player's static counters and the drawer row's status, and then it refreshes the
 * drawer. The binding flag is raised while the code itself builds or clears inputs, so those
 * changes are not saved back. The host activity must implement QuizPagerAdapter.Listener.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.customviews.QuestionWebView;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.entities.ReviseQuestionsEntity;
import com.galridex.reader.utility.ExamSession;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.adapters.QuizPagerAdapter;

/**
 * One question of the assessment player. The answer is kept in the ExamSession's responses (question id ->
 * option letters, or the typed text); the page moves the player's counters and the question's drawer status
 * when the question becomes answered or unanswered. Types: "single", "multiple", "fill" and "file" (an upload).
 */
public class QuestionPageFragment extends Fragment {
    private int index;
    private QuestionEntity question;
    private LinearLayout answerContainer;
    /**
     * Holds the check boxes or radio buttons of a choice question in option order; it is emptied
     * on each bind.
     */
    private final List<CompoundButton> optionButtons = new ArrayList<>();
    private EditText answerInput;
    private Button fileButton;
    private TextView solutionText;
    /**
     * This is true while bind or clearInputs is setting the inputs; onOptionChanged and saveAnswer
     * return at once while it is set.
     */
    private boolean binding;

    public static QuestionPageFragment newInstance(int index) {
        QuestionPageFragment f = new QuestionPageFragment();
        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        f.setArguments(args);
        return f;
    }

    private QuizPagerAdapter.Listener listener() {
        // The cast runs on each call, so a host that does not implement the listener fails here
        // with a ClassCastException.
        return (QuizPagerAdapter.Listener) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_question_page, container, false);
        index = requireArguments().getInt("INDEX");
        question = ExamSession.getInstance().getQuestion(index);
        answerContainer = view.findViewById(R.id.answer_container);
        solutionText = view.findViewById(R.id.solution_text);
        ((TextView) view.findViewById(R.id.question_number)).setText("Q" + (index + 1));
        QuestionWebView webView = view.findViewById(R.id.webview);
        webView.setOnClear(this::clearInputs);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest request) {
                // When the course can be downloaded, the listener may answer the web view's
                // requests itself; returning null lets the web view load the request normally.
                return listener().canDownloadCourse() ? listener().interceptRequest(request.getUrl().toString()) : null;
            }
        });
        // A question that is not multilingual uses the "def" text, and a language with no text of
        // its own also falls back to "def".
        String language = question.isMultilingual() ? listener().getLanguage() : "def";
        String text = question.getQuestionText().get(language);
        webView.loadDataWithBaseURL(null, text == null ? question.getQuestionText().get("def") : text, "text/html", "UTF-8", null);
        bind();
        return view;
    }

    /** The page on screen, when answered, is the question that mark-for-review turns into answered-and-marked. */
    @Override
    public void onResume() {
        super.onResume();
        // markedReviewIndex points at this page only while the page has a stored answer; otherwise
        // it is -1.
        AssessmentPlayerActivity2.markedReviewIndex = savedAnswer().isEmpty() ? -1 : index;
    }

    /** (Re)builds the answer inputs from the stored answer. */
    public void bind() {
        // bind is public and also runs from setUploading; before onCreateView has found the
        // container, there is nothing to build.
        if (answerContainer == null) return;
        // The flag stays raised for the whole rebuild, so inputs set up from the stored answer do
        // not write it back.
        binding = true;
        answerContainer.removeAllViews();
        optionButtons.clear();
        List<String> saved = savedAnswer();
        // Locked inputs are disabled in review mode or once the session locks answers, but they
        // still show the stored answer.
        boolean locked = listener().isReviewModeEnabled() || ExamSession.getInstance().isAnswersLocked();
        String type = question.getQuestionType();
        if ("fill".equals(type)) {
            answerInput = new EditText(requireContext());
            answerInput.setText(saved.isEmpty() ? "" : saved.get(0));
            answerInput.setEnabled(!locked);
            answerInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
                public void onTextChanged(CharSequence s, int a, int b, int c) { }
                // The trimmed text is stored as a one-element list. Text of only blanks gives an
                // empty list, so "  " counts as unanswered.
                public void afterTextChanged(Editable s) {
                    List<String> answer = new ArrayList<>();
                    if (s.toString().trim().length() > 0) answer.add(s.toString().trim());
                    saveAnswer(answer);
                }
            });
            answerContainer.addView(answerInput);
        } else if ("file".equals(type)) {
            fileButton = new Button(requireContext());
            boolean hasFile = hasFile();
            fileButton.setText(hasFile ? "Remove file" : getString(R.string.select_file));
            fileButton.setEnabled(!locked);
            fileButton.setOnClickListener(v -> {
                // hasFile is checked again at click time, because the upload state may have
                // changed since the label was set.
                if (hasFile()) listener().deleteUploadedFile(question.getQuestionId());
                else listener().chooseFile(question.getQuestionId());
            });
            answerContainer.addView(fileButton);
        } else {
            // Check boxes go straight into the container; radio buttons go into a RadioGroup, so
            // checking one unchecks the others.
            ViewGroup group = "multiple".equals(type) ? answerContainer : new RadioGroup(requireContext());
            if (group != answerContainer) answerContainer.addView(group);
            for (int i = 0; i < question.getOptions().size(); i++) {
                // Options are lettered by position from 'A', so the third option is "C". The
                // letter is both the button's tag and what the response stores.
                String letter = String.valueOf((char) ('A' + i));
                CompoundButton button = "multiple".equals(type) ? new CheckBox(requireContext()) : new RadioButton(requireContext());
                button.setText(letter + ". " + question.getOptions().get(i));
                button.setTag(letter);
                button.setChecked(saved.contains(letter));
                button.setEnabled(!locked);
                button.setOnCheckedChangeListener((b, checked) -> onOptionChanged());
                group.addView(button);
                optionButtons.add(button);
            }
        }
        binding = false;
    }

    private boolean hasFile() {
        try {
            return ExamSession.getInstance().getAnswerObject(question.getQuestionId()) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    private void onOptionChanged() {
        if (binding) return;
        List<String> answer = new ArrayList<>();
        // Collects the letters of the checked buttons in option order; with B and D checked, the
        // answer is ["B", "D"].
        for (CompoundButton b : optionButtons) if (b.isChecked()) answer.add((String) b.getTag());
        saveAnswer(answer);
    }

    /**
     * A missing response, no entry for this question or a JSON error each give an empty list,
     * which the callers treat as unanswered.
     */
    private List<String> savedAnswer() {
        List<String> list = new ArrayList<>();
        try {
            if (ExamSession.getInstance().getResponseJson() == null || !ExamSession.getInstance().getResponseJson().has(question.getQuestionId()))
                return list;
            JSONArray array = ExamSession.getInstance().getResponseArray(question.getQuestionId());
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException ignored) {
        }
        return list;
    }

    private void saveAnswer(List<String> answer) {
        if (binding) return;
        // This is read before the write, so the comparison below sees the previous state.
        boolean wasAnswered = !savedAnswer().isEmpty();
        try {
            ExamSession.getInstance().putResponseArray(question.getQuestionId(), new JSONArray(answer));
        } catch (JSONException e) {
            return;
        }
        // Only the page on screen moves markedReviewIndex, in the same way onResume sets it.
        if (isResumed()) AssessmentPlayerActivity2.markedReviewIndex = answer.isEmpty() ? -1 : index;
        // Counters move only when the state changes. Changing "B" to "C", or typing more text,
        // returns here.
        if (wasAnswered == !answer.isEmpty()) return;
        // The drawer row supplies the status the question is leaving. With no row, status is ""
        // and the else branches below are taken.
        int row = AssessmentLeftFragment2.findQuestionIndex(question.getQuestionId());
        ReviseQuestionsEntity entity = row == -1 ? null : (ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(row);
        String status = entity == null ? "" : entity.getQuestionStatus();
        if (!answer.isEmpty()) {
            // Answering a not_visited question gives answered +1, notVisited -1 and remaining -1.
            // A markReview question gives answered +1, markedForReview -1 and unanswered -1. Any
            // other status moves one from unanswered to answered.
            AssessmentPlayerActivity2.answeredCount++;
            if ("not_visited".equals(status)) {
                AssessmentPlayerActivity2.notVisitedCount--;
                AssessmentPlayerActivity2.remainingCount--;
            } else if ("markReview".equals(status)) {
                AssessmentPlayerActivity2.markedForReviewCount--;
                AssessmentPlayerActivity2.unansweredCount--;
            } else {
                AssessmentPlayerActivity2.unansweredCount--;
            }
            if (entity != null) entity.setQuestionStatus("answered");
        } else {
            // Clearing an answered question moves one from answered back to unanswered and marks
            // its row skipped.
            AssessmentPlayerActivity2.answeredCount--;
            AssessmentPlayerActivity2.unansweredCount++;
            if (entity != null) entity.setQuestionStatus("skipped");
        }
        AssessmentLeftFragment2.refreshList();
    }

    private void clearInputs() {
        // Because binding is set, unchecking and emptying the inputs does not reach saveAnswer, so
        // the stored response and the counters are not changed.
        binding = true;
        for (CompoundButton b : optionButtons) b.setChecked(false);
        // The first button's parent is a RadioGroup only for single choice; clearCheck resets that
        // group's own checked id as well.
        if (optionButtons.size() > 0 && optionButtons.get(0).getParent() instanceof RadioGroup)
            ((RadioGroup) optionButtons.get(0).getParent()).clearCheck();
        if (answerInput != null) answerInput.setText("");
        binding = false;
    }

    /** Shows the solution of this question (instant-solution and preview modes) and locks its inputs. */
    public void showSolution() {
        if (solutionText == null) return;
        solutionText.setText(question.getSolutionRemark());
        solutionText.setVisibility(View.VISIBLE);
        // The inputs stay disabled until the next bind, which sets them again from the lock state.
        for (CompoundButton b : optionButtons) b.setEnabled(false);
        if (answerInput != null) answerInput.setEnabled(false);
        if (fileButton != null) fileButton.setEnabled(false);
    }

    public void setUploading(boolean uploading) {
        // The file button is disabled while an upload runs. When the upload ends, bind rebuilds
        // the page, so the button offers select or remove according to the stored answer.
        if (fileButton != null) fileButton.setEnabled(!uploading);
        if (!uploading) bind();
    }
}
