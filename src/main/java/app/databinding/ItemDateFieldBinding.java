package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding of item_field_date: a labelled date of a profile form, picked by tapping it.
 */
public final class ItemDateFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatTextView dateInput;

  @NonNull
  public final AppCompatTextView helperText;

  private ItemDateFieldBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView captionText,
      @NonNull MaterialCardView cardView,
      @NonNull AppCompatTextView dateInput,
      @NonNull AppCompatTextView helperText) {
    this.rootView = rootView;
    this.captionText = captionText;
    this.cardView = cardView;
    this.dateInput = dateInput;
    this.helperText = helperText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDateFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDateFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_field_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDateFieldBinding bind(@NonNull View rootView) {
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

      id = R.id.date_input;
      AppCompatTextView dateInput = ViewBindings.findChildViewById(rootView, id);
      if (dateInput == null) {
        break missingId;
      }

      id = R.id.helper_text;
      AppCompatTextView helperText = ViewBindings.findChildViewById(rootView, id);
      if (helperText == null) {
        break missingId;
      }

      return new ItemDateFieldBinding((LinearLayoutCompat) rootView, captionText, cardView, dateInput, helperText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
