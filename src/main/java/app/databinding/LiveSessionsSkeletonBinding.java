/*
 * Binds a ShimmerFrameLayout that holds four placeholder cards, each bound in turn by
 * SkeletonCardBinding.bind. There is no inflate method, so it is only built from a view already in
 * a tree, as LiveSessionsBinding does with its skeleton_layout.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.galridex.reader.R;

/**
 * Views of the live_sessions_skeleton layout: four shimmering placeholder cards.
 */
public final class LiveSessionsSkeletonBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final SkeletonCardBinding firstCard;

  @NonNull
  public final SkeletonCardBinding fourthCard;

  @NonNull
  public final SkeletonCardBinding secondCard;

  @NonNull
  public final SkeletonCardBinding thirdCard;

  /**
   * The parameters run first, fourth, second, third, alphabetical by id rather than visual order,
   * and bind passes the cards in exactly that order.
   */
  private LiveSessionsSkeletonBinding(@NonNull ShimmerFrameLayout rootView, @NonNull SkeletonCardBinding firstCard, @NonNull SkeletonCardBinding fourthCard, @NonNull SkeletonCardBinding secondCard, @NonNull SkeletonCardBinding thirdCard) {
    this.rootView = rootView;
    this.firstCard = firstCard;
    this.fourthCard = fourthCard;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionsSkeletonBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    missingId: {
      id = R.id.first_card;
      View firstCardView = ViewBindings.findChildViewById(rootView, id);
      if (firstCardView == null) {
        break missingId;
      }
      // Each card is bound as soon as its view is found, before the next card id is searched.
      SkeletonCardBinding firstCard = SkeletonCardBinding.bind(firstCardView);

      id = R.id.fourth_card;
      View fourthCardView = ViewBindings.findChildViewById(rootView, id);
      if (fourthCardView == null) {
        break missingId;
      }
      SkeletonCardBinding fourthCard = SkeletonCardBinding.bind(fourthCardView);

      id = R.id.second_card;
      View secondCardView = ViewBindings.findChildViewById(rootView, id);
      if (secondCardView == null) {
        break missingId;
      }
      SkeletonCardBinding secondCard = SkeletonCardBinding.bind(secondCardView);

      id = R.id.third_card;
      View thirdCardView = ViewBindings.findChildViewById(rootView, id);
      if (thirdCardView == null) {
        break missingId;
      }
      SkeletonCardBinding thirdCard = SkeletonCardBinding.bind(thirdCardView);

      // The ShimmerFrameLayout cast happens only once all four cards are found.
      return new LiveSessionsSkeletonBinding((ShimmerFrameLayout) rootView, firstCard, fourthCard, secondCard, thirdCard);
    }
    // id is the last one tried, so the message names the first absent card; with only the third
    // card missing, it names third_card.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
