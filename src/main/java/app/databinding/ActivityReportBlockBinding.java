package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of activity_report_block (no variables): the report screen with its close button,
 * title and description, the list of reasons and the submit button.
 */
public class ActivityReportBlockBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final RecyclerView reasonsList;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final TextView titleText;

  public ActivityReportBlockBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.closeButton = require(root, R.id.close_button);
    this.descriptionText = require(root, R.id.description_text);
    this.reasonsList = require(root, R.id.reasons_list);
    this.submitButton = require(root, R.id.submit_button);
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

  @NonNull
  public static ActivityReportBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return new ActivityReportBlockBinding(null, inflater.inflate(R.layout.activity_report_block, null, false));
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
