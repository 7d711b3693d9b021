package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import app.livesession.FlagViewModel;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of bottomsheet_payment_option (layout tag "layout/bottomsheet_payment_option_0"): the
 * choice between paying directly through the organisation's gateway and paying through Google Play.
 * Its one variable, the FlagViewModel, receives the sheet's clicks (visible: Google Play chosen; complete: proceed;
 * error: closed); the root is sheetContent.
 */
public class BottomsheetPaymentOptionBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout sheetContent;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView savingsAmountText;

  @NonNull
  public final LinearLayout directPaymentOptionContainer;

  @NonNull
  public final RadioButton directPaymentRadio;

  @NonNull
  public final TextView directPaymentTitle;

  @NonNull
  public final TextView savingsBadge;

  @NonNull
  public final TextView directPaymentAmount;

  @NonNull
  public final TextView directPaymentPromoText;

  @NonNull
  public final TextView supportedMethodText;

  @NonNull
  public final LinearLayout googlePlayOptionContainer;

  @NonNull
  public final RadioButton googlePlayRadio;

  @NonNull
  public final TextView googlePlayTitle;

  @NonNull
  public final TextView googlePlayAmount;

  @NonNull
  public final TextView googlePlayPointsText;

  @NonNull
  public final TextView billingSupportedMethodText;

  @NonNull
  public final MaterialButton proceedButton;

  @Nullable
  private FlagViewModel mViewModel;

  /** Bit 0: the view model changed; bit 1: everything. Starts dirty, as after invalidateAll. */
  private long mDirtyFlags = 0x2L;

  public BottomsheetPaymentOptionBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.sheetContent = (LinearLayout) root;
    this.closeButton = require(root, R.id.close_button);
    this.savingsAmountText = require(root, R.id.savings_amount_text);
    this.directPaymentOptionContainer = require(root, R.id.direct_payment_option_container);
    this.directPaymentRadio = require(root, R.id.direct_payment_radio);
    this.directPaymentTitle = require(root, R.id.direct_payment_title);
    this.savingsBadge = require(root, R.id.savings_badge);
    this.directPaymentAmount = require(root, R.id.direct_payment_amount);
    this.directPaymentPromoText = require(root, R.id.direct_payment_promo_text);
    this.supportedMethodText = require(root, R.id.supported_method_text);
    this.googlePlayOptionContainer = require(root, R.id.google_play_option_container);
    this.googlePlayRadio = require(root, R.id.google_play_radio);
    this.googlePlayTitle = require(root, R.id.google_play_title);
    this.googlePlayAmount = require(root, R.id.google_play_amount);
    this.googlePlayPointsText = require(root, R.id.google_play_points_text);
    this.billingSupportedMethodText = require(root, R.id.billing_supported_method_text);
    this.proceedButton = require(root, R.id.proceed_button);
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static BottomsheetPaymentOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetPaymentOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_payment_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetPaymentOptionBinding bind(@NonNull View root) {
    return new BottomsheetPaymentOptionBinding(DataBindingUtil.getDefaultComponent(), root);
  }

  private static <T extends View> T require(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  /**
   * Sets the sheet's view model. As the layout's click expressions would, either option (its card or
   * its radio button) selects it, and Proceed and Close raise their events; the listeners are set
   * at the next rebind.
   */
  public void setViewModel(@Nullable FlagViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if (dirtyFlags == 0) {
      return;
    }
    FlagViewModel viewModel = mViewModel;
    View.OnClickListener google = viewModel == null ? null : v -> viewModel.setVisible(true);
    View.OnClickListener direct = viewModel == null ? null : v -> viewModel.setVisible(false);
    googlePlayOptionContainer.setOnClickListener(google);
    googlePlayRadio.setOnClickListener(google);
    directPaymentOptionContainer.setOnClickListener(direct);
    directPaymentRadio.setOnClickListener(direct);
    proceedButton.setOnClickListener(viewModel == null ? null : v -> viewModel.markComplete());
    closeButton.setOnClickListener(viewModel == null ? null : v -> viewModel.markError());
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  /** The layout's only variable has no BR id here; callers set it through setViewModel. */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
