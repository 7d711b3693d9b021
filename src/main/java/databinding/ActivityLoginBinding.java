/*
 * Gives the login screen's code typed access to the views of its layout: header, suggested login,
 * option buttons, provider rows, phone entry with a country code picker, a Compose host, sign-up
 * and skip controls, and an included progress layout. The inflate methods create the view tree and
 * pass its root to bind, which looks up each view by id in a fixed order and wraps the included
 * progress layout in its own binding. The private constructor runs only when all lookups succeed;
 * otherwise bind throws, naming the first id it could not find.
 */
package databinding;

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

import app.databinding.LayoutProgressLightBinding;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/**
 * View binding of activity_login: the login and sign-up options screen.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts the view it is given to FrameLayout, so
   * this layout's root has to be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayoutCompat layoutHeader;

  @NonNull
  public final AppCompatTextView tvAppName;

  @NonNull
  public final LinearLayoutCompat layoutContent;

  @NonNull
  public final LinearLayoutCompat layoutSuggestLogin;

  @NonNull
  public final AppCompatTextView tvSuggestLogin;

  @NonNull
  public final MaterialButton btnSuggestedLogin;

  @NonNull
  public final LinearLayoutCompat layoutLoginOptions;

  @NonNull
  public final MaterialButton btnPhone;

  @NonNull
  public final MaterialButton btnEmail;

  @NonNull
  public final MaterialButton btnGoogle;

  @NonNull
  public final MaterialButton btnFacebook;

  @NonNull
  public final MaterialButton btnKakao;

  @NonNull
  public final LinearLayoutCompat layoutSocialIcons;

  @NonNull
  public final AppCompatTextView tvOrContinueWith;

  @NonNull
  public final LinearLayoutCompat layoutGoogle;

  @NonNull
  public final LinearLayoutCompat layoutFacebook;

  @NonNull
  public final LinearLayoutCompat layoutEmail;

  @NonNull
  public final LinearLayoutCompat layoutKakaoEmailVerification;

  @NonNull
  public final AppCompatTextView tvEmailVerification;

  @NonNull
  public final AppCompatTextView tvKakaoEmailMessage;

  @NonNull
  public final AppCompatTextView tvTerms;

  @NonNull
  public final LinearLayoutCompat layoutPhoneLogin;

  @NonNull
  public final AppCompatTextView tvMobileLoginTitle;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final AppCompatEditText editProfilePhone;

  @NonNull
  public final AppCompatTextView tvMobileLoginError;

  @NonNull
  public final MaterialButton btnGetOtp;

  /**
   * Hosts Jetpack Compose content inside this view-based layout; content goes in through its
   * setContent method, and bind only checks that the view exists.
   */
  @NonNull
  public final ComposeView composeSocialLogin;

  @NonNull
  public final AppCompatTextView tvCreateAccount;

  @NonNull
  public final AppCompatTextView tvTermsPhone;

  @NonNull
  public final LinearLayoutCompat layoutPostPayment;

  @NonNull
  public final MaterialButton btnSignUp;

  @NonNull
  public final LinearLayoutCompat layoutSignUp;

  @NonNull
  public final AppCompatTextView tvSignUpLabel;

  @NonNull
  public final AppCompatTextView tvSignUpAction;

  @NonNull
  public final LinearLayoutCompat layoutSkip;

  @NonNull
  public final AppCompatTextView tvSkip;

  @NonNull
  public final AppCompatImageView ivSkip;

  /**
   * A nested binding for an included layout, built in bind from the view found under
   * progress_layout rather than a view itself.
   */
  @NonNull
  public final LayoutProgressLightBinding progressLayout;

  /**
   * Parameters follow the same order as the lookups in bind; because they are positional and many
   * share a type, reordering them without reordering the call in bind would compile yet silently
   * swap views between fields.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayoutCompat layoutHeader,
      @NonNull AppCompatTextView tvAppName,
      @NonNull LinearLayoutCompat layoutContent,
      @NonNull LinearLayoutCompat layoutSuggestLogin,
      @NonNull AppCompatTextView tvSuggestLogin,
      @NonNull MaterialButton btnSuggestedLogin,
      @NonNull LinearLayoutCompat layoutLoginOptions,
      @NonNull MaterialButton btnPhone,
      @NonNull MaterialButton btnEmail,
      @NonNull MaterialButton btnGoogle,
      @NonNull MaterialButton btnFacebook,
      @NonNull MaterialButton btnKakao,
      @NonNull LinearLayoutCompat layoutSocialIcons,
      @NonNull AppCompatTextView tvOrContinueWith,
      @NonNull LinearLayoutCompat layoutGoogle,
      @NonNull LinearLayoutCompat layoutFacebook,
      @NonNull LinearLayoutCompat layoutEmail,
      @NonNull LinearLayoutCompat layoutKakaoEmailVerification,
      @NonNull AppCompatTextView tvEmailVerification,
      @NonNull AppCompatTextView tvKakaoEmailMessage,
      @NonNull AppCompatTextView tvTerms,
      @NonNull LinearLayoutCompat layoutPhoneLogin,
      @NonNull AppCompatTextView tvMobileLoginTitle,
      @NonNull CountryCodePicker countryCodePicker,
      @NonNull AppCompatEditText editProfilePhone,
      @NonNull AppCompatTextView tvMobileLoginError,
      @NonNull MaterialButton btnGetOtp,
      @NonNull ComposeView composeSocialLogin,
      @NonNull AppCompatTextView tvCreateAccount,
      @NonNull AppCompatTextView tvTermsPhone,
      @NonNull LinearLayoutCompat layoutPostPayment,
      @NonNull MaterialButton btnSignUp,
      @NonNull LinearLayoutCompat layoutSignUp,
      @NonNull AppCompatTextView tvSignUpLabel,
      @NonNull AppCompatTextView tvSignUpAction,
      @NonNull LinearLayoutCompat layoutSkip,
      @NonNull AppCompatTextView tvSkip,
      @NonNull AppCompatImageView ivSkip,
      @NonNull LayoutProgressLightBinding progressLayout) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.tvAppName = tvAppName;
    this.layoutContent = layoutContent;
    this.layoutSuggestLogin = layoutSuggestLogin;
    this.tvSuggestLogin = tvSuggestLogin;
    this.btnSuggestedLogin = btnSuggestedLogin;
    this.layoutLoginOptions = layoutLoginOptions;
    this.btnPhone = btnPhone;
    this.btnEmail = btnEmail;
    this.btnGoogle = btnGoogle;
    this.btnFacebook = btnFacebook;
    this.btnKakao = btnKakao;
    this.layoutSocialIcons = layoutSocialIcons;
    this.tvOrContinueWith = tvOrContinueWith;
    this.layoutGoogle = layoutGoogle;
    this.layoutFacebook = layoutFacebook;
    this.layoutEmail = layoutEmail;
    this.layoutKakaoEmailVerification = layoutKakaoEmailVerification;
    this.tvEmailVerification = tvEmailVerification;
    this.tvKakaoEmailMessage = tvKakaoEmailMessage;
    this.tvTerms = tvTerms;
    this.layoutPhoneLogin = layoutPhoneLogin;
    this.tvMobileLoginTitle = tvMobileLoginTitle;
    this.countryCodePicker = countryCodePicker;
    this.editProfilePhone = editProfilePhone;
    this.tvMobileLoginError = tvMobileLoginError;
    this.btnGetOtp = btnGetOtp;
    this.composeSocialLogin = composeSocialLogin;
    this.tvCreateAccount = tvCreateAccount;
    this.tvTermsPhone = tvTermsPhone;
    this.layoutPostPayment = layoutPostPayment;
    this.btnSignUp = btnSignUp;
    this.layoutSignUp = layoutSignUp;
    this.tvSignUpLabel = tvSignUpLabel;
    this.tvSignUpAction = tvSignUpAction;
    this.layoutSkip = layoutSkip;
    this.tvSkip = tvSkip;
    this.ivSkip = ivSkip;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is returned unattached and the caller places it, for
    // example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching; a given parent is used by LayoutInflater only for the root's
    // layout params, and adding to it happens on the next lines.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind receives the same root on both paths, so attaching has no effect on which views are
    // checked.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Assigned just before each lookup so that, after a break out of the block, it still
    // identifies the view that was not found.
    int id;
    missingId: {
      // Lookups run top to bottom in this order and stop at the first gap, so a layout missing
      // several of these views reports only the earliest one per call.
      id = R.id.layout_header;
      LinearLayoutCompat layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      AppCompatTextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayoutCompat layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_suggest_login;
      LinearLayoutCompat layoutSuggestLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuggestLogin == null) {
        break missingId;
      }

      id = R.id.tv_suggest_login;
      AppCompatTextView tvSuggestLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestLogin == null) {
        break missingId;
      }

      id = R.id.btn_suggested_login;
      MaterialButton btnSuggestedLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnSuggestedLogin == null) {
        break missingId;
      }

      id = R.id.layout_login_options;
      LinearLayoutCompat layoutLoginOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoginOptions == null) {
        break missingId;
      }

      id = R.id.btn_phone;
      MaterialButton btnPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnPhone == null) {
        break missingId;
      }

      id = R.id.btn_email;
      MaterialButton btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btn_google;
      MaterialButton btnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.btn_facebook;
      MaterialButton btnFacebook = ViewBindings.findChildViewById(rootView, id);
      if (btnFacebook == null) {
        break missingId;
      }

      id = R.id.btn_kakao;
      MaterialButton btnKakao = ViewBindings.findChildViewById(rootView, id);
      if (btnKakao == null) {
        break missingId;
      }

      id = R.id.layout_social_icons;
      LinearLayoutCompat layoutSocialIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutSocialIcons == null) {
        break missingId;
      }

      id = R.id.tv_or_continue_with;
      AppCompatTextView tvOrContinueWith = ViewBindings.findChildViewById(rootView, id);
      if (tvOrContinueWith == null) {
        break missingId;
      }

      id = R.id.layout_google;
      LinearLayoutCompat layoutGoogle = ViewBindings.findChildViewById(rootView, id);
      if (layoutGoogle == null) {
        break missingId;
      }

      id = R.id.layout_facebook;
      LinearLayoutCompat layoutFacebook = ViewBindings.findChildViewById(rootView, id);
      if (layoutFacebook == null) {
        break missingId;
      }

      id = R.id.layout_email;
      LinearLayoutCompat layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layout_kakao_email_verification;
      LinearLayoutCompat layoutKakaoEmailVerification = ViewBindings.findChildViewById(rootView, id);
      if (layoutKakaoEmailVerification == null) {
        break missingId;
      }

      id = R.id.tv_email_verification;
      AppCompatTextView tvEmailVerification = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailVerification == null) {
        break missingId;
      }

      id = R.id.tv_kakao_email_message;
      AppCompatTextView tvKakaoEmailMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvKakaoEmailMessage == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      AppCompatTextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.layout_phone_login;
      LinearLayoutCompat layoutPhoneLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoneLogin == null) {
        break missingId;
      }

      id = R.id.tv_mobile_login_title;
      AppCompatTextView tvMobileLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLoginTitle == null) {
        break missingId;
      }

      id = R.id.country_code_picker;
      // The generic lookup casts to the declared type at this assignment; a view of another class
      // under country_code_picker throws ClassCastException here instead of breaking out with the
      // missing-view message.
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.edit_profile_phone;
      AppCompatEditText editProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (editProfilePhone == null) {
        break missingId;
      }

      id = R.id.tv_mobile_login_error;
      AppCompatTextView tvMobileLoginError = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLoginError == null) {
        break missingId;
      }

      id = R.id.btn_get_otp;
      MaterialButton btnGetOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnGetOtp == null) {
        break missingId;
      }

      id = R.id.compose_social_login;
      // Found like any other view; no Compose content is set here, so the ComposeView stays empty
      // until something calls setContent on it.
      ComposeView composeSocialLogin = ViewBindings.findChildViewById(rootView, id);
      if (composeSocialLogin == null) {
        break missingId;
      }

      id = R.id.tv_create_account;
      AppCompatTextView tvCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateAccount == null) {
        break missingId;
      }

      id = R.id.tv_terms_phone;
      AppCompatTextView tvTermsPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsPhone == null) {
        break missingId;
      }

      id = R.id.layout_post_payment;
      LinearLayoutCompat layoutPostPayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutPostPayment == null) {
        break missingId;
      }

      id = R.id.btn_sign_up;
      MaterialButton btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      id = R.id.layout_sign_up;
      LinearLayoutCompat layoutSignUp = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignUp == null) {
        break missingId;
      }

      id = R.id.tv_sign_up_label;
      AppCompatTextView tvSignUpLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUpLabel == null) {
        break missingId;
      }

      id = R.id.tv_sign_up_action;
      AppCompatTextView tvSignUpAction = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUpAction == null) {
        break missingId;
      }

      id = R.id.layout_skip;
      LinearLayoutCompat layoutSkip = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkip == null) {
        break missingId;
      }

      id = R.id.tv_skip;
      AppCompatTextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.iv_skip;
      AppCompatImageView ivSkip = ViewBindings.findChildViewById(rootView, id);
      if (ivSkip == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      // The include is found as a plain View under progress_layout; if it is absent this breaks
      // out like any other lookup and no nested binding is built.
      View progressLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (progressLayoutView == null) {
        break missingId;
      }
      // The nested binding is built from the included view, not from rootView, and it is this
      // binding, not the raw view, that the field holds.
      LayoutProgressLightBinding progressLayout = LayoutProgressLightBinding.bind(progressLayoutView);

      // Arguments follow the constructor's parameter order exactly; the FrameLayout cast throws
      // ClassCastException if rootView is the root of another layout.
      return new ActivityLoginBinding((FrameLayout) rootView, layoutHeader, tvAppName, layoutContent, layoutSuggestLogin, tvSuggestLogin, btnSuggestedLogin, layoutLoginOptions, btnPhone, btnEmail, btnGoogle, btnFacebook, btnKakao, layoutSocialIcons, tvOrContinueWith, layoutGoogle, layoutFacebook, layoutEmail, layoutKakaoEmailVerification, tvEmailVerification, tvKakaoEmailMessage, tvTerms, layoutPhoneLogin, tvMobileLoginTitle, countryCodePicker, editProfilePhone, tvMobileLoginError, btnGetOtp, composeSocialLogin, tvCreateAccount, tvTermsPhone, layoutPostPayment, btnSignUp, layoutSignUp, tvSignUpLabel, tvSignUpAction, layoutSkip, tvSkip, ivSkip, progressLayout);
    }
    // Reached only through a break, when id holds the failed lookup; a missing btn_get_otp leaves
    // id at R.id.btn_get_otp, so the message names that resource and the lookups after it never
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure ends in this exception rather than a null return, so bind either returns a binding
    // with every field set or throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
