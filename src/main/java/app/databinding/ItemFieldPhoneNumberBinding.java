package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.card.MaterialCardView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/**
 * Data binding of item_field_phone_number (layout tag "layout/item_field_phone_number_0"), with no
 * variables: the concrete PhoneNumberFieldBinding that the mapper creates for that layout. The label
 * is helperText, the required-field message captionText.
 */
public class ItemFieldPhoneNumberBinding extends PhoneNumberFieldBinding {

  public ItemFieldPhoneNumberBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0,
        ItemFieldPhoneNumberBinding.<MaterialCardView>require(root, R.id.card_view),
        ItemFieldPhoneNumberBinding.<CountryCodePicker>require(root, R.id.country_code_picker),
        ItemFieldPhoneNumberBinding.<AppCompatEditText>require(root, R.id.phone_number_edit),
        ItemFieldPhoneNumberBinding.<AppCompatTextView>require(root, R.id.caption_text),
        ItemFieldPhoneNumberBinding.<AppCompatTextView>require(root, R.id.helper_text));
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
