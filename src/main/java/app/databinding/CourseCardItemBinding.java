/*
 * Resolves the six child views of a course card under a LinearLayout root into one immutable
 * holder. Both inflate overloads funnel into bind, and bind can also wrap a view inflated
 * elsewhere. The private constructor is reached only after bind has found every id, so each field
 * of a built holder refers to a view under the root.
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

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

/**
 * Holds typed references to the views of the course_card_item layout, a course card in the store's
 * course lists.
 */
public final class CourseCardItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final MaterialCardView layoutCard;

  @NonNull
  public final TextView txtMrp;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtPublisher;

  @NonNull
  public final TextView txtTitle;

  private CourseCardItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCover,
      @NonNull MaterialCardView layoutCard, @NonNull TextView txtMrp, @NonNull TextView txtPrice,
      @NonNull TextView txtPublisher, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgCover = imgCover;
    this.layoutCard = layoutCard;
    this.txtMrp = txtMrp;
    this.txtPrice = txtPrice;
    this.txtPublisher = txtPublisher;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater builds no layout params from the root's layout_ attributes,
    // so a container that adds the view later gives it its own defaults.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can still supply layout params, then adds the view by
   * hand when asked.
   */
  @NonNull
  public static CourseCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.course_card_item, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout holding every child id below; the first missing one is reported.
   */
  @NonNull
  public static CourseCardItemBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the id that was not
    // found.
    int id;
    // Example: if img_cover, layout_card and txt_mrp are found but txt_price is not, the break
    // leaves id at R.id.txt_price, and the message ends with the id's resource name in the
    // package:id/txt_price form.
    missingId: {
      id = R.id.img_cover;
      ImageView imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      id = R.id.layout_card;
      MaterialCardView layoutCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutCard == null) {
        break missingId;
      }

      id = R.id.txt_mrp;
      TextView txtMrp = ViewBindings.findChildViewById(rootView, id);
      if (txtMrp == null) {
        break missingId;
      }

      id = R.id.txt_price;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_publisher;
      TextView txtPublisher = ViewBindings.findChildViewById(rootView, id);
      if (txtPublisher == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast runs only after every child was found, so a wrong root type surfaces as a
      // ClassCastException rather than a missing-view message.
      return new CourseCardItemBinding((LinearLayout) rootView, imgCover, layoutCard, txtMrp,
          txtPrice, txtPublisher, txtTitle);
    }
    // Reached only through a break, because the normal path has already returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
