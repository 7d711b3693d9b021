/*
 * Wraps the item_selected_library_filter card and its single text child so a filter label can be
 * set without a lookup. inflate creates the card and passes it to bind, which checks for the child
 * first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

@SuppressWarnings("unused")
public final class LibraryFilterItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView txtFilter;

  private LibraryFilterItemBinding(@NonNull final MaterialCardView rootView,
      @NonNull final AppCompatTextView txtFilter) {
    this.rootView = rootView;
    this.txtFilter = txtFilter;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryFilterItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is used for the root's layout params; adding to it happens below and only when
    // attachToParent is true.
    final View root = inflater.inflate(R.layout.item_selected_library_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryFilterItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
      // With one required child, a break here always reports txt_filter in the exception message.
      id = R.id.txt_filter;
      final AppCompatTextView txtFilter = ViewBindings.findChildViewById(rootView, id);
      if (txtFilter == null) {
        break missingId;
      }

      // The passed view must be the MaterialCardView root for this cast to succeed.
      return new LibraryFilterItemBinding((MaterialCardView) rootView, txtFilter);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
