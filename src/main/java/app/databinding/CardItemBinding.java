package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of one placeholder card of the shimmer-cards layout (root view only).
 */
public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CardItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    return new CardItemBinding(rootView);
  }
}
