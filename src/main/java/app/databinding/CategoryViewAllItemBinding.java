/*
 * Builds an immutable holder for one category tile. inflate creates the view detached and
 * optionally adds it to the parent, and bind then resolves the four child views under that root.
 * getRoot hands back the root, cast to LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Holds the views of the category_view_all_item layout, a category tile of the two-column grid:
 * its cover, title and course count inside layout_item.
 */
public final class CategoryViewAllItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutItem;

  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtCount;

  private CategoryViewAllItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutItem,
      @NonNull ImageView imgCover, @NonNull TextView txtTitle, @NonNull TextView txtCount) {
    this.rootView = rootView;
    this.layoutItem = layoutItem;
    this.imgCover = imgCover;
    this.txtTitle = txtTitle;
    this.txtCount = txtCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryViewAllItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_view_all_item, parent, false);
    // A true flag needs a non-null parent, or the addView call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryViewAllItemBinding bind(@NonNull View rootView) {
    // All four lookups run before any check, so the thrown message names the layout, not which id
    // was not found.
    LinearLayout layoutItem = ViewBindings.findChildViewById(rootView, R.id.layout_item);
    ImageView imgCover = ViewBindings.findChildViewById(rootView, R.id.img_cover);
    TextView txtTitle = ViewBindings.findChildViewById(rootView, R.id.txt_title);
    TextView txtCount = ViewBindings.findChildViewById(rootView, R.id.txt_count);
    // One null is enough to fail the whole bind, so no holder is ever built with some views
    // missing.
    if (layoutItem == null || imgCover == null || txtTitle == null || txtCount == null) {
      throw new NullPointerException("Missing required view in category_view_all_item");
    }
    // A root that is not a LinearLayout fails here with a ClassCastException, even when every
    // child was found.
    return new CategoryViewAllItemBinding((LinearLayout) rootView, layoutItem, imgCover, txtTitle, txtCount);
  }
}
