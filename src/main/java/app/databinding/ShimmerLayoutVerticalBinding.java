/*
 * Wraps the root of a shimmer_layout_vertical tree. There are no child views to check, so bind
 * only casts the root and stores it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

/** View binding of shimmer_layout_vertical: the loading placeholder of a vertical list. */
public final class ShimmerLayoutVerticalBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private ShimmerLayoutVerticalBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerLayoutVerticalBinding bind(@NonNull View rootView) {
    // A root that is not a ShimmerFrameLayout throws ClassCastException here.
    return new ShimmerLayoutVerticalBinding((ShimmerFrameLayout) rootView);
  }
}
