/*
 * Turns an inflated store_carousel tree into typed references and wraps the included header and
 * empty-state layouts in their own bindings. inflate inflates the layout and passes the root to
 * bind, which also serves views inflated elsewhere. bind checks each child in a fixed order and
 * either returns a complete binding or throws with the first absent id. The private constructor
 * only stores what bind found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.customviews.PagerDotsIndicator;

import com.galridex.reader.R;

/**
 * Holds typed references to the views of the store_carousel layout, the feed's first row: greeting
 * header, offers carousel and the empty-store message.
 */
public final class StoreCarouselBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout carouselContainer;

  /**
   * Binding of the included child whose id is empty_state, built by LayoutStoreEmptyBinding.bind.
   */
  @NonNull
  public final LayoutStoreEmptyBinding emptyState;

  @NonNull
  public final LayoutStoreHeaderBinding headerLayout;

  @NonNull
  public final PagerDotsIndicator indicator;

  @NonNull
  public final ViewPager viewPager;

  private StoreCarouselBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout
      carouselContainer, @NonNull LayoutStoreEmptyBinding emptyState, @NonNull
      LayoutStoreHeaderBinding headerLayout, @NonNull PagerDotsIndicator indicator, @NonNull
      ViewPager viewPager) {
    this.rootView = rootView;
    this.carouselContainer = carouselContainer;
    this.emptyState = emptyState;
    this.headerLayout = headerLayout;
    this.indicator = indicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can still supply layout params, then adds the view by
   * hand when asked.
   */
  @NonNull
  public static StoreCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.store_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout holding every child id below; the first missing one is reported.
   */
  @NonNull
  public static StoreCarouselBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves the block it still names the
    // child that was not found.
    missingId: {
      id = R.id.carousel_container;
      LinearLayout carouselContainer = ViewBindings.findChildViewById(rootView, id);
      if (carouselContainer == null) {
        break missingId;
      }

      id = R.id.empty_state;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // The nested bind runs right after its child is found, before header_layout, indicator and
      // view_pager are checked.
      LayoutStoreEmptyBinding binding_emptyState = LayoutStoreEmptyBinding.bind(emptyState);

      id = R.id.header_layout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      LayoutStoreHeaderBinding binding_headerLayout = LayoutStoreHeaderBinding.bind(headerLayout);

      id = R.id.indicator;
      // The generic result takes the type of the assignment. A child with this id but of another
      // class throws ClassCastException instead of taking the missing-id path.
      PagerDotsIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new StoreCarouselBinding((LinearLayout) rootView, carouselContainer,
          binding_emptyState, binding_headerLayout, indicator, viewPager);
    }
    // For example, if view_pager is absent, the message ends in the full package:id/view_pager
    // name returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
