/*
 * Wraps the membership sheet's view tree in a ViewDataBinding whose final fields point at the
 * header, the loading and content areas, the benefits list and three plan cards. Both inflate and
 * bind reach the constructor. It resolves all thirty-one child views by id in declaration order,
 * throws with the name of the first one missing, and then stores the binding on the root. The
 * layout has no variables or observed fields, so the overrides make rebinding a no-op and no view
 * is set from data here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Data binding of dialog_membership (layout tag "layout/dialog_membership_0"), with no variables: the
 * membership plans sheet, a spinner until the membership arrives, then its cover, benefits (rows of
 * item_membership_checklist) and one card per plan; the root is sheetContainer.
 */
public class DialogMembershipBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout sheetContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView closeButton;

  /**
   * loadingView and contentLayout are separate views, and nothing in this class switches between
   * them.
   */
  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView membershipTitleText;

  /**
   * No adapter or layout manager is set here, and a RecyclerView needs both before it shows rows.
   */
  @NonNull
  public final RecyclerView benefitsList;

  /**
   * The yearly, quarterly and monthly cards each hold the same eight views in the same order: the
   * card, then the recommended, title, price, discounted price, period, discount and billing
   * texts.
   */
  @NonNull
  public final MaterialCardView yearlyPlanCard;

  @NonNull
  public final TextView yearlyRecommendedText;

  @NonNull
  public final TextView yearlyTitleText;

  @NonNull
  public final TextView yearlyPriceText;

  @NonNull
  public final TextView yearlyDiscountedPriceText;

  @NonNull
  public final TextView yearlyPeriodText;

  @NonNull
  public final TextView yearlyDiscountText;

  @NonNull
  public final TextView yearlyBillingText;

  @NonNull
  public final MaterialCardView quarterlyPlanCard;

  @NonNull
  public final TextView quarterlyRecommendedText;

  @NonNull
  public final TextView quarterlyTitleText;

  @NonNull
  public final TextView quarterlyPriceText;

  @NonNull
  public final TextView quarterlyDiscountedPriceText;

  @NonNull
  public final TextView quarterlyPeriodText;

  @NonNull
  public final TextView quarterlyDiscountText;

  @NonNull
  public final TextView quarterlyBillingText;

  @NonNull
  public final MaterialCardView monthlyPlanCard;

  @NonNull
  public final TextView monthlyRecommendedText;

  @NonNull
  public final TextView monthlyTitleText;

  @NonNull
  public final TextView monthlyPriceText;

  @NonNull
  public final TextView monthlyDiscountedPriceText;

  @NonNull
  public final TextView monthlyPeriodText;

  @NonNull
  public final TextView monthlyDiscountText;

  @NonNull
  public final TextView monthlyBillingText;

  public DialogMembershipBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 0 is the count of observed local fields, which matches onFieldChange always answering
    // false.
    super(bindingComponent, root, 0);
    // The root is the sheet container, so a root of any other type fails here with a
    // ClassCastException.
    this.sheetContainer = (LinearLayout) root;
    // Each require throws on the first id it does not find, so no partly built binding ever leaves
    // the constructor.
    this.titleText = require(root, R.id.title_text);
    this.closeButton = require(root, R.id.close_button);
    this.loadingView = require(root, R.id.loading_view);
    this.contentLayout = require(root, R.id.content_layout);
    this.coverImage = require(root, R.id.cover_image);
    this.membershipTitleText = require(root, R.id.membership_title_text);
    this.benefitsList = require(root, R.id.benefits_list);
    this.yearlyPlanCard = require(root, R.id.yearly_plan_card);
    this.yearlyRecommendedText = require(root, R.id.yearly_recommended_text);
    this.yearlyTitleText = require(root, R.id.yearly_title_text);
    this.yearlyPriceText = require(root, R.id.yearly_price_text);
    this.yearlyDiscountedPriceText = require(root, R.id.yearly_discounted_price_text);
    this.yearlyPeriodText = require(root, R.id.yearly_period_text);
    this.yearlyDiscountText = require(root, R.id.yearly_discount_text);
    this.yearlyBillingText = require(root, R.id.yearly_billing_text);
    this.quarterlyPlanCard = require(root, R.id.quarterly_plan_card);
    this.quarterlyRecommendedText = require(root, R.id.quarterly_recommended_text);
    this.quarterlyTitleText = require(root, R.id.quarterly_title_text);
    // Example: if quarterly_price_text were absent, the eighteen lookups above it would succeed,
    // this one would throw with a message ending in id/quarterly_price_text, and the monthly
    // lookups would never run.
    this.quarterlyPriceText = require(root, R.id.quarterly_price_text);
    this.quarterlyDiscountedPriceText = require(root, R.id.quarterly_discounted_price_text);
    this.quarterlyPeriodText = require(root, R.id.quarterly_period_text);
    this.quarterlyDiscountText = require(root, R.id.quarterly_discount_text);
    this.quarterlyBillingText = require(root, R.id.quarterly_billing_text);
    this.monthlyPlanCard = require(root, R.id.monthly_plan_card);
    this.monthlyRecommendedText = require(root, R.id.monthly_recommended_text);
    this.monthlyTitleText = require(root, R.id.monthly_title_text);
    this.monthlyPriceText = require(root, R.id.monthly_price_text);
    this.monthlyDiscountedPriceText = require(root, R.id.monthly_discounted_price_text);
    this.monthlyPeriodText = require(root, R.id.monthly_period_text);
    this.monthlyDiscountText = require(root, R.id.monthly_discount_text);
    this.monthlyBillingText = require(root, R.id.monthly_billing_text);
    // The layout tag has served to pick this binding; the root then carries the binding itself.
    root.setTag(null);
    setRootTag(root);
  }

  @NonNull
  public static DialogMembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand, so a true flag with a null parent throws in
    // addView.
    View root = inflater.inflate(R.layout.dialog_membership, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMembershipBinding bind(@NonNull View root) {
    // Passes the process-wide default DataBindingComponent, which is null unless one has been set.
    return new DialogMembershipBinding(DataBindingUtil.getDefaultComponent(), root);
  }

  private static <T extends View> T require(View root, int id) {
    // findChildViewById searches the root's descendants, not the root itself, so an id placed on
    // the root counts as missing.
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      // getResourceName gives the package:type/name form, so the message names the missing id
      // readably.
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
    // Returning false tells the caller that no variable with that id belongs to this layout;
    // nothing is stored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable is ever registered, so no change is ever reported.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
