/*
 * Binds the empty-state view: bind requires a message child under the root and then wraps the
 * root, which container also points to.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * View binding of layout_empty_state, included as an empty state: the container (the root, hidden
 * until the screen shows it) and its message.
 */
public final class LayoutEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView message;

  private LayoutEmptyStateBinding(@NonNull LinearLayout rootView, @NonNull TextView message) {
    this.rootView = rootView;
    // container is the root itself, not a child, so bind does not need to look it up.
    this.container = rootView;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyStateBinding bind(@NonNull View rootView) {
    int id = R.id.message;
    // Only descendants are searched, so message cannot be the root itself.
    TextView message = ViewBindings.findChildViewById(rootView, id);
    if (message == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the root to be a LinearLayout; any other type throws ClassCastException.
    return new LayoutEmptyStateBinding((LinearLayout) rootView, message);
  }
}
