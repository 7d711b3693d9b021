/*
 * Hosts the billing-details step of checkout in an OrderDetailsActivity: it fills name, email,
 * phone and, for INR without a recurring plan, an Indian state field from the session, locking
 * each prefilled field. Every field's text watcher re-runs updateSubmitButton, which switches the
 * activity's pay button. The host calls validateForm and then submitDetails. submitDetails copies
 * the inputs into the activity, the session's user JSON and checkoutJson. A logged-in user's
 * profile is posted in the background before startPaymentFlow runs; a guest goes straight to
 * payment.
 */
package com.galridex.reader.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.api.ApiClient
import app.api.HttpResponse
import app.databinding.FragmentBillingDetailsCheckoutV2Binding
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject
import java.util.HashMap
import com.galridex.reader.R

class BillingDetailsFragment2: Fragment() {
    lateinit var binding: FragmentBillingDetailsCheckoutV2Binding
    /**
     * Session currency code read in onViewCreated; only "INR" makes the state field visible.
     */
    private var currency: String? = null
    /**
     * Parsed session user JSON, set only when logged in, so every userData?.put and the gstState
     * prefill do nothing for guests.
     */
    private var userData: JSONObject? = null
    private lateinit var sessionUtility: SessionUtility
    private var isRecurring: Boolean = false
    private val tag = "BillingDetailsFragment"
    /**
     * Request body built by saveBillingData; it lives as long as the fragment and put overwrites
     * keys, so repeated saves replace values rather than add them.
     */
    private val checkoutJson = JSONObject()

    companion object {
        // Attaches an empty Bundle; the fragment reads no arguments and takes its inputs from
        // SessionUtility.
        fun create(): BillingDetailsFragment2 {
            return BillingDetailsFragment2().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Inserted into the dropdown at index 1, but absent from R.array.state_list itself, so
     * findStateIndex must match it separately.
     */
    private val outsideIndiaLabel = "Outside India"

    /**
     * Maps a state name to a position where 0 means not acceptable: both "not found" and the first
     * entry of state_list give 0. Example: "Outside India" gives 1, and a name that is in the
     * array at position 5 gives 5 (matched ignoring case).
     */
    private fun findStateIndex(state: String): Int {
        val states = resources.getStringArray(R.array.state_list)

        // Return 1 if state is "Outside India", otherwise return the state's index
        return when {
            state == outsideIndiaLabel -> 1
            else -> states.indexOfFirst { it.equals(state, true) }.takeIf { it != -1 } ?: 0
        }
    }



    /**
     * Prefills and locks the email from the session when one is stored; otherwise the user types
     * it.
     */
    private fun setupEmailField() {
        binding.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
        binding.edtEmail.hint = ApplicationLevel.getInstance().getLocalizedString(R.string.enter_email, "enter_email")

        val email = sessionUtility.userEmail
        if (!email.isNullOrEmpty()) {
            binding.edtEmail.setText(email)
            binding.edtEmail.isEnabled = false
        }
    }


    private fun setupNameField() {
        binding.edtName.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
        binding.edtName.hint = ApplicationLevel.getInstance().getLocalizedString(R.string.enter_name, "enter_name")

        // Name comes from the session's "fname" entry, the same key saveBillingData writes back.
        val name = sessionUtility.getUserInfoByStringKey("fname")
        if (!name.isNullOrEmpty()) {
            binding.edtName.setText(name)
            binding.edtName.isEnabled = false
        }
    }

    /**
     * Binds the country picker to the number field and defaults it to the device's dial code
     * before any saved number is compared with it.
     */
    private fun setupPhoneField() {
        binding.ccp.registerPhoneNumberTextView(binding.edtPhoneNumber)
        val countryCode = AppUtils.getCountryDialCode(requireActivity(), null)
        binding.ccp.setDefaultCountryUsingNameCodeAndApply(countryCode)

        binding.edtPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })

        // Get the saved phone number
        val phone = sessionUtility.getUserInfoByStringKey("phone")
        // Get the currently selected country code (e.g., "+1")
        val currentCountryCode = binding.ccp.selectedCountryCodeWithPlus

        // Example: saved "+919876543210" with "+91" selected shows "9876543210" and locks both
        // picker and field; saveBillingData later joins them back into "+919876543210".
        if (phone.isNotEmpty()) {
            // Remove the country code from the phone number if it exists
            val phoneNumberWithoutCode = if (phone.startsWith(currentCountryCode)) {
                phone.replace(currentCountryCode, "")
            } else {
                phone
            }
            binding.edtPhoneNumber.hint = ApplicationLevel.getInstance().getLocalizedString(R.string.enter_phone_number, "enter_phone_number")
            binding.edtPhoneNumber.setText(phoneNumberWithoutCode)
            binding.edtPhoneNumber.isEnabled = false
            binding.ccp.isEnabled = false
        }
    }

    /**
     * Chooses whether the state dropdown applies: hidden for recurring plans and for any currency
     * except INR, so validateForm and updateSubmitButton skip the state check there.
     */
    private fun setupStateField() {
        if (isRecurring) {
            // Always hide the state layout for recurring case
            binding.stateLayout.visibility = View.GONE
        } else when (currency) {
            "INR" -> {
                binding.stateLayout.visibility = View.VISIBLE

                // Create states list with "Outside India" after first element
                val states = mutableListOf<String>().apply {
                    addAll(resources.getStringArray(R.array.state_list))
                    add(1, outsideIndiaLabel) // Add after first element
                }

                // The dropdown lists state_list with "Outside India" inserted second, so its
                // positions are shifted against the array that findStateIndex searches.
                val adapter = ArrayAdapter(requireActivity(),
                    R.layout.item_field_list_item,
                    states.toTypedArray())

                binding.stateActv?.setAdapter(adapter)
                binding.stateActv.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        updateSubmitButton()
                    }
                })

                // Reset to the first element
                binding.stateActv.setText(states[0], false) // false to prevent auto-completion popup

                // Handle user data if present
                userData?.let { userData ->
                    if (userData.has("gstState")) {
                        val gstState = userData.getString("gstState")
                        if (!gstState.isNullOrEmpty()) {
                            binding.stateActv.setText(userData.getString("gstState"))
                            binding.stateActv.isEnabled = false
                        }
                    }
                }
            }
            else -> {
                binding.stateLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Copies the form into three places: the host activity's fields, the session userData and
     * checkoutJson. It runs both from submitDetails and again inside UpdateProfileTask, and the
     * second run sees the same inputs.
     */
    private fun saveBillingData(){
        // Country code and local number are joined with no separator, e.g. "+1" and "5551234" give
        // "+15551234".
        val phoneNumber = binding.ccp.selectedCountryCodeWithPlus   + binding.edtPhoneNumber.text
        (requireActivity() as OrderDetailsActivity).phone = phoneNumber
        userData?.put("phone", phoneNumber)
        checkoutJson.put("phone", phoneNumber)


        userData?.put("fname", binding.edtName.text.toString())
        checkoutJson.put("fname", binding.edtName.text.toString())

        (requireActivity() as OrderDetailsActivity).name = binding.edtName.text.toString()
        (requireActivity() as OrderDetailsActivity).email = binding.edtEmail.text.toString()
        val state =if (isRecurring) {
            // Always store "Outside India" for recurring case
            outsideIndiaLabel
        } else {
            binding.stateActv.text.toString()
        }
        (requireActivity() as OrderDetailsActivity).gstState = state
        // An empty state is not written, so checkoutJson and userData keep any gstState they
        // already held.
        if(!(requireActivity() as OrderDetailsActivity).gstState
                .isNullOrEmpty()){
            checkoutJson.put("gstState", (requireActivity() as OrderDetailsActivity).gstState)
            userData?.put("gstState",(requireActivity() as OrderDetailsActivity).gstState)
        }
        // Marks the body as a checkout save; it is sent as the "userData" form field by
        // UpdateProfileTask.
        checkoutJson.put("checkout", true)
    }

    /**
     * For a logged-in user, the session's stored user JSON is overwritten before the network call,
     * and payment starts only after the task reports success.
     */
    fun submitDetails() {
        saveBillingData()
        if (sessionUtility.isLoggedIn()) {
            sessionUtility.setUserJson(userData.toString())
            UpdateProfileTask().execute()
        } else {
            (requireActivity() as OrderDetailsActivity).startPaymentFlow()
        }
    }

    /**
     * Enables payment when name, phone and email are non-empty, plus the state text when the state
     * field is visible; it reads stateLayout visibility, so it gives the right answer only after
     * setupStateField has run.
     */
    fun updateSubmitButton() {
        if (binding.stateLayout.visibility == View.VISIBLE) {
            if (binding.edtName.text.toString().isNotEmpty() && binding.edtPhoneNumber.text.toString().isNotEmpty() && binding.edtEmail.text.toString().isNotEmpty() && binding.stateActv.text.toString().isNotEmpty()) {
                (activity as OrderDetailsActivity).setPayEnabled(true)
            } else {
                (activity as OrderDetailsActivity).setPayEnabled(false)
            }
        } else {
            // In this branch setPayEnabled is only ever called with true.
            if (binding.edtName.text.toString().isNotEmpty() && binding.edtPhoneNumber.text.toString().isNotEmpty() && binding.edtEmail.text.toString().isNotEmpty()) {
                (activity as OrderDetailsActivity).setPayEnabled(true)
            }
        }
    }

    /**
     * Posts checkoutJson to the user's profile endpoint off the main thread and starts the payment
     * flow on the main thread when the reply status is 200.
     */
    inner class UpdateProfileTask : AsyncTask<Void, Void, String>() {
        /**
         * Starts with a default HttpResponse, so if postForm throws, the status check after the
         * catch still has a response to read.
         */
        private var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        private fun updateProfile(vararg voids: Void): String {
            try {
                val form: MutableMap<String, String> = HashMap()
                saveBillingData()
                val userData = checkoutJson.toString()
                form["userData"] = userData
                response = ApiClient.postForm("/users/" + ApplicationLevel.getInstance().getUserId() + "/profile", form)
                Log.d(tag, "UpdateUserProfile: " + response?.statusCode + " : " + response?.body)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Result is the string "true" only for status 200; any other status, or a request that
            // threw, gives "false".
            return if (response!!.statusCode == 200) {
                "true"
            } else {
                "false"
            }
        }

        private fun handleResult(result: String) {
            super.onPostExecute(result)

            DialogSizer.dismissProgress()
            // On "false" the progress dialog is dismissed and payment is not started, so the user
            // stays on this screen.
            if (result == "true") {
                (activity as OrderDetailsActivity).startPaymentFlow()
            }
        }

        override fun doInBackground(vararg params: Void): String {
            return updateProfile(*params)
        }

        override fun onPostExecute(result: String) {
            handleResult(result)
        }
    }

    /**
     * Checks email format, then a non-blank phone, then, if the state field is visible, a
     * non-empty state that findStateIndex does not map to 0; it stops at the first failure with an
     * alert and returns false.
     */
    fun validateForm(): Boolean {
        // Email validation first
        if (!AppUtils.isValidEmail(binding.edtEmail.text.toString())) {
            AppUtils.showAlertDialog(
                requireActivity(),
                ApplicationLevel.getInstance().getLocalizedString(R.string.error, "error"),
                ApplicationLevel.getInstance().getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")
            )
            return false
        }

        // Phone number validation
        val phoneStr = binding.edtPhoneNumber.text.toString()
        // Trimming every character up to ' ' rejects a field holding only spaces or control
        // characters.
        if (phoneStr.trim { it <= ' ' }.isEmpty()) {
            AppUtils.showAlertDialog(
                requireActivity(),
                ApplicationLevel.getInstance().getLocalizedString(R.string.error, "error"),
                ApplicationLevel.getInstance().getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert")
            )
            return false
        }

        // State validation if visible
        if (binding.stateLayout.visibility == View.VISIBLE) {
            val state = binding.stateActv.text.toString()
            if (state.isEmpty()) {
                AppUtils.showAlertDialog(
                    requireActivity(),
                    ApplicationLevel.getInstance().getLocalizedString(R.string.error, "error"),
                    ApplicationLevel.getInstance().getLocalizedString(R.string.valid_state_alert, "valid_state_alert")
                )
                return false
            }

            // Rejects the first state_list entry and any typed text that matches no list entry;
            // "Outside India" passes as index 1.
            val stateIndex = findStateIndex(state)
            if (stateIndex == 0) {
                AppUtils.showAlertDialog(
                    requireActivity(),
                    ApplicationLevel.getInstance().getLocalizedString(R.string.error, "error"),
                    ApplicationLevel.getInstance().getLocalizedString(R.string.valid_state_alert, "valid_state_alert")
                )
                return false
            }
        }

        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_billing_details_checkout_v2, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as OrderDetailsActivity).binding.progressBilling.visibility = View.GONE
        // sessionUtility is lateinit and every setup step reads it, so it must be set before them.
        sessionUtility = SessionUtility.getInstance(requireActivity())
        currency = sessionUtility.getCurrencyCode()

        if (sessionUtility.isLoggedIn()) {
            userData = JSONObject(sessionUtility.userDetailsJson)
        }

        // A recurring plan hides the state field and makes saveBillingData store "Outside India".
        isRecurring= sessionUtility.getOrganizationInfoByString("recurSubscriptionPlan2").equals("true", ignoreCase = true)

        // setupStateField must run before the final updateSubmitButton because that check depends
        // on the state field's visibility; the setText calls in each setup already fire the
        // watchers along the way.
        setupNameField()
        setupEmailField()
        setupStateField()
        setupPhoneField()

        // Sets the pay button once from the prefilled values, even when no field changes
        // afterwards.
        updateSubmitButton()

    }
}
