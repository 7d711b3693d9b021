/*
 * Holds the two required children of the item_category_list_layout row so list code can set its
 * title and reach its chip container directly. bind checks both children before it creates a
 * binding, and inflate creates the row and then binds it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

@SuppressWarnings("unused")
public final class CategoryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayout layoutChip;

  @NonNull
  public final AppCompatTextView txtTitle;

  private CategoryListItemBinding(@NonNull final LinearLayoutCompat rootView,
      @NonNull final LinearLayout layoutChip, @NonNull final AppCompatTextView txtTitle) {
    this.rootView = rootView;
    this.layoutChip = layoutChip;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryListItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params for the root; it is attached separately and only when
    // asked.
    final View root = inflater.inflate(R.layout.item_category_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryListItemBinding bind(@NonNull final View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the child that was missing:
    // chip_layout is checked first, then txt_title.
    missingId: {
      id = R.id.chip_layout;
      final LinearLayout layoutChip = ViewBindings.findChildViewById(rootView, id);
      if (layoutChip == null) {
        break missingId;
      }

      id = R.id.txt_title;
      final AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root must itself be a LinearLayoutCompat for this cast to succeed.
      return new CategoryListItemBinding((LinearLayoutCompat) rootView, layoutChip, txtTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
