/*
 * Turns an inflated section_feed tree into typed references and wraps the two included sub-layouts
 * in their own bindings. Callers either call inflate, which inflates the layout and hands the root
 * to bind, or call bind on a view they already hold. bind checks each required child in a fixed
 * order and either returns a complete binding or throws with the first absent id. Every field is
 * final and set once in the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Holds typed references to the views of the section_feed layout, a feed section: title row,
 * loading placeholder, item list and view-all link.
 */
public final class SectionFeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the included loading placeholder, built by ShimmerFrameBinding.bind from the child
   * whose id is loading.
   */
  @NonNull
  public final ShimmerFrameBinding loading;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final LinearLayout spacer;

  @NonNull
  public final CategoryTitleBinding titleLayout;

  @NonNull
  public final TextView viewAll;

  private SectionFeedBinding(@NonNull LinearLayout rootView, @NonNull ShimmerFrameBinding loading,
      @NonNull RecyclerView recycler, @NonNull LinearLayout spacer, @NonNull CategoryTitleBinding
      titleLayout, @NonNull TextView viewAll) {
    this.rootView = rootView;
    this.loading = loading;
    this.recycler = recycler;
    this.spacer = spacer;
    this.titleLayout = titleLayout;
    this.viewAll = viewAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionFeedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can still supply layout params, then adds the view by
   * hand when asked.
   */
  @NonNull
  public static SectionFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.section_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout holding every child id below; the first missing one is reported.
   */
  @NonNull
  public static SectionFeedBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path. id is set before
    // each lookup, so after a break it still holds the id that failed.
    missingId: {
      id = R.id.loading;
      View loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }
      // The nested bind runs as soon as its child is found, before recycler, spacer, title_layout
      // and view_all are checked.
      ShimmerFrameBinding binding_loading = ShimmerFrameBinding.bind(loading);

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.spacer;
      LinearLayout spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      CategoryTitleBinding binding_titleLayout = CategoryTitleBinding.bind(titleLayout);

      id = R.id.view_all;
      TextView viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll == null) {
        break missingId;
      }

      return new SectionFeedBinding((LinearLayout) rootView, binding_loading, recycler, spacer,
          binding_titleLayout, viewAll);
    }
    // getResourceName gives the full package:type/entry name, so a missing recycler produces a
    // message ending in the package-qualified id/recycler name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
