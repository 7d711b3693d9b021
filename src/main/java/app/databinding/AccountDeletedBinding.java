/*
 * Keeps typed references to the three required children of the fragment_account_deleted layout so
 * callers can use them without repeated lookups. inflate builds the view tree and hands it to
 * bind, or a caller can pass an existing tree to bind directly; bind checks every child before it
 * creates a binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

@SuppressWarnings("unused")
public final class AccountDeletedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView iconTop;

  @NonNull
  public final AppCompatTextView txtCancel;

  @NonNull
  public final AppCompatTextView txtDescription;

  private AccountDeletedBinding(@NonNull final RelativeLayout rootView,
      @NonNull final AppCompatImageView iconTop, @NonNull final AppCompatTextView txtCancel,
      @NonNull final AppCompatTextView txtDescription) {
    this.rootView = rootView;
    this.iconTop = iconTop;
    this.txtCancel = txtCancel;
    this.txtDescription = txtDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountDeletedBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from its XML
    // attributes, while attaching is left to the step below; bind then runs on the same root in
    // both cases.
    final View root = inflater.inflate(R.layout.fragment_account_deleted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountDeletedBinding bind(@NonNull final View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id holding the ID that
    // failed; checks run in order, so if several children are missing the first one, ic_icon_top,
    // is reported.
    missingId: {
      id = R.id.ic_icon_top;
      final AppCompatImageView iconTop = ViewBindings.findChildViewById(rootView, id);
      if (iconTop == null) {
        break missingId;
      }

      id = R.id.txt_cancel;
      final AppCompatTextView txtCancel = ViewBindings.findChildViewById(rootView, id);
      if (txtCancel == null) {
        break missingId;
      }

      id = R.id.txt_description;
      final AppCompatTextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      return new AccountDeletedBinding((RelativeLayout) rootView, iconTop, txtCancel,
          txtDescription);
    }
    // getResourceName turns the numeric ID into its package-qualified name for the message, so a
    // layout lacking a required child fails here at bind time.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
