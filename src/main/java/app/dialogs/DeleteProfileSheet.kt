/*
 * Shows a bottom sheet that asks the user to confirm deleting their profile. onCreateView fills
 * the title, message and both button labels from ApplicationLevel's localized strings and wires
 * the buttons. Cancel only dismisses, while delete calls SettingsActivity.deleteAccount and then
 * dismisses.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.DeleteProfileBinding
import com.galridex.reader.R.string as StringRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.home.activities.SettingsActivity

class DeleteProfileSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DeleteProfileBinding

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    private fun onDeleteClick(view: View) {
        (activity as SettingsActivity).deleteAccount()
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DeleteProfileBinding.inflate(inflater, container, false)
        val mAppLevel = ApplicationLevel.getInstance()
        binding.titleText.text = mAppLevel.getLocalizedString(StringRes.learner_account_not_exist, "learner_account_not_exist")
        binding.messageText.text = mAppLevel.getLocalizedString(StringRes.course_delete_message_body, "course_delete_message_body")
        binding.cancelButton.text = mAppLevel.getLocalizedString(StringRes.cancel_btn_text, "cancel_btn_text")
        binding.deleteButton.text = mAppLevel.getLocalizedString(StringRes.delete_profile_btn, "delete_profile_btn")
        binding.cancelButton.setOnClickListener { dismissOnClick(it) }
        binding.deleteButton.setOnClickListener { onDeleteClick(it) }
        return binding.root
    }

}
