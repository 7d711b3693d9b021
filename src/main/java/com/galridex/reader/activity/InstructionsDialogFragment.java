/*
 * Builds a full-screen dialog whose web view shows instruction HTML joined from its arguments. The
 * start button is either hidden or, when pressed, runs NextBookmarkTask with the item, course and
 * flow settings from the same arguments and then dismisses the dialog.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galridex.reader.R;
import com.galridex.reader.utility.NextBookmarkTask;

import app.databinding.AssessmentInstructionDialogFragmentBinding;

/**
 * An assessment's instructions (the default ones, then the assessment's own and other instructions). Opened
 * from the quiz overview it has a start button that opens the assessment; opened from the player
 * (IS_VIEW_INSTRUCTIONS) it only shows them.
 */
public class InstructionsDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists only once it is shown, so the size is set here; the null
        // checks cover a fragment used without a dialog.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AssessmentInstructionDialogFragmentBinding binding = AssessmentInstructionDialogFragmentBinding.inflate(inflater, container, false);
        // requireArguments throws if the fragment was created without a bundle.
        Bundle args = requireArguments();
        StringBuilder html = new StringBuilder();
        // The default text is included unless the flag is explicitly false. Absent parts are
        // skipped, so with nothing set the page is empty.
        if (args.getBoolean("SHOW_DEFAULT_INSTRUCTIONS", true)) html.append(getString(R.string.default_quiz_instructions));
        if (args.getString("ASSESSMENT_INSTRUCTION") != null) html.append(args.getString("ASSESSMENT_INSTRUCTION"));
        if (args.getString("ASSESSMENT_OTHER_INSTRUCTION") != null) html.append(args.getString("ASSESSMENT_OTHER_INSTRUCTION"));
        // A null base URL loads the HTML with no origin.
        binding.instructionsWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        // Without TITLE, the generic instructions string is used.
        binding.titleText.setText(args.getString("TITLE", getString(R.string.instructions)));
        binding.closeButton.setOnClickListener(v -> dismiss());
        if (args.getBoolean("IS_VIEW_INSTRUCTIONS")) {
            binding.startButton.setVisibility(View.GONE);
        } else {
            binding.startButton.setOnClickListener(v -> {
                // The task runs on the shared thread pool so the UI is not blocked, and the dialog
                // closes right after.
                new NextBookmarkTask(requireActivity(), args.getString("TITLE"), args.getString("ITEM_ID"), args.getString("COURSE_ID"),
                        args.getString("COURSE_TYPE"), false, args.getBoolean("BOOKMARK_SUPPORT"), args.getBoolean("IS_DOWNLOADED"),
                        args.getBoolean("IS_CONTROLLED_FLOW"), args.getString("INDEX"), args.getBoolean("IS_SAMPLE"),
                        args.getBoolean("IS_COMPLETED"), args.getString("TEMPLATE_TYPE")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                dismiss();
            });
        }
        return binding.getRoot();
    }
}
