/*
 * Shows a bottom sheet asking the user to log in, with localized title and button labels and a
 * message supplied by the caller. Choosing to log in closes the sheet and opens the login screen,
 * passing on routing values taken from the fragment arguments. Choosing later only closes the
 * sheet. The arguments bundle should be set before the sheet is shown, because both the message
 * and the forwarded values are read from it.
 */
package app.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.DialogLoginRequiredBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.onboarding.activities.LoginActivity

class LoginRequiredDialog : BottomSheetDialogFragment() {

    lateinit var binding: DialogLoginRequiredBinding
    private val appLevel = ApplicationLevel.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_login_required, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleText.text = appLevel.getLocalizedString(R.string.login_for_full_access, "login_for_full_access")
        binding.loginButton.text = appLevel.getLocalizedString(R.string.login_now, "login_now")
        binding.laterButton.text = appLevel.getLocalizedString(R.string.i_ll_login_later, "i_ll_login_later")

        binding.loginButton.setOnClickListener { onLoginClicked(it) }
        binding.laterButton.setOnClickListener { onLaterClicked(it) }

        // If the arguments bundle or the MESSAGE key is missing, the message text is set to null
        // and shows empty.
        binding.messageText.text = arguments?.getString("MESSAGE")
    }

    private fun onLoginClicked(view: View) {
        dismiss()

        // Each value is forwarded as a String extra, and keys absent from the arguments are put as
        // null. IS_CART_READY is always the string "false", not a boolean.
        val i = Intent(activity, LoginActivity::class.java)
        i.putExtra("IS_CART_READY", "false")
        i.putExtra("source", arguments?.getString("source"))
        i.putExtra("sourceId", arguments?.getString("sourceId"))
        i.putExtra("COURSE_WEB_URL", arguments?.getString("COURSE_WEB_URL"))
        i.putExtra("GO_TO_TAB", arguments?.getString("GO_TO_TAB"))

        requireActivity().startActivity(i)
    }

    private fun onLaterClicked(view: View) {
        dismiss()
    }
}
