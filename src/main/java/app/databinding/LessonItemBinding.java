/*
 * Gives typed access to the ten child views of a lesson card whose root is a LinearLayout. inflate
 * builds the view tree from R.layout.lesson_item, optionally adds it to a parent, and hands the
 * root to bind. bind looks up each child by id and passes them all to the private constructor, so
 * every instance holds non-null references. A layout lacking any of the ids makes bind throw
 * instead of returning a partial binding.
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

import com.galridex.reader.customviews.FloatProgressBar;

import com.galridex.reader.R;

/**
 * Holds typed references to the views of the lesson_item layout, a course card in the continue-
 * watching row.
 */
public final class LessonItemBinding implements ViewBinding {
  /**
   * Root of the card, reached only through getRoot; the public fields below are views inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final LinearLayout membershipBadge;

  @NonNull
  public final TextView membershipText;

  /**
   * bind assigns whatever view has the id progress_bar here, so in the layout it must be a
   * FloatProgressBar or the assignment throws a ClassCastException.
   */
  @NonNull
  public final FloatProgressBar progressBar;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView publisherText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView titleText;

  private LessonItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemLayout,
      @NonNull LinearLayout membershipBadge, @NonNull TextView membershipText, @NonNull
      FloatProgressBar progressBar, @NonNull LinearLayout progressLayout, @NonNull TextView
      progressText, @NonNull TextView publisherText, @NonNull TextView statusText, @NonNull
      ImageView thumbnail, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.membershipBadge = membershipBadge;
    this.membershipText = membershipText;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
    this.publisherText = publisherText;
    this.statusText = statusText;
    this.thumbnail = thumbnail;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LessonItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can still supply layout params, then adds the view by
   * hand when asked.
   */
  @NonNull
  public static LessonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lesson_item, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout holding every child id below; the first missing one is reported.
   */
  @NonNull
  public static LessonItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the value left by the last attempted lookup
    // survives a break and names the missing view.
    int id;
    // Each break skips the rest of the block, so lookups stop at the first missing id; if
    // progress_bar is absent, progress_layout and the ids after it are never searched.
    missingId: {
      id = R.id.item_layout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.membership_badge;
      LinearLayout membershipBadge = ViewBindings.findChildViewById(rootView, id);
      if (membershipBadge == null) {
        break missingId;
      }

      id = R.id.membership_text;
      TextView membershipText = ViewBindings.findChildViewById(rootView, id);
      if (membershipText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      FloatProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.publisher_text;
      TextView publisherText = ViewBindings.findChildViewById(rootView, id);
      if (publisherText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only after all ten children are found, so a wrong root type surfaces as a
      // ClassCastException rather than the missing-view message.
      return new LessonItemBinding((LinearLayout) rootView, itemLayout, membershipBadge,
          membershipText, progressBar, progressLayout, progressText, publisherText, statusText,
          thumbnail, titleText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view, for example ending in id/title_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
