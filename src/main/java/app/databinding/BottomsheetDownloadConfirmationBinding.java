package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of bottomsheet_download_confirmation (no variables): the sheet that confirms
 * cancelling or deleting a download, with its title, subtitle and two buttons. The data-binding
 * mapper names this class PollState.
 */
public class BottomsheetDownloadConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final AppCompatTextView txtSubTitle;

  @NonNull
  public final AppCompatTextView txtTitle;

  public BottomsheetDownloadConfirmationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.btnCancel = require(root, R.id.btn_cancel);
    this.btnDelete = require(root, R.id.btn_delete);
    this.txtSubTitle = require(root, R.id.txt_sub_title);
    this.txtTitle = require(root, R.id.txt_title);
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
