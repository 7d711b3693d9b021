/*
 * Wraps a profile-form drop-down and its helper message, giving callers the two views as final
 * fields. The static inflate overloads create the view and route it through bind to the
 * constructor. The constructor pulls each child with require and fails fast on the first missing
 * one. The remaining overrides keep the data-binding contract while doing nothing, as there is
 * nothing to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Data binding of item_field_list_picker (layout tag "layout/item_field_list_picker_0"), with no
 * variables: a drop-down choice of the sign-up profile form, with its required-field message.
 */
public class ItemFieldListPickerBinding extends ViewDataBinding {
  @NonNull
  public final MaterialAutoCompleteTextView dropdownInput;

  @NonNull
  public final AppCompatTextView helperText;

  public ItemFieldListPickerBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.dropdownInput = require(root, R.id.dropdown_input);
    this.helperText = require(root, R.id.helper_text);
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  @NonNull
  public static ItemFieldListPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFieldListPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false builds matching layout params without attaching.
    // addView then attaches only when asked, so a null parent must come with attachToParent false.
    View root = inflater.inflate(R.layout.item_field_list_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFieldListPickerBinding bind(@NonNull View root) {
    return new ItemFieldListPickerBinding(DataBindingUtil.getDefaultComponent(), root);
  }

  private static <T extends View> T require(View root, int id) {
    // The search covers the descendants of root but skips root itself, so each id must sit on a
    // child view.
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
    // This returns false because no local fields were registered, so no observed change can
    // require a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
