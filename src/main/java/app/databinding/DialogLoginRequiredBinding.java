package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of dialog_login_required (no variables): the sheet that asks a guest to log in,
 * with its title, message and the log-in and later buttons.
 */
public class DialogLoginRequiredBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton laterButton;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  public DialogLoginRequiredBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.laterButton = require(root, R.id.later_button);
    this.loginButton = require(root, R.id.login_button);
    this.messageText = require(root, R.id.message_text);
    this.titleText = require(root, R.id.title_text);
    // The layout tag has served to pick this binding; setRootTag then keys the binding itself
    // on the root, where DataBindingUtil.getBinding finds it.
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

  @Override
  public void invalidateAll() {
    // No bound expressions to refresh.
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound from data.
  }
}
