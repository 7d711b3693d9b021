package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of dialog_report_block (no variables): the block, unblock and report-done dialog:
 * its image, heading, message, the confirm text (reportBlockTitleTV) and the cancel text.
 */
public class DialogReportBlockBinding extends ViewDataBinding {
  @NonNull
  public final TextView reportBlockCancelTV;

  @NonNull
  public final ImageView reportBlockImage;

  @NonNull
  public final TextView reportBlockMessageTV;

  @NonNull
  public final TextView reportBlockReason;

  @NonNull
  public final TextView reportBlockTitleTV;

  public DialogReportBlockBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.reportBlockCancelTV = require(root, R.id.reportBlockCancelTV);
    this.reportBlockImage = require(root, R.id.reportBlockImage);
    this.reportBlockMessageTV = require(root, R.id.reportBlockMessageTV);
    this.reportBlockReason = require(root, R.id.reportBlockReason);
    this.reportBlockTitleTV = require(root, R.id.reportBlockTitleTV);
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
