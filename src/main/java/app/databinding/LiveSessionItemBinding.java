/*
 * Binds one live-session card layout, whose root is a MaterialCardView, to typed fields for its
 * image, price, discount, chips, heading, date and time. inflate builds
 * R.layout.anyfeed_live_session_item without attaching it, adds it to the parent only on request,
 * and then passes it to bind. bind resolves each child by id in a fixed order and constructs the
 * binding only when all eleven lookups succeed; the private constructor just stores the views it
 * is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

import com.galridex.reader.R;

public final class LiveSessionItemBinding implements ViewBinding {
  /**
   * The card returned by getRoot; bind passes the same object again as sessionRoot, so both fields
   * refer to one view.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final AppCompatTextView discount;

  @NonNull
  public final AppCompatTextView discountPercent;

  @NonNull
  public final Chip genericChip;

  @NonNull
  public final AppCompatTextView heading;

  @NonNull
  public final FrameLayout imageRoot;

  @NonNull
  public final LinearLayoutCompat llPrice;

  @NonNull
  public final AppCompatTextView price;

  @NonNull
  public final Chip registeredChip;

  @NonNull
  public final MaterialCardView sessionRoot;

  @NonNull
  public final AppCompatTextView txtDate;

  @NonNull
  public final AppCompatTextView txtTime;

  private LiveSessionItemBinding(@NonNull MaterialCardView rootView, @NonNull AppCompatImageView cover,
      @NonNull AppCompatTextView discount, @NonNull AppCompatTextView discountPercent,
      @NonNull Chip genericChip, @NonNull AppCompatTextView heading, @NonNull FrameLayout imageRoot,
      @NonNull LinearLayoutCompat llPrice, @NonNull AppCompatTextView price,
      @NonNull Chip registeredChip, @NonNull MaterialCardView sessionRoot,
      @NonNull AppCompatTextView txtDate, @NonNull AppCompatTextView txtTime) {
    this.rootView = rootView;
    this.cover = cover;
    this.discount = discount;
    this.discountPercent = discountPercent;
    this.genericChip = genericChip;
    this.heading = heading;
    this.imageRoot = imageRoot;
    this.llPrice = llPrice;
    this.price = price;
    this.registeredChip = registeredChip;
    this.sessionRoot = sessionRoot;
    this.txtDate = txtDate;
    this.txtTime = txtTime;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to inflate only so the card gets layout params suited to it; attaching
    // is done by addView below, only when attachToParent is true, and in that case parent must not
    // be null.
    View root = inflater.inflate(R.layout.anyfeed_live_session_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSessionItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    // id always holds the id just tried, so after a break it names the absent view; for example,
    // if only the price view is missing, id is still R.id.price when the block is left.
    missingId: {
      id = R.id.cover;
      // findChildViewById searches the views below the root, not the root itself, so a null result
      // means no descendant of the card carries this id.
      AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.discount;
      AppCompatTextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      AppCompatTextView discountPercent = ViewBindings.findChildViewById(rootView, id);
      if (discountPercent == null) {
        break missingId;
      }

      id = R.id.generic_chip;
      Chip genericChip = ViewBindings.findChildViewById(rootView, id);
      if (genericChip == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.image_root;
      FrameLayout imageRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageRoot == null) {
        break missingId;
      }

      id = R.id.ll_price;
      LinearLayoutCompat llPrice = ViewBindings.findChildViewById(rootView, id);
      if (llPrice == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.registered_chip;
      Chip registeredChip = ViewBindings.findChildViewById(rootView, id);
      if (registeredChip == null) {
        break missingId;
      }

      // The card root needs no lookup because it is the view passed in; the cast throws
      // ClassCastException if bind is given a view that is not a MaterialCardView.
      MaterialCardView sessionRoot = (MaterialCardView) rootView;

      id = R.id.txt_date;
      AppCompatTextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_time;
      AppCompatTextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new LiveSessionItemBinding((MaterialCardView) rootView, cover, discount,
          discountPercent, genericChip, heading, imageRoot, llPrice, price, registeredChip,
          sessionRoot, txtDate, txtTime);
    }
    // getResourceName turns the numeric id kept from the failed step into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
