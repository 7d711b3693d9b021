package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * View binding of item_field_list_picker: a drop-down choice of a profile form.
 */
public final class ItemListFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialAutoCompleteTextView dropdownInput;

  @NonNull
  public final AppCompatTextView helperText;

  private ItemListFieldBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialAutoCompleteTextView dropdownInput,
      @NonNull AppCompatTextView helperText) {
    this.rootView = rootView;
    this.dropdownInput = dropdownInput;
    this.helperText = helperText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_field_list_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListFieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dropdown_input;
      MaterialAutoCompleteTextView dropdownInput = ViewBindings.findChildViewById(rootView, id);
      if (dropdownInput == null) {
        break missingId;
      }

      id = R.id.helper_text;
      AppCompatTextView helperText = ViewBindings.findChildViewById(rootView, id);
      if (helperText == null) {
        break missingId;
      }

      return new ItemListFieldBinding((LinearLayoutCompat) rootView, dropdownInput, helperText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
