/*
 * Wraps only the item_feed layout's FrameLayout root. inflate builds the row without attaching,
 * adds it to parent when asked, and casts the root directly, with no child lookups that could
 * fail.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/**
 * Holds the root of the item_feed layout, the plain row of the older feed (AnyFeedAdapter).
 */
public final class ItemFeedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemFeedBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // There is no bind method: this cast is the only check, and it throws ClassCastException if
    // the root is not a FrameLayout.
    return new ItemFeedBinding((FrameLayout) root);
  }
}
