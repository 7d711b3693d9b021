/*
 * Binds an inflated sheet_registration tree to typed fields for its texts and its two buttons.
 * inflate inflates the layout, attaches it when asked and passes the root to bind. bind looks up
 * each child and then calls the private constructor, which only stores the references. getRoot and
 * contentLayout return the same LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import com.galridex.reader.R;

/**
 * Views of the sheet_registration layout: the confirmation after registering, with its order id and
 * action button. contentLayout is the root itself.
 */
public final class SheetRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView orderIdText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView supportingLabelText;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the references as given. Every check has already happened in bind, so the constructor
   * is only reached with a full set.
   */
  private SheetRegistrationBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton actionButton, @NonNull AppCompatImageView closeButton, @NonNull LinearLayout contentLayout, @NonNull TextView orderIdText, @NonNull TextView subtitleText, @NonNull TextView supportingLabelText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.contentLayout = contentLayout;
    this.orderIdText = orderIdText;
    this.subtitleText = subtitleText;
    this.supportingLabelText = supportingLabelText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent's layout params apply, and
    // attaching is then done by hand. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.sheet_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetRegistrationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several are absent. For
      // example, if both action_button and title_text are missing, only action_button is named.
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // contentLayout is the root itself, and findChildViewById only searches below the root, so
      // it is taken by a cast instead of a lookup. A root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.order_id_text;
      TextView orderIdText = ViewBindings.findChildViewById(rootView, id);
      if (orderIdText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.supporting_label_text;
      TextView supportingLabelText = ViewBindings.findChildViewById(rootView, id);
      if (supportingLabelText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new SheetRegistrationBinding((LinearLayout) rootView, actionButton, closeButton, contentLayout, orderIdText, subtitleText, supportingLabelText, titleText);
    }
    // id still holds the id of the failed lookup, and getResourceName expands it to the full
    // package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
