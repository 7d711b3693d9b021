/*
 * Binds the vertical live-session card, a MaterialCardView holding the image, price, discount,
 * chip, heading, date and time views, plus a divider, three MaterialButtons and two
 * LinearLayoutCompat rows. inflate builds R.layout.anyfeed_live_session_item_vertical detached,
 * adds it to the parent when asked, and passes it to bind. bind looks up seventeen children in a
 * fixed order and constructs the binding only when all of them are present. The private
 * constructor stores each view as given, so a returned binding has every field set.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

import com.galridex.reader.R;

public final class LiveSessionVerticalItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same card again as sessionRoot, so both fields refer to
   * one view.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final AppCompatTextView discount;

  @NonNull
  public final AppCompatTextView discountPercent;

  /**
   * Typed as plain View, so any view class carrying R.id.divider satisfies the lookup without a
   * class check.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Chip genericChip;

  @NonNull
  public final AppCompatTextView heading;

  @NonNull
  public final FrameLayout imageRoot;

  /**
   * Like viewDownloadedNotes and viewRecordingButton, a required MaterialButton: bind throws if
   * the layout lacks it, so a binding never holds a null button.
   */
  @NonNull
  public final MaterialButton joinDiscussion;

  @NonNull
  public final LinearLayoutCompat llBottom;

  @NonNull
  public final LinearLayoutCompat llDateTime;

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

  @NonNull
  public final MaterialButton viewDownloadedNotes;

  @NonNull
  public final MaterialButton viewRecordingButton;

  /**
   * Private; only bind calls it, after all seventeen lookups succeed, so every field is non-null
   * on any instance.
   */
  private LiveSessionVerticalItemBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView cover, @NonNull AppCompatTextView discount,
      @NonNull AppCompatTextView discountPercent, @NonNull View divider,
      @NonNull Chip genericChip, @NonNull AppCompatTextView heading, @NonNull FrameLayout imageRoot,
      @NonNull MaterialButton joinDiscussion, @NonNull LinearLayoutCompat llBottom,
      @NonNull LinearLayoutCompat llDateTime, @NonNull LinearLayoutCompat llPrice,
      @NonNull AppCompatTextView price, @NonNull Chip registeredChip,
      @NonNull MaterialCardView sessionRoot, @NonNull AppCompatTextView txtDate,
      @NonNull AppCompatTextView txtTime, @NonNull MaterialButton viewDownloadedNotes,
      @NonNull MaterialButton viewRecordingButton) {
    this.rootView = rootView;
    this.cover = cover;
    this.discount = discount;
    this.discountPercent = discountPercent;
    this.divider = divider;
    this.genericChip = genericChip;
    this.heading = heading;
    this.imageRoot = imageRoot;
    this.joinDiscussion = joinDiscussion;
    this.llBottom = llBottom;
    this.llDateTime = llDateTime;
    this.llPrice = llPrice;
    this.price = price;
    this.registeredChip = registeredChip;
    this.sessionRoot = sessionRoot;
    this.txtDate = txtDate;
    this.txtTime = txtTime;
    this.viewDownloadedNotes = viewDownloadedNotes;
    this.viewRecordingButton = viewRecordingButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionVerticalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater give the card the parent's layout params
    // while leaving attachment to the addView call below; a true attachToParent with a null parent
    // fails at that call.
    View root = inflater.inflate(R.layout.anyfeed_live_session_item_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the card was attached, so a missing required child throws even
    // after addView has already placed the card in the parent.
    return bind(root);
  }

  @NonNull
  public static LiveSessionVerticalItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    // id is updated before each lookup, so after a break it still holds the failed one; if both
    // join_discussion and ll_bottom were missing, only join_discussion would be named because it
    // is checked first.
    missingId: {
      id = R.id.cover;
      // The lookup returns whatever type the variable asks for; a view of the wrong class under a
      // known id throws ClassCastException at this assignment instead of reaching the missing-id
      // error.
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

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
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

      id = R.id.join_discussion;
      MaterialButton joinDiscussion = ViewBindings.findChildViewById(rootView, id);
      if (joinDiscussion == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayoutCompat llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_date_time;
      LinearLayoutCompat llDateTime = ViewBindings.findChildViewById(rootView, id);
      if (llDateTime == null) {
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

      // No lookup is needed because sessionRoot is the root itself; the cast requires bind to be
      // given a MaterialCardView.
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

      id = R.id.view_downloaded_notes;
      MaterialButton viewDownloadedNotes = ViewBindings.findChildViewById(rootView, id);
      if (viewDownloadedNotes == null) {
        break missingId;
      }

      id = R.id.view_recording_button;
      MaterialButton viewRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (viewRecordingButton == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list exactly, since many
      // neighbouring parameters share a type and a swap would still compile.
      return new LiveSessionVerticalItemBinding((MaterialCardView) rootView, cover, discount,
          discountPercent, divider, genericChip, heading, imageRoot, joinDiscussion, llBottom,
          llDateTime, llPrice, price, registeredChip, sessionRoot, txtDate, txtTime,
          viewDownloadedNotes, viewRecordingButton);
    }
    // Turns the numeric id kept from the failed step into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
