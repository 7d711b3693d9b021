/*
 * Binds the views of activity_email_phone_login. The constructor looks up each required child by
 * id, fails fast with the resource name when one is missing, and wraps the included loader in a
 * LayoutLoaderBinding. The inflate overloads inflate the layout and pass the root to bind, which
 * builds the binding with the default DataBindingComponent. Since the layout has no variables,
 * every ViewDataBinding hook reports nothing to do.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import databinding.LayoutLoaderBinding;

/**
 * Data binding of activity_email_phone_login (layout tag "layout/activity_email_phone_login_0"), with
 * no variables: e-mail, password and phone entry, the one-time-code view, the compose host of the
 * verification screen and the included loader.
 */
public class ActivityEmailPhoneLoginBinding extends ViewDataBinding {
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

  /**
   * A plain AppCompatEditText, unlike the text fields above, so this binding has no layout wrapper
   * field for it.
   */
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

  /**
   * Nothing in this binding sets the compose content; the code using the binding must do that.
   */
  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final LayoutLoaderBinding loader;

  public ActivityEmailPhoneLoginBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The last argument is the count of observed local fields; zero fits onFieldChange never
    // having one to report.
    super(bindingComponent, root, 0);
    // require's generic result is cast on assignment, so a view whose type doesn't match its field
    // throws ClassCastException here, while a missing one throws NullPointerException from
    // require.
    this.emailListContainer = require(root, R.id.email_list_container);
    this.backButton = require(root, R.id.back_button);
    this.subtitle = require(root, R.id.subtitle);
    this.nameLayout = require(root, R.id.name_layout);
    this.nameField = require(root, R.id.name_field);
    this.emailLayout = require(root, R.id.email_layout);
    this.emailField = require(root, R.id.email_field);
    this.passwordLayout = require(root, R.id.password_layout);
    this.passwordField = require(root, R.id.password_field);
    this.phoneLayout = require(root, R.id.phone_layout);
    this.countryPicker = require(root, R.id.country_picker);
    this.edtPhoneNumber = require(root, R.id.edt_phone_number);
    this.otpView = require(root, R.id.otp_view);
    this.resendButton = require(root, R.id.resend_button);
    this.nextButton = require(root, R.id.next_button);
    this.skipButton = require(root, R.id.skip_button);
    this.composeView = require(root, R.id.compose_view);
    // The include is found by its id and handed to LayoutLoaderBinding, so the loader's children
    // are reached through that binding.
    this.loader = LayoutLoaderBinding.bind(require(root, R.id.loader));
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  @NonNull
  public static ActivityEmailPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmailPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added by hand below, so the returned root is always the
    // layout's own view, never the parent.
    View root = inflater.inflate(R.layout.activity_email_phone_login, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmailPhoneLoginBinding bind(@NonNull View root) {
    // The default component is whatever was set through DataBindingUtil.setDefaultComponent, null
    // if none was.
    return new ActivityEmailPhoneLoginBinding(DataBindingUtil.getDefaultComponent(), root);
  }

  private static <T extends View> T require(View root, int id) {
    // Searches the root's descendants for the id and returns null when none matches.
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      // getResourceName turns the numeric id into its full resource name, so the message names the
      // view that is missing.
      throw new NullPointerException("Missing required view with ID: "
          .concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  /** The layout has no variables: nothing to bind, nothing to observe. */
  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // With no bound expressions, there is never a pending change to execute.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every id, so a variable set by id here is ignored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so no field change can ask for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
