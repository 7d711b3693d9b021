/*
 * Shows the four qualities as a single-choice list with start, "for all" and cancel buttons, and
 * reports the outcome to the listener set through setQualityPickListener. The chosen index lives
 * in a field that each tap updates. It is turned into its quality key only when start or "for all"
 * is pressed.
 */
package com.galridex.reader.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galridex.reader.R;

import java.util.Arrays;

/**
 * The sheet that asks which quality to download a media item in (arguments ITEM_ID, ITEM_TITLE,
 * ITEM_TYPE, QUERY_DATA, and QUALITY preselected when a choice was kept "for all").
 */
public class DownloadQualityDialog extends DialogFragment {

    public interface QualityPickListener {
        void onDownloadStarted(String itemId, String title, String type, String quality, boolean forAll);
        void onDownloadCancelled(String itemId);
    }

    /**
     * The order matches the label array built in onCreateDialog, so a label's position is its
     * key's position.
     */
    private static final String[] QUALITIES = {"low", "medium", "high", "hd"};

    private QualityPickListener listener;
    private int choice;

    public void setQualityPickListener(QualityPickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String itemId = args.getString("ITEM_ID");
        // Bundle.getString returns "medium" when QUALITY is absent, giving index 1. An unknown
        // value gives -1 from indexOf, which max turns into 0 (low).
        choice = Math.max(0, Arrays.asList(QUALITIES).indexOf(args.getString("QUALITY", "medium")));
        String[] labels = {getString(R.string.quality_low), getString(R.string.quality_medium), getString(R.string.quality_high), getString(R.string.quality_hd)};
        // Start reports forAll as false and the neutral button as true. Each button closes the
        // dialog, as AlertDialog buttons do.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.download_quality_title)
                .setSingleChoiceItems(labels, choice, (d, which) -> choice = which)
                .setPositiveButton(R.string.download_quality_start, (d, w) -> pick(args, false))
                .setNeutralButton(R.string.download_quality_for_all, (d, w) -> pick(args, true))
                .setNegativeButton(R.string.cancel, (d, w) -> {
                    // With no listener set, a cancel is silent.
                    if (listener != null) listener.onDownloadCancelled(itemId);
                })
                .create();
    }

    /**
     * The title and type come from the arguments, and the quality from the last tapped index.
     */
    private void pick(Bundle args, boolean forAll) {
        if (listener != null)
            listener.onDownloadStarted(args.getString("ITEM_ID"), args.getString("ITEM_TITLE"), args.getString("ITEM_TYPE"), QUALITIES[choice], forAll);
    }
}
