/*
 * Runs the sign-up form: onCreate prefills name, e-mail and password, createAccount validates them
 * and sends a Register event to the view model, and renderViewState reacts to the view model's OTP
 * state. The JSONObject user links the two steps: it starts from the USER_OBJ extra, or empty, and
 * createAccount writes the entered values into it before building the payload. The e-mail is shown
 * without the organisation prefix and stored with it.
 */
package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import com.galridex.reader.R
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.utility.SignupPayloadBuilder
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject
import signup.SignupEvent
import signup.SignupOtpState
import signup.SignupViewModel
import signup.SignupViewState

/**
 * Sign-up with name, e-mail and password. A USER_OBJ extra (e.g. the buyer after a payment) fills
 * the form and is the base of the new account; PASSWORD_FROM_ORDER_DETAIL fills the password. Once
 * the account exists, the e-mail login screen opens with the e-mail filled in (and this screen's
 * extras, which say where to go after login).
 */
class CreateNewAccountActivity : BaseMviActivity<SignupViewState, SignupEvent, SignupViewModel>() {

    /**
     * Created lazily by viewModels(); the base class's onCreate reaches it through getViewModel to
     * start observing.
     */
    private val signupViewModel: SignupViewModel by viewModels()
    private lateinit var nameLayout: TextInputLayout
    private lateinit var emailLayout: TextInputLayout
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var progressBar: ProgressBar
    /**
     * The e-mail as typed, without the organisation prefix; the login screen receives this value
     * as EMAIL_ID.
     */
    private var email = ""
    private var user = JSONObject()

    override fun getViewModel(): SignupViewModel = signupViewModel

    /**
     * The views are looked up after super.onCreate has started observing, but LiveData delivers
     * only once the activity is started, after onCreate returns, so renderViewState finds
     * progressBar assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_new_account)
        nameLayout = ActivityCompat.requireViewById(this, R.id.name_layout)
        emailLayout = ActivityCompat.requireViewById(this, R.id.email_layout)
        passwordLayout = ActivityCompat.requireViewById(this, R.id.password_layout)
        progressBar = ActivityCompat.requireViewById(this, R.id.progress_bar)
        ActivityCompat.requireViewById<MaterialButton>(this, R.id.create_button).setOnClickListener { createAccount() }
        intent.getStringExtra("USER_OBJ")?.let { user = JSONObject(it) }
        field(R.id.name_field).setText(user.optString("fname"))
        field(R.id.email_field).setText(user.optString("email").removePrefix("${applicationLevel.orgId}-"))
        field(R.id.password_field).setText(intent.getStringExtra("PASSWORD_FROM_ORDER_DETAIL"))
    }

    private fun createAccount() {
        val name = text(R.id.name_field)
        email = text(R.id.email_field)
        val password = text(R.id.password_field)
        // All three checks run before the early return, so every invalid field shows its error at
        // once and a field that is now valid has its old error cleared.
        nameLayout.error = if (name.isEmpty()) applicationLevel.getLocalizedString(R.string.valid_name_alert, "valid_name_alert") else null
        emailLayout.error = if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert") else null
        passwordLayout.error = if (password.isEmpty())
            applicationLevel.getLocalizedString(R.string.please_enter_your_password, "please_enter_your_password") else null
        if (nameLayout.error != null || emailLayout.error != null || passwordLayout.error != null) return
        // These writes overwrite the USER_OBJ values under the same keys and keep its other keys
        // in the payload.
        user.put("fname", name)
        user.put("email", "${applicationLevel.orgId}-$email")
        user.put("password", password)
        viewModel.processEvent(SignupEvent.Register(SignupPayloadBuilder.build(user, intent).toString()))
    }

    private fun field(id: Int): TextInputEditText = ActivityCompat.requireViewById(this, id)

    /**
     * The trim applies to the password too, so leading or trailing spaces are dropped from it.
     */
    private fun text(id: Int): String = field(id).text.toString().trim()

    override fun renderViewState(viewState: SignupViewState) {
        // A view state with no OTP state renders nothing.
        when (val state = viewState.otpState ?: return) {
            is SignupOtpState.Loading -> progressBar.visibility = View.VISIBLE
            is SignupOtpState.Success -> {
                progressBar.visibility = View.GONE
                startActivity(
                    Intent(this, EmailPhoneLoginActivity::class.java).putExtras(intent.extras ?: Bundle())
                        .putExtra("IS_EMAIL_LOGIN", true)
                        .putExtra("IS_SIGN_UP", false)
                        .putExtra("EMAIL_ID", email)
                )
                finish()
            }
            is SignupOtpState.Error -> {
                progressBar.visibility = View.GONE
                val message = state.error.errorMessage
                Toast.makeText(
                    this,
                    if (message.isNullOrEmpty()) applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong") else message,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
