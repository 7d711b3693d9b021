/*
 * Builds a profile form from the organization's user profile field definitions and collects every
 * answer into the shared `userJson` object, which a signup view model then submits. `onCreate`
 * first reads intent extras and stored org data, then merges social login data, then inflates one
 * view block per visible field. Each block's listener writes its value back into `userJson` under
 * the field's key. On submit, required fields are checked against `userJson`, and the profile is
 * either sent directly or sent after a phone verification screen returns. `renderViewState` reacts
 * to register/update, login, guest and OTP results, chains further events such as login, user
 * update and user-detail fetch, and finally picks the next screen.
 */
package com.galridex.reader.onboarding.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.models.OrgModel
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.onboarding.mvi.models.UserProfileField
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.SignupPayloadBuilder
import com.galridex.reader.utility.DownloadUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.PriceFormatter
import app.databinding.ActivityCustomFieldsBinding
import app.databinding.ItemFieldDateBinding as ItemDateFieldBinding
import app.databinding.ItemFieldUploadImageBinding as ItemImageFieldBinding
import app.databinding.ItemFieldListPickerBinding as ItemListFieldBinding
import app.databinding.ItemFieldRadioGroupBinding as ItemRadioFieldBinding
import app.databinding.ItemFieldInputLayoutBinding as ItemTextFieldBinding
import app.databinding.PhoneNumberFieldBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.galridex.reader.R
import signup.SignupAction
import signup.SignupEvent
import signup.SignupGuestState
import signup.SignupLoginState
import signup.SignupOtpState
import signup.SignupViewModel
import signup.SignupViewState
import java.io.File
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.math.min

/**
 * Form state lives in plain fields plus `userJson`. Every field block writes into `userJson`, and
 * validation reads only from it, so `userJson` alone decides what gets submitted.
 */
class CustomFieldsActivity : BaseMviActivity<SignupViewState, SignupEvent, SignupViewModel>() {
    private lateinit var binding: ActivityCustomFieldsBinding
    /**
     * Parsed from the stored org response in `readIntentExtras`. Its `userProfileFields` list is
     * changed later: the referral field is inserted at the front, and required labels gain a '*'.
     */
    private var orgModel: OrgModel? = null
    /**
     * Key of the most recently built file field. Cropped images are uploaded and stored under this
     * key, so with several file fields the last one built receives every upload.
     */
    private var currentFieldKey: String? = null
    private var isSignUp = false
    private var isPostPayment = false
    private var isNewUserSignup = false
    /**
     * Filled from `PASSWORD_FROM_ORDER_DETAIL`. When it stays empty, logins fall back to the
     * "password" entry in `userJson` through `ifEmpty`.
     */
    private var password = ""
    private var isPartOfCourses = false
    /**
     * Holds every form value keyed by field key, plus social identity data and the phone and
     * `phoneVerified` entries. It is both the submit payload and the input to validation.
     */
    private var userJson: JSONObject = JSONObject()
    /**
     * Kept as a string and compared with "true" after a successful registration, so a boolean
     * extra under this key would not match.
     */
    private var isCartReady: String? = null
    private var bookEntityFlag = false
    private var goToTab: String? = null
    private var courseWebUrl: String? = null
    private var profileImageView: AppCompatImageView? = null
    private var isSocialLogin = false
    /**
     * Screen name passed to analytics events. It becomes "only_referral_code" when the form shows
     * nothing but the referral field.
     */
    private var screenKey = "custom_fields"
    private val signupViewModel: SignupViewModel by viewModels()
    override fun getViewModel(): SignupViewModel = signupViewModel
    private var phoneEditText: AppCompatEditText? = null
    private var countryCodePicker: CountryCodePicker? = null
    private var fullPhoneNumber: String = ""
    private val TAG = "CustomFieldsActivity"
    /**
     * Registered as a property so registration happens before the activity starts, as the Activity
     * Result API requires. It receives the result of the phone verification screen launched from
     * `validateAndProceed`.
     */
    private val intentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onVerifyPhoneResult(result)
    }

    /**
     * Launched from `onActivityResult` after a camera or gallery pick. Its result leads to preview
     * and upload of the cropped image.
     */
    private val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        onCropComplete(result)
    }
    /**
     * Set when submission is tracked before phone verification, so the OTP success path does not
     * record the same event again.
     */
    private var hasTrackedSignUp = false
    /**
     * Set only by the skip button. OTP success skips the submitted-event tracking when this is
     * true.
     */
    private var profileEdited = false

    /**
     * The order is required. Extras must load `orgModel` and `userJson` before social data is
     * merged into `userJson`. Both must be ready before `buildFormFields`, because the field
     * blocks prefill from `userJson` and iterate over `orgModel`'s field list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomFieldsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        readIntentExtras()
        populateSocialLoginData()
        bindClickListeners()
        buildFormFields()
    }

    /**
     * Reads navigation flags and seed data from the intent. A `USER_OBJ` extra replaces `userJson`
     * entirely, so the form starts prefilled with its values.
     */
    private fun readIntentExtras() {
        isCartReady = intent.getStringExtra("IS_CART_READY")
        // The `hasExtra` checks keep the defaults (false or null) when an extra is absent.
        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
        }
        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        }
        if (intent.hasExtra("GO_TO_TAB")) {
            goToTab = intent.getStringExtra("GO_TO_TAB")
        }
        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        isNewUserSignup = intent.getBooleanExtra("IS_NEW_USER_SIGNUP", false)
        intent.getStringExtra("PASSWORD_FROM_ORDER_DETAIL")?.let {
            password = it
        }
        isPartOfCourses = intent.getBooleanExtra("IS_PART_OF_COURSES", false)
        isSocialLogin = intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
        isSignUp = intent.getBooleanExtra("IS_SIGN_UP", false)
        intent.getStringExtra("USER_OBJ")?.let {
            userJson = JSONObject(it)
        }

        // Load org model from sessionUtility
        val orgJson = sessionUtility.getOrgResponseJson()
        orgModel = Gson().fromJson(orgJson.toString(), OrgModel::class.java)
        // Uses the same visibility filter as the form itself. If any visible field is required,
        // the skip button is hidden, leaving submit as the only way forward.
        val requiredFields = orgModel?.userProfileFields?.filter { isFieldVisible(it) }?.filter { it.required ?: false }
        if (!requiredFields.isNullOrEmpty()) {
            binding.skipButton.visibility = View.GONE
        }

    }

    private fun populateSocialLoginData() {
        if (isSocialLogin) {
            sessionUtility.setFreshLogin(false)
            userJson.put("type", intent.getStringExtra("group"))
            userJson.put(
                "email", sessionUtility.getOrgId() + "-" +
                        intent.getStringExtra("EMAIL_ID")
            )
            userJson.put("fname", intent.getStringExtra("FNAME"))
            userJson.put("group", intent.getStringExtra("group"))
            // The "fb" group carries `accessToken` and `userID`; every other group carries
            // `id_token` and `auth_code`. The same extras are sent again in `SocialSubmit` after
            // OTP success.
            if (intent.getStringExtra("group") == "fb") {
                userJson.put(
                    "accessToken",
                    intent.getStringExtra("accessToken")
                )
                userJson.put("userID", intent.getStringExtra("userID"))
            } else {
                userJson.put("id_token", intent.getStringExtra("id_token"))
                userJson.put(
                    "auth_code",
                    intent.getStringExtra("auth_code")
                )
            }
        }
    }

    private fun bindClickListeners() {
        binding.submitButton.setOnClickListener { onSubmitButtonClick(it) }
        binding.skipButton.setOnClickListener { onSkipButtonClick(it) }
    }

    /**
     * Inflates the field blocks, one spacer plus one block per visible field, in list order.
     */
    private fun buildFormFields() {
        if (isSocialLogin && sessionUtility.isReferralEnabled()) {
            if (!orgModel?.userProfileFields.isNullOrEmpty()) {
                binding.titleText.text = applicationLevel.getLocalizedString(R.string.one_last_thing, "one_last_thing")
            } else {
                screenKey = "only_referral_code"
                binding.subtitleText.visibility = View.GONE
                binding.titleText.text = applicationLevel.getLocalizedString(R.string.got_referral_code, "got_referral_code")
            }
            // Must run before the loop below. It only inserts a field definition into `orgModel`,
            // and the loop then renders that definition as an ordinary text field at the top of
            // the form.
            addReferralCodeField()
        }
        // The index counts positions in the filtered list, so only the first visible field gets
        // the smaller top gap from `addSpacer`.
        orgModel?.userProfileFields?.filter { isFieldVisible(it) }?.forEachIndexed { index, field ->
            // Mark required fields by appending '*' to the label
            if (field.required == true) {
                // The shared `UserProfileField` object itself is changed. Validation iterates over
                // the same objects, so labels listed in its error message also carry the '*'.
                field.label = field.label + "*"
            }
            addSpacer(field, index)
            // A phone field is detected by the key "phone" (case-insensitive) for both text and
            // number types. Any type not listed here produces a spacer but no input block.
            when (field.type) {
                "text" -> if (field.key.equals("phone", ignoreCase = true)) addPhoneField(field) else addTextField(field)
                "number" -> if (field.key.equals("phone", ignoreCase = true)) addPhoneField(field) else addTextField(field)
                "list" -> addListField(field)
                "date" -> addDateField(field)
                "radio" -> addRadioField(field)
                "file" -> addFileField(field)
            }
        }
    }

    private fun onSubmitButtonClick(view: View?) {
        validateAndProceed()
    }

    /**
     * Skipping drops any phone and `phoneVerified` entries, so an unverified phone is not sent. A
     * signup still registers with the remaining `userJson`; otherwise the screen just closes.
     */
    private fun onSkipButtonClick(view: View?) {
        profileEdited = true
        AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.customFieldsSkipped(), screenKey)
        if (userJson.has("phone")) {
            userJson.remove("phone")
        }
        if (userJson.has("phoneVerified")) {
            userJson.remove("phoneVerified")
        }
        // Reads `IS_SIGN_UP` directly from the intent; `isSignUp` is loaded from the same extra.
        if (intent.getBooleanExtra("IS_SIGN_UP", false)) {
            viewModel.processEvent(
                SignupEvent.Register(
                    SignupPayloadBuilder.build(
                        userJson,
                        intent
                    ).toString()
                )
            )
        } else {
            finish()
        }
    }


    /**
     * Each visible required field needs a non-empty value in `userJson`. Missing labels are
     * collected as ", A*, B*", and `substring(1)` drops only the first character, so the message
     * receives " A*, B*".
     */
    private fun validateAndProceed() {
        // Validate required fields
        val err = StringBuilder("")
        orgModel?.let { org ->
            val required = org.userProfileFields?.filter { isFieldVisible(it) }?.filter { it.required ?: false }
            required?.forEach {
                // `getString` returns the string form of any stored value, so a non-string entry
                // counts as filled once its text is non-empty.
                val ok = userJson.has(it.key) && !userJson.getString(it.key).isNullOrEmpty()
                if (!ok) err.append(", ").append(it.label)
            }
        }
        if (err.isNotEmpty()) {
            PriceFormatter.showDialog(
                this,
                applicationLevel.getLocalizedString(R.string.error, "error"),
                applicationLevel.getLocalizedFormattedString(R.string.please_enter_s, "please_enter_s", err.substring(1))
            )
            return
        }
        // Submits without phone verification when inside courses or when the "userMobileVerify"
        // feature is off. Passing false records the phone as unverified on the email-check login
        // path.
        if (isPartOfCourses || !sessionUtility.isFeatureEnabled("userMobileVerify")) {
            submitProfile(false)
        } else {
            if (isSignUp) {
                hasTrackedSignUp = true
                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.customFieldsSubmitted(), screenKey)
            }

            // The verification screen receives all of `userJson`, the raw digits and the country
            // name code. Its result returns through `intentLauncher` to `onVerifyPhoneResult`.
            val intent = Intent(this, EmailPhoneLoginActivity::class.java)
                .putExtra("IS_SOCIAL_LOGIN", isSocialLogin)
                .putExtra("IS_SIGN_UP", isSignUp)
                .putExtra("USER_OBJ", userJson.toString())
                .putExtra("IS_FROM_CUSTOM_FIELDS", true)
                .putExtra("IS_VERIFY_PHONE", true)
                .putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
                .putExtra("PASSWORD_FROM_ORDER_DETAIL", password)
                .putExtra("PHONE_NUMBER", phoneEditText?.text.toString())
                .putExtra("CCP", countryCodePicker?.selectedCountryNameCode)
            intentLauncher.launch(intent)
        }
    }

    /**
     * The date box is filled only through the picker. The picked value is the only thing that
     * changes this key in `userJson`, apart from the prefill.
     */
    private fun addDateField(field: UserProfileField) {
        val block = ItemDateFieldBinding.inflate(layoutInflater)
        block.captionText.text = field.label
        binding.fieldsContainer.addView(block.root)
        val existingValue = userJson.optString(field.key, "")
        if (existingValue.isNotEmpty()) {
            block.dateInput.setText(existingValue)
            userJson.put(field.key, existingValue)
        }
        block.dateInput.setOnClickListener { showDatePicker(block, field) }
    }

    /**
     * The picker returns UTC midnight milliseconds, so formatting in UTC keeps the chosen day. For
     * example, a selection of 0 formats as "01/01/1970".
     */
    private fun showDatePicker(block: ItemDateFieldBinding, field: UserProfileField) {
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Select date")
            .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
            .build()
        datePicker.show(supportFragmentManager, "tag")
        datePicker.addOnPositiveButtonClickListener { selection ->
            val formatter = SimpleDateFormat("dd/MM/yyyy")
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val selectedDate = formatter.format(selection)
            block.dateInput.setText(selectedDate)
            userJson.put(field.key, selectedDate)
        }
    }

    private fun addTextField(field: UserProfileField) {
        val block = ItemTextFieldBinding.inflate(layoutInflater)
        binding.fieldsContainer.addView(block.root)
        block.inputLayout.hint = field.label
        // Only the keyboard type differs; "number" values are still stored as strings.
        if (field.type.equals("number")) {
            block.edt.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            block.edt.inputType = InputType.TYPE_CLASS_TEXT
        }
        val existingValue = userJson.optString(field.key, "")
        if (existingValue.isNotEmpty()) {
            block.edt.setText(existingValue)
            userJson.put(field.key, existingValue)
        }
        // Every edit rewrites the entry. Clearing the box stores "", which validation treats as
        // missing.
        block.edt.doAfterTextChanged {
            userJson.put(field.key, block.edt.text.toString())
        }
    }

    /**
     * The field label is inserted as the first option and shown as a placeholder. `list[0]` needs
     * either a label or at least one option to exist.
     */
    private fun addListField(field: UserProfileField) {
        val block = ItemListFieldBinding.inflate(layoutInflater)
        binding.fieldsContainer.addView(block.root)

        val list = ArrayList<String>()
        field.label?.let { list.add(it) }

        field.options?.let { list.addAll(it) }

        val arrayAdapter =
            ArrayAdapter(this, R.layout.item_field_list_item, list.toTypedArray())

        block.dropdownInput?.setAdapter(arrayAdapter)

        // Passing false for filtering stops the dropdown from narrowing its suggestions to the
        // placeholder text.
        block.dropdownInput.setText(list[0], false)

        val existingValue = userJson.optString(field.key, "")
        if (existingValue.isNotEmpty()) {
            // The prefill is set before the watcher is attached, so it does not fire
            // `FieldTextWatcher`.
            block.dropdownInput.setText(existingValue, false)
            userJson.put(field.key, existingValue)
        }
        block.dropdownInput?.addTextChangedListener(FieldTextWatcher(block, field, this))
    }

    /**
     * Keeps references to the edit text and country picker. Verification launch, the verification
     * result and the login response all read the current number from them, and a second phone
     * field would replace these references.
     */
    private fun addPhoneField(field: UserProfileField) {
        val block = PhoneNumberFieldBinding.inflate(layoutInflater)
        binding.fieldsContainer.addView(block.root)

        block.helperText.text = field.label

        phoneEditText = block.phoneNumberEdit
        countryCodePicker = block.countryCodePicker

        block.phoneNumberEdit.addTextChangedListener(PhoneTextWatcher(block, this, field))

        // Runs after the watcher is attached, so prefilled text also reaches `userJson` through
        // `PhoneTextWatcher`.
        prefillPhoneNumber()
    }

    private fun addRadioField(field: UserProfileField) {
        val block = ItemRadioFieldBinding.inflate(layoutInflater)
        block.captionText.text = field.label

        val existingValue = userJson.optString(field.key, "")

        val list = field.options
        list?.forEach { selValue ->
            val radioButton =
                layoutInflater.inflate(R.layout.item_field_radio_button, null) as AppCompatRadioButton
            // Each button gets a generated id, which `RadioGroup` needs to keep only one option
            // checked.
            radioButton.id = View.generateViewId()
            radioButton.text = selValue
            block.radioGroup.addView(radioButton)
            // The matching prefill is checked before its listener is set, so only user choices
            // call `onRadioChecked`.
            if (existingValue.isNotEmpty() && existingValue == radioButton.text.toString()) {
                radioButton.isChecked = true
                userJson.put(field.key, existingValue)
            }
            radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                onRadioChecked(field, radioButton, buttonView, isChecked)
            }
        }
        binding.fieldsContainer.addView(block.root)
    }

    /**
     * When the selection moves, the previously checked button also reports false; only the newly
     * checked button's text is written.
     */
    private fun onRadioChecked(
        field: UserProfileField,
        radioButton: AppCompatRadioButton,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        if (isChecked) {
            userJson.put(field.key, radioButton.text.toString())
        }
    }

    /**
     * Defines the referral field with `showInSignUp` true so `isFieldVisible` passes it in signup
     * flows. It is not marked required, so it never blocks validation.
     */
    private fun addReferralCodeField() {
        val referralCodeField = UserProfileField()
        referralCodeField.key = "referralCode"
        referralCodeField.type = "text"
        referralCodeField.showInSignUp = true
        referralCodeField.label = getString(R.string.referral_code_optional)
        // A null list is replaced with an empty one before inserting. If `orgModel` itself is
        // null, nothing is added.
        if (orgModel?.userProfileFields.isNullOrEmpty()) {
            orgModel?.userProfileFields = ArrayList()
        }
        orgModel?.userProfileFields?.add(0, referralCodeField)
    }

    private fun addSpacer(field: UserProfileField, index: Int) {
        // Sets the gap above each block: 44 dp normally. The first block gets 24 dp when it is the
        // referral field and 32 dp otherwise.
        val defaultHeight = PriceFormatter.dpToPx(44)
        val height = if (index == 0) {
            if (field.key.equals("referralCode")) PriceFormatter.dpToPx(24)
            else PriceFormatter.dpToPx(32)
        } else defaultHeight
        val spacer = View(this)
        spacer.layoutParams =
            LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                height
            )
        binding.fieldsContainer.addView(spacer)
    }

    /**
     * A stored image path gets auth parameters appended, using '&' when it already contains "?v="
     * and '?' otherwise. For example, "a.png?v=3" becomes "a.png?v=3&authToken=…" while "a.png"
     * becomes "a.png?authToken=…".
     */
    private fun addFileField(field: UserProfileField) {
        currentFieldKey = field.key
        val block = ItemImageFieldBinding.inflate(layoutInflater)
        block.captionText.text = field.label
        binding.fieldsContainer.addView(block.root)
        profileImageView = block.previewImage

        val existingImage = userJson.optString(field.key, "")
        if (existingImage.isNotEmpty()) {
            val url = if (existingImage.contains("?v=")) {
                existingImage + "&authToken=" + applicationLevel.authToken + "&userId=" + applicationLevel.userId + "&orgId=" + applicationLevel.orgId + "&mobile=mobile"
            } else {
                existingImage + "?authToken=" + applicationLevel.authToken + "&userId=" + applicationLevel.userId + "&orgId=" + applicationLevel.orgId + "&mobile=mobile"
            }
            // The image is loaded from the resolved base URL plus "profile/images/" plus the
            // extended path.
            ImageLoader.loadImage(block.previewImage, AppConfig.apiUrlResolver.resolve("BASE_URL") + "profile/images/" + url)
            // The extended path replaces the original entry in `userJson`.
            userJson.put(field.key, url)
        }

        block.cardView.setOnClickListener { showImageSourceDialog(it) }
    }

    private fun showImageSourceDialog(view: View) {
        // The order matters: `onImageSourceSelected` maps index 0 to the camera and any other
        // index to the gallery.
        val options = arrayOf("Camera", "Gallery")
        MaterialAlertDialogBuilder(this, R.style.ThemeMaterialDialog)
            .setTitle("Select from")
            .setItems(options) { dialog, which ->
                onImageSourceSelected(dialog, which)
            }
            .show()
    }

    private fun onImageSourceSelected(dialog: DialogInterface, which: Int) {
        // The pick result comes back through `onActivityResult` with the matching request code,
        // which then starts cropping.
        if (which == 0) {
            ImageLoader.pickImage(this, ImageLoader.cameraRequestCode)
        } else {
            ImageLoader.pickImage(this, ImageLoader.galleryRequestCode)
        }
    }

    /**
     * Attempts an email login with the entered credentials. An error whose message is JSON with
     * `errorCode` 100 shows the email-exists toast; every other error only hides the progress bar.
     */
    private fun checkEmailExists(isPhoneVerified: Boolean) {
        val emailId = userJson.getString("email")
        ApiClient.loginWithEmail(emailId, password.ifEmpty { userJson.getString("password") }, object : ApiClient.ResponseCallback {
            override fun onError(error: ApiError) {
                binding.progressLayout.progressBar.visibility = View.GONE
                try {
                    // `JSONObject` throws on a null or non-JSON message, and the empty catch
                    // swallows it.
                    val jObj = JSONObject(error?.errorMessage)
                    if (!error?.errorMessage
                            .isNullOrEmpty() && jObj.has("errorCode") && jObj.getInt("errorCode") == 100
                    ) {
                        PriceFormatter.showToast(applicationLevel.getLocalizedString(R.string.email_id_exists_alert, "email_id_exists_alert"))
                    }
                } catch (e: Exception) {
                }
            }

            override fun onSuccess(response: String) {
                binding.progressLayout.progressBar.visibility = View.GONE
                // Only a non-empty response clears the pending cart and coupon and continues to
                // `handleLoginResponse`.
                if (response.isNotEmpty()) {
                    sessionUtility.setPendingCart(null)
                    sessionUtility.setPendingCoupon(null)
                    handleLoginResponse(response, isPhoneVerified)
                }
            }
        })
    }

    /**
     * Re-reads the stored user details on every call. If they fail to parse, an empty object is
     * used, and every profile field then counts as unanswered.
     */
    private fun isFieldVisible(it: UserProfileField): Boolean {
        val acctObject = try {
            JSONObject(sessionUtility.getUserDetailsJson())
        } catch (e: Exception) {
            JSONObject()
        }
        // In course or post-payment flows, a profile field shows only when the details lack its
        // key or hold "" for it; for example, `{"city":""}` shows city and `{"city":"X"}` hides
        // it. In other flows only `showInSignUp` fields show.
        return ((isPartOfCourses || isPostPayment) && it.showInProfile == true &&
                ((acctObject.has(it.key) && acctObject.get(it.key) == "") || !acctObject.has(it.key)))
                || (!isPartOfCourses && !isPostPayment && it.showInSignUp == true)
    }

    private fun onVerifyPhoneResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            // Only `RESULT_OK` with `IS_VERIFY_PHONE` true counts; any other result leaves the
            // form unchanged.
            if (data?.getBooleanExtra("IS_VERIFY_PHONE", false) == true) {
                userJson.put("phoneVerified", true)
                // Stores country code plus the trimmed digits; for example, "+44" and " 123 " give
                // "+44123". `submitProfile` then runs with `isPhoneVerified` at its default of
                // true.
                userJson.put(
                    "phone",
                    countryCodePicker?.selectedCountryCodeWithPlus + phoneEditText?.text.toString()
                        .trim()
                )
                fullPhoneNumber =
                    countryCodePicker?.selectedCountryCodeWithPlus + "" + phoneEditText?.text
                submitProfile()
            }
        }
    }

    private fun onCropComplete(result: CropImageView.CropResult) {
        if (result.isSuccessful) {
            handleCroppedImage(result)
        } else {
            Log.d(TAG, "Crop Error: ${result.error}")
        }
    }

    private fun handleCroppedImage(result: CropImageView.CropResult) {
        // A crop without a content URI is ignored.
        val resultUri = result.uriContent ?: return
        val filePath = ImageLoader.getFilePath(this@CustomFieldsActivity, resultUri)
        ImageLoader.loadImage(profileImageView, filePath)

        var myCurrImageName: String? = null
        if (!filePath.isNullOrEmpty() && filePath.isNotEmpty()) {
            // The upload name is the text after the last '/'; for example, "/x/y/crop.jpg" gives
            // "crop.jpg".
            myCurrImageName = filePath.substring(filePath.lastIndexOf("/") + 1)
        }

        // Decodes twice. The first pass sets only `inJustDecodeBounds` to read the dimensions; the
        // second decodes at a sample size aimed at about 120×120, capped at 8. If the calculation
        // returns 16, each side is still decoded at 1/8.
        val orgBitmap = if (!filePath.isNullOrEmpty()) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            options.inSampleSize = min(
                AppUtils.calculateInSampleSize(options, 120, 120),
                8
            )
            options.inJustDecodeBounds = false
            BitmapFactory.decodeFile(filePath, options)
        } else null

        contentResolver.getType(ImageLoader.cameraImageUri!!)
        // Uploads only when decoding produced a bitmap, a file name exists and a file field was
        // built.
        if (orgBitmap != null && !myCurrImageName.isNullOrEmpty() && !currentFieldKey.isNullOrEmpty()) {
            uploadProfileImage(
                currentFieldKey!!,
                myCurrImageName,
                "image/png",
                AppUtils.bitmapToByteArray(orgBitmap, 100)
            )
        }
    }

    private fun handleLoginResponse(response: String, isPhoneVerified: Boolean) {
        binding.progressLayout.progressBar.visibility = View.GONE
        // Fills `applicationLevel` before anything else here, because the `UpdateUser` event below
        // reads `applicationLevel.userId`.
        val obj = Gson().fromJson(response, LoginModel::class.java)
        if (obj != null) {
            applicationLevel.setUserName(obj.userName)
            applicationLevel.setUserId(obj.userId)
            applicationLevel.setAuthToken(obj.authToken)
            applicationLevel.setRole(obj.role)
            applicationLevel.setOrgId(obj.orgId)
            val jObj = JSONObject(response)
            if (jObj.has("downloadedCourses")) {
                sessionUtility.setDownloadedCourses(
                    jObj.getJSONArray("downloadedCourses").toString()
                )
            }
            sessionUtility.saveUserSession(
                obj.email,
                userJson.getString("password"),
                obj.fullName,
                "",
                obj.userId,
                obj.authToken
            )
            sessionUtility.setUserEmail(obj.email)
            // Syncs downloaded courses on the IO dispatcher, off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                AppUtils.syncDownloadedCourses(sessionUtility.getDownloadedCourses())
            }
            val profileJson = JSONObject()
            profileJson.put("phoneVerified", isPhoneVerified)
            // Builds the phone from the picker and edit text; `trim` removes only outer spaces.
            profileJson.put("phone", (countryCodePicker?.selectedCountryCodeWithPlus + "" + phoneEditText?.text).trim())
            // The `profileJson` password comes from the order-detail extra or, failing that, from
            // `userJson`. This is the same fallback the login used.
            val pass = password.ifEmpty {
                userJson.getString("password")
            }
            profileJson.put("password", pass)
            viewModel.processEvent(
                SignupEvent.UpdateUser(
                    applicationLevel.userId,
                    profileJson.toString()
                )
            )
        }
    }

    /**
     * Adds IP info to `userJson` when the lookup succeeds. Both outcomes continue with
     * `EmailLogin`, so a failed lookup never blocks login.
     */
    private fun fetchIpInfoAndLogin() {
        ApiClient.fetchIpInfo(object : ApiClient.IpInfoCallback {
            override fun onIpInfo(ipInfoJson: JSONObject) {
                userJson.put("ipInfo", ipInfoJson)
                viewModel.processEvent(
                    SignupEvent.EmailLogin(
                        userJson.getString("email"),
                        password.ifEmpty { userJson.getString("password") }
                    )
                )
            }

            override fun onError(error: ApiError) {
                viewModel.processEvent(
                    SignupEvent.EmailLogin(
                        userJson.getString("email"),
                        password.ifEmpty { userJson.getString("password") }
                    )
                )
            }
        })
    }

    /**
     * Routes a completed form. Signup sends `Register` with a payload built from `userJson` and
     * the intent. Post-payment logs in first, and the user update follows in the login success
     * branch. Course flows update the user directly. Otherwise only new-user signups act, through
     * the email check.
     */
    private fun submitProfile(isPhoneVerified: Boolean = true) {
        if (isSignUp) {
            viewModel.processEvent(
                SignupEvent.Register(
                    SignupPayloadBuilder.build(
                        userJson,
                        intent
                    ).toString()
                )
            )
        } else if (isPartOfCourses || isPostPayment) {
            // Post-payment takes precedence over course mode when both flags are set.
            if (isPostPayment) {
                fetchIpInfoAndLogin()
            } else {
                viewModel.processEvent(
                    SignupEvent.UpdateUser(
                        applicationLevel.userId,
                        userJson.toString()
                    )
                )
            }
        } else {
            if (isNewUserSignup) {
                checkEmailExists(isPhoneVerified)
            }
        }
    }

    /**
     * Prefills the number from the intent extras.
     */
    private fun prefillPhoneNumber() {
        val phoneNumber = intent.getStringExtra("PHONE_NUMBER")
        if (!phoneNumber.isNullOrEmpty()) {
            phoneEditText?.setText(intent.getStringExtra("PHONE_NUMBER"))
            intent.getStringExtra("CCP")?.let {
                countryCodePicker?.setDefaultCountryUsingNameCodeAndApply(it)
            }
            // Sets the country from `CCP` first, then strips the selected code from the number;
            // for example, "+44123" with "+44" becomes "123".
            var number = intent.getStringExtra("PHONE_NUMBER")
            val countryCode = countryCodePicker?.selectedCountryCodeWithPlus
            if (countryCode != null) {
                if (number!!.startsWith(countryCode)) {
                    number = number.replace(countryCode, "")
                }
            }
            // The first `setText` fired the watcher with the full number; this second one
            // overwrites it, so `userJson` ends up holding the code plus the stripped digits.
            phoneEditText?.setText(number)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only `ImageLoader`'s camera and gallery request codes are handled; results that are not
        // OK are dropped.
        if (requestCode == ImageLoader.galleryRequestCode || requestCode == ImageLoader.cameraRequestCode) {
            val outputUri = ImageLoader.cropOutputUri!!
            if (resultCode == RESULT_OK) {
                if (requestCode == ImageLoader.galleryRequestCode) {
                    // The gallery crops the returned data URI, while the camera crops
                    // `ImageLoader.cameraImageUri`. Both write a rectangular crop to
                    // `cropOutputUri`.
                    cropLauncher.launch(CropImageContractOptions(data?.data, CropImageOptions(
                        cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = outputUri
                    )))
                } else {
                    cropLauncher.launch(CropImageContractOptions(ImageLoader.cameraImageUri, CropImageOptions(
                        cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = outputUri
                    )))
                }
            }
        }
    }

    /**
     * Four sub-states are read independently, so one view state can trigger several branches.
     */
    override fun renderViewState(viewState: SignupViewState) {
        viewState.userState?.let {
            when (it) {
                is SignupAction.Error -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                }

                is SignupAction.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SignupAction.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // A parsed registration stores its login token and raw JSON, tracks the login,
                    // and clears the pending cart and coupon.
                    val registerModel = Gson().fromJson(it.data, UserModel::class.java)
                    if (registerModel != null) {
                        sessionUtility.setLoginToken(registerModel.getLoginToken())
                        sessionUtility.setUserJson(it.data)
                        AnalyticsTracker.trackLoginSuccess()
                        sessionUtility.setPendingCart(null)
                        sessionUtility.setPendingCoupon(null)
                        // Signup analytics run only for non-social signups or post-payment flows.
                        // A missing referral code is sent as null and missing marketing consent as
                        // false.
                        if (!isSocialLogin && (isSignUp || isPostPayment)) {
                            AnalyticsTracker.trackSignUp(
                                "email",
                                if (userJson.has("referralCode") == true) userJson.getString("referralCode") else null,
                                userJson.has("provideMarketingConsent") == true && userJson.getBoolean(
                                    "provideMarketingConsent"
                                )
                            )
                            AppUtils.onSignUpComplete(this)
                        }
                        // `finish` only schedules destruction, so the analytics, folder work and
                        // `startActivity` calls below still run.
                        finish()
                        if (applicationLevel.isSegmentEnabled()) {
                            Analytics.with(this).identify(
                                applicationLevel.userId,
                                Traits().putEmail(sessionUtility.getUserEmail())
                                    .putName(sessionUtility.getUserInfoByStringKey("fname"))
                                    .putPhone(sessionUtility.getUserInfoByStringKey("phone"))
                                    .putCreatedAt(
                                        AppUtils.formatDate(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    ), null
                            )
                            Analytics.with(this).track(
                                "user_sign_in",
                                Properties().putValue("userId", applicationLevel.userId).putValue(
                                    "createdAt",
                                    AppUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "dd/MM/yyyy hh:mm aaa"
                                    )
                                )
                                    .putValue(
                                        "deviceCategory",
                                        sessionUtility.getString("device_category")
                                    )
                                    .putValue("deviceType", "Android")
                            )
                        }
                        // With no stored base path, the device download directory is used, with
                        // "Download" renamed to ".Download" unless already present. An existing
                        // per-user folder there is deleted, and the base path is saved only when
                        // that deletion succeeds.
                        if (sessionUtility.getDownloadedBooksBasePath("").isEmpty()) {
                            var downloadFolder = DownloadUtils.getDownloadDirectory(this)!!
                            if (!downloadFolder.contains(".Download")) {
                                downloadFolder = downloadFolder.replace("Download", ".Download")
                            }
                            val userFolderPath =
                                downloadFolder + "/" + applicationLevel.userId
                            val userFolder = File(userFolderPath)
                            if (userFolder.exists() && AppUtils.deleteDirectory(userFolder)) {
                                sessionUtility.setDownloadedBooksBasePath(downloadFolder, "")
                                sessionUtility.setDownloadPathUpdated()
                            }
                        } else {
                            val thresholdSizeLimit =
                                DownloadUtils.getStorageThreshold(sessionUtility)
                            var downloadFolderPath =
                                sessionUtility.getDownloadedBooksBasePath("")
                            // "/userId" is appended when the stored path does not already contain
                            // the user id.
                            if (!downloadFolderPath.contains(applicationLevel.userId)) {
                                downloadFolderPath =
                                    sessionUtility.getDownloadedBooksBasePath("") + "/" + applicationLevel.userId
                            }
                            val userFolder = File(downloadFolderPath)
                            // The per-user folder is deleted only when its size exceeds the
                            // threshold from `DownloadUtils`.
                            if (userFolder.exists() && AppUtils.getFolderSize(userFolder) > thresholdSizeLimit) {
                                AppUtils.deleteDirectory(userFolder)
                            }
                        }
                        // The destination is chosen in this order: course web URL, then billing
                        // when the cart is ready, then a plain finish for the book entity flag,
                        // and otherwise home with a cleared task.
                        if (courseWebUrl != null) {
                            val intent = AppUtils.getCourseWebIntent(this)
                            intent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(intent)
                        } else if (isCartReady == "true") {
                            startActivity(Intent(this, BillingDetailsActivity::class.java))
                            finish()
                        } else if (bookEntityFlag) {
                            finish()
                        } else {
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            intent.putExtra("REFERRAL_CODE", if (userJson.has("referralCode")) userJson.getString("referralCode") else null)
                            intent.putExtra("COURSE_ID", getIntent().getStringExtra("COURSE_ID"))
                            intent.putExtra("group", getIntent().getStringExtra("group"))
                            intent.putExtra("IS_SIGN_UP", isSignUp)
                            intent.putExtra("IS_SOCIAL_LOGIN", isSocialLogin)
                            // The landing tab is chosen in this order: the explicit `GO_TO_TAB`,
                            // then the custom landing tab, then "STORE" when store home is
                            // enabled, then the default tab.
                            if (!goToTab.isNullOrEmpty()) {
                                intent.putExtra("GO_TO_TAB", goToTab)
                            } else if (sessionUtility.hasCustomLandingTab()) {
                                intent.putExtra("GO_TO_TAB", AppUtils.getCustomLandingTab(this))
                            } else if (sessionUtility.isStoreHomeEnabled()) {
                                intent.putExtra("GO_TO_TAB", "STORE")
                            } else {
                                intent.putExtra(
                                    "GO_TO_TAB",
                                    AppUtils.getDefaultLandingTab(this)
                                )
                            }
                            // All original extras are merged in last, so any original key that
                            // matches an extra set above replaces its value.
                            if (goToTab.equals("ORDER_DETAILS")) {
                                intent.putExtras(this.intent.extras!!)
                            }
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        }
        // Login success stores identity much like `handleLoginResponse`. Post-payment then sends
        // the full `userJson` as a user update, and every success fetches user details, whose
        // result arrives in the `userState` success branch.
        viewState.loginState?.let {
            when (it) {
                is SignupLoginState.Error -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // An empty error message falls back to the localized generic text.
                    PriceFormatter.showToast(
                        it.error.errorMessage.let { _it ->
                            if (_it.isNullOrEmpty()) {
                                applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                            } else it.error.errorMessage
                        })
                }

                is SignupLoginState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SignupLoginState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val obj = Gson().fromJson(it.data, LoginModel::class.java)
                    if (obj != null) {
                        applicationLevel.setUserName(obj.userName)
                        applicationLevel.setUserId(obj.userId)
                        applicationLevel.setAuthToken(obj.authToken)
                        applicationLevel.setRole(obj.role)
                        applicationLevel.setOrgId(obj.orgId)
                        val jObj = JSONObject(it.data)
                        if (jObj.has("downloadedCourses")) {
                            sessionUtility.setDownloadedCourses(
                                jObj.getJSONArray("downloadedCourses").toString()
                            )
                        }
                        // Social logins save the group string in the slot that email logins use
                        // for the password.
                        if (isSocialLogin) {
                            sessionUtility.setLoginType(
                                intent.getStringExtra(
                                    "group"
                                )
                            )
                            sessionUtility.saveUserSession(
                                obj.email,
                                intent.getStringExtra("group"),
                                obj.fullName,
                                "",
                                obj.userId,
                                obj.authToken
                            )
                        } else {
                            sessionUtility.saveUserSession(
                                obj.email,
                                userJson.getString("password"),
                                obj.fullName,
                                "",
                                obj.userId,
                                obj.authToken
                            )
                        }
                        sessionUtility.setUserEmail(obj.email)
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.syncDownloadedCourses(sessionUtility.getDownloadedCourses())
                        }
                        if (isPostPayment) {
                            viewModel.processEvent(
                                SignupEvent.UpdateUser(
                                    applicationLevel.userId,
                                    userJson.toString()
                                )
                            )
                        }
                        viewModel.processEvent(SignupEvent.FetchUserDetails)
                    }
                }
            }
        }
        // Handles the result of a user profile update.
        viewState.guestState?.let {
            when (it) {
                is SignupGuestState.Error -> {
                    Log.d(TAG, "renderViewState: ${it.error}")
                    binding.progressLayout.progressBar.visibility = View.GONE
                    PriceFormatter.showError(this, it.error?.errorMessage)
                }

                is SignupGuestState.Success -> {
                    // Stores `userJson` as the session's user JSON for updates that are not
                    // new-user signups.
                    if (!isNewUserSignup) {
                        sessionUtility.setUserJson(userJson.toString())
                    }

                    // Post-payment keeps the spinner visible, stores the password and fetches user
                    // details instead of closing.
                    if (isPostPayment) {
                        binding.progressLayout.progressBar.visibility = View.VISIBLE
                        sessionUtility.setPendingCart(null)
                        sessionUtility.setPendingCoupon(null)
                        sessionUtility.setPassword(
                            userJson.getString("password"),
                        )
                        viewModel.processEvent(SignupEvent.FetchUserDetails)
                        // Returning here skips the OTP branch for this render.
                        return
                    } else {
                        binding.progressLayout.progressBar.visibility = View.GONE
                        PriceFormatter.showToast(
                            applicationLevel.getLocalizedString(R.string.profile_updated_msg, "profile_updated_msg")
                        )
                        PriceFormatter.onProfileUpdated(this)
                        finish()
                    }
                }
            }
        }
        viewState.otpState?.let {
            when (it) {
                is SignupOtpState.Error -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // Status 409 shows the number-already-used message; other codes show the
                    // server text or a generic message.
                    when (it.error.code) {
                        409 -> {
                            PriceFormatter.showError(
                                this,
                                applicationLevel.getLocalizedString(R.string.mobile_number_exist_use_different, "mobile_number_exist_use_different")
                            )
                        }

                        else -> {
                            PriceFormatter.showToast(
                                it.error.errorMessage.let { _it ->
                                    if (_it.isNullOrEmpty()) {
                                        applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                                    } else it.error.errorMessage
                                })
                        }
                    }
                }

                is SignupOtpState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SignupOtpState.Success -> {
                    // A non-empty OTP success records the submitted event, but only for signups
                    // not already tracked and not skipped. It then logs in.
                    if (it.data.isNullOrEmpty().not()) {
                        if (isSignUp && !hasTrackedSignUp) {
                            if (!profileEdited) {
                                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.customFieldsSubmitted(), screenKey)
                            }
                        }
                        // Social logins repeat `SocialSubmit` with the original intent extras.
                        // Email logins use the email and password from `userJson`.
                        if (isSocialLogin) {
                            viewModel.processEvent(
                                SignupEvent.SocialSubmit(
                                    intent.getStringExtra("group"),
                                    intent.getStringExtra("userID"),
                                    intent.getStringExtra("accessToken"),
                                    intent.getStringExtra("id_token"),
                                    intent.getStringExtra("auth_code")
                                )
                            )
                        } else {
                            viewModel.processEvent(
                                SignupEvent.EmailLogin(
                                    userJson.getString("email"),
                                    userJson.getString("password")
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the multipart upload to "/myprofile/upload/<key>" on a background thread. Any non-200
     * status or any exception yields "false". The result is handled on the main thread.
     */
    fun uploadProfileImage(key: String, name: String, type: String, data: ByteArray) {
        object : AsyncTask<Void?, Void?, String>() {
            private var imageName: String? = null
            override fun doInBackground(vararg params: Void?): String {
                var response = "false"
                try {
                    val apiResponse = app.api.ApiClient.uploadMultipart(
                        "/myprofile/upload/$key",
                        HashMap<String, String>(), data, name, type
                    )
                    // The server's "fileName" becomes the stored value, not the local name that
                    // was sent.
                    if (apiResponse.statusCode == HttpURLConnection.HTTP_OK) {
                        imageName = JSONObject(apiResponse.body).getString("fileName")
                        response = "true"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return response
            }

            override fun onPreExecute() {
                super.onPreExecute()
                binding.progressLayout.progressBar.visibility = View.VISIBLE
            }

            override fun onPostExecute(res: String) {
                super.onPostExecute(res)
                binding.progressLayout.progressBar.visibility = View.GONE
                // Failure shows a toast and leaves the previous value in `userJson`.
                if (!res.equals("true", ignoreCase = true)) {
                    Toast.makeText(
                        this@CustomFieldsActivity, this@CustomFieldsActivity.applicationLevel.
                        getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG
                    ).show()
                } else {
                    // Stores the value under `currentFieldKey` as it is when the upload finishes,
                    // not under the `key` argument.
                    userJson.put(currentFieldKey, imageName)
                }
            }
        }.execute(null, null, null)
    }

    /**
     * A static nested class that holds the activity only to reach its `userJson`.
     */
    private class FieldTextWatcher(
        private val binding: ItemListFieldBinding,
        private val field: UserProfileField, private val activity: CustomFieldsActivity
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // The comparison uses the label, which already has its '*' suffix when required.
            // Choosing the placeholder therefore leaves any earlier value unchanged.
            if (binding.dropdownInput.text.toString() != field.label) {
                activity.userJson.put(
                    field.key,
                    binding.dropdownInput.text.toString()
                )
            }
        }
    }

    /**
     * Writes the phone field's value into `userJson` on every edit.
     */
    private class PhoneTextWatcher(
        private val binding: PhoneNumberFieldBinding,
        private val activity: CustomFieldsActivity, private val field: UserProfileField
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val phone = binding.phoneNumberEdit.text.toString()
            // An empty box stores "", which fails validation if the field is required.
            if (phone.isEmpty()) {
                activity.userJson.put(field.key, "")
            } else {
                val mobileNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + phone
                // Stores the code plus digits with spaces removed; for example, "+44" and "12 34"
                // give "+441234".
                activity.userJson.put(
                    field.key, mobileNumber.split(" ").joinToString("")
                )
                // Any edit resets verification, so a changed number must be verified again.
                activity.userJson.put("phoneVerified", false)
            }
        }
    }

}
