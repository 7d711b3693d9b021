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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

/**
 * View binding of membership_bottom_sheet: the header, a loading view, and the content with the
 * cover, the benefits and one card per plan (yearly, quarterly, monthly).
 */
public final class MembershipBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView benefitsList;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView membershipTitleText;

  @NonNull
  public final TextView monthlyBillingText;

  @NonNull
  public final TextView monthlyDiscountText;

  @NonNull
  public final TextView monthlyDiscountedPriceText;

  @NonNull
  public final TextView monthlyPeriodText;

  @NonNull
  public final MaterialCardView monthlyPlanCard;

  @NonNull
  public final TextView monthlyPriceText;

  @NonNull
  public final TextView monthlyRecommendedText;

  @NonNull
  public final TextView monthlyTitleText;

  @NonNull
  public final TextView quarterlyBillingText;

  @NonNull
  public final TextView quarterlyDiscountText;

  @NonNull
  public final TextView quarterlyDiscountedPriceText;

  @NonNull
  public final TextView quarterlyPeriodText;

  @NonNull
  public final MaterialCardView quarterlyPlanCard;

  @NonNull
  public final TextView quarterlyPriceText;

  @NonNull
  public final TextView quarterlyRecommendedText;

  @NonNull
  public final TextView quarterlyTitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView yearlyBillingText;

  @NonNull
  public final TextView yearlyDiscountText;

  @NonNull
  public final TextView yearlyDiscountedPriceText;

  @NonNull
  public final TextView yearlyPeriodText;

  @NonNull
  public final MaterialCardView yearlyPlanCard;

  @NonNull
  public final TextView yearlyPriceText;

  @NonNull
  public final TextView yearlyRecommendedText;

  @NonNull
  public final TextView yearlyTitleText;

  @NonNull
  public final LinearLayout sheetContainer;

  private MembershipBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView benefitsList,
      @NonNull TextView closeButton,
      @NonNull LinearLayout contentLayout,
      @NonNull ImageView coverImage,
      @NonNull ProgressBar loadingView,
      @NonNull TextView membershipTitleText,
      @NonNull TextView monthlyBillingText,
      @NonNull TextView monthlyDiscountText,
      @NonNull TextView monthlyDiscountedPriceText,
      @NonNull TextView monthlyPeriodText,
      @NonNull MaterialCardView monthlyPlanCard,
      @NonNull TextView monthlyPriceText,
      @NonNull TextView monthlyRecommendedText,
      @NonNull TextView monthlyTitleText,
      @NonNull TextView quarterlyBillingText,
      @NonNull TextView quarterlyDiscountText,
      @NonNull TextView quarterlyDiscountedPriceText,
      @NonNull TextView quarterlyPeriodText,
      @NonNull MaterialCardView quarterlyPlanCard,
      @NonNull TextView quarterlyPriceText,
      @NonNull TextView quarterlyRecommendedText,
      @NonNull TextView quarterlyTitleText,
      @NonNull TextView titleText,
      @NonNull TextView yearlyBillingText,
      @NonNull TextView yearlyDiscountText,
      @NonNull TextView yearlyDiscountedPriceText,
      @NonNull TextView yearlyPeriodText,
      @NonNull MaterialCardView yearlyPlanCard,
      @NonNull TextView yearlyPriceText,
      @NonNull TextView yearlyRecommendedText,
      @NonNull TextView yearlyTitleText,
      @NonNull LinearLayout sheetContainer) {
    this.rootView = rootView;
    this.benefitsList = benefitsList;
    this.closeButton = closeButton;
    this.contentLayout = contentLayout;
    this.coverImage = coverImage;
    this.loadingView = loadingView;
    this.membershipTitleText = membershipTitleText;
    this.monthlyBillingText = monthlyBillingText;
    this.monthlyDiscountText = monthlyDiscountText;
    this.monthlyDiscountedPriceText = monthlyDiscountedPriceText;
    this.monthlyPeriodText = monthlyPeriodText;
    this.monthlyPlanCard = monthlyPlanCard;
    this.monthlyPriceText = monthlyPriceText;
    this.monthlyRecommendedText = monthlyRecommendedText;
    this.monthlyTitleText = monthlyTitleText;
    this.quarterlyBillingText = quarterlyBillingText;
    this.quarterlyDiscountText = quarterlyDiscountText;
    this.quarterlyDiscountedPriceText = quarterlyDiscountedPriceText;
    this.quarterlyPeriodText = quarterlyPeriodText;
    this.quarterlyPlanCard = quarterlyPlanCard;
    this.quarterlyPriceText = quarterlyPriceText;
    this.quarterlyRecommendedText = quarterlyRecommendedText;
    this.quarterlyTitleText = quarterlyTitleText;
    this.titleText = titleText;
    this.yearlyBillingText = yearlyBillingText;
    this.yearlyDiscountText = yearlyDiscountText;
    this.yearlyDiscountedPriceText = yearlyDiscountedPriceText;
    this.yearlyPeriodText = yearlyPeriodText;
    this.yearlyPlanCard = yearlyPlanCard;
    this.yearlyPriceText = yearlyPriceText;
    this.yearlyRecommendedText = yearlyRecommendedText;
    this.yearlyTitleText = yearlyTitleText;
    this.sheetContainer = sheetContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MembershipBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.membership_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MembershipBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.benefits_list;
      RecyclerView benefitsList = ViewBindings.findChildViewById(rootView, id);
      if (benefitsList == null) {
        break missingId;
      }

      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.membership_title_text;
      TextView membershipTitleText = ViewBindings.findChildViewById(rootView, id);
      if (membershipTitleText == null) {
        break missingId;
      }

      id = R.id.monthly_billing_text;
      TextView monthlyBillingText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyBillingText == null) {
        break missingId;
      }

      id = R.id.monthly_discount_text;
      TextView monthlyDiscountText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyDiscountText == null) {
        break missingId;
      }

      id = R.id.monthly_discounted_price_text;
      TextView monthlyDiscountedPriceText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyDiscountedPriceText == null) {
        break missingId;
      }

      id = R.id.monthly_period_text;
      TextView monthlyPeriodText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPeriodText == null) {
        break missingId;
      }

      id = R.id.monthly_plan_card;
      MaterialCardView monthlyPlanCard = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPlanCard == null) {
        break missingId;
      }

      id = R.id.monthly_price_text;
      TextView monthlyPriceText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPriceText == null) {
        break missingId;
      }

      id = R.id.monthly_recommended_text;
      TextView monthlyRecommendedText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRecommendedText == null) {
        break missingId;
      }

      id = R.id.monthly_title_text;
      TextView monthlyTitleText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyTitleText == null) {
        break missingId;
      }

      id = R.id.quarterly_billing_text;
      TextView quarterlyBillingText = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyBillingText == null) {
        break missingId;
      }

      id = R.id.quarterly_discount_text;
      TextView quarterlyDiscountText = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyDiscountText == null) {
        break missingId;
      }

      id = R.id.quarterly_discounted_price_text;
      TextView quarterlyDiscountedPriceText = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyDiscountedPriceText == null) {
        break missingId;
      }

      id = R.id.quarterly_period_text;
      TextView quarterlyPeriodText = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyPeriodText == null) {
        break missingId;
      }

      id = R.id.quarterly_plan_card;
      MaterialCardView quarterlyPlanCard = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyPlanCard == null) {
        break missingId;
      }

      id = R.id.quarterly_price_text;
      TextView quarterlyPriceText = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyPriceText == null) {
        break missingId;
      }

      id = R.id.quarterly_recommended_text;
      TextView quarterlyRecommendedText = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyRecommendedText == null) {
        break missingId;
      }

      id = R.id.quarterly_title_text;
      TextView quarterlyTitleText = ViewBindings.findChildViewById(rootView, id);
      if (quarterlyTitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.yearly_billing_text;
      TextView yearlyBillingText = ViewBindings.findChildViewById(rootView, id);
      if (yearlyBillingText == null) {
        break missingId;
      }

      id = R.id.yearly_discount_text;
      TextView yearlyDiscountText = ViewBindings.findChildViewById(rootView, id);
      if (yearlyDiscountText == null) {
        break missingId;
      }

      id = R.id.yearly_discounted_price_text;
      TextView yearlyDiscountedPriceText = ViewBindings.findChildViewById(rootView, id);
      if (yearlyDiscountedPriceText == null) {
        break missingId;
      }

      id = R.id.yearly_period_text;
      TextView yearlyPeriodText = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPeriodText == null) {
        break missingId;
      }

      id = R.id.yearly_plan_card;
      MaterialCardView yearlyPlanCard = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPlanCard == null) {
        break missingId;
      }

      id = R.id.yearly_price_text;
      TextView yearlyPriceText = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPriceText == null) {
        break missingId;
      }

      id = R.id.yearly_recommended_text;
      TextView yearlyRecommendedText = ViewBindings.findChildViewById(rootView, id);
      if (yearlyRecommendedText == null) {
        break missingId;
      }

      id = R.id.yearly_title_text;
      TextView yearlyTitleText = ViewBindings.findChildViewById(rootView, id);
      if (yearlyTitleText == null) {
        break missingId;
      }

      return new MembershipBottomSheetBinding((LinearLayout) rootView, benefitsList, closeButton, contentLayout, coverImage, loadingView, membershipTitleText, monthlyBillingText, monthlyDiscountText, monthlyDiscountedPriceText, monthlyPeriodText, monthlyPlanCard, monthlyPriceText, monthlyRecommendedText, monthlyTitleText, quarterlyBillingText, quarterlyDiscountText, quarterlyDiscountedPriceText, quarterlyPeriodText, quarterlyPlanCard, quarterlyPriceText, quarterlyRecommendedText, quarterlyTitleText, titleText, yearlyBillingText, yearlyDiscountText, yearlyDiscountedPriceText, yearlyPeriodText, yearlyPlanCard, yearlyPriceText, yearlyRecommendedText, yearlyTitleText, (LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
