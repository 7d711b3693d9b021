package com.galridex.reader.onboarding.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import databinding.LayoutLoaderBinding;

/**
 * View binding of activity_email_phone_login: e-mail, phone and one-time-code entry.
 */
public final class EmailPhoneLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayoutCompat emailListContainer;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputEditText nameField;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText emailField;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordField;

  @NonNull
  public final LinearLayoutCompat phoneLayout;

  @NonNull
  public final CountryCodePicker countryPicker;

  @NonNull
  public final AppCompatEditText edtPhoneNumber;

  @NonNull
  public final OtpView otpView;

  @NonNull
  public final AppCompatTextView resendButton;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final MaterialButton skipButton;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final LayoutLoaderBinding loader;

  private EmailPhoneLoginBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayoutCompat emailListContainer,
      @NonNull AppCompatImageView backButton,
      @NonNull AppCompatTextView subtitle,
      @NonNull TextInputLayout nameLayout,
      @NonNull TextInputEditText nameField,
      @NonNull TextInputLayout emailLayout,
      @NonNull TextInputEditText emailField,
      @NonNull TextInputLayout passwordLayout,
      @NonNull TextInputEditText passwordField,
      @NonNull LinearLayoutCompat phoneLayout,
      @NonNull CountryCodePicker countryPicker,
      @NonNull AppCompatEditText edtPhoneNumber,
      @NonNull OtpView otpView,
      @NonNull AppCompatTextView resendButton,
      @NonNull MaterialButton nextButton,
      @NonNull MaterialButton skipButton,
      @NonNull ComposeView composeView,
      @NonNull LayoutLoaderBinding loader) {
    this.rootView = rootView;
    this.emailListContainer = emailListContainer;
    this.backButton = backButton;
    this.subtitle = subtitle;
    this.nameLayout = nameLayout;
    this.nameField = nameField;
    this.emailLayout = emailLayout;
    this.emailField = emailField;
    this.passwordLayout = passwordLayout;
    this.passwordField = passwordField;
    this.phoneLayout = phoneLayout;
    this.countryPicker = countryPicker;
    this.edtPhoneNumber = edtPhoneNumber;
    this.otpView = otpView;
    this.resendButton = resendButton;
    this.nextButton = nextButton;
    this.skipButton = skipButton;
    this.composeView = composeView;
    this.loader = loader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailPhoneLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_email_phone_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailPhoneLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.email_list_container;
      LinearLayoutCompat emailListContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailListContainer == null) {
        break missingId;
      }

      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.name_field;
      TextInputEditText nameField = ViewBindings.findChildViewById(rootView, id);
      if (nameField == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.email_field;
      TextInputEditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.password_field;
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      LinearLayoutCompat phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.country_picker;
      CountryCodePicker countryPicker = ViewBindings.findChildViewById(rootView, id);
      if (countryPicker == null) {
        break missingId;
      }

      id = R.id.edt_phone_number;
      AppCompatEditText edtPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (edtPhoneNumber == null) {
        break missingId;
      }

      id = R.id.otp_view;
      OtpView otpView = ViewBindings.findChildViewById(rootView, id);
      if (otpView == null) {
        break missingId;
      }

      id = R.id.resend_button;
      AppCompatTextView resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.loader;
      View loaderView = ViewBindings.findChildViewById(rootView, id);
      if (loaderView == null) {
        break missingId;
      }
      LayoutLoaderBinding loader = LayoutLoaderBinding.bind(loaderView);

      return new EmailPhoneLoginBinding((FrameLayout) rootView, emailListContainer, backButton, subtitle, nameLayout, nameField, emailLayout, emailField, passwordLayout, passwordField, phoneLayout, countryPicker, edtPhoneNumber, otpView, resendButton, nextButton, skipButton, composeView, loader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
