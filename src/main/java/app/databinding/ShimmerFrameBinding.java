/*
 * Wraps a layout whose only view is a ShimmerFrameLayout root: bind rejects null, casts the root
 * and stores it both as rootView and as contentLayout, which therefore refer to the same view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmerFrameBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final ShimmerFrameLayout contentLayout;

  private ShimmerFrameBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull ShimmerFrameLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerFrameBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given root is not a ShimmerFrameLayout.
    ShimmerFrameLayout contentLayout = (ShimmerFrameLayout) rootView;

    return new ShimmerFrameBinding((ShimmerFrameLayout) rootView, contentLayout);
  }
}
