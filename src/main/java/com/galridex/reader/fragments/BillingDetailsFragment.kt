/*
 * Builds the billing-details step of checkout. It loads the saved user profile, builds a list of
 * input rows from the organization's profile field definitions, collects the answers, validates
 * them and then hands control to the payment step. Every row writes its value into the shared
 * formData JSON under its field key, and validation reads that same object along with the tagged
 * error views inside llMain. onViewCreated sets the call order: profile and flags first, then the
 * GST section, then the rows, then the buttons. Image rows go through a source chooser and a
 * cropper, and the file is uploaded in the background; the returned file name is stored back in
 * formData. On submit, formData is merged into the stored profile, the GST details are checked,
 * analytics events are logged and the activity is told to show the payment details.
 */
package com.galridex.reader.fragments

import android.content.ContentResolver
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.databinding.DataBindingUtil
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.onboarding.mvi.models.UserProfileField
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.PriceFormatter
import com.galridex.reader.utility.ValidationUtils
import com.galridex.reader.R
import app.store.BaseFragment
import app.api.ApiClient
import app.databinding.FragmentBillingDetailsBinding
import app.databinding.ItemFieldDateBinding as ItemDateFieldBinding
import app.databinding.ItemFieldUploadImageBinding as ItemImageFieldBinding
import app.databinding.ItemFieldListPickerBillingDetailsBinding as ItemListFieldBinding
import app.databinding.ItemFieldRadioGroupBinding as ItemRadioFieldBinding
import app.databinding.ItemFieldInputLayoutBillingDetailsBinding as ItemTextFieldBinding
import app.databinding.PhoneNumberFieldBinding
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Fragment shown in the billing details tab.
 */
class BillingDetailsFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so no view-touching method may run before the view exists. The
     * row-building methods shadow this name with their own row binding and reach the fragment
     * layout through this.binding.
     */
    lateinit var binding: FragmentBillingDetailsBinding
    /**
     * Cast from the host in onViewCreated. It supplies the org field definitions, gateway,
     * currency and pricing. Its userProfileFields list is changed in place by addEmailField,
     * addNameField and ensurePhoneField.
     */
    private lateinit var activity: BillingDetailsActivity
    /**
     * Answers keyed by field key. Rows write here when they restore a value and on every edit.
     * validateBillingForm treats a missing or empty entry as unanswered, and saveFormToPrefs
     * merges every entry into userJson.
     */
    val formData = JSONObject()
    /**
     * Stored profile parsed in loadUserFromPrefs. Each row reads it to restore an earlier answer,
     * and saveFormToPrefs writes the merged result back.
     */
    var userJson: JSONObject? = null
    /**
     * Key of the most recently added image row. When there are several file fields, only the last
     * one built is tracked here. The upload result is stored under this key.
     */
    private var uploadKey: String? = null
    /**
     * Preview view of that same last image row; handleCroppedImage loads the cropped image into
     * it.
     */
    private var previewImage: AppCompatImageView? = null
    /**
     * Hint view of the last image row, hidden once a cropped image is shown.
     */
    private var uploadHint: AppCompatTextView? = null
    /**
     * Set in buildFormFields from whether any enabled field was configured before the built-in
     * rows are added. It is only passed on to analytics.
     */
    private var hasRequiredFields   = false
    private var showGstToggle       = false
    /**
     * Set from the package name in loadUserFromPrefs. It must be set before the phone row is
     * built, because it narrows the phone input and turns on the digit-count check in
     * showPhoneError.
     */
    private var isVidyalankarApp    = false
    /**
     * Prefix for the tags on helper and error views. Validation hides every view whose tag starts
     * with it and shows the one tagged TAG_PREFIX plus the key; for example, key "phone" gives the
     * tag "tag_phone".
     */
    private val TAG_PREFIX          = "tag_"
    /**
     * Input of the phone row, kept for showPhoneError and setupPhoneCountryCode. It stays null
     * until addPhoneField runs.
     */
    private var phoneInput: AppCompatEditText? = null
    /**
     * Country picker of the phone row; it supplies the dialing prefix and is null until
     * addPhoneField runs.
     */
    private var countryCodePicker: CountryCodePicker? = null
    private val logTag = "BillingDetailsFragment"

    /**
     * Registered in a field initializer so the launcher exists before the fragment is started,
     * which the Activity Result API requires. Every crop result goes to onCropResult.
     */
    val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        onCropResult(result)
    }

    /**
     * Fills the GST state dropdown from the field's label and options, restores a saved state and
     * keeps formData in step with the selection. Unlike the other rows, it uses the dropdown
     * already present in the fragment layout rather than inflating a new row.
     */
    private fun setupDropdownField(v: UserProfileField) {

        binding.gstStateLayout.visibility = View.VISIBLE

        // The label comes first when present. The gstState field built by addGstStateField has no
        // label, so the first state name is the initial entry, and validateBillingForm treats that
        // entry as "nothing chosen".
        val list = mutableListOf<String>()
        v.label?.let { list.add(it) }
        v.options?.let { list.addAll(it) }

        val adapter = ArrayAdapter(
            activity,
            R.layout.item_field_list_item,
            list.toTypedArray()
        )

        binding.gstStateInput.setAdapter(adapter)

        // Needs at least one entry in the list. Passing false shows the text without filtering the
        // dropdown's suggestions.
        binding.gstStateInput.setText(list[0], false)

        // A saved state is restored only if it exactly matches an option. Otherwise the first
        // entry stays shown and nothing is put into formData.
        if (v.key == "gstState" && userJson?.has("gstState") == true
        ) {
            val savedValue = userJson?.getString("gstState")

            val index = list.indexOf(savedValue)
            if (index >= 0) {
                binding.gstStateInput.setText(list[index], false)
                formData.put(v.key, list[index])
            }
        }

        // TextWatcher
        binding.gstStateInput.addTextChangedListener(object : TextWatcher {

            // Any text other than the label is stored. With no label, even the first state name
            // gets stored once the text changes, which is why validateBillingForm checks for that
            // entry on its own.
            override fun afterTextChanged(s: Editable?) {

                if (binding.gstStateInput.text.toString() != v.label) {
                    formData.put(v.key, binding.gstStateInput.text.toString())
                }

                if (!binding.gstStateInput.text.isNullOrEmpty()) {
                    binding.gstStateError.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    /**
     * Adds a blank full-width view 24dp tall to llMain; buildFormFields calls it before every row,
     * so each row is preceded by a gap.
     */
    private fun addSpacer() {
        val height = PriceFormatter.dpToPx(24) // fixed 24dp spacing
        binding.llMain.addView(
            View(activity).apply {
                layoutParams = LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    height
                )
            }
        )
    }

    /**
     * Adds a UI block for uploading an image for the field. Loads any previously uploaded
     * file and displays it in the preview. Clicking the card opens a
     * chooser between camera and gallery.
     */
    private fun addImageField(field: UserProfileField) {
        // Overwrites the key of any earlier image row; handleCroppedImage and the upload result
        // use only this latest value.
        uploadKey = field.key
        // inflate the image upload layout
        val binding = ItemImageFieldBinding.inflate(layoutInflater)
        // apply card background color and caption color
        binding.cardView.setCardBackgroundColor(
            ContextCompat.getColor(activity, R.color.colorNeutral95)
        )
        // The hint doubles as this row's error view, which validation finds through this tag.
        binding.uploadHint.tag = TAG_PREFIX + field.key
        binding.addImageIcon.setImageResource(R.drawable.ic_add_image_billing)
        binding.captionText.text = field.label
        binding.captionText.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
        // add view to hierarchy
        this.binding.llMain.addView(binding.root)
        // Load previously uploaded image if present
        val previousFile = userJson?.optString(field.key, "")
        // The card's enabled state is set only when a file is stored. It follows editable but
        // defaults to disabled when editable is null, whereas the other rows default to enabled.
        if (!previousFile.isNullOrEmpty()) {
            // Enable the card only if the field is editable
            binding.cardView.isEnabled = field.editable ?: false
            // Session parameters are appended with "&" when the stored name already has a "?v="
            // query, and otherwise start a query with "?". For example, "a.png?v=2" becomes
            // "a.png?v=2&authToken=…" and "a.png" becomes "a.png?authToken=…".
            val source = if (previousFile.contains("?v=")) {
                previousFile + "&authToken=" + getApplicationLevel().getAuthToken() + "&userId=" + getApplicationLevel().getUserId() + "&orgId=" + getApplicationLevel().getOrgId() + "&mobile=mobile"
            } else {
                previousFile + "?authToken=" + getApplicationLevel().getAuthToken() + "&userId=" + getApplicationLevel().getUserId() + "&orgId=" + getApplicationLevel().getOrgId() + "&mobile=mobile"
            }
            // The image URL is the resolved base URL, then "profile/images/", then the stored name
            // with its parameters.
            val url = AppConfig.apiUrlResolver.resolve("BASE_URL") + "profile/images/" + source
            Log.d(logTag,"addUploadImageField: $previousFile")
            ImageLoader.loadImage(binding.previewImage, url)
            // Only the bare stored name goes into formData, without the session parameters, so an
            // earlier upload already counts as answered.
            formData.put(field.key, previousFile)
        }
        this.previewImage = binding.previewImage
        this.uploadHint = binding.uploadHint

        // A disabled card receives no clicks, so a stored, non-editable image cannot be replaced.
        binding.cardView.setOnClickListener { v ->
            showImageSourceDialog(v)
        }
    }

    /**
     * Shows a dialog allowing the user to select an image source: camera or gallery.
     */
    private fun showImageSourceDialog(v: View) {
        // Index 0 is the camera and index 1 the gallery; onImageSourceChosen relies on this order.
        val options = arrayOf<CharSequence>("Camera", "Gallery")
        val dialog = MaterialAlertDialogBuilder(activity, R.style.ThemeMaterialDialog)
            .setTitle("Select from")
            .setItems(options) { di, which ->
                onImageSourceChosen(di, which)
            }
        dialog.show()
    }
    private fun onImageSourceChosen(di: DialogInterface, which: Int) { // handle click
        // Any index other than 0 is treated as the gallery.
        if (which == 0) {
            ImageLoader.pickImage(activity, ImageLoader.cameraRequestCode)
        } else {
            ImageLoader.pickImage(activity, ImageLoader.galleryRequestCode)
        }
    }

    /**
     * Ensures a field exists for the phone number. If no enabled phone field is
     * configured, one is synthesised.
     */
    private fun ensurePhoneField() {
        // Only enabled definitions count, so a disabled phone field still leads to a built-in one
        // being added. If orgModel is null the result is false, and the calls below do nothing.
        val phoneFieldExists = activity.orgModel?.userProfileFields
            ?.filter { it.enabled == true }
            ?.any { it.key == "phone" } ?: false
        if (!phoneFieldExists) {
            val phoneField = UserProfileField().apply {
                key = "phone"
                type = "number"
                enabled = true
                required = true
                label = getString(R.string.mobile)
            }
            // Creates the list when it is missing or empty. When called from buildFormFields, the
            // name and email rows are already in the list by this point.
            if (activity.orgModel?.userProfileFields.isNullOrEmpty()) {
                activity.orgModel?.userProfileFields = ArrayList()
            }
            // Insert after the name and email fields
            activity.orgModel?.userProfileFields?.add(2, phoneField)
        }
    }

    /**
     * Adds a dropdown for selecting the Indian state when the currency is INR.
     */
    private fun addGstStateField() {
        // Only for INR. For other currencies the dropdown is never filled, and gstStateLayout
        // keeps its layout visibility.
        if (activity.currencyCode == "INR") {
            val f = UserProfileField().apply {
                key = "gstState"
                type = "list"
                options = resources.getStringArray(R.array.state_list).toList()
            }
            setupDropdownField(f)
        }
    }

    /**
     * Helper to verify email input.
     */
    private fun showEmailError(field: UserProfileField) {
        // Runs only for the email field. It reads formData rather than the view, so both restored
        // and typed addresses are checked.
        if (field.key == "userEmail") {
            val valEmail = formData.optString("userEmail", "")
            if (!AppUtils.isValidEmail(valEmail)) {
                // Finds the row's tagged helper view anywhere under llMain, which requires the
                // email row to have been built.
                val tv = binding.llMain.descendants.firstOrNull { it.tag == TAG_PREFIX + field.key } as AppCompatTextView
                tv.text = getApplicationLevel().getLocalizedString(R.string.valid_email_id_alert,"valid_email_id_alert")
                tv.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Validate phone numbers. For the "vidyalankar" app enforce 10 digits,
     * or 13 characters when the number starts with +91.
     */
    private fun showPhoneError(field: UserProfileField) {
        // Runs only for the phone field, and checks only when isVidyalankarApp is set; other apps
        // get no format check here.
        if (field.key == "phone") {
            val phoneVal = phoneInput?.text.toString()
            if (isVidyalankarApp) {
                // The input holds only what was typed, without the picker's code. "9876543210" (10
                // characters) and "+919876543210" (13) pass, while "98765" or "+9198765" show the
                // alert.
                if ((phoneVal.startsWith("+91") && phoneVal.length != 13) || (!phoneVal.startsWith("+91") && phoneVal.length != 10)) {
                    val tv = binding.llMain.descendants.firstOrNull { it.tag == TAG_PREFIX + field.key } as AppCompatTextView
                    tv.text = getApplicationLevel().getLocalizedString(R.string.valid_10_digit_phone_number_alert, "valid_10_digit_phone_number_alert")
                    tv.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Called when the image cropper returns. If the crop succeeded we load the
     * resulting file for preview and upload it. Otherwise we log the error.
     */
    private fun onCropResult(result: CropImageView.CropResult) { if (result.isSuccessful) { handleCroppedImage(result) } else { Log.d(logTag, "Crop Error: " + result.error) } }

    /**
     * Handles the image returned by the crop activity by loading the selected
     * image into the preview view and hiding the upload hint. It then
     * converts the bitmap into a byte array and kicks off a background task
     * to upload it to the backend as a PNG, named after the selected file.
     */
    private fun handleCroppedImage(result: CropImageView.CropResult) {
        val resultUri = result.uriContent
        if (resultUri != null) {
            Log.d(logTag,"onActivityResult: $resultUri")
            // Resolves a file path for the cropped content URI. The preview is loaded from that
            // path and the hint hidden before the upload starts.
            val selectedImage = ImageLoader.getFilePath(activity, resultUri)
            Log.d(logTag,"onActivityResult: $selectedImage")
            ImageLoader.loadImage(previewImage, selectedImage)
            uploadHint?.visibility = View.GONE
            var fileName: String? = null
            var bitmap: Bitmap? = null
            if (!selectedImage.isNullOrEmpty()) {
                // The file name is the text after the last slash, e.g. "/data/cache/crop_12.jpg"
                // gives "crop_12.jpg".
                val startIndex = selectedImage.lastIndexOf("/") + 1
                fileName = selectedImage.substring(startIndex)
                val opts = BitmapFactory.Options()
                // Two-pass decode: the first pass reads only the dimensions, and the second
                // decodes subsampled toward 120x120. The sample is capped at MAX_SAMPLE_SIZE, so a
                // computed 16 becomes 8 and a 4000px-wide image decodes at 500px.
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(selectedImage, opts)
                val sample = AppUtils.calculateInSampleSize(opts, 120, 120)
                opts.inSampleSize = if (sample <= MAX_SAMPLE_SIZE) sample else MAX_SAMPLE_SIZE
                opts.inJustDecodeBounds = false
                bitmap = BitmapFactory.decodeFile(selectedImage, opts)
            }
            val cr: ContentResolver = activity.contentResolver
            cr.getType(ImageLoader.cameraImageUri!!)
            // Uploads only when decoding produced a bitmap and a name and an image row has set
            // uploadKey; otherwise the preview changes but formData does not.
            if (bitmap != null && !fileName.isNullOrEmpty()) {
                val key = uploadKey
                if (!key.isNullOrEmpty()) {
                    // The bitmap is re-encoded at quality 100 and sent as "image/png" under the
                    // picked file's name.
                    val bytes = AppUtils.bitmapToByteArray(bitmap, 100)
                    uploadFieldFile(key, fileName, "image/png", bytes)
                }
            }
        }
    }

    /**
     * Loads the stored user profile and prepares GST settings.
     * This method also determines whether to show the GST toggle based on the payment
     * gateway, and checks the package name and the physical goods note.
     */
    private fun loadUserFromPrefs() {
        // Replaces userJson with the stored profile. This must happen before the rows are built,
        // since they restore from it.
        userJson = JSONObject(getSessionUtility().getUserDetailsJson())
        val pg = activity.paymentGateway
        // The gateway, required to be non-null here, is tested as a substring of a fixed
        // comma-joined list. A match sets the toggle; otherwise physical goods set it instead.
        if ("payumoney,payubiz,traknpay,sslcommerz,shurjopay".contains(pg!!)) {
            showGstToggle = true
        } else {
            if (activity.hasPhysicalGoods && !showGstToggle) { showGstToggle = true }
        }
        // Reads the packageName string resource and checks whether it contains "vidyalankar".
        val packageName = resources.getString(R.string.packageName)
        if (packageName.contains("vidyalankar")) { isVidyalankarApp = true }
        // The physical-goods note is shown only when the cart holds physical goods.
        if (activity.hasPhysicalGoods) { binding.physicalGoodsNote.visibility = View.VISIBLE } else { binding.physicalGoodsNote.visibility = View.GONE }
    }

    /**
     * Validate GST fields and warn if blank
     */
    private fun validateGstFields(): Boolean{
        // The checks apply only when the org flag is on and the checkbox is ticked; otherwise the
        // method returns true. They run in order: GSTIN empty, company empty, address empty, GSTIN
        // format. The first failure shows its toast and returns, so at most one message appears.
        if (getSessionUtility().getBoolean("invoiceUserGSTSupport", false)) {
            if (binding.gstCheckbox.isChecked){
                if (binding.gstinInput.text.toString().isEmpty()) {
                    PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.valid_gstin_alert,"valid_gstin_alert"))
                    return false
                } else if (binding.companyInput.text.toString().isEmpty()) {
                    PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.valid_company_name_alert,"valid_company_name_alert"))
                    return false
                } else if (binding.addressInput.text.toString().isEmpty()) {
                    PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.valid_company_address_alert,"valid_company_address_alert"))
                    return false
                } else if (!ValidationUtils.isValidGstin(binding.gstinInput.text.toString())) { // check gstin valid
                    PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.valid_gstin_alert,"valid_gstin_alert"))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Ensures all required details are provided and shows the appropriate alerts when missing.
     */
    private fun validateBillingForm(): Boolean{
        // The gateway is checked first, and the fields are not inspected at all without one.
        if(activity.paymentGateway.isNullOrEmpty()) {
            AppUtils.showAlertDialog(activity, getApplicationLevel().getLocalizedString(R.string.error,"error"), getApplicationLevel().getLocalizedString(R.string.pgmissing,"pgmissing"))
            return false
        }

        // For a single item that is not member V1, only razorpay or stripe (compared
        // case-insensitively) pass. Any other gateway shows the recurring-gateway alert, formatted
        // with activity.supportEmailBcc.
        if(activity.isSingleItem && !activity.isMemberV1 && !(activity.paymentGateway).equals("razorpay", ignoreCase = true) && !(activity.paymentGateway).equals("stripe", ignoreCase = true)) {
            AppUtils.showAlertDialog(activity, getApplicationLevel().getLocalizedString(R.string.error,"error"), getApplicationLevel().getLocalizedFormattedString(R.string.recurring_pg_missing, "recurring_pg_missing",activity.supportEmailBcc)); return false
        }

        // Clears the state error and then every tagged error view, so only errors from this pass
        // stay visible.
        binding.gstStateError.visibility = View.GONE

        // hide previous error messages
        val children = binding.llMain.descendants

        children
            .filter { it.tag?.toString()?.startsWith(TAG_PREFIX) == true }
            .forEach { it.visibility = View.GONE }

        // Starts as complete and becomes false only when a required value is missing or empty in
        // formData.
        var isFormComplete = true
        val requiredFields = activity.orgModel?.userProfileFields
            ?.filter { it.enabled == true }
            ?.filter { it.required == true }
        // For each enabled, required field, the email and phone checks may show a message, but
        // only a missing or empty formData value sets isFormComplete to false. The loop keeps
        // going, so if both fname and phone are empty, both rows show their errors.
        for (field in requiredFields.orEmpty()) {
            showEmailError(field); showPhoneError(field)
            if (!formData.has(field.key) || (formData.getString(field.key).isEmpty())) {
                val viewToShow = binding.llMain.descendants.firstOrNull { it.tag == TAG_PREFIX + field.key }
                viewToShow?.visibility = View.VISIBLE
                isFormComplete = false
            }
        }
        // Runs after the loop and returns false regardless of the other results when the shown
        // state equals the first entry of state_list.
        if(binding.gstStateInput.text.toString() == resources.getStringArray(R.array.state_list).toList()[0]) {
            binding.gstStateError.visibility = View.VISIBLE
            return false
        }
        return isFormComplete
    }

    /**
     * Show or hide the GST section based on the organization's invoiceUserGSTSupport
     * setting, and initialize its checkbox and listeners.
     */
    private fun setupGstUI() {
        // check invoiceUserGSTSupport is enable or not for organization
        Log.d(logTag,"setGstUI: ${getSessionUtility().getBoolean("invoiceUserGSTSupport", false)}")
        // The GST section and its listeners are set up only when the org flag is on; otherwise the
        // section is hidden.
        if (getSessionUtility().getBoolean("invoiceUserGSTSupport", false)) {
            binding.gstSection.visibility = View.VISIBLE
            binding.gstCheckbox.setOnClickListener { v ->
                onGstCheckboxClicked(v)
            }
            // Replaces the layout's message only when the org message is not empty.
            val gstMessage = getSessionUtility().getOrganizationInfoByString("msgOnCheckout")
            if (gstMessage.isNotEmpty()) {
                binding.gstMessage.text = gstMessage
            }
            binding.gstinInput.setOnFocusChangeListener { v, hasFocus ->
                onGstinFocusChanged(v,hasFocus)
            }
            binding.addressInput.setOnFocusChangeListener { v, hasFocus ->
                onAddressFocusChanged(v, hasFocus)
            }
            binding.companyInput.setOnFocusChangeListener { v, hasFocus ->
                onCompanyFocusChanged(v, hasFocus)
            }
        } else {
            binding.gstSection.visibility = View.GONE
        }
    }
    /**
     * Shows or hides the GST details to match the checkbox. When shown, the scroll is posted so it
     * runs after layout accounts for the newly visible details.
     */
    private fun onGstCheckboxClicked(v: View) {
        if ((v as CheckBox).isChecked) {
            binding.gstDetails.visibility = View.VISIBLE
            binding.scrollView.post {
                scrollToBottom()
            }
        } else {
            binding.gstDetails.visibility = View.GONE
        }
    }

    /**
     * Scrolls to the end of the scroll view's content.
     */
    private fun scrollToBottom() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN)
    }
    /**
     * Highlights the GSTIN card's border with the primary color while focused and returns it to
     * the neutral color otherwise; the address and company handlers below do the same for their
     * cards.
     */
    private fun onGstinFocusChanged(v: View?, hasFocus: Boolean) { // change border color when editing text
        if (hasFocus) {
            binding.gstinCard.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorPrimary))
        } else {
            binding.gstinCard.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorNeutral95))
        }
    }
    private fun onAddressFocusChanged(v: View?, hasFocus: Boolean) { // change border color when editing text
        if (hasFocus) {
            binding.addressCard.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorPrimary))
        } else {
            binding.addressCard.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorNeutral95))
        }
    }
    private fun onCompanyFocusChanged(v: View?, hasFocus: Boolean) { // change border color when editing text
        if (hasFocus) {
            binding.companyCard.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorPrimary))
        } else {
            binding.companyCard.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorNeutral95))
        }
    }

    /**
     * Set up click listeners for submit/cancel buttons.
     */
    private fun setupClickListeners() {
        // Submit and cancel both go through handlers defined below.
        binding.submitButton.setOnClickListener { v ->
            onSubmitClicked(v)
        }
        binding.cancelButton.setOnClickListener { v ->
            onCancelClicked(v)
        }
    }

    /**
     * submitForm runs only after validateBillingForm passes; the GST checks come later, inside
     * submitForm.
     */
    private fun onSubmitClicked(v: View) {
        if (validateBillingForm()) { submitForm() }
    }
    /**
     * Closes the host activity without saving anything from formData.
     */
    private fun onCancelClicked(v: View) {
        activity.finish()
    }

    private fun setupPhoneCountryCode() {
        // Sets the picker's default country from AppUtils before the picker's code is read below.
        countryCodePicker?.setDefaultCountryUsingNameCodeAndApply(AppUtils.getCountryNameCode(requireActivity(), null))
        var prevPhoneNumber = getSessionUtility().getUserInfoByStringKey("phone")
        if (prevPhoneNumber.isNotEmpty()) {
            // The stored phone includes its code. It is stripped when it starts with the picker's
            // code, so "+919876543210" with "+91" becomes "9876543210".
            val countryCode = countryCodePicker?.selectedCountryCodeWithPlus
            if (countryCode != null && prevPhoneNumber.startsWith(countryCode)) {
                prevPhoneNumber = prevPhoneNumber.replace(countryCode, "")
            }
            // PhoneTextWatcher is already attached, so this setText also runs it, which stores the
            // number and sets phoneVerified to false.
            phoneInput?.setText(prevPhoneNumber)
            // Stores the full number with its code again, so a restored phone passes the required
            // check without any editing.
            formData.put("phone", countryCodePicker?.selectedCountryCodeWithPlus + prevPhoneNumber)
        }
    }

    private fun buildFormFields() {
        // Checks only enabled fields, not required ones, and runs before the built-in name, email
        // and phone fields are added.
        val mandatory = activity.orgModel?.userProfileFields?.filter { it.enabled == true }
        hasRequiredFields = mandatory?.isNullOrEmpty() == false
        // Email is inserted at 0 and then name at 0, so name ends up first and email second.
        // addGstStateField fills the fragment's own state dropdown, and ensurePhoneField then
        // relies on those two entries to insert at index 2.
        addEmailField(); addNameField()
        addGstStateField(); ensurePhoneField()
        // The enabled list now includes the built-in rows, and rows are built in list order.
        val requiredFields = activity.orgModel?.userProfileFields?.filter { it.enabled == true }
        requiredFields?.forEach { field ->
            if (field.required == true) { field.label = "${field.label}*" }
            addSpacer()
            // Types other than these get only a spacer. A "phone" key, compared
            // case-insensitively, gets the phone row whenever its type is number, text or email.
            when (field.type) {
                "file" -> addImageField(field)
                "number", "text", "email" -> { if (field.key.equals("phone", ignoreCase = true)) { addPhoneField(field) } else { addTextField(field) } }
                "date" -> addDateField(field)
                "radio" -> addRadioField(field)
                "list" -> addListField(field)
            }
        }
    }

    /**
     * Copies each formData entry into userJson, overwriting entries with the same key. Any
     * exception is printed and stops the save.
     */
    private fun saveFormToPrefs() {
        try {
            val iter: Iterator<String> = formData.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                val value: Any = formData[key]
                userJson?.put(key, value)
            }
            Log.d(logTag, "updateUserObjInPrefs: $userJson")
            getSessionUtility().setUserJson(userJson.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tells the activity to show the payment details fragment.
     */
    private fun notifyActivityUpdated(return_v: String) { activity.showPaymentDetailsFragment() }

    /**
     * The profile is saved before the GST check, so values persist even when that check fails.
     * Then analytics run, and then the activity moves to payment details.
     */
    private fun submitForm() {
        saveFormToPrefs(); if(!validateGstFields()) return
        trackCheckoutAndSubmit()
        val updatedJsonStr = formData.toString(); notifyActivityUpdated(updatedJsonStr)
    }

    /**
     * Adds a date picker field. Uses Material DatePicker to select the date and
     * populates the text field accordingly.
     */
    private fun addDateField(field: UserProfileField) { // inflate XML layout for date field
        val binding = ItemDateFieldBinding.inflate(layoutInflater)
        binding.captionText.text = field.label
        binding.captionText.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
        binding.cardView.setStrokeColor(ContextCompat.getColor(activity, R.color.colorNeutral95))
        binding.cardView.setStrokeWidth(DisplayUtils.dpToPx(1))
        // The helper text is this row's error view, found by validation through this tag.
        binding.helperText.tag = TAG_PREFIX + field.key
        // restore previously selected date if present
        val prev = userJson?.optString(field.key, "")
        // Restores a stored date into both the view and formData. The input stays enabled unless
        // editable is false.
        if (!prev.isNullOrEmpty()) {
            binding.dateInput.text = prev
            formData.put(field.key, prev)
            binding.dateInput.isEnabled = field.editable ?: true
        }
        this.binding.llMain.addView(binding.root)
        // Every click builds a new picker preselected to today, not to the stored date.
        binding.dateInput.setOnClickListener { v ->
            onDateFieldClicked(binding, field, v)
        }
    }
    private fun onDateFieldClicked(binding: ItemDateFieldBinding, field: UserProfileField, v: View) {
        // todayInUtcMilliseconds gives today's UTC midnight as the initial selection.
        val dialog = MaterialDatePicker.Builder.datePicker().setTitleText("Select date").setSelection(MaterialDatePicker.todayInUtcMilliseconds()).build()
        dialog.show(activity.supportFragmentManager, "tag")
        val callBack = DatePickerCallback(binding, this, field)
        // The callback object converts the confirmed selection and writes it to the row and to
        // formData.
        dialog.addOnPositiveButtonClickListener { selection: Long? -> // format date
            callBack(selection) }
    }
    /**
     * Implements the (Long?) -> Unit function type, so one object holding the row binding,
     * fragment and field serves as the confirm listener.
     */
    private class DatePickerCallback(
        private val binding: ItemDateFieldBinding,
        private val fragment: BillingDetailsFragment,
        private val field: UserProfileField
    ) : (Long?) -> Unit {
        override fun invoke(selection: Long?) {
            onDateSelected(selection)
        }
        fun onDateSelected(selection: Long?) {
            // The picker reports UTC-midnight milliseconds, so formatting in UTC keeps the chosen
            // day in any device time zone. For example, 86400000 becomes "1970-01-02".
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
            val d = sdf.format(selection)
            binding.dateInput.text = d
            fragment.formData.put(field.key, d)
            binding.helperText.visibility = View.GONE
        }
    }

    private fun addEmailField() {
        val emailField = UserProfileField().apply { // email field
            key = "userEmail"; type = "email"
            enabled = true; value = getSessionUtility().getUserEmail()
            required = true; label = getString(R.string.email)
        }
        // Put into formData right away, because the email row is read-only and its watcher never
        // fires.
        formData.put("userEmail", getSessionUtility().getUserEmail())
        if (activity.orgModel?.userProfileFields.isNullOrEmpty()) {
            activity.orgModel?.userProfileFields = ArrayList()
        }
        // Inserted at index 0; addNameField then inserts before it.
        activity.orgModel?.userProfileFields?.add(0, emailField)
    }

    private class PhoneTextWatcher(
        private val binding: PhoneNumberFieldBinding,
        private val fragment: BillingDetailsFragment,
        private val field: UserProfileField
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val valEntered = binding.phoneNumberEdit.text.toString()
            // An empty entry stores "", which validateBillingForm treats as missing.
            if (valEntered.isEmpty()) {
                fragment.formData.put(field.key, "")
            } else {
                binding.captionText.visibility = View.GONE
                // Prefixes the picker's code and removes spaces, so "+91" with "98765 43210" is
                // stored as "+919876543210".
                val phoneNumberValue = binding.countryCodePicker.selectedCountryCodeWithPlus + valEntered
                fragment.formData.put(field.key, Regex(" ").replace(phoneNumberValue, ""))
                // Any non-empty edit marks the number as unverified.
                fragment.formData.put("phoneVerified", false)
            }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private fun addTextField(field: UserProfileField) {
        val binding = ItemTextFieldBinding.inflate(layoutInflater)
        binding.helperText.tag = TAG_PREFIX + field.key
        binding.captionText.text = field.label
        binding.edt.hint = "Enter ${field.label}"
        // Shows field.value first, which is set only for the built-in name and email; a stored
        // profile value below replaces it.
        binding.edt.setText(field.value)
        // set the input type based on the field type
        if (field.type == "number") {
            binding.edt.inputType = InputType.TYPE_CLASS_NUMBER
        } else if (field.type == "email") {
            // Chooses the keyboard from the field type; any type other than number or email gets
            // plain text input.
            binding.edt.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else {
            binding.edt.inputType = InputType.TYPE_CLASS_TEXT
        }
        // restore previously saved value if available
        val prevVal = userJson?.optString(field.key, "")
        if (!prevVal.isNullOrEmpty()) {
            binding.edt.setText(prevVal)
            formData.put(field.key, prevVal)
            // Enabled unless editable is false.
            binding.edt.isEnabled = field.editable ?: true
        }
        // if this is the email field, make it read-only
        if (field.key == "userEmail") { binding.edt.isEnabled = false }
        // change stroke color on focus
        binding.edt.setOnFocusChangeListener { v, hasFocus ->
            onTextFieldFocusChanged(binding,v,hasFocus)
        }
        this.binding.llMain.addView(binding.root)
        // The watcher is attached after the initial setText calls, so restoring does not fire it;
        // that is why restored values are put into formData explicitly.
        binding.edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                formData.put(field.key, binding.edt.text.toString())
                if (!binding.edt.text.isNullOrEmpty()) { binding.helperText.visibility = View.GONE }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun onTextFieldFocusChanged(binding: ItemTextFieldBinding, v: View?, hasFocus: Boolean) { // change border color when editing text
        if (hasFocus) {
            binding.cardView.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorPrimary))
        } else {
            binding.cardView.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorNeutral95))
        }
    }

    private fun addListField(field: UserProfileField) {
        val binding = ItemListFieldBinding.inflate(layoutInflater)
        this.binding.llMain.addView(binding.root)
        binding.helperText.tag = TAG_PREFIX + field.key
        val options = mutableListOf<String>()
        field.label?.let { options.add(it) }
        // With no options, the country list from resources is offered.
        if (field.options.isNullOrEmpty()) {
            options.addAll(resources.getStringArray(R.array.countries))
        } else {
            field.options?.let { options.addAll(it) }
        }
        val adapter = ArrayAdapter(
            activity,
            R.layout.item_field_list_item,
            options.toTypedArray()
        )
        binding.dropdownInput.setAdapter(adapter)
        // The label is shown first. A stored value is restored even when it is not one of the
        // options.
        binding.dropdownInput.setText(options[0], false)
        val prevValue = userJson?.optString(field.key, "")
        if (!prevValue.isNullOrEmpty()) {
            binding.dropdownInput.setText(prevValue, false)
            formData.put(field.key, prevValue)
            binding.dropdownInput.isEnabled = field.editable ?: true
        }
        binding.dropdownInput.addTextChangedListener(ListFieldTextWatcher(binding, field, this))
    }

    private class ListFieldTextWatcher(
        private val binding: ItemListFieldBinding,
        private val field: UserProfileField,
        private val fragment: BillingDetailsFragment
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Text equal to the label, including any "*" suffix added by buildFormFields, is
            // treated as no choice and not stored.
            if (binding.dropdownInput.text.toString() != field.label) {
                fragment.formData.put(field.key, binding.dropdownInput.text.toString())
            }
            if (!binding.dropdownInput.text.isNullOrEmpty()) {
                binding.helperText.visibility = View.GONE
            }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)  {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private fun addNameField() {
        val nameField = UserProfileField().apply {
            key = "fname"
            type = "text"
            enabled = true
            required = true
            label = getString(R.string.your_name)
            // Session name used as the row's initial text.
            value = getSessionUtility().getUserInfoByStringKey("fname")
        }
        // Put into formData right away, because the text row's watcher ignores its initial text.
        formData.put("fname", getSessionUtility().getUserInfoByStringKey("fname"))
        if (activity.orgModel?.userProfileFields.isNullOrEmpty()) {
            activity.orgModel?.userProfileFields = ArrayList()
        }
        // Inserted at index 0 after email was, so name is the first row.
        activity.orgModel?.userProfileFields?.add(0, nameField)
    }

    private fun addPhoneField(field: UserProfileField) {
        // inflate XML layout for phone number field
        val binding = PhoneNumberFieldBinding.inflate(layoutInflater)
        // Kept for showPhoneError and setupPhoneCountryCode, which reach the row only through
        // these fields.
        phoneInput = binding.phoneNumberEdit
        countryCodePicker = binding.countryCodePicker
        this.binding.llMain.addView(binding.root)
        binding.helperText.text = field.label
        // apply text and border colors
        binding.helperText.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
        binding.cardView.setStrokeColor(ContextCompat.getColor(activity, R.color.colorNeutral95))
        // The caption is this row's error view; PhoneTextWatcher hides it once a number is typed.
        binding.captionText.tag = TAG_PREFIX + field.key
        binding.cardView.setStrokeWidth(DisplayUtils.dpToPx(1))
        // limit the phone input width for the vidyalankar app
        if (isVidyalankarApp) {
            // Narrows the input width only for that app.
            binding.phoneNumberEdit.maxEms = 10
        }
        binding.phoneNumberEdit.setOnFocusChangeListener { v, hasFocus ->
            onPhoneFocusChanged(binding,v,hasFocus)
        }
        // The watcher must be attached before setupPhoneCountryCode, so the restored number also
        // passes through it.
        binding.phoneNumberEdit.addTextChangedListener(PhoneTextWatcher(binding, this, field))
        setupPhoneCountryCode() }

    private fun onPhoneFocusChanged(binding: PhoneNumberFieldBinding, v: View?, hasFocus: Boolean) { // change border color when editing text
        if (hasFocus) {
            binding.cardView.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorPrimary))
        } else {
            binding.cardView.setStrokeColor(
                ContextCompat.getColor(activity, R.color.colorNeutral95))
        }
    }

    private fun addRadioField(field: UserProfileField) {
        val binding = ItemRadioFieldBinding.inflate(layoutInflater)
        binding.captionText.text = field.label
        binding.captionText.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
        binding.helperText.tag = TAG_PREFIX + field.key
        // The stored answer, compared against each option's exact text.
        val prevChoice = userJson?.optString(field.key, "")
        field.options?.forEach { choice ->
            val radioButton = (layoutInflater.inflate(
                R.layout.item_field_radio_button_billing_details,
                null
            ) as AppCompatRadioButton)
            radioButton.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
            radioButton.id = View.generateViewId()
            radioButton.text = choice
            binding.radioGroup.addView(radioButton)
            // Checks the button whose text equals the stored answer and puts that answer into
            // formData.
            if (!prevChoice.isNullOrEmpty() && prevChoice == radioButton.text.toString()) {
                radioButton.isChecked = true
                formData.put(field.key, prevChoice)
            }
            // Buttons are disabled only when a stored answer exists and editable is false.
            if (!prevChoice.isNullOrEmpty()) {
                radioButton.isEnabled = (field.editable ?: true)
            }
            // The listener is set after the restore check, so restoring does not fire it.
            radioButton.setOnCheckedChangeListener { button, isChecked ->
                onRadioChecked(field,radioButton,binding,button,isChecked)
            }
            // set tint on radio buttons
            val colorStates = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )
            val colors = intArrayOf(
                ContextCompat.getColor(activity, R.color.colorNeutral95),
                ContextCompat.getColor(activity, R.color.colorPrimary)
            )
            radioButton.supportButtonTintList = ColorStateList(colorStates, colors)
        }
        // The group is added to llMain only after all its buttons exist.
        this.binding.llMain.addView(binding.root)
    }

    /**
     * Only a button becoming checked is stored; the uncheck of the previously selected button is
     * ignored.
     */
    private fun onRadioChecked(field: UserProfileField, radioButton: AppCompatRadioButton, binding: ItemRadioFieldBinding, button: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            formData.put(field.key, radioButton.text.toString())
            binding.helperText.visibility = View.GONE
        }
    }

    /**
     * Uploads the selected file for a profile field on an AsyncTask to
     * /users/{key}/uploadField and stores the returned file name in the form data.
     *
     * @param key      the field name used in the API path
     * @param fileName the name of the uploaded file
     * @param mimeType the MIME type of the file (e.g. image/png)
     * @param bytes    the raw byte array of the image
     */
    fun uploadFieldFile(key: String, fileName: String?, mimeType: String?, bytes: ByteArray?) {
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
        // the views are touched only in the first and last.
        object : AsyncTask<Void?, Void?, String?>() {
            var uploadedFileName: String? = null
            override fun onPreExecute() {
                super.onPreExecute()
                binding.uploadProgress.visibility = View.VISIBLE
            }
            override fun doInBackground(vararg params: Void?): String? {
                // Returns "true" only for HTTP 200 with a "fileName" in the JSON body. Any other
                // status, a parse error or an exception yields "false".
                var response = "false"
                try {
                    val result = ApiClient.uploadMultipart(
                        "/users/$key/uploadField",
                        HashMap<String, String>(),
                        bytes,
                        fileName,
                        mimeType
                    )
                    val code = result.statusCode
                    val body = result.body
                    if (code == HttpURLConnection.HTTP_OK) {
                        val js = JSONObject(body)
                        uploadedFileName = js.getString("fileName")
                        response = "true"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    response = "false"
                }
                return response
            }
            override fun onPostExecute(res: String?) {
                super.onPostExecute(res)
                binding.uploadProgress.visibility = View.GONE
                // On failure a toast appears and formData keeps its previous value for the field.
                if (!res.equals("true", ignoreCase = true)) {
                    PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"))
                } else {
                    // Stored under uploadKey as it is when the task finishes, not under the key
                    // parameter.
                    formData.put(uploadKey, uploadedFileName)
                    Log.d(logTag,"onPostExecute: $uploadedFileName")
                }
            }
        }.execute(null, null, null)
    }

    fun trackCheckoutAndSubmit() {
        // Collects the item ids of the cart into a JSON array string for the event.
        val items = CartSheet.getInstance().getCartItems()
        val userSelectedItemsIds = JSONArray()
        for (item in items) { userSelectedItemsIds.put(item.itemId) }
        // The Facebook helper is initialized before a logger is created.
        com.galridex.reader.utility.FacebookHelper.initialize()
        val logger = AppEventsLogger.newLogger(activity)
        val facebookParameters = Bundle()
        facebookParameters.putString(
            "fb_content_id",
            userSelectedItemsIds.toString()
        ) // list the product ids
        facebookParameters.putString("fb_content_type", "Product")
        facebookParameters.putString("fb_currency", activity.promoCode)
        val itemPrice = activity.itemPrice
        // Logs the added-to-wishlist event with the item price as its value and the parameters
        // above.
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST,
            itemPrice, facebookParameters
        )
        // Sends the shown GST state text, the subscription, the analytics items, the price and the
        // checkout source.
        AnalyticsTracker.trackBillingDetailsSubmitted(
            hasRequiredFields,
            binding.gstStateInput.text.toString(),
            activity.subscription, activity.analyticsItems,
            activity.itemPrice.toString(),
            AnalyticsTracker.AnalyticsEvents.checkoutSource()
        )
    }

    /**
     * Inflates the layout with data binding; binding must be set before onViewCreated runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflate the fragment layout using Data Binding
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_billing_details, container, false)
        return binding.root
    }

    /**
     * The order matters. The activity and profile flags are needed by setupGstUI and by the rows,
     * and buildFormFields must populate llMain before the submit handler can validate it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = requireActivity() as BillingDetailsActivity
        loadUserFromPrefs()
        setupGstUI()
        buildFormFields()
        setupClickListeners()
    }

    companion object Factory {
        /**
         * Upper bound for the decode subsampling in handleCroppedImage.
         */
        private const val MAX_SAMPLE_SIZE = 8
        /**
         * Creates the fragment with an empty arguments bundle; nothing is read from it here.
         */
        fun newInstance(): BillingDetailsFragment {
            val fragment = BillingDetailsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
