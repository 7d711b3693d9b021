/*
 * Declares the typed views of a phone-number field layout: a card, a country code picker, an edit
 * text, and caption and helper texts, on top of ViewDataBinding. The static inflate methods build
 * R.layout.item_field_phone_number through ViewDataBinding.inflateInternal and cast the result to
 * this type, so callers reach the views through fields without looking them up.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import com.galridex.reader.R;

public abstract class PhoneNumberFieldBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final AppCompatEditText phoneNumberEdit;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final AppCompatTextView helperText;

  /**
   * The base class receives the component, root and local field count first; the five views are
   * then stored exactly as given.
   */
  protected PhoneNumberFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardView, CountryCodePicker countryCodePicker,
      AppCompatEditText phoneNumberEdit, AppCompatTextView captionText,
      AppCompatTextView helperText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.countryCodePicker = countryCodePicker;
    this.phoneNumberEdit = phoneNumberEdit;
    this.captionText = captionText;
    this.helperText = helperText;
  }

  @NonNull
  public static PhoneNumberFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument inflate passes the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PhoneNumberFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is inflated with no parent and not attached, so the caller must add getRoot() to
    // a container itself.
    return (PhoneNumberFieldBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_field_phone_number, null, false, component);
  }
}
