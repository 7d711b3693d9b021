/*
 * Asks the user in a bottom sheet whether to receive marketing messages, then sends the answer to
 * the profile API. When the view is created, it records in the session that the prompt was shown.
 * It then fills the heading, checkbox label and button text; the checkbox label comes from the
 * session rather than from localized resources. Pressing continue logs the choice with the
 * optional course id and name, posts the checkbox state and closes the sheet without waiting for
 * the reply, which ConsentCallback receives.
 */
package app.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.DialogMarketingConsentBinding
import network.RetrofitClient
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject

class MarketingConsentDialog(private val courseId: String? = null, private val courseName: String? = null) : BottomSheetDialogFragment() {

    lateinit var binding: DialogMarketingConsentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_marketing_consent, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val session = SessionUtility.getInstance(requireActivity())
        // This is marked before any choice is made, so closing the sheet without pressing continue
        // still counts as shown.
        session.setMarketingConsentShown(true)

        binding.continueButton.setOnClickListener { onSaveClicked(it) }
        bindContent(session)
    }

    private fun onSaveClicked(view: View) {
        // courseId and courseName are used only for this analytics event; either may be null when
        // the dialog is built without them.
        AnalyticsTracker.trackMarketingConsent(courseId, courseName, binding.consentCheckBox.isChecked)
        sendConsent()
        dismiss()
    }

    private fun bindContent(session: SessionUtility) {
        val appLevel = ApplicationLevel.getInstance()
        binding.headingText.text = appLevel.getLocalizedString(R.string.never_miss_an_update, "never_miss_an_update")
        binding.consentCheckBox.text = session.getMarketingConsentText()
        binding.continueButton.text = appLevel.getLocalizedString(R.string.continue_label, "continue_label")
    }

    private fun sendConsent() {
        val retrofit = RetrofitClient.getClient().create(ApiInterface::class.java)
        // The body is built synchronously from the checkbox state at click time, before dismiss
        // runs, so the answer posted matches the one tracked.
        val profileUpdates = JSONObject().apply {
            put("provideMarketingConsent", binding.consentCheckBox.isChecked)
        }

        retrofit.updateProfileWithoutMVI(ApplicationLevel.getInstance().userId, profileUpdates.toString())
            .enqueue(ConsentCallback())
    }
}
