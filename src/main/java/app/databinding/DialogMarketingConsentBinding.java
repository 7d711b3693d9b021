package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

/**
 * Data binding of dialog_marketing_consent (layout tag "layout/dialog_marketing_consent_0"), with
 * no variables: the heading, the consent check box and the continue button.
 */
public class DialogMarketingConsentBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox consentCheckBox;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView headingText;

  public DialogMarketingConsentBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.consentCheckBox = root.findViewById(R.id.consent_check_box);
    this.continueButton = root.findViewById(R.id.continue_button);
    this.headingText = root.findViewById(R.id.heading_text);
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
    requestRebind();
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
