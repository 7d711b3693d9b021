/*
 * Builds and runs a profile-edit screen. onCreateView binds the fixed views and loads the avatar.
 * onViewCreated then calls populateProfileFields, which adds one input per entry of the
 * organisation's userProfileFields array, and setupViews, which fills phone, name and email and
 * wires the save button. On save, submitProfile reads each dynamic view back by its key tag and
 * sends everything as one JSON string through postProfile. Picked images come back through
 * onActivityResult: request code 0 uploads a new profile picture, and request code 1 uploads a
 * file for the field held in pendingKey, whose server file name lands in uploadedFiles for the
 * next submit.
 */
package com.galridex.reader.fragments

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.HomeScreenActivity
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.SessionUtility

import app.api.ApiClient
import app.api.HttpResponse

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import ui.ViewUtils

import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import com.galridex.reader.R.array as ArrayRes
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.id as IdRes
import com.galridex.reader.R.integer as IntegerRes
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes

import com.galridex.reader.R.font as FontRes

/**
 * The lateinit views are bound in onCreateView, so nothing may touch them before that runs. The
 * has*Field flags start false and only populateProfileFields turns them on.
 */
class EditProfileFragment : Fragment() {
    private var zoomContainer: LinearLayout? = null
    private lateinit var cameraIcon: ImageView
    private lateinit var zoomOutImage: ImageView
    private lateinit var zoomInImage: ImageView
    private var zoomOutFrame: FrameLayout? = null
    private var zoomInFrame: FrameLayout? = null
    private var shortAnimTime: Int = 0

    /**
     * Shared by postProfile, uploadProfilePicture and uploadFieldImage. Each task only creates a
     * dialog when this is null, so a dialog left here by one task is shown again, with its first
     * message, by the next. The two upload tasks set it back to null after dismissing; postProfile
     * does not.
     */
    var progressDialog: ProgressDialog? = null
    private lateinit var app: ApplicationLevel
    private lateinit var session: SessionUtility
    /**
     * Copied from firstNameEditText on each save tap, just before submitProfile sends it as
     * "fname".
     */
    private var firstName = ""
    /**
     * Raw phone text read on save; spaces are stripped and the country code prefixed only when it
     * is submitted.
     */
    private var phoneNumber = ""
    /**
     * Display name of the phone entry, used as the phone hint when the session holds no stored
     * phone.
     */
    private var phoneDisplayName = ""
    /**
     * Taken from the phone entry's isEditable, but it only applies when a phone is already filled
     * in; an empty phone field stays editable.
     */
    private var isPhoneEditable = false
    /**
     * Set when the userProfileFields array has at least one entry; gates the dynamic-field pass in
     * submitProfile.
     */
    private var hasUserFields = false
    /**
     * Also set for any non-empty userProfileFields array, whatever its keys; it makes the name row
     * visible and adds "fname" to the submitted data.
     */
    private var hasFirstNameField = false
    /**
     * Set only when an entry has the key "phone" in any letter case; setupViews then shows and
     * fills the fixed phone row.
     */
    private var hasPhoneField = false
    /**
     * setupViews sets this false when a prefilled phone is locked. Save then skips phone
     * validation and leaves "phone" out of the request.
     */
    private var includePhone = true
    private lateinit var phoneContainer: LinearLayout
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var dummyView: EditText
    private lateinit var emailEditText: EditText
    private lateinit var phoneEditText: EditText
    private lateinit var firstNameEditText: EditText
    private lateinit var saveButton: Button
    private lateinit var tvFirstName: TextView
    /**
     * Turned on in onCreateView by a package-name check. It caps phone input at 10 characters and
     * makes save reject any other length.
     */
    private var limitPhoneToTenDigits = false
    private var glide: RequestManager? = null
    private lateinit var innerContainer: LinearLayout
    private lateinit var stateLayout: LinearLayout
    private lateinit var statesSpinner: Spinner

    /**
     * Maps a file field key to the file name the server knows. It is filled from stored user data
     * while populating and from upload responses. submitProfile sends the entry for each file
     * field, or reports the field as missing when it is absent or empty.
     */
    private val uploadedFiles = HashMap<String, String?>()

    /**
     * Reassigned to each file field's button as it is inflated, so after populating it points at
     * the last one. The click handlers put their own field's button back here before picking, so
     * onActivityResult hides the right button.
     */
    private var uploadButton: ImageView? = null

    /**
     * The image view of the file field whose picker was opened last, set by pickImageFor.
     * uploadFieldImage draws the uploaded file into it.
     */
    private var profileImage: ImageView? = null

    private var closeButton: ImageView? = null

    private lateinit var tvProfileEmail: TextView
    private lateinit var tvProfilePhone: TextView
    private var tvState: TextView? = null

    /**
     * Returns the suffix appended to field labels: a field "City" marked required shows as
     * "City*", an optional one as "City".
     */
    private fun requiredMarker(required: Boolean): String {
        return if (required) "*" else ""
    }
    /**
     * Reads the organisation JSON and the stored user JSON from the session. It sets the GST state
     * row, then adds one view per userProfileFields entry. The type decides the view: list becomes
     * a Spinner, radio a RadioGroup, file an image upload block, and anything else an EditText.
     * Each view is tagged with the entry's key so submitProfile can find it again. A JSONException
     * anywhere stops the rest of the pass and is only printed.
     */
    private fun populateProfileFields() {
        try {
            val profile = session.getOrgResponseJson()
            val uData = JSONObject(session.getUserDetailsJson())
            val currencyCode = session.getCurrencyCode()
            // The state row is hidden for recurring-plan organisations, because submitProfile
            // sends defaultState for them. It is shown only when the currency is exactly "INR",
            // and then it preselects the stored gstState.
            if (hasRecurSubscription) {
                stateLayout.visibility = View.GONE
                tvState?.visibility = View.GONE
            }
            else if (currencyCode == "INR") {
                stateLayout.visibility = View.VISIBLE
                tvState?.visibility = View.VISIBLE
                if (uData.has("gstState")) {
                    // An unknown or differently spelled state falls back to index 0 of the state
                    // list.
                    val selectedStateIndex = findStateIndex(uData.getString("gstState"))
                    statesSpinner.setSelection(selectedStateIndex)
                }
            } else {
                stateLayout.visibility = View.GONE
                tvState?.visibility = View.GONE
            }
            // With no userProfileFields key, none of the field flags is set, so setupViews hides
            // the phone row and submits an empty phone.
            if (profile.has("userProfileFields")) {
                val inflater =
                    activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val userProfileFieldsJsonArray = profile.getJSONArray("userProfileFields")
                val width = DisplayUtils.dpToPx(
                    resources.getInteger(IntegerRes.login_screen_editbox_width)
                )
                val height = DisplayUtils.dpToPx(40)
                val layoutParams = LinearLayout.LayoutParams(width, height)
                layoutParams.setMargins(0, DisplayUtils.dpToPx(10f), 0, DisplayUtils.dpToPx(10f))
                var i = 0
                val l = userProfileFieldsJsonArray.length()
                while (i < l) {
                    // These lines run on every pass; setting the flags and visibilities again each
                    // time has no further effect.
                    hasUserFields = true
                    hasFirstNameField = true
                    firstNameEditText.visibility = View.VISIBLE
                    tvFirstName.visibility = View.VISIBLE
                    val field = userProfileFieldsJsonArray.getJSONObject(i)
                    val key = field.getString("key")
                    // Both flags default to true when absent here. submitProfile reads isRequired
                    // with a default of false, so a field without the flag gets a "*" but is never
                    // reported missing.
                    val isEditable = field.optBoolean("isEditable", true)
                    val isRequired = field.optBoolean("isRequired", true)
                    // The phone entry adds no view. It only relabels and configures the fixed
                    // phone row that setupViews fills later.
                    if (key.equals("phone", true)) {
                        hasPhoneField = true
                        phoneDisplayName = field.getString("displayName")
                        tvProfilePhone.text = field.getString("displayName") + requiredMarker(isRequired)
                        isPhoneEditable = isEditable
                    } else if (field.has("type") && field.getString("type")
                            .equals("list", true)
                    ) {
                        val customSpinnerView =
                            inflater.inflate(LayoutRes.new_dynamic_spinner, null) as LinearLayout
                        val spinner =
                            customSpinnerView.findViewById<Spinner>(IdRes.state_spinner)!!
                        val textView = customSpinnerView.findViewById<TextView>(IdRes.tv_state)!!
                        textView.text = field.getString("displayName") + requiredMarker(isRequired)
                        // The key tag lets submitProfile find this spinner with findViewWithTag.
                        // There, a selection equal to the display name counts as no choice for
                        // required fields.
                        spinner.tag = key
                        val listItems = AppUtils.getSpinnerItems(
                            field.getString("displayName"),
                            field.getJSONArray("listValues")
                        )
                        val spinnerAdapter =
                            ArrayAdapter(
                                activity!!,
                                android.R.layout.simple_spinner_item,
                                listItems
                            )
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinner.adapter = spinnerAdapter
                        // A stored value is preselected by matching it against the item list. The
                        // lock from isEditable applies only when a value is stored, so fields with
                        // no stored value stay selectable.
                        if (uData.has(key)) {
                            spinner.setSelection(
                                AppUtils.getItemIndex(
                                    uData.getString(key),
                                    listItems
                                )
                            )
                            spinner.isEnabled = isEditable
                        }
                        innerContainer.addView(customSpinnerView)
                    } else if (field.has("type") && field.getString("type")
                            .equals("radio", true)
                    ) {
                        val radioButtonContainer =
                            inflater.inflate(LayoutRes.new_dynamic_radio_button_container, null) as LinearLayout
                        val radioTextViewParam = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        radioTextViewParam.setMargins(5, 0, 0, 0)
                        radioButtonContainer.layoutParams = radioTextViewParam
                        val radioButtonLabel =
                            radioButtonContainer.findViewById<TextView>(IdRes.radio_button_label)!!
                        radioButtonLabel.text = field.getString("displayName") + requiredMarker(isRequired)
                        val rgp =
                            radioButtonContainer.findViewById<RadioGroup>(IdRes.radio_group)!!
                        rgp.tag = key
                        // Despite its name, this is true when the user already has a stored value
                        // for the key. Only then can a button be prechecked or locked.
                        val editable = uData.has(key)
                        val jArr = field.getJSONArray("listValues")
                        var k = 0
                        while (k < jArr.length()) {
                            val radioButton = RadioButton(activity)
                            radioButton.typeface =
                                ResourcesCompat.getFont(requireContext(), FontRes.inter_regular_400)
                            radioButton.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral30))
                            // Each button needs its own id so that checkedRadioButtonId can be
                            // resolved back to the button in submitProfile.
                            radioButton.id = View.generateViewId()
                            radioButton.text = jArr.getString(k)
                            // The stored value is compared case-insensitively, so a stored "yes"
                            // checks an option written "Yes".
                            if (editable && jArr.getString(k).equals(
                                    uData.getString(
                                        key
                                    ), true
                                )
                            ) {
                                radioButton.isChecked = true
                            }
                            if (editable) {
                                radioButton.isEnabled = isEditable
                            }
                            rgp.addView(radioButton)
                            k++
                        }
                        if (editable) {
                            rgp.isEnabled = isEditable
                        }
                        innerContainer.addView(radioButtonContainer)
                    } else if (field.has("type") && field.getString("type")
                            .equals("file", true)
                    ) {
                        var hasImg = false
                        if (uData.has(key)) {
                            hasImg = true
                        }
                        val fileUploadContainer =
                            inflater.inflate(LayoutRes.new_dynamic_file_upload_container, null) as LinearLayout
                        val imageView =
                            fileUploadContainer.findViewById<ImageView>(IdRes.img_file)!!
                        val textView2 =
                            fileUploadContainer.findViewById<TextView>(IdRes.tv_profile_label)!!
                        // This overwrites the shared uploadButton field; fieldUploadButton below
                        // keeps this field's own button.
                        uploadButton = fileUploadContainer.findViewById<ImageView>(IdRes.dynamic_upload_button)!!
                        textView2.text = field.getString("displayName") + requiredMarker(isRequired)
                        textView2.tag = key
                        if (hasImg) {
                            uploadButton?.visibility = View.GONE
                            val imgName = uData.getString(key)
                            println("imagName $imgName")
                            // Recording the stored name lets a later save resend it without a new
                            // upload.
                            uploadedFiles[key] = imgName
                            var imgUrl: String
                            // Joins the auth query onto the stored name. "a.png?v=3" already has a
                            // query, so it becomes "a.png?v=3&authToken=…"; a plain "a.png"
                            // becomes "a.png?authToken=…".
                            if (imgName.contains("?v=")) {
                                imgUrl =
                                    imgName + "&authToken=" + app.getAuthToken() + "&userId=" + app.getUserId() + "&orgId=" + app.getOrgId() + "&mobile=mobile"
                            } else {
                                imgUrl =
                                    imgName + "?authToken=" + app.getAuthToken() + "&userId=" + app.getUserId() + "&orgId=" + app.getOrgId() + "&mobile=mobile"
                            }
                            val imageUrl =
                                AppConfig.apiUrlResolver.resolve("BASE_URL") + "profile/images/" + imgUrl
                            if (imgUrl.isNotEmpty()) {
                                uploadButton?.visibility = View.GONE
                            }
                            imageView.visibility = View.VISIBLE
                            // In Glide, Int.MIN_VALUE is the original-size marker, so the image is
                            // loaded at its full size rather than fitted to the view.
                            this.glide?.load(imageUrl)
                                ?.transition(DrawableTransitionOptions.withCrossFade())
                                ?.override(Int.MIN_VALUE)
                                ?.into(imageView)
                            uploadButton?.isEnabled = isEditable
                            // A locked field's button is dimmed to 0.4 alpha and disabled. It is
                            // already hidden just above, so this only matters if something shows
                            // it again.
                            if (isEditable) uploadButton?.alpha = 1.0f else uploadButton?.alpha =
                                0.4f
                        } else uploadButton?.visibility = View.VISIBLE
                        // Captured per field so each click handler can point the shared
                        // uploadButton back at its own field before the picker opens.
                        val fieldUploadButton = uploadButton
                        // Upload button click handler
                        uploadButton?.setOnClickListener {
                            // Locked fields ignore taps on both the button and the image.
                            if (isEditable) {
                                uploadButton = fieldUploadButton
                                pickImageFor(key, imageView)
                            }
                        }

// Image click handler (reuses same picker)
                        imageView.setOnClickListener {
                            if (isEditable) {
                                uploadButton = fieldUploadButton
                                pickImageFor(key, imageView)
                            }
                        }
                        innerContainer.addView(fileUploadContainer)

                    } else {
                        // Every other type, including "number", "date" and plain text, becomes a
                        // labelled EditText.
                        val formFieldContainer =
                            inflater.inflate(LayoutRes.new_dynamic_edit_text, null)
                        val editText =
                            formFieldContainer.findViewById<EditText>(IdRes.edit_text_view)!!
                        val textView =
                            formFieldContainer.findViewById<TextView>(IdRes.tv_profile_label)!!
                        editText.hint = field.getString("displayName")
                        textView.text = field.getString("displayName") + requiredMarker(isRequired)
                        val editTextParam = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        editTextParam.setMargins(0, DisplayUtils.dpToPx(6f), 0, DisplayUtils.dpToPx(6f))
                        editTextParam.gravity = Gravity.CENTER_HORIZONTAL
                        editText.layoutParams = editTextParam
                        // The tag is the field key; submitProfile looks the EditText up by it and
                        // sends its text under that key.
                        editText.tag = key
                        if (field.getString("type").equals("number", true)) {
                            editText.inputType = InputType.TYPE_CLASS_NUMBER
                        } else editText.inputType = InputType.TYPE_CLASS_TEXT
                        // Date fields are not focusable, so a tap opens a date picker that starts
                        // on today instead of the keyboard.
                        if (field.getString("type").equals("date", true)) {
                            editText.isFocusable = false
                            val drawableStart = ContextCompat.getDrawable(requireContext(), DrawableRes.ic_date_new)
                            editText.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                drawableStart,
                                null
                            )
                            ViewUtils.setDrawableTint(editText, ColorRes.colorNeutral50)
                            editText.setOnClickListener {
                                val calendar = Calendar.getInstance()
                                val year = calendar.get(Calendar.YEAR)
                                val month = calendar.get(Calendar.MONTH)
                                val day = calendar.get(Calendar.DAY_OF_MONTH)
                                DatePickerDialog(
                                    activity!!,
                                    DatePickerDialog.OnDateSetListener { _, year1, monthOfYear, dayOfMonth ->
                                        // Month is 0-based
                                        val selectedMonth = monthOfYear + 1
                                        // Zero-pads month and day. monthOfYear 2 and dayOfMonth 9
                                        // give "-03-09" after the year, in year-month-day order.
                                        val monthStr = if (selectedMonth < 10) "0$selectedMonth" else "" + selectedMonth
                                        val dayStr = if (dayOfMonth < 10) "0$dayOfMonth" else "" + dayOfMonth
                                        editText.setText("$year1-$monthStr-$dayStr")
                                    },
                                    year, month, day
                                ).show()
                            }
                        }
                        // An empty stored string leaves the hint showing.
                        if (uData.has(key)) {
                            if (uData.getString(key).isNotEmpty()) editText.setText(
                                uData.getString(
                                    key
                                )
                            )
                        }
                        // The lock only applies to fields that already hold text, so an empty
                        // field stays editable even when isEditable is false.
                        if (editText.text.toString().isNotEmpty()) editText.isEnabled = isEditable
                        innerContainer.addView(formFieldContainer)
                    }
                    i++
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Searches the string-array resource state_list case-insensitively and returns index 0 when no
     * entry matches.
     */
    private fun findStateIndex(state: String): Int {
        val listItems = this.resources.getStringArray(ArrayRes.state_list)
        for (i in listItems.indices) {
            if (listItems[i].equals(state, true)) return i
        }
        return 0
    }

    /**
     * Gathers the form into a JSON object. The phone argument is either the full international
     * number or "". Required dynamic fields that are empty are collected into one alert, and that
     * alert stops the post.
     */
    private fun submitProfile(phone: String) {
        val userDataDict = JSONObject()
        var missing = ""
        try {
            // Recurring-plan organisations always send defaultState as gstState, whatever the
            // spinner shows.
            if (hasRecurSubscription) {
                userDataDict.put("gstState", defaultState)
            }
            else if (!statesSpinner.selectedItem.toString()
                    .equals("*Select State", true)
            ) {
                userDataDict.put("gstState", statesSpinner.selectedItem.toString())
            }
            if (hasFirstNameField) {
                userDataDict.put("fname", firstName)
            }
            if (hasPhoneField && includePhone) {
                userDataDict.put("phone", phone)
            }
            if (hasUserFields) {
                val userProfileFieldsJsonArray =
                    session.getOrgResponseJson().getJSONArray("userProfileFields")
                var i = 0
                val l = userProfileFieldsJsonArray.length()
                while (i < l) {
                    val field = userProfileFieldsJsonArray.getJSONObject(i)
                    val isRequired = field.optBoolean("isRequired", false)
                    val key = field.getString("key")
                    // "fname" and "phone" are sent from the fixed rows above, so their
                    // userProfileFields entries are skipped here.
                    if (!key.equals("fname", true) && !key.equals("phone", true)) {
                        // This returns the first view tagged with the key. For file fields that is
                        // the label TextView, which is why the file branch reads uploadedFiles
                        // instead.
                        val editTextViewContainer =
                            innerContainer.findViewWithTag<View>(field.getString("key"))
                        if (field.has("type") && field.getString("type")
                                .equals("file", true)
                        ) {
                            if (uploadedFiles.containsKey(key) && !uploadedFiles[key].isNullOrEmpty()) {
                                userDataDict.put(key, uploadedFiles[key])
                            } else if (isRequired) {
                                missing = missing + ", " + field.getString("displayName")
                            }
                        } else if (editTextViewContainer is EditText) {
                            val editTextView = editTextViewContainer
                            if (editTextView.text.isNotEmpty()) userDataDict.put(
                                key,
                                editTextView.text
                            ) else {
                                if (isRequired) missing =
                                    missing + ", " + field.getString("displayName")
                            }
                        } else if (editTextViewContainer is Spinner) {
                            // A required spinner still on its display-name item is reported
                            // missing. Any other selection, including that item for an optional
                            // field, is sent as text.
                            if (isRequired && editTextViewContainer.selectedItem.toString().equals(
                                    field.getString("displayName"), true
                                )
                            ) {
                                missing = missing + ", " + field.getString("displayName")
                            } else userDataDict.put(
                                key,
                                editTextViewContainer.selectedItem.toString()
                            )
                        } else if (editTextViewContainer is RadioGroup) {
                            // When nothing is checked, checkedRadioButtonId is -1 and the lookup
                            // gives null, which counts as unanswered.
                            val radioButton =
                                editTextViewContainer.findViewById<View>(editTextViewContainer.checkedRadioButtonId) as RadioButton?
                            if (radioButton != null) {
                                userDataDict.put(key, radioButton.text.toString())
                            } else {
                                if (isRequired) missing =
                                    missing + ", " + field.getString("displayName")
                            }
                        }
                    }
                    i++
                }
                if (missing.isNotEmpty()) {
                    // missing is built as ", A, B"; dropping the first character leaves " A, B",
                    // which is passed into the localized "please enter" message.
                    missing = missing.substring(1)
                    val errorMessage = app.getLocalizedFormattedString(
                        StringRes.please_enter_post_parameter,
                        "please_enter_post_parameter",
                        missing
                    )
                    val title = app.getLocalizedString(StringRes.error, "error")
                    AppUtils.showAlertDialog(activity, title, errorMessage)
                    return
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Reached only when no required value is missing; the whole object is sent as one string.
        postProfile(userDataDict.toString())
    }

    /**
     * Runs the profile POST on an AsyncTask. The background step reduces the response to a string
     * the UI step can branch on: "true", "false" or the error body.
     */
    private fun postProfile(userData: String) {
        object : AsyncTask<Void?, Void?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getLocalizedString(StringRes.saving, "saving"))
                }
                if (!progressDialog!!.isShowing) {
                    progressDialog!!.show()
                }
            }

            override fun doInBackground(vararg params: Void?): String {
                // This default response stands in when the request throws, so the status mapping
                // below still runs and yields "false".
                var response = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)
                val postParams: MutableMap<String, String> = HashMap()
                // The server receives the JSON as a single form field named userData.
                postParams["userData"] = userData
                try {
                    response =
                        ApiClient.postForm("/users/" + app.getUserId() + "/profile", postParams)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                var result: String
                // A 200 gives "true" and a 400 passes the server body through to be shown as a
                // toast. Any other code, or a failed request, gives "false".
                if (response.statusCode == 200) {
                    result = "true"
                } else if (response.statusCode == 400) {
                    result = response.body!!
                } else {
                    result = "false"
                }
                return result
            }

            override fun onPostExecute(result: String) {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                    }
                }
                if (result == "true") {
                    Toast.makeText(
                        activity,
                        app.getLocalizedString(
                            StringRes.profile_updated_msg,
                            "profile_updated_msg"
                        ), Toast.LENGTH_LONG
                    ).show()
                    try {
                        // On success the local session is updated with the same JSON string that
                        // was sent, so other screens see the new values.
                        session.updateUserData(userData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (result == "false") {
                    Toast.makeText(
                        activity,
                        app.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        ), Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(activity, result, Toast.LENGTH_LONG).show()
                }
            }
        }.execute(null, null, null)
    }

    /**
     * The key of the file field waiting for a picked image. It is set by pickImageFor and read
     * when request code 1 returns.
     */
    private var pendingKey: String? = null

    /**
     * Request code 0 means the profile picture and 1 means a file field; onActivityResult branches
     * on it. Without storage permission this only asks for it and returns, so the user has to tap
     * again once it is granted.
     */
    private fun openImagePicker(requestCode: Int) {
        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!AppUtils.hasPermissions(activity, *permission)) {
            ActivityCompat.requestPermissions(
                (activity!!), permission, 1
            )
        } else {
            val intent = Intent()
            intent.setType("image/*")
            intent.setAction(Intent.ACTION_PICK)
            startActivityForResult(
                Intent.createChooser(
                    intent,
                    app.getLocalizedString(StringRes.select_image, "select_image")
                ), requestCode
            )
        }
    }
    /**
     * The key and view must be stored before the picker opens, because the result comes back
     * through onActivityResult with only the request code.
     */
    private fun pickImageFor(key: String, imageView: ImageView) {
        pendingKey = key
        profileImage = imageView
        openImagePicker(1)
    }


    /**
     * Closing goes through the activity's back handling rather than removing the fragment
     * directly.
     */
    private fun setupCloseButton() {
        closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Depends on flags that populateProfileFields sets, so it must run after it. It fills the
     * fixed phone, name and email rows and installs the save handler.
     */
    private fun setupViews() {
        if (hasPhoneField) {
            countryCodePicker.registerPhoneNumberTextView(phoneEditText)
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(
                AppUtils.getCountryNameCode(
                    activity,
                    null
                )
            )
            // The selected country code is removed from the stored phone: "+447000000000" with
            // "+44" selected shows "7000000000". replace removes every occurrence of the code, not
            // only the leading one.
            val phone = session.getUserInfoByStringKey("phone")
            if (phone!!.isNotEmpty()) {
                if (phone.startsWith(
                        countryCodePicker.selectedCountryCodeWithPlus!!
                    )
                ) {
                    phoneEditText.setText(
                        phone.replace(
                            countryCodePicker.selectedCountryCodeWithPlus!!,
                            ""
                        )
                    )
                } else phoneEditText.setText(phone)
            } else phoneEditText.hint = phoneDisplayName
            phoneContainer.visibility = View.VISIBLE
            if (limitPhoneToTenDigits) limitPhoneLength()
            // An empty phone stays editable. A filled one follows isPhoneEditable, and a locked
            // one also sets includePhone false so save neither checks nor sends it.
            var editable = true
            if (phoneEditText.text.toString().isNotEmpty()) editable = isPhoneEditable
            phoneEditText.isEnabled = editable
            countryCodePicker.isClickable = editable
            includePhone = editable
        } else phoneContainer.visibility = View.GONE
        if (hasFirstNameField) firstNameEditText.setText(session.getUserInfoByStringKey("fname"))
        emailEditText.setText(session.getUserEmail())
        // Reads the fixed rows into fields, validates the phone, and hands off to submitProfile.
        // Keyboard hiding runs afterwards on every path except the early return for a wrong
        // length.
        saveButton.setOnClickListener { v ->
            if (hasFirstNameField) firstName = firstNameEditText.text.toString()
            if (hasPhoneField && includePhone) {
                phoneNumber = phoneEditText.text.toString()
                // With the ten-digit limit on, "12345" is rejected here before the empty check is
                // reached.
                if (limitPhoneToTenDigits && phoneNumber.length != 10) {
                    Toast.makeText(
                        activity,
                        app.getLocalizedString(
                            StringRes.valid_10_digit_phone_number_alert,
                            "valid_10_digit_phone_number_alert"
                        ), Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                // An empty phone only shows an alert; otherwise the number is sent with spaces
                // removed, so "+44" and "70 00 00" become "+44700000".
                if (phoneNumber.isEmpty()) AppUtils.showAlertDialog(
                    activity,
                    app.getLocalizedString(StringRes.error, "error"),
                    app.getLocalizedString(StringRes.valid_phone_number_alert, "valid_phone_number_alert")
                ) else submitProfile(
                    countryCodePicker.selectedCountryCodeWithPlus + Regex(" ").replace(
                        phoneNumber,
                        ""
                    )
                )
            } else submitProfile("")
            // Moving focus to the hidden dummy view pulls it off the inputs before the keyboard is
            // hidden.
            dummyView.requestFocus()
            hideKeyboard(activity, v)
        }
    }

    /**
     * Uploads the compressed avatar on an AsyncTask. On success it tells the session; otherwise it
     * shows a generic error.
     */
    fun uploadProfilePicture(contentType: String?, data: ByteArray?) {
        object : AsyncTask<Void?, Void?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getLocalizedString(StringRes.updating, "updating"))
                }
                if (!progressDialog!!.isShowing) {
                    progressDialog!!.show()
                }
            }

            override fun doInBackground(vararg params: Void?): String {
                val result: String = sendImageRequest(contentType, data)
                return result
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                        // Nulling the dialog makes the next task build a fresh one with its own
                        // message.
                        progressDialog = null
                    }
                }
                if (result.equals("true", true)) {
                    session.onProfilePicUploaded()
                } else {
                    Toast.makeText(
                        activity,
                        app.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        ), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }.execute(null, null, null)
    }

    /**
     * Runs on the background thread. Any exception, or a status other than 200, leaves the result
     * "false". The upload name is "profile_" plus the current epoch milliseconds plus ".png",
     * whatever the content type. A 200 also sets HomeScreenActivity.profilePicUpdated.
     */
    fun sendImageRequest(contentType: String?, data: ByteArray?): String {
        var result: String = "false"
        try {
            val url: String = "/users/" + app.getUserId() + "/uploadpic"
            val postParams: MutableMap<String, String> = HashMap()

            val imageName = String.format("profile_%d.png", Date().time)

            val response = ApiClient.uploadMultipart(url, postParams, data, imageName, contentType)

            if (response.statusCode == 200) {
                HomeScreenActivity.profilePicUpdated = true
                result = "true"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Handles both picker request codes. It resolves the picked content URI to a file path through
     * MediaStore, decodes a scaled bitmap, and starts the matching upload. Results other than
     * RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val selectedImage = data!!.data
            var fileName = ""
            var photo: Bitmap? = null
            if (selectedImage != null) {
                // For the avatar, both circular image views show the pick right away, before the
                // upload finishes.
                if (requestCode == 0) {
                    glide!!.asBitmap().load(selectedImage).apply(RequestOptions.circleCropTransform()).error(DrawableRes.avatar)
                        .into(zoomOutImage)
                    glide!!.asBitmap().load(selectedImage).apply(RequestOptions.circleCropTransform()).error(DrawableRes.avatar)
                        .into(zoomInImage)
                }
                // Asks for the MediaStore DATA column to get a file path that BitmapFactory can
                // decode.
                val filePath = arrayOf(MediaStore.Images.Media.DATA)
                val c: Cursor? = activity!!.contentResolver.query(
                    selectedImage,
                    filePath, null, null, null
                )
                if (c != null) {
                    // The cursor is closed in finally even if reading the column throws. A missing
                    // column or empty cursor gives a null path.
                    val picturePath = try {
                        val columnIndex = c.getColumnIndex(filePath[0])
                        if (columnIndex >= 0 && c.moveToFirst()) c.getString(columnIndex) else null
                    } finally {
                        c.close()
                    }
                    if (picturePath != null && picturePath.isNotEmpty()) {
                        // Keeps only the last path segment: "/sdcard/Pictures/a.jpg" becomes
                        // "a.jpg". This name is sent with a field upload and later shown on its
                        // label.
                        fileName =
                            picturePath.substring(picturePath.lastIndexOf("/") + 1)
                        // The first decode only reads the dimensions, which are used to pick a
                        // sample size aimed at about 120 by 120. The second decode loads the
                        // scaled bitmap.
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(picturePath, options)
                        val minSize = AppUtils.calculateInSampleSize(options, 120, 120)
                        options.inSampleSize = minSize
                        // Field images cap the sample size at maxSampleSize, so a computed 16
                        // becomes 8 and keeps more detail than the avatar would.
                        if (requestCode == 1 && minSize > maxSampleSize) options.inSampleSize =
                            maxSampleSize
                        options.inJustDecodeBounds = false
                        photo = BitmapFactory.decodeFile(picturePath, options)
                    } else {
                        Toast.makeText(
                            activity,
                            app.getLocalizedString(
                                StringRes.somethingwentwrong,
                                "somethingwentwrong"
                            ), Toast.LENGTH_LONG
                        ).show()
                    }
                }
                val contentType: String? = activity!!.contentResolver.getType(selectedImage)
                if (requestCode == 0 && photo != null) {
                    // Avatar bytes are produced with 80 here, and field images with 100 below.
                    val imageData = AppUtils.bitmapToByteArray(photo, 80)
                    uploadProfilePicture(contentType, imageData)
                } else if (requestCode == 1) {
                    if (photo != null && fileName.isNotEmpty()) {
                        // pendingKey is read but not cleared, so it stays set until the next
                        // pickImageFor.
                        val key = pendingKey
                        if (key != null && key!!.isNotEmpty()) {
                            // Step 1: Hide Add button
                            uploadButton?.visibility = View.GONE
                            // Step 2: Compress image
                            val imageData = AppUtils.bitmapToByteArray(photo, 100)
                            // Step 3: Upload to server
                            uploadFieldImage(key, fileName, contentType, imageData)
                        }
                    }
                }
            }
            // This toast also fires when the URI or path could not be read, so that case shows two
            // toasts.
            if (photo == null) Toast.makeText(
                activity,
                app.getLocalizedString(
                    StringRes.unsupported_file_alert,
                    "unsupported_file_alert"
                ), Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Read in onCreateView from the organisation settings value recurSubscriptionPlan2. When true,
     * the state row is hidden and gstState is always sent as defaultState.
     */
    private var hasRecurSubscription = false
    private var defaultState = "Outside India"

    /**
     * Binds the fixed views, loads the session and organisation flags, starts the avatar loads and
     * sets the localized texts. The dynamic fields are added later in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes.edit_profile_fragment, container, false)

        zoomOutFrame = view.findViewById(IdRes.frame_zoom_out)!!
        zoomInFrame = view.findViewById(IdRes.frame_zoom_in)!!
        zoomContainer = view.findViewById(IdRes.container_1)!!
        cameraIcon = view.findViewById(IdRes.icon_image_view)!!
        zoomOutImage = view.findViewById(IdRes.zoom_out_image)!!
        zoomInImage = view.findViewById(IdRes.zoom_in_image)!!
        closeButton = view.findViewById(IdRes.img_close)!!
        countryCodePicker = view.findViewById(IdRes.ccp)!!
        phoneContainer = view.findViewById(IdRes.phone_number_container)!!

        stateLayout = view.findViewById(IdRes.states_list_container)!!
        statesSpinner = view.findViewById(IdRes.state_spinner)!!
        tvProfileEmail = view.findViewById(IdRes.tv_profile_email)!!
        tvProfilePhone = view.findViewById(IdRes.tv_profile_phone)!!
        tvState = view.findViewById(IdRes.tv_state)!!
        val txtTitle = view.findViewById<AppCompatTextView>(IdRes.txt_title)!!
        app = ApplicationLevel.getInstance()
        session = SessionUtility.getInstance(activity)
        hasRecurSubscription = session.getOrgSecondLevelObjectValueByKey("settings", "recurSubscriptionPlan2").equals("true", true)

        shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // A package-name substring check is the only thing that turns on the ten-digit phone rule.
        val packageName = resources.getString(StringRes.packageName)
        if (packageName.contains("sampleacademy")) {
            limitPhoneToTenDigits = true
        }

        // Glide is bound to the activity, so its requests follow the activity lifecycle.
        glide = Glide.with(activity!!)

        // Load avatar
        val url = (AppConfig.apiUrlResolver.resolve(
            "BASE_URL"
        )
                + "profile/${app.getUserId()}/thumb"
                + "?&v=${session.getUserInfoByStringKey("profilePicVersion")}")
        // The same URL is loaded into both circular views, falling back to the avatar drawable on
        // error.
        glide!!.asBitmap()
            .load(url)
            .apply(RequestOptions.circleCropTransform())
            .error(DrawableRes.avatar)
            .into(zoomOutImage)

        glide!!.asBitmap()
            .load(url)
            .apply(RequestOptions.circleCropTransform())
            .error(DrawableRes.avatar)
            .into(zoomInImage)

        // Camera click opens the image picker
        cameraIcon.setOnClickListener {
            openImagePicker(0)
        }
        innerContainer = view.findViewById(IdRes.inner_container)!!
        firstNameEditText = view.findViewById(IdRes.first_name)!!
        tvFirstName = view.findViewById(IdRes.tv_first_name)!!
        emailEditText = view.findViewById(IdRes.edit_profile_email)!!
        saveButton = view.findViewById(IdRes.save_button)!!
        phoneEditText = view.findViewById(IdRes.edit_profile_phone)!!
        dummyView = view.findViewById(IdRes.dummy_view)!!
        txtTitle.text = app.getLocalizedString(StringRes.edit_profile, "edit_profile")
        tvFirstName.text = app.getLocalizedString(StringRes.name, "name")
        tvProfileEmail.text = app.getLocalizedString(StringRes.email, "email")
        tvProfilePhone.text = app.getLocalizedString(StringRes.phone, "phone")
        firstNameEditText.hint = app.getLocalizedString(StringRes.name, "name")
        emailEditText.hint = app.getLocalizedString(StringRes.email, "email")
        phoneEditText.hint = app.getLocalizedString(StringRes.phone, "phone")
        saveButton.text = app.getLocalizedString(StringRes.save, "save")
        return view
    }

    /**
     * populateProfileFields must run before setupViews, because it sets hasPhoneField,
     * hasFirstNameField, isPhoneEditable and phoneDisplayName, which setupViews reads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseButton()

        populateProfileFields()
        setupViews()
    }

    /**
     * Replaces the phone field's whole filter array with one 10-character length filter, dropping
     * any filters set before.
     */
    fun limitPhoneLength() {
        val maxLengthFilter: InputFilter = InputFilter.LengthFilter(10)
        phoneEditText!!.filters = arrayOf(maxLengthFilter)
    }

    /**
     * Uploads one field's image. The field key is a segment of the URL path, and path is the local
     * file name sent with the multipart body. On success the server's file name is stored in
     * uploadedFiles and the image is shown in profileImage.
     */
    fun uploadFieldImage(key: String, path: String?, contentType: String?, data: ByteArray?) {
        object : AsyncTask<Void?, Void?, String>() {
            /**
             * Written on the background thread and read in onPostExecute, which AsyncTask runs
             * after doInBackground returns.
             */
            private var fileName: String? = null

            override fun doInBackground(vararg params: Void?): String {
                var result = "false"
                try {
                    val url = "/users/$key/uploadField"
                    val postParams: MutableMap<String?, String?> = HashMap()
                    val response = ApiClient.uploadMultipart(
                        url,
                        postParams,
                        data,
                        path,
                        contentType
                    )
                    if (response.statusCode == 200) {
                        // A 200 response must carry JSON with a fileName; if it does not, the
                        // exception is caught and the result stays "false".
                        val json = JSONObject(response.body)
                        fileName = json.getString("fileName")
                        result = "true"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return result
            }

            override fun onPreExecute() {
                super.onPreExecute()
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getLocalizedString(StringRes.updating, "updating"))
                }
                if (!progressDialog!!.isShowing) {
                    progressDialog!!.show()
                }
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
                if (result.equals("true", true)) {
                    println("fileName-->> $fileName")
                    uploadedFiles[key] = fileName

                    // Update text field
                    innerContainer.findViewWithTag<TextView>(key).text = path

                    if (profileImage == null) {
                        return
                    }

                    // Show and update image
                    var pic = fileName!!
                    // Same join as in populateProfileFields: a name that already has "?v=" gets
                    // "&authToken=…" appended, anything else gets "?authToken=…".
                    if (pic.contains("?v=")) {
                        pic = "$fileName&authToken=${app.getAuthToken()}&userId=${app.getUserId()}&orgId=${app.getOrgId()}&mobile=mobile"
                    } else {
                        pic = "$fileName?authToken=${app.getAuthToken()}&userId=${app.getUserId()}&orgId=${app.getOrgId()}&mobile=mobile"
                    }
                    val imageUrl = AppConfig.apiUrlResolver.resolve(
                        "BASE_URL"
                    ) + "profile/images/$pic"
                    glide!!.load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .override(Int.MIN_VALUE)
                        .into(profileImage!!)

                    Log.e("URL_1", "profile/images/$fileName")
                    profileImage!!.visibility = View.VISIBLE

                } else {
                    Toast.makeText(
                        activity,
                        app.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        ), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }.execute(null, null, null)
    }

    companion object {
        /**
         * The highest sample size allowed for field images in onActivityResult; the avatar path
         * has no cap.
         */
        private const val maxSampleSize = 8

        /**
         * Hides the soft keyboard using the window token of the given view; it needs a non-null
         * activity.
         */
        fun hideKeyboard(activity: Activity?, view: View) {
            val imm =
                activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
        }
    }

}
