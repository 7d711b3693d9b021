/*
 * Collects an error description and passes it to the listener. Progress is shown and send is
 * disabled until hideProgress is called.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galridex.reader.R;

/** Asks for a description of an error in the current question and hands it to the listener, which sends it. */
public class ReportErrorDialogFragment extends DialogFragment {

    public interface Listener {
        void reportError(String errorMessage);
    }

    private Listener listener;
    private View progress, send;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_error_dialog_fragment, container, false);
        EditText text = view.findViewById(R.id.report_error_text);
        progress = view.findViewById(R.id.report_error_progress);
        send = view.findViewById(R.id.report_error_send);
        send.setOnClickListener(v -> {
            String description = text.getText().toString().trim();
            // A blank text or a missing listener makes the tap do nothing. The text is trimmed, so
            // "  x " is sent as "x".
            if (description.isEmpty() || listener == null) return;
            progress.setVisibility(View.VISIBLE);
            // Send stays disabled so that only one report is out at a time; only hideProgress
            // enables it again.
            send.setEnabled(false);
            listener.reportError(description);
        });
        return view;
    }

    public void hideProgress() {
        // If this is called before the view exists, there is nothing to reset.
        if (progress == null) return;
        progress.setVisibility(View.GONE);
        send.setEnabled(true);
    }
}
