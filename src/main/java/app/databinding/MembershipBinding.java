/*
 * Gives typed access to a membership card's views under a LinearLayout root: a Lottie animation,
 * the card container, and its title, subtitle and price texts. inflate creates the tree from
 * R.layout.membership and hands it to bind. bind resolves each child by id, throws at the first
 * absent one, and otherwise builds the binding through the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

/**
 * Holds typed references to the views of the membership layout, the feed's membership card.
 */
public final class MembershipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LottieAnimationView from the Lottie library; bind requires the animation_view id to belong
   * to one.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final MaterialCardView membershipCard;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this, once all five children are known to be non-null.
   */
  private MembershipBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView
      animationView, @NonNull MaterialCardView membershipCard, @NonNull TextView priceText, @NonNull
      TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.membershipCard = membershipCard;
    this.priceText = priceText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MembershipBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false inflates a detached root without parent layout params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can still supply layout params, then adds the view by
   * hand when asked.
   */
  @NonNull
  public static MembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.membership, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout holding every child id below; the first missing one is reported.
   */
  @NonNull
  public static MembershipBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the listed order, and a break jumps past the return to the error path with id
    // still set; if price_text is missing, subtitle_text and title_text are never searched.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.membership_card;
      MaterialCardView membershipCard = ViewBindings.findChildViewById(rootView, id);
      if (membershipCard == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new MembershipBinding((LinearLayout) rootView, animationView, membershipCard,
          priceText, subtitleText, titleText);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
