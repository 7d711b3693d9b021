package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of the quit_quiz_dialog_fragment layout (the quit-test confirmation sheet: the
 * warning text with cancel and confirm buttons). The layout declares no variables.
 * DataBinderMapperImpl creates it for the tag "layout/quit_quiz_dialog_fragment_0".
 */
public class QuitQuizDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView messageText;

  public QuitQuizDialogFragmentBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.cancelButton = require(root, R.id.cancel_button);
    this.confirmButton = require(root, R.id.confirm_button);
    this.messageText = require(root, R.id.message_text);
    // The tag "layout/quit_quiz_dialog_fragment_0" has served to pick this binding; setRootTag
    // stores the binding itself on the root, where DataBindingUtil.getBinding reads it back.
    setRootTag(root);
  }

  @NonNull
  public static QuitQuizDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuitQuizDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.quit_quiz_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuitQuizDialogFragmentBinding bind(@NonNull View view) {
    return new QuitQuizDialogFragmentBinding(DataBindingUtil.getDefaultComponent(), view);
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
