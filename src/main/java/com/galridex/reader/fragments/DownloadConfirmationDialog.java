/*
 * Bottom-sheet dialog that asks the user to confirm a download action and reports the choice
 * through a ConfirmationCallback. setOptions must be called before the view is created, because
 * onCreateView reads the two mode flags to pick texts. Unavailable mode takes precedence over
 * delete mode, and with neither set the dialog asks whether to cancel a running download. The
 * confirm button calls onDeleteFile or onCancelDownload; in unavailable mode, or with no callback,
 * it only dismisses, and the cancel button always only dismisses.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.SupportContacts;

import com.galridex.reader.R;

public class DownloadConfirmationDialog extends BottomSheetDialogFragment
{
	/**
	 * Boxed, so an unset option (null) is treated the same as false by every check below.
	 */
	private Boolean deleteMode, unavailableMode;
	private MaterialButton confirmButton, cancelButton;
	private ApplicationLevel appLevel;
	private AppCompatTextView titleView, subtitleView;
	private SessionUtility session;
	private String supportEmail;
	private ConfirmationCallback callback;

	public interface ConfirmationCallback
	{
		void onCancelDownload();

		void onDeleteFile();
	}

	/**
	 * Stores the flags and callback in fields that onCreateView and the confirm click handler read
	 * later.
	 */
	public void setOptions(Boolean deleteMode, Boolean unavailableMode, ConfirmationCallback callback)
	{
		this.deleteMode = deleteMode;
		this.unavailableMode = unavailableMode;
		this.callback = callback;
	}

	@Override
	public int getTheme()
	{
		return R.style.CustomBottomSheetDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.bottomsheet_download_confirmation, container, false);

		titleView = view.findViewById(R.id.txt_title);
		subtitleView = view.findViewById(R.id.txt_sub_title);
		confirmButton = view.findViewById(R.id.btn_delete);
		cancelButton = view.findViewById(R.id.btn_cancel);

		appLevel = ApplicationLevel.getInstance();
		session = SessionUtility.getInstance(getActivity());
		// A configured support address is used when present; an empty config value falls back to
		// the SupportContacts default.
		supportEmail = session.getConfigValue("supportEmailBCC");
		if (supportEmail.isEmpty())
			supportEmail = SupportContacts.supportEmail;

		// Unavailable mode recolors the confirm button and puts the per-course download limit and
		// the support address into the alert text.
		if (unavailableMode != null && unavailableMode)
		{
			confirmButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
			confirmButton.setText(appLevel.getLocalizedString(R.string.got_it, "got_it"));
			cancelButton.setText(appLevel.getLocalizedString(R.string.cancel, "cancel"));
			titleView.setText(appLevel.getLocalizedString(R.string.download_error, "download_error"));
			subtitleView.setText(appLevel.getLocalizedFormattedString(R.string.course_not_downloadable_alert, "course_not_downloadable_alert", session.getConfigValue("downloadsPerCourse"), supportEmail));
		}
		else if (deleteMode != null && deleteMode)
		{
			// Delete mode relabels only the confirm button and leaves the cancel button's label as
			// the layout sets it.
			confirmButton.setText(appLevel.getLocalizedString(R.string.delete, "delete"));
			titleView.setText(appLevel.getLocalizedString(R.string.this_file_is_already_downloaded_on_your_device, "this_file_is_already_downloaded_on_your_device"));
			subtitleView.setText(appLevel.getLocalizedString(R.string.do_you_wish_to_delete_this_file_you_can_always_download_it_again_later, "do_you_wish_to_delete_this_file_you_can_always_download_it_again_later"));
		}
		else
		{
			confirmButton.setText(appLevel.getLocalizedString(R.string.yes, "yes"));
			cancelButton.setText(appLevel.getLocalizedString(R.string.no, "no"));
			titleView.setText(appLevel.getLocalizedString(R.string.cancel_download_alert, "cancel_download_alert"));
			subtitleView.setText(appLevel.getLocalizedString(R.string.do_you_wish_to_cancel_this_file_you_can_always_download_it_again_later, "do_you_wish_to_cancel_this_file_you_can_always_download_it_again_later"));
		}
		confirmButton.setOnClickListener(v -> {
			// Acknowledgement-only case: nothing is reported to the callback, since unavailable
			// mode only informs the user.
			if ((unavailableMode != null && unavailableMode) || callback == null)
			{
				DownloadConfirmationDialog.this.dismiss();
				return;
			}
			else if (deleteMode != null && deleteMode)
				callback.onDeleteFile();
			else
				callback.onCancelDownload();
			// Dismissal comes after the callback, so the callback runs while the dialog is still
			// showing.
			DownloadConfirmationDialog.this.dismiss();
		});
		cancelButton.setOnClickListener(v -> DownloadConfirmationDialog.this.dismiss());

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}
