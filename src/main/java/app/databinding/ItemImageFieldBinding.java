package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding of item_field_upload_image: a labelled image of a profile form, chosen by tapping the card.
 */
public final class ItemImageFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageView addImageIcon;

  @NonNull
  public final AppCompatImageView previewImage;

  @NonNull
  public final AppCompatTextView uploadHint;

  private ItemImageFieldBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView captionText,
      @NonNull MaterialCardView cardView,
      @NonNull AppCompatImageView addImageIcon,
      @NonNull AppCompatImageView previewImage,
      @NonNull AppCompatTextView uploadHint) {
    this.rootView = rootView;
    this.captionText = captionText;
    this.cardView = cardView;
    this.addImageIcon = addImageIcon;
    this.previewImage = previewImage;
    this.uploadHint = uploadHint;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_field_upload_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageFieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.caption_text;
      AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.add_image_icon;
      AppCompatImageView addImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (addImageIcon == null) {
        break missingId;
      }

      id = R.id.preview_image;
      AppCompatImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.upload_hint;
      AppCompatTextView uploadHint = ViewBindings.findChildViewById(rootView, id);
      if (uploadHint == null) {
        break missingId;
      }

      return new ItemImageFieldBinding((LinearLayoutCompat) rootView, captionText, cardView, addImageIcon, previewImage, uploadHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
