/*
 * Shows a full-screen dialog about account deletion and picks its message from the session. If a
 * deletion request is already recorded it says one exists; otherwise it shows the confirmation
 * text. onCreateDialog drops the title bar, and onCreateView fills the texts and makes the single
 * OK button dismiss. Once the window exists, onStart stretches it to the parent and clears its
 * background, so only the inflated layout shows.
 */
package app.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.databinding.AccountDeletedBinding
import com.galridex.reader.R.string as StringRes
import com.galridex.applicationlevel.ApplicationLevel

class DeleteRequestDialog : DialogFragment() {

    lateinit var binding: AccountDeletedBinding

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Android needs window features requested before content is set, so this runs while
            // the dialog is first built.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AccountDeletedBinding.inflate(layoutInflater, container, false)
        val mAppLevel = ApplicationLevel.getInstance()
        if (mAppLevel.sessionUtility.isDeletionRequested()) {
            binding.txtDescription.text = mAppLevel.getLocalizedString(StringRes.delete_request_exists, "delete_request_exists")
        } else {
            binding.txtDescription.text =
                mAppLevel.getLocalizedString(StringRes.delete_request_confirmed_message, "delete_request_confirmed_message")
        }
        binding.txtCancel.text = mAppLevel.getLocalizedString(StringRes.ok, "ok")
        binding.txtCancel.setOnClickListener { dismissOnClick(it) }
        return binding.root
    }

    /**
     * The window only exists once the dialog is started, so its size and background are set here
     * and not in onCreateView.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

}
