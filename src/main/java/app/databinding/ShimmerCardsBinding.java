/*
 * Binds a shimmer placeholder made of four card sub-layouts inside a ShimmerFrameLayout root. bind
 * finds each card view by id in order, wraps it with CardItemBinding.bind and keeps that nested
 * binding. It then reuses the root as shimmerViewContainer, so callers pass an already inflated
 * root to bind.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.galridex.reader.R;

public final class ShimmerCardsBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  /**
   * Nested bindings, not raw views: the children of each card are reached through card1 to card4.
   */
  @NonNull
  public final CardItemBinding card1;

  @NonNull
  public final CardItemBinding card2;

  @NonNull
  public final CardItemBinding card3;

  @NonNull
  public final CardItemBinding card4;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  private ShimmerCardsBinding(@NonNull ShimmerFrameLayout rootView, @NonNull CardItemBinding card1,
      @NonNull CardItemBinding card2, @NonNull CardItemBinding card3, @NonNull CardItemBinding card4,
      @NonNull ShimmerFrameLayout shimmerViewContainer) {
    this.rootView = rootView;
    this.card1 = card1;
    this.card2 = card2;
    this.card3 = card3;
    this.card4 = card4;
    this.shimmerViewContainer = shimmerViewContainer;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerCardsBinding bind(@NonNull View rootView) {
    // Each required card is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    missingId: {
      id = R.id.card_1;
      View card1 = ViewBindings.findChildViewById(rootView, id);
      if (card1 == null) {
        break missingId;
      }
      // The nested bind runs right after its view is found, so a failure inside
      // CardItemBinding.bind for card 1 surfaces before card 2 is looked up.
      CardItemBinding binding_card1 = CardItemBinding.bind(card1);

      id = R.id.card_2;
      View card2 = ViewBindings.findChildViewById(rootView, id);
      if (card2 == null) {
        break missingId;
      }
      CardItemBinding binding_card2 = CardItemBinding.bind(card2);

      id = R.id.card_3;
      View card3 = ViewBindings.findChildViewById(rootView, id);
      if (card3 == null) {
        break missingId;
      }
      CardItemBinding binding_card3 = CardItemBinding.bind(card3);

      id = R.id.card_4;
      View card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }
      CardItemBinding binding_card4 = CardItemBinding.bind(card4);

      // rootView and shimmerViewContainer are the same object; the cast requires a
      // ShimmerFrameLayout root and throws ClassCastException otherwise.
      ShimmerFrameLayout shimmerViewContainer = (ShimmerFrameLayout) rootView;

      return new ShimmerCardsBinding((ShimmerFrameLayout) rootView, binding_card1, binding_card2,
          binding_card3, binding_card4, shimmerViewContainer);
    }
    // For example, if card_3 is absent, id still holds R.id.card_3 and its resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
