package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Data binding of activity_create_new_account (layout tag "layout/activity_create_new_account_0"),
 * with no variables: the sign-up form's name, e-mail and password fields, the create button and the
 * progress indicator.
 */
public class ActivityCreateNewAccountBinding extends ViewDataBinding {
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
  public final MaterialButton createButton;

  @NonNull
  public final ProgressBar progressBar;

  public ActivityCreateNewAccountBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.nameLayout = require(root, R.id.name_layout);
    this.nameField = require(root, R.id.name_field);
    this.emailLayout = require(root, R.id.email_layout);
    this.emailField = require(root, R.id.email_field);
    this.passwordLayout = require(root, R.id.password_layout);
    this.passwordField = require(root, R.id.password_field);
    this.createButton = require(root, R.id.create_button);
    this.progressBar = require(root, R.id.progress_bar);
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  private static <T extends View> T require(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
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
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
