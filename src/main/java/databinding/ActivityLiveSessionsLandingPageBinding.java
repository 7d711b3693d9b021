/*
 * Connects the live-session landing page layout to thirty typed fields so the screen's code can
 * fill in and wire up its views without doing its own lookups. The inflate methods build the view
 * tree from the layout and pass its root to bind; bind runs the thirty lookups in a fixed order,
 * builds a nested ShimmerFrameBinding from the included loading view, and only then calls the
 * private constructor. A layout change that drops or renames any of these ids makes bind throw at
 * runtime instead of returning a partly filled object.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import app.databinding.ShimmerFrameBinding;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import com.galridex.reader.R;

/**
 * Views of the activity_live_sessions_landing_page layout: the session's cover, details, description,
 * outcomes, testimonials and hosts, and the bottom bar with the register buttons.
 */
public final class ActivityLiveSessionsLandingPageBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; it is the very view passed to bind, cast to
   * LinearLayout there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutWebinarLabel;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final MaterialCardView coverCard;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final TextView finalPrice;

  @NonNull
  public final Chip genericChip;

  @NonNull
  public final TextView hostLabel;

  @NonNull
  public final DotsIndicator hostsIndicator;

  @NonNull
  public final ViewPager hostsSlider;

  @NonNull
  public final TextView hurryUpLabel;

  /**
   * Not a view but the binding of an included layout, built in bind from the view found under
   * loading_layout; the included views are reached through this object.
   */
  @NonNull
  public final ShimmerFrameBinding loadingLayout;

  @NonNull
  public final TextView originalPrice;

  @NonNull
  public final TextView outcomeLabel;

  @NonNull
  public final RecyclerView outcomesRecycler;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final MaterialButton registerBtn;

  @NonNull
  public final MaterialButton registerBtn2;

  @NonNull
  public final TextView registeredLabel;

  @NonNull
  public final TextView sessionDate;

  @NonNull
  public final LinearLayout sessionDetailsLayout;

  @NonNull
  public final TextView sessionTime;

  @NonNull
  public final TextView sessionTitle;

  /**
   * Found as a descendant of the root, not as the root itself, since the root is held as a
   * LinearLayout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final DotsIndicator testimonialIndicator;

  @NonNull
  public final ViewPager testimonialSlider;

  @NonNull
  public final TextView testimonialsLabel;

  /**
   * Typed as plain View, so any view class under tooltip_anchor satisfies the lookup; only its
   * presence is checked.
   */
  @NonNull
  public final View tooltipAnchor;

  /**
   * Typed as WebView despite its name, so the description is shown through WebView's loading
   * methods; a WebView has no setText.
   */
  @NonNull
  public final WebView txtDescription;

  private ActivityLiveSessionsLandingPageBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutWebinarLabel, @NonNull AppCompatImageView backButton, @NonNull LinearLayout bottomBar, @NonNull MaterialCardView coverCard, @NonNull AppCompatImageView coverImage, @NonNull TextView discountLabel, @NonNull TextView finalPrice, @NonNull Chip genericChip, @NonNull TextView hostLabel, @NonNull DotsIndicator hostsIndicator, @NonNull ViewPager hostsSlider, @NonNull TextView hurryUpLabel, @NonNull ShimmerFrameBinding loadingLayout, @NonNull TextView originalPrice, @NonNull TextView outcomeLabel, @NonNull RecyclerView outcomesRecycler, @NonNull LinearLayout priceLayout, @NonNull MaterialButton registerBtn, @NonNull MaterialButton registerBtn2, @NonNull TextView registeredLabel, @NonNull TextView sessionDate, @NonNull LinearLayout sessionDetailsLayout, @NonNull TextView sessionTime, @NonNull TextView sessionTitle, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull DotsIndicator testimonialIndicator, @NonNull ViewPager testimonialSlider, @NonNull TextView testimonialsLabel, @NonNull View tooltipAnchor, @NonNull WebView txtDescription) {
    this.rootView = rootView;
    this.aboutWebinarLabel = aboutWebinarLabel;
    this.backButton = backButton;
    this.bottomBar = bottomBar;
    this.coverCard = coverCard;
    this.coverImage = coverImage;
    this.discountLabel = discountLabel;
    this.finalPrice = finalPrice;
    this.genericChip = genericChip;
    this.hostLabel = hostLabel;
    this.hostsIndicator = hostsIndicator;
    this.hostsSlider = hostsSlider;
    this.hurryUpLabel = hurryUpLabel;
    this.loadingLayout = loadingLayout;
    this.originalPrice = originalPrice;
    this.outcomeLabel = outcomeLabel;
    this.outcomesRecycler = outcomesRecycler;
    this.priceLayout = priceLayout;
    this.registerBtn = registerBtn;
    this.registerBtn2 = registerBtn2;
    this.registeredLabel = registeredLabel;
    this.sessionDate = sessionDate;
    this.sessionDetailsLayout = sessionDetailsLayout;
    this.sessionTime = sessionTime;
    this.sessionTitle = sessionTitle;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.testimonialIndicator = testimonialIndicator;
    this.testimonialSlider = testimonialSlider;
    this.testimonialsLabel = testimonialsLabel;
    this.tooltipAnchor = tooltipAnchor;
    this.txtDescription = txtDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveSessionsLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root comes back unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveSessionsLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given; LayoutInflater still uses that
    // parent to build the root's layout params, and attaching is done by hand below when asked.
    View root = inflater.inflate(R.layout.activity_live_sessions_landing_page, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached, so both inflate paths check the
    // same views.
    return bind(root);
  }

  @NonNull
  public static ActivityLiveSessionsLandingPageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    missingId: {
      id = R.id.about_webinar_label;
      TextView aboutWebinarLabel = ViewBindings.findChildViewById(rootView, id);
      if (aboutWebinarLabel == null) {
        break missingId;
      }

      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.cover_card;
      MaterialCardView coverCard = ViewBindings.findChildViewById(rootView, id);
      if (coverCard == null) {
        break missingId;
      }

      id = R.id.cover_image;
      AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.discount_label;
      TextView discountLabel = ViewBindings.findChildViewById(rootView, id);
      if (discountLabel == null) {
        break missingId;
      }

      id = R.id.final_price;
      TextView finalPrice = ViewBindings.findChildViewById(rootView, id);
      if (finalPrice == null) {
        break missingId;
      }

      id = R.id.generic_chip;
      Chip genericChip = ViewBindings.findChildViewById(rootView, id);
      if (genericChip == null) {
        break missingId;
      }

      id = R.id.host_label;
      TextView hostLabel = ViewBindings.findChildViewById(rootView, id);
      if (hostLabel == null) {
        break missingId;
      }

      id = R.id.hosts_indicator;
      DotsIndicator hostsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (hostsIndicator == null) {
        break missingId;
      }

      // Worked case: if hosts_slider is missing, the ten lookups before it succeed, id is left at
      // R.id.hosts_slider, and the break skips everything after it, the loading layout binding
      // included.
      id = R.id.hosts_slider;
      ViewPager hostsSlider = ViewBindings.findChildViewById(rootView, id);
      if (hostsSlider == null) {
        break missingId;
      }

      id = R.id.hurry_up_label;
      TextView hurryUpLabel = ViewBindings.findChildViewById(rootView, id);
      if (hurryUpLabel == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      // The include is first found as a plain View under its include id; if it is absent this
      // breaks out like any other lookup, before any nested binding is built.
      View loadingLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayoutView == null) {
        break missingId;
      }
      // The nested bind gets the found view rather than rootView, so the nested binding is built
      // from the included subtree, and the field holds that binding, not the raw view.
      ShimmerFrameBinding loadingLayout = ShimmerFrameBinding.bind(loadingLayoutView);

      id = R.id.original_price;
      TextView originalPrice = ViewBindings.findChildViewById(rootView, id);
      if (originalPrice == null) {
        break missingId;
      }

      id = R.id.outcome_label;
      TextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (outcomeLabel == null) {
        break missingId;
      }

      id = R.id.outcomes_recycler;
      // The generic lookup casts to the declared type at this assignment, so a view of another
      // class under this id throws ClassCastException here instead of breaking out.
      RecyclerView outcomesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (outcomesRecycler == null) {
        break missingId;
      }

      id = R.id.price_layout;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.register_btn;
      MaterialButton registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.register_btn2;
      MaterialButton registerBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn2 == null) {
        break missingId;
      }

      id = R.id.registered_label;
      TextView registeredLabel = ViewBindings.findChildViewById(rootView, id);
      if (registeredLabel == null) {
        break missingId;
      }

      id = R.id.session_date;
      TextView sessionDate = ViewBindings.findChildViewById(rootView, id);
      if (sessionDate == null) {
        break missingId;
      }

      id = R.id.session_details_layout;
      LinearLayout sessionDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (sessionDetailsLayout == null) {
        break missingId;
      }

      id = R.id.session_time;
      TextView sessionTime = ViewBindings.findChildViewById(rootView, id);
      if (sessionTime == null) {
        break missingId;
      }

      id = R.id.session_title;
      TextView sessionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sessionTitle == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.testimonial_indicator;
      DotsIndicator testimonialIndicator = ViewBindings.findChildViewById(rootView, id);
      if (testimonialIndicator == null) {
        break missingId;
      }

      id = R.id.testimonial_slider;
      ViewPager testimonialSlider = ViewBindings.findChildViewById(rootView, id);
      if (testimonialSlider == null) {
        break missingId;
      }

      id = R.id.testimonials_label;
      TextView testimonialsLabel = ViewBindings.findChildViewById(rootView, id);
      if (testimonialsLabel == null) {
        break missingId;
      }

      id = R.id.tooltip_anchor;
      View tooltipAnchor = ViewBindings.findChildViewById(rootView, id);
      if (tooltipAnchor == null) {
        break missingId;
      }

      id = R.id.txt_description;
      WebView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      // Every local here is non-null by now; the cast of rootView to LinearLayout throws
      // ClassCastException if bind was handed the root of a different layout.
      return new ActivityLiveSessionsLandingPageBinding((LinearLayout) rootView, aboutWebinarLabel, backButton, bottomBar, coverCard, coverImage, discountLabel, finalPrice, genericChip, hostLabel, hostsIndicator, hostsSlider, hurryUpLabel, loadingLayout, originalPrice, outcomeLabel, outcomesRecycler, priceLayout, registerBtn, registerBtn2, registeredLabel, sessionDate, sessionDetailsLayout, sessionTime, sessionTitle, swipeRefreshLayout, testimonialIndicator, testimonialSlider, testimonialsLabel, tooltipAnchor, txtDescription);
    }
    // Reached only by a break; id then holds the last id assigned, which is the lookup that
    // failed, and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure always ends in this exception rather than a null return, so bind either returns a
    // binding with all thirty views or none at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
