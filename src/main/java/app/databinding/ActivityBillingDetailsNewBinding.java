package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

/**
 * Data binding of activity_billing_details_new (layout tag "layout/activity_billing_details_new_0"),
 * with no variables: checkout v1's frame_container, into which the billing form and then the payment
 * step are swapped.
 */
public class ActivityBillingDetailsNewBinding extends ViewDataBinding {
  public ActivityBillingDetailsNewBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  @NonNull
  public static ActivityBillingDetailsNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBillingDetailsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_billing_details_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBillingDetailsNewBinding bind(@NonNull View root) {
    return new ActivityBillingDetailsNewBinding(DataBindingUtil.getDefaultComponent(), root);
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
