/*
 * Binds the empty-search view: bind looks up the subtitle, then the title, inside the root, and
 * builds the binding only when both exist.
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
 * View binding of layout_empty_search, included as the empty state of a search: the view itself
 * (the root, hidden until a search finds nothing), its title and its subtitle.
 */
public final class LayoutEmptySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private LayoutEmptySearchBinding(@NonNull LinearLayout rootView, @NonNull TextView subtitleText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    // emptyView and rootView refer to the same object, so hiding either one hides the whole view.
    this.emptyView = rootView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptySearchBinding bind(@NonNull View rootView) {
    // id always holds the id last looked up, so the error below names exactly the view that was
    // absent.
    int id = R.id.subtitle_text;
    TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
    if (subtitleText != null) {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText != null) {
        // The cast throws ClassCastException if the root is not a LinearLayout.
        return new LayoutEmptySearchBinding((LinearLayout) rootView, subtitleText, titleText);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
